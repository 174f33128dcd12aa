/*
 * Declares the suspend calls the app makes to its server and the shapes their answers come in. All
 * but four calls answer a ReturnValues envelope, whose code must be 200 before its nullable data
 * means anything. The four others answer bare values: login gives the UserInfo, verify and test
 * give a string, and download gives the raw OkHttp response of the URL. Most request classes set
 * their token field to TokenSP.token when they are built, so a request built while signed out
 * carries "". getTasks, getUserInfo, ip and logoff take no arguments at all. For SMS sign-in,
 * verify comes first: the token it answers names the sent code, and login or bindMethod sends that
 * token back together with the code.
 */
package todo.hbtyapp.plan.network

import okhttp3.ResponseBody
import retrofit2.Response
import todo.hbtyapp.plan.network.entities.requests.BindMethodRequest
import todo.hbtyapp.plan.network.entities.requests.DeleteMoodRequest
import todo.hbtyapp.plan.network.entities.requests.GetDressListRequest
import todo.hbtyapp.plan.network.entities.requests.GetDressUpDetailRequest
import todo.hbtyapp.plan.network.entities.requests.GetMoodByDateRequest
import todo.hbtyapp.plan.network.entities.requests.GetMoodLabelsRequest
import todo.hbtyapp.plan.network.entities.requests.GetMoodListRequest
import todo.hbtyapp.plan.network.entities.requests.GetNoticesRequest
import todo.hbtyapp.plan.network.entities.requests.GetRewardRequest
import todo.hbtyapp.plan.network.entities.requests.SaveMoodRequest
import todo.hbtyapp.plan.network.entities.requests.ScoreExchangeDressRequest
import todo.hbtyapp.plan.network.entities.requests.TodolistPullRequest
import todo.hbtyapp.plan.network.entities.requests.TodolistPushRequest
import todo.hbtyapp.plan.network.entities.requests.UnbindMethodRequest
import todo.hbtyapp.plan.network.entities.responses.BindMethodResponse
import todo.hbtyapp.plan.network.entities.responses.DeleteMoodResponse
import todo.hbtyapp.plan.network.entities.responses.GetDressListResponse
import todo.hbtyapp.plan.network.entities.responses.GetDressUpDetailResponse
import todo.hbtyapp.plan.network.entities.responses.GetMoodByDateResponse
import todo.hbtyapp.plan.network.entities.responses.GetMoodLabelsResponse
import todo.hbtyapp.plan.network.entities.responses.GetMoodListResponse
import todo.hbtyapp.plan.network.entities.responses.GetNoticesResponse
import todo.hbtyapp.plan.network.entities.responses.GetRewardResponse
import todo.hbtyapp.plan.network.entities.responses.Task
import todo.hbtyapp.plan.network.entities.responses.IpAddress
import todo.hbtyapp.plan.network.entities.responses.LogoffResponse
import todo.hbtyapp.plan.network.entities.responses.ReturnValues
import todo.hbtyapp.plan.network.entities.responses.SaveMoodResponse
import todo.hbtyapp.plan.network.entities.responses.ScoreExchangeDressResponse
import todo.hbtyapp.plan.network.entities.responses.TodolistPushResponse
import todo.hbtyapp.plan.network.entities.responses.UnbindMethodResponse
import todo.hbtyapp.plan.network.entities.responses.UserInfo

/** The calls the app makes to its server; each answers null when it could not be made. */
interface TodolistServiceProtocol {
    suspend fun backDown(request: TodolistPullRequest): ReturnValues<TodolistPushRequest>?
    suspend fun backup(request: TodolistPushRequest): ReturnValues<TodolistPushResponse>?
    suspend fun bindMethod(request: BindMethodRequest): ReturnValues<BindMethodResponse>?
    suspend fun deleteMood(request: DeleteMoodRequest): ReturnValues<DeleteMoodResponse>?
    suspend fun download(url: String): Response<ResponseBody>?
    suspend fun getDressList(request: GetDressListRequest): ReturnValues<GetDressListResponse>?
    suspend fun getDressUpDetails(request: GetDressUpDetailRequest): ReturnValues<GetDressUpDetailResponse>?
    suspend fun getMoodByDate(request: GetMoodByDateRequest): ReturnValues<GetMoodByDateResponse>?
    suspend fun getMoodLabels(request: GetMoodLabelsRequest): ReturnValues<GetMoodLabelsResponse>?
    suspend fun getMoodList(request: GetMoodListRequest): ReturnValues<GetMoodListResponse>?
    suspend fun getNotices(request: GetNoticesRequest): ReturnValues<GetNoticesResponse>?
    suspend fun getReward(request: GetRewardRequest): ReturnValues<GetRewardResponse>?
    suspend fun getTasks(): ReturnValues<Task>?
    suspend fun getUserInfo(): ReturnValues<UserInfo>?
    suspend fun ip(): ReturnValues<IpAddress>?
    suspend fun login(
        type: String,
        id: String,
        birthday: String,
        sex: Int,
        nickname: String,
        photo: String,
        imei: String,
        push: String,
        mobile: String?,
        code: String?
    ): UserInfo?
    suspend fun logoff(): ReturnValues<LogoffResponse>?
    suspend fun saveMood(request: SaveMoodRequest): ReturnValues<SaveMoodResponse>?
    suspend fun scoreExchangeDress(request: ScoreExchangeDressRequest): ReturnValues<ScoreExchangeDressResponse>?
    suspend fun test(): String?
    suspend fun unbindMethod(request: UnbindMethodRequest): ReturnValues<UnbindMethodResponse>?
    suspend fun updateUserInfo(
        nickname: String? = null,
        sex: Int? = null,
        birthday: String? = null,
        push: String? = null,
        photo: String? = null
    ): ReturnValues<UserInfo>?
    /** Asks for an SMS code; [type] "login" signs in, "bind" binds the phone. Answers the token that names the code. */
    suspend fun verify(mobile: String, type: String = "login"): String?
}
