/*
 * Declares the server endpoints as Retrofit suspend calls. Most of them POST a JSON request object
 * and decode a ReturnValues wrapper around the response type. Paths are relative to the service's
 * base URL, while download and ip take a full URL of their own. Calls with a token parameter send
 * it as a "token" header. For calls that return a decoded body, Retrofit throws on a non-2xx
 * status, so failures reach the caller as exceptions. The method name is what the app calls and
 * the path is what the server sees; e.g. backDown posts to api/backup/pull.
 */
package todo.hbtyapp.plan.network

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url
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
import todo.hbtyapp.plan.network.entities.responses.VerifyResponse

/** The server's HTTP API; calls without a token argument carry it in their request body. */
interface RetrofitServiceDescribe {
    /**
     * backDown posts to the pull path and backup to the push path. Both send the token in a header
     * as well as sending a request body.
     */
    @POST("api/backup/pull") suspend fun backDown(@Header("token") token: String, @Body request: TodolistPullRequest): ReturnValues<TodolistPullResponse>
    @POST("api/backup/push") suspend fun backup(@Header("token") token: String, @Body request: TodolistPushRequest): ReturnValues<TodolistPushResponse>
    /**
     * No token parameter: the request object carries it, and BindMethodRequest defaults it to the
     * stored token.
     */
    @POST("api/user/bind") suspend fun bindMethod(@Body request: BindMethodRequest): ReturnValues<BindMethodResponse>
    /**
     * DeleteMoodRequest carries its own token, like the other calls that take only a body.
     */
    @POST("api/mood/delete") suspend fun deleteMood(@Body request: DeleteMoodRequest): ReturnValues<DeleteMoodResponse>
    @GET suspend fun download(@Url url: String): Response<ResponseBody>
    @POST("api/dress/list") suspend fun getDressList(@Body request: GetDressListRequest): ReturnValues<GetDressListResponse>
    @POST("api/dress/detail") suspend fun getDressUpDetails(@Body request: GetDressUpDetailRequest): ReturnValues<GetDressUpDetailResponse>
    @POST("api/mood/date") suspend fun getMoodByDate(@Body request: GetMoodByDateRequest): ReturnValues<GetMoodByDateResponse>
    @POST("api/mood/labels") suspend fun getMoodLabels(@Body request: GetMoodLabelsRequest): ReturnValues<GetMoodLabelsResponse>
    @POST("api/mood/list") suspend fun getMoodList(@Body request: GetMoodListRequest): ReturnValues<GetMoodListResponse>
    @POST("api/notices") suspend fun getNotices(@Body request: GetNoticesRequest): ReturnValues<GetNoticesResponse>
    @POST("api/reward") suspend fun getReward(@Body request: GetRewardRequest): ReturnValues<GetRewardResponse>
    /**
     * A POST without a body; only the token header is sent.
     */
    @POST("api/task/list") suspend fun getTasks(@Header("token") token: String): ReturnValues<Task>
    /**
     * getUserInfo takes its token from the request body, whereas getTasks, logoff and test use the
     * header.
     */
    @POST("api/user/info") suspend fun getUserInfo(@Body request: GetUserInfoRequest): ReturnValues<GetUserInfoResponse>
    @GET suspend fun ip(@Url url: String): ReturnValues<IpAddress>
    @POST("api/login") suspend fun login(@Body request: LoginRequest): ReturnValues<LoginResponse>
    @POST("api/user/logoff") suspend fun logoff(@Header("token") token: String, @Body request: LogoffRequest): ReturnValues<LogoffResponse>
    @POST("api/mood/save") suspend fun saveMood(@Body request: SaveMoodRequest): ReturnValues<SaveMoodResponse>
    @POST("api/dress/exchange") suspend fun scoreExchangeDress(@Body request: ScoreExchangeDressRequest): ReturnValues<ScoreExchangeDressResponse>
    /**
     * Decodes the body straight into a String with no ReturnValues wrapper, so it relies on a
     * converter that yields strings.
     */
    @GET("api/test") suspend fun test(@Header("token") token: String): String
    @POST("api/user/unbind") suspend fun unbindMethod(@Body request: UnbindMethodRequest): ReturnValues<UnbindMethodResponse>
    @POST("api/user/update") suspend fun updateUserInfo(@Body request: UpdateUserInfoRequest): ReturnValues<UpdateUserInfoResponse>
    @POST("api/verify") suspend fun verify(@Body request: VerifyRequest): ReturnValues<VerifyResponse>
}
