package todo.hbtyapp.wxpay

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

/** The pay service's calls, on a Retrofit built without a converter. */
interface APi {
    /** The VIP state: {code, data: {userInfoVO: {isVip: "0"|"1"}}}. */
    @GET("api/pay/user")
    fun getUserInfo(@Header("token") token: String?): Call<ResponseBody>

    /** Places a WeChat pay order; answers the prepay data (WxPayInfo). */
    @POST("api/pay/wx")
    fun payWx(@Header("token") Token: String, @Body body: RequestBody): Call<ResponseBody>
}
