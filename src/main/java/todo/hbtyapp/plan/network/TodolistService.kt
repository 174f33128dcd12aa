/*
 * Sends the app's server requests through a Retrofit interface that is built once per instance,
 * and reshapes each result into ReturnValues or a single field. Most calls first read
 * TokenSP.token and return null without sending anything when it is empty. They wrap the network
 * call in runCatching, so a thrown failure also becomes null; download is the one call that lets
 * errors reach the caller. TokenSP.token is the shared state: login writes it, logoff clears it
 * after a 200 code, and the gated methods read it. The restore path in backDown chains two
 * requests, a listing call and then a download of the first listed file, and parses that file as
 * JSON.
 */
package todo.hbtyapp.plan.network

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.widget.statistics.extend.loge
import todo.hbtyapp.plan.network.entities.requests.BindMethodRequest
import todo.hbtyapp.plan.network.entities.requests.DeleteMoodRequest
import todo.hbtyapp.plan.network.entities.requests.GetDressListRequest
import todo.hbtyapp.plan.network.entities.requests.GetDressUpDetailRequest
import todo.hbtyapp.plan.network.entities.requests.GetMoodByDateRequest
import todo.hbtyapp.plan.network.entities.requests.GetMoodLabelsRequest
import todo.hbtyapp.plan.network.entities.requests.GetMoodListRequest
import todo.hbtyapp.plan.network.entities.requests.GetNoticesRequest
import todo.hbtyapp.plan.network.entities.requests.GetRewardRequest
import todo.hbtyapp.plan.network.entities.requests.GetUserInfoRequest
import todo.hbtyapp.plan.network.entities.requests.LoginRequest
import todo.hbtyapp.plan.network.entities.requests.LogoffRequest
import todo.hbtyapp.plan.network.entities.requests.SaveMoodRequest
import todo.hbtyapp.plan.network.entities.requests.ScoreExchangeDressRequest
import todo.hbtyapp.plan.network.entities.requests.TodolistPullRequest
import todo.hbtyapp.plan.network.entities.requests.TodolistPushRequest
import todo.hbtyapp.plan.network.entities.requests.UnbindMethodRequest
import todo.hbtyapp.plan.network.entities.requests.UpdateUserInfoRequest
import todo.hbtyapp.plan.network.entities.requests.VerifyRequest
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
import todo.hbtyapp.plan.network.entities.responses.GetUserInfoResponse
import todo.hbtyapp.plan.network.entities.responses.IpAddress
import todo.hbtyapp.plan.network.entities.responses.LoginResponse
import todo.hbtyapp.plan.network.entities.responses.LogoffResponse
import todo.hbtyapp.plan.network.entities.responses.ReturnValues
import todo.hbtyapp.plan.network.entities.responses.SaveMoodResponse
import todo.hbtyapp.plan.network.entities.responses.ScoreExchangeDressResponse
import todo.hbtyapp.plan.network.entities.responses.TodolistPullResponse
import todo.hbtyapp.plan.network.entities.responses.TodolistPushResponse
import todo.hbtyapp.plan.network.entities.responses.UnbindMethodResponse
import todo.hbtyapp.plan.network.entities.responses.UpdateUserInfoResponse
import todo.hbtyapp.plan.network.entities.responses.UserInfo
import todo.hbtyapp.plan.network.entities.responses.VerifyResponse

class TodolistService : TodolistServiceProtocol {

    /**
     * A separate plain Gson used only by backDown to parse the downloaded backup text; it does not
     * have the boolean adapter that is registered on the converter below.
     */
    private val mGson = Gson()

