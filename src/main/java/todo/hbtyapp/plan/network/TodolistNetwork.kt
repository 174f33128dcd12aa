package todo.hbtyapp.plan.network

import android.content.Context
import todo.hbtyapp.plan.AppHolder
import okhttp3.ResponseBody
import retrofit2.Response
import todo.hbtyapp.plan.network.entities.requests.*
import todo.hbtyapp.plan.network.entities.responses.*

/** Log switch of the network layer. */
const val NETWORK_LOG = false

/** The server calls the app makes, over a [TodolistService] for the server address setting (AppHolder.serverUrl). */
object TodolistNetwork : TodolistServiceProtocol {
    private var built: TodolistServiceProtocol? = null
    /**
     * The address the cached service was built for; it is compared with the setting on every call.
     */
    private var builtFor: String? = null

    /** The service for the current address; rebuilt when the setting has changed. */
    private val service: TodolistServiceProtocol
        get() = built?.takeIf { builtFor == AppHolder.serverUrl } ?: build()

    @Suppress("UNUSED_PARAMETER")
    fun setup(context: Context, debug: Boolean, test: Boolean) {
        build()
    }

    private fun build(): TodolistServiceProtocol {
        // Recorded before the service is created, so the getter's next comparison matches this
        // address.
        builtFor = AppHolder.serverUrl
        return TodolistService().also { built = it }
    }

    /** Forgets the session token. */
    fun logout() {
        // Only the stored token is cleared and no request is sent, unlike logoff, which calls the
        // server.
        TokenSP.token = ""
    }

    override suspend fun backDown(request: TodolistPullRequest) = service.backDown(request)
    override suspend fun backup(request: TodolistPushRequest) = service.backup(request)
    override suspend fun bindMethod(request: BindMethodRequest) = service.bindMethod(request)
    override suspend fun deleteMood(request: DeleteMoodRequest) = service.deleteMood(request)
    /**
     * The only forward with an explicit return type; the others take theirs from the inferred
     * service call.
     */
    override suspend fun download(url: String): Response<ResponseBody>? = service.download(url)
    override suspend fun getDressList(request: GetDressListRequest) = service.getDressList(request)
    override suspend fun getDressUpDetails(request: GetDressUpDetailRequest) = service.getDressUpDetails(request)
    override suspend fun getMoodByDate(request: GetMoodByDateRequest) = service.getMoodByDate(request)
    override suspend fun getMoodLabels(request: GetMoodLabelsRequest) = service.getMoodLabels(request)
    override suspend fun getMoodList(request: GetMoodListRequest) = service.getMoodList(request)
    override suspend fun getNotices(request: GetNoticesRequest) = service.getNotices(request)
    override suspend fun getReward(request: GetRewardRequest) = service.getReward(request)
    override suspend fun getTasks() = service.getTasks()
    override suspend fun getUserInfo() = service.getUserInfo()
    override suspend fun ip() = service.ip()
    /**
     * The arguments pass through in the order they are declared.
     */
    override suspend fun login(
        type: String, id: String, birthday: String, sex: Int, nickname: String, photo: String,
        imei: String, push: String, mobile: String?, code: String?
    ) = service.login(type, id, birthday, sex, nickname, photo, imei, push, mobile, code)
    override suspend fun logoff() = service.logoff()
    override suspend fun saveMood(request: SaveMoodRequest) = service.saveMood(request)
    override suspend fun scoreExchangeDress(request: ScoreExchangeDressRequest) = service.scoreExchangeDress(request)
    override suspend fun test() = service.test()
    override suspend fun unbindMethod(request: UnbindMethodRequest) = service.unbindMethod(request)
    /**
     * An override cannot redeclare defaults, so callers going through this object get the
     * protocol's null defaults.
     */
    override suspend fun updateUserInfo(nickname: String?, sex: Int?, birthday: String?, push: String?, photo: String?) =
        service.updateUserInfo(nickname, sex, birthday, push, photo)
    /**
     * When called without a type, verify still gets the protocol's default.
     */
    override suspend fun verify(mobile: String, type: String) = service.verify(mobile, type)
}