    /**
     * Built during construction, so AppHolder.serverUrl must already hold the server address when
     * this class is instantiated, and later changes to it do not reach this instance. Response
     * JSON is read with a Gson that has BooleanJsonDeserializer registered for primitive boolean
     * fields.
     */
    private val mDescribe: RetrofitServiceDescribe = Retrofit.Builder()
        .baseUrl(AppHolder.serverUrl)
        .addConverterFactory(
            GsonConverterFactory.create(
                GsonBuilder()
                    .registerTypeAdapter(
                        java.lang.Boolean.TYPE,
                        BooleanJsonDeserializer()
                    )
                    .create()
            )
        )
        .client(
            OkHttpClient
                .Builder()
                .addInterceptor(
                    HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                            // The interceptor always captures full bodies at BODY level, but the
                            // output reaches Logcat only when NETWORK_LOG is on.
                            override fun log(message: String) {
                                if (NETWORK_LOG)Log.i("_LLY_", "HttpLoggingInterceptor: $message.")
                            }
                        }).setLevel(HttpLoggingInterceptor.Level.BODY)
                ).build()
        )
        .build()
        .create(RetrofitServiceDescribe::class.java)
        .also {
            if (NETWORK_LOG)Log.d("_LLY_", "初始化 Retrofit 完毕。")
        }

    /**
     * Returns null when the token is missing or the listing request throws. A non-200 code comes
     * back with null data and the server's message. In every other case the result has code 200 or
     * code 0, as traced below.
     */
    override suspend fun backDown(request: TodolistPullRequest): ReturnValues<TodolistPushRequest>? {
        val personalToken = TokenSP.token
        if (personalToken.isEmpty()) {
            return null
        }

        val response: ReturnValues<TodolistPullResponse>? =
            kotlin.runCatching { mDescribe.backDown(personalToken, request) }.getOrNull()
        response ?: return null

        // Any code other than 200 is passed through unchanged; for example, a 401 yields
        // ReturnValues(401, null, server message) and no download is attempted.
        if (response.code != 200) {
            return ReturnValues(response.code, null, response.message)
        }

        val data = response.data
            ?: return ReturnValues(
                200,
                TodolistPushRequest(
                    System.currentTimeMillis(),
                    arrayOf(),
                    arrayOf(),
                    arrayOf()
                ),
                "没有备份数据"
            )

        val fileBeans = data.fileBeans

        return try {
            if (fileBeans.isNullOrEmpty()) {
                ReturnValues(
                    200,
                    TodolistPushRequest(
                        System.currentTimeMillis(),
                        arrayOf(),
                        arrayOf(),
                        arrayOf()
                    ),
                    "没有备份数据"
                )
            } else {
                // Only the first listed file is fetched and any further entries are ignored; a
                // null body maps to code 0.
                val body = mDescribe.download(fileBeans[0].file)
                    .body()
                    ?: return ReturnValues(
                        0,
                        null,
                        "备份数据不可用"
                    )
                body.string()
                    .run {
                        if (NETWORK_LOG)loge("aaaa:"+this)
                        if (NETWORK_LOG)Log.i("_LLY_", "解密文件后获得字符串：$this。")
                        mGson.fromJson(this, TodolistPushRequest::class.java)
                    }
                    .also { backup ->
                        if (NETWORK_LOG)Log.i("_LLY_", "将 JSON 转换为对象：$backup")
                    }.run {
                        ReturnValues(200, this, "")
                    }
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so that a cancelled coroutine stops instead of being
            // reported as unusable backup data. Every other failure from the download, from
            // reading the body or from parsing becomes code 0.
            if (e is CancellationException) throw e
            if (NETWORK_LOG)Log.e("_LLY_", "解密响应体失败！！", e)

            ReturnValues(
                0,
                null,
                "备份数据不可用"
            )
        }
    }

    /**
     * Unlike backDown, a non-200 code gets no special handling; the response is copied field by
     * field into a new ReturnValues.
     */
    override suspend fun backup(request: TodolistPushRequest): ReturnValues<TodolistPushResponse>? {
        val personalToken = TokenSP.token
        if (personalToken.isEmpty()) {
            return null
        }

        val response: ReturnValues<TodolistPushResponse>? =
            kotlin.runCatching { mDescribe.backup(personalToken, request) }.getOrNull()

        return response?.run { ReturnValues(code, data, message) }
    }

    /**
     * Here and in the similar gated methods, the token is only checked for emptiness and is not
     * passed to the call.
     */
    override suspend fun bindMethod(request: BindMethodRequest): ReturnValues<BindMethodResponse>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }
        return kotlin.runCatching { mDescribe.bindMethod(request) }.getOrNull()
    }

    override suspend fun deleteMood(request: DeleteMoodRequest): ReturnValues<DeleteMoodResponse>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }
        return kotlin.runCatching { mDescribe.deleteMood(request) }.getOrNull()
    }

    /**
     * There is no runCatching here, so network and IO exceptions reach the caller, and the
     * returned Response may be unsuccessful with a null body.
     */
    override suspend fun download(url: String): Response<ResponseBody>? {
        return mDescribe.download(url)
    }

    override suspend fun getDressList(request: GetDressListRequest): ReturnValues<GetDressListResponse>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }
        return kotlin.runCatching { mDescribe.getDressList(request) }.getOrNull()
    }

    override suspend fun getDressUpDetails(request: GetDressUpDetailRequest): ReturnValues<GetDressUpDetailResponse>? {
        // 此接口不检查 token
        return kotlin.runCatching { mDescribe.getDressUpDetails(request) }.getOrNull()
    }

    override suspend fun getMoodByDate(request: GetMoodByDateRequest): ReturnValues<GetMoodByDateResponse>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }
        return kotlin.runCatching { mDescribe.getMoodByDate(request) }.getOrNull()
    }

    override suspend fun getMoodLabels(request: GetMoodLabelsRequest): ReturnValues<GetMoodLabelsResponse>? {
        // 此接口不检查 token
        return kotlin.runCatching { mDescribe.getMoodLabels(request) }.getOrNull()
    }

    override suspend fun getMoodList(request: GetMoodListRequest): ReturnValues<GetMoodListResponse>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }
        return kotlin.runCatching { mDescribe.getMoodList(request) }.getOrNull()
    }

    override suspend fun getNotices(request: GetNoticesRequest): ReturnValues<GetNoticesResponse>? {
        // 此接口不检查 token
        return kotlin.runCatching { mDescribe.getNotices(request) }.getOrNull()
    }

    override suspend fun getReward(request: GetRewardRequest): ReturnValues<GetRewardResponse>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }
        return kotlin.runCatching { mDescribe.getReward(request) }.getOrNull()
    }

    /**
     * Passes the token explicitly, as backDown, backup, logoff and test do.
     */
    override suspend fun getTasks(): ReturnValues<Task>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }
        return kotlin.runCatching { mDescribe.getTasks(TokenSP.token) }.getOrNull()
    }

    override suspend fun getUserInfo(): ReturnValues<UserInfo>? {
        val personalToken = TokenSP.token
        if (personalToken.isEmpty()) {
            return null
        }

        val response: ReturnValues<GetUserInfoResponse>? =
            kotlin.runCatching { mDescribe.getUserInfo(GetUserInfoRequest()) }.getOrNull()

        // Only the nested info object is kept; if data is null, the result still carries the code
        // and message with null data.
        return response?.run { ReturnValues(code, data?.info, message) }
    }

    override suspend fun ip(): ReturnValues<IpAddress>? {
        // This call is not gated by the token, so it works before login.
        return kotlin.runCatching { mDescribe.ip("https://ip-lookup.example/api/v1/ip/index.html") }.getOrNull()
    }

    /**
     * Returns null when the request throws or the response has no data; the server's code and
     * message are not surfaced to the caller.
     */
    override suspend fun login(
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
    ): UserInfo? {

        // Logs a separately built copy of the request; the request sent below is constructed again
        // with identical arguments, so an edit to one must be mirrored in the other.
        if (NETWORK_LOG)loge(LoginRequest(
            "fq-",
            type,
            id,
            birthday,
            sex,
            nickname,
            photo,
            imei,
            0,
            push,
            mobile,
            code
        ).toString())


        val returnValues: ReturnValues<LoginResponse>? = kotlin.runCatching {
            mDescribe.login(LoginRequest(
                "fq-",
                type,
                id,
                birthday,
                sex,
                nickname,
                photo,
                imei,
                0,
                push,
                mobile,
                code
            ))
        }.getOrNull()

        // The token is stored whenever data is present, whatever the response code, and it is
        // stored before info is returned, so later gated calls see it.
        return returnValues?.run {
            data?.apply {
                TokenSP.token = token
            }

            data?.info
        }
    }

    override suspend fun logoff(): ReturnValues<LogoffResponse>? {
        val personalToken = TokenSP.token
        if (personalToken.isEmpty()) {
            return null
        }

        val response: ReturnValues<LogoffResponse>? =
            kotlin.runCatching { mDescribe.logoff(personalToken, LogoffRequest()) }.getOrNull()

        // The stored token is cleared only on code 200; on any other code the user stays signed in
        // locally and the result is still returned.
        return response?.run {
            if (code == 200) {
                TokenSP.token = ""
            }
            ReturnValues(code, data, message)
        }
    }

    override suspend fun saveMood(request: SaveMoodRequest): ReturnValues<SaveMoodResponse>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }
        return kotlin.runCatching { mDescribe.saveMood(request) }.getOrNull()
    }

    override suspend fun scoreExchangeDress(request: ScoreExchangeDressRequest): ReturnValues<ScoreExchangeDressResponse>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }
        return kotlin.runCatching { mDescribe.scoreExchangeDress(request) }.getOrNull()
    }

    /**
     * There is no emptiness check here, so an empty token is sent as it is.
     */
    override suspend fun test(): String? {
        return kotlin.runCatching {
            mDescribe.test(TokenSP.token)
        }.getOrNull()
    }

    override suspend fun unbindMethod(request: UnbindMethodRequest): ReturnValues<UnbindMethodResponse>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }
        return kotlin.runCatching { mDescribe.unbindMethod(request) }.getOrNull()
    }

    override suspend fun updateUserInfo(
        nickname: String?,
        sex: Int?,
        birthday: String?,
        push: String?,
        photo: String?
    ): ReturnValues<UserInfo>? {
        if (TokenSP.token.isEmpty()) {
            return null
        }

        // With every field null there is nothing to change, so no request is sent and null is
        // returned. This is the same value returned for a missing token or a failed call.
        if (nickname == null && sex == null && birthday == null && push == null && photo == null) {
            return null
        }

        val response = kotlin.runCatching {
            mDescribe.updateUserInfo(
                UpdateUserInfoRequest(
                    nickname,
                    sex,
                    birthday,
                    push,
                    photo
                )
            )
        }.getOrNull()

        return response?.run { ReturnValues(code, data?.info, message) }
    }

    /**
     * Returns only the token from the response data, or null if the request throws or data is
     * missing; no stored token is read or written here.
     */
    override suspend fun verify(mobile: String, type: String): String? {
        return kotlin.runCatching {
            mDescribe.verify(VerifyRequest(mobile, type))
        }.getOrNull()
        ?.data
        ?.token
    }
}
