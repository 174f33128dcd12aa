/*
 * Runs a membership purchase screen: the pay button checks for a login token and an agreement
 * checkbox, asks the server for a WeChat order, and hands the returned fields to the payment SDK
 * through EasyPay. The checkbox state is kept in the tag of the agreement image view.
 * setAgreementChecked, ensureAgreementChecked and the tap listener all read or write that tag.
 * When the agreement is unchecked, a SurePaymentDialog interrupts the flow, and its cancel action
 * resumes payment. A successful payment sets AppHolder.isVip, posts an RxBus event and closes the
 * screen; requestUserInfo refreshes the same flag from the server and then closes the screen.
 */
package todo.hbtyapp.plan.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import app.config.SdkConfig
import app.dialog.FeedbackDialog
import com.google.gson.Gson
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import java.io.IOException
import timber.log.Timber
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import promo.dialog.SurePaymentDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.activity.widget.statistics.extend.toast
import id.ActivityVipNewBinding
import todo.hbtyapp.plan.network.TokenSP
import todo.hbtyapp.plan.network.entities.responses.UserResponse
import todo.hbtyapp.wxpay.APi
import todo.hbtyapp.wxpay.WxPayInfo
import util.AppInfo
import util.PageNavigator
import util.EventValidator

class VipDetailActivity : BaseActivity<ActivityVipNewBinding>(ActivityVipNewBinding::inflate) {

    /**
     * Epoch milliseconds of the last accepted click; starting at 0 lets the very first click
     * through.
     */
    private var lastClickTime = 0L

    // Returns true when called again within 1.5 seconds of the last accepted click.
    private fun checkRapidClick(): Boolean {
        val time = System.currentTimeMillis()
        // Rejected clicks do not move lastClickTime: with an accepted click at 10000, a call at
        // 11000 returns true (1000 < 1500), and one at 11600 returns false and becomes the new
        // reference.
        if (time - lastClickTime >= 1500) {
            lastClickTime = time
            return false
        }
        return true
    }

    /**
     * Image and tag are changed together because every other check compares only the tag against
     * TAG_CHECKED or TAG_UNCHECKED.
     */
    private fun setAgreementChecked(checked: Boolean) {
        if (checked) {
            binding.payLayout.ivAgree.setImageResource(R.mipmap.login_checked)
            binding.payLayout.ivAgree.tag = TAG_CHECKED
        } else {
            binding.payLayout.ivAgree.setImageResource(R.mipmap.login_uncheck)
            binding.payLayout.ivAgree.tag = TAG_UNCHECKED
        }
    }

    private fun showPaymentDialog(channel: String) {
        val paymentDialog = SurePaymentDialog().apply {
            // Confirm leaves the page through PageNavigator.back; only the cancel action goes on
            // to payment.
            confirmAction = {
                PageNavigator.back(this@VipDetailActivity)
            }
            // After the rapid-click toast, the agreement is marked accepted so later taps pass
            // ensureAgreementChecked directly, and payment starts for PAYMENT_WX or
            // PAYMENT_ALIPAY; any other channel value starts nothing.
            cancelAction = {
                if (checkRapidClick()) {
                    toast("点击过快")
                }
                setAgreementChecked(true)
                if (channel == PAYMENT_WX) {
                    startPayment(PAYMENT_WX)
                } else if (channel == PAYMENT_ALIPAY) {
                    startPayment(PAYMENT_ALIPAY)
                }
            }
        }
        paymentDialog.show(supportFragmentManager, null)
    }

    private fun startPayment(channel: String) {
        // Both channel values lead to the same WeChat order request.
        payWx()
    }

    // Asks for agreement first when it is not yet checked.
    private fun ensureAgreementChecked(channel: String): Boolean {
        // When the dialog is shown this returns false, and payment resumes only from the dialog's
        // cancel action; a tag that is neither constant, such as null, returns false without any
        // dialog.
        if (binding.payLayout.ivAgree.tag == TAG_UNCHECKED) {
            showPaymentDialog(channel)
        }
        return binding.payLayout.ivAgree.tag == TAG_CHECKED
    }

    private fun requestUserInfo() {
        val retrofit = Retrofit.Builder()
            .baseUrl(AppHolder.serverUrl)
            // Answers on the main thread, as Retrofit does on Android, also on a JVM host.
            .callbackExecutor(ContextCompat.getMainExecutor(this))
            .build()
        val apiService = retrofit.create(APi::class.java)
        // The stored token is sent as-is, and the response body is parsed by hand rather than by a
        // Retrofit converter.
        apiService.getUserInfo(TokenSP.getToken()).enqueue(object : Callback<ResponseBody> {
            @SuppressLint("LogNotTimber")
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Timber.tag("getUerInfo：").d(t.toString())
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    // Only IOException from reading the body is caught; a null body or malformed
                    // JSON throws past this block.
                    val userResponse = Gson().fromJson(
                        response.body()!!.string(),
                        UserResponse::class.java
                    )
                    Log.e("dafa", userResponse.toString())
                    if (EventValidator.isValid(userResponse)) {
                        val flag = userResponse.data.userInfoVO.isVip
                        // Any value other than "0" counts as VIP, so "0" gives false while "1" or
                        // "2" give true.
                        AppHolder.isVip = !flag.equals("0")
                    }
                    // The screen closes whether or not the response passed EventValidator.
                    finish()
                } catch (e: IOException) {
                    Timber.tag("getUerInfo：").d(e.toString())

                    e.printStackTrace()
                }
            }
        })
    }

    private fun payWx() {
        val versionName = AppInfo.versionName(this)
        val retrofit = Retrofit.Builder()
            .baseUrl(AppHolder.serverUrl)
            // Answers on the main thread, as Retrofit does on Android, also on a JVM host.
            .callbackExecutor(ContextCompat.getMainExecutor(this))
            .build()
        val apiService = retrofit.create(APi::class.java)

        // Order fields are sent as one JSON object; amount and app names are fixed strings, while
        // the user id, version and channel are read at call time.
        val map = HashMap<String, String?>()
        map["appid"] = "YOUR_WECHAT_APP_ID"
        map["vipName"] = "FQ_TODO_"
        // Throws NullPointerException if AppHolder.userInfo is not loaded, so this path relies on
        // a logged-in user.
        map["userId"] = AppHolder.userInfo!!.id.toString()
        map["amount"] = "59"
        map["appName"] = "fq_todo"
        map["appChannel"] = "android"
        map["appVersionName"] = versionName!!
        // The payIno key carries the SDK channel name with an fq_ prefix.
        map["payIno"] = "fq_" + SdkConfig.getChannelName()

        val token = TokenSP.getToken()
        val jsonObject = Gson().toJson(map)
        val requestBodyToJson =
            jsonObject.toRequestBody("application/json;charset=utf-8".toMediaType())

        apiService.payWx(token, requestBodyToJson).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    // The server answer goes straight to wxPay without checking its fields.
                    val wxPayInfo = Gson().fromJson(
                        response.body()!!.string(),
                        WxPayInfo::class.java
                    )
                    wxPay(wxPayInfo)
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
        })
    }

    val requestId = System.currentTimeMillis().toString()

    private fun wxPay(wxPayInfo: WxPayInfo) {
        val data = wxPayInfo.data
        EasyPay.pay(
            WXPay.getInstance(),
            this@VipDetailActivity,
            WXPayInfoImpli().apply {
                timestamp = data.timestamp
                sign = data.sign
                prepayId = data.prepayid
                partnerid = data.partnerid
                appid = data.appId
                nonceStr = data.noncestr
                packageValue = "Sign=WXPay"
            },
            object : IPayCallback {
                // Sets the local VIP flag at once, without asking the server.
                override fun success() {
                    toast("支付成功")
                    AppHolder.isVip = true
                    // Other screens subscribed to RxBus can react to the "open_vip" message.
                    RxBus.getInstance().post(MsgEvent("open_vip"))
                    finish()
                }

                override fun failed(errCode: Int, errMsg: String?) {
                    toast("支付失败$errCode$errMsg")
                }

                override fun cancel() {
                    toast("支付取消")
                }
            })
    }

    private val state = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindClickListeners()
    }

    companion object LAUNCHER {
        private const val TAG_UNCHECKED = "uncheck"
        private const val TAG_CHECKED = "checked"

        private const val VALUE_ONE = "1"
        private const val VALUE_TWO = "2"
        
        private const val PAYMENT_WX = "PAYMENT_WX"
        private const val PAYMENT_ALIPAY = "PAYMENT_ALIPAY"
        
        private const val AGREEMENT_TITLE = "《会员用户协议》"
        
        /**
         * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as an
         * application context.
         */
        fun launch(context: Context) {
            context.startActivity(
                Intent(context, VipDetailActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }

        /**
         * Sets no task flag, so callers are expected to pass an Activity context.
         */
        fun launchWithId(context: Context, id: String?) {
            context.startActivity(
                Intent(context, VipDetailActivity::class.java).apply {
                    putExtra("id", id)
                }
            )
        }
    }

    private fun bindClickListeners() {
        binding.ivBack.setOnClickListener { finish() }

        // Order of checks: the rapid-click guard, then the login token, then the agreement, and
        // only then the order request.
        binding.payLayout.btnPay.setOnClickListener {
            if (checkRapidClick()) {
                toast("发起支付中...")
            } else {
                SoundEffects.playClick()
                // A null or empty token opens LoginActivity, and payment is not resumed
                // automatically afterwards.
                if (TokenSP.getToken().isNullOrEmpty()) {
                    startActivity(Intent(this@VipDetailActivity, LoginActivity::class.java))
                } else if (ensureAgreementChecked(PAYMENT_WX)) {
                    startPayment(PAYMENT_WX)
                }
            }
        }

        binding.payLayout.ivAgree.setOnClickListener {
            // Any tag other than TAG_UNCHECKED, null included, switches the box to unchecked.
            if (binding.payLayout.ivAgree.tag == TAG_UNCHECKED) {
                binding.payLayout.ivAgree.setImageResource(R.mipmap.login_checked)
                binding.payLayout.ivAgree.tag = TAG_CHECKED
            } else {
                binding.payLayout.ivAgree.setImageResource(R.mipmap.login_uncheck)
                binding.payLayout.ivAgree.tag = TAG_UNCHECKED
            }
        }

        binding.btnFeedback.setOnClickListener {
            SoundEffects.playClick()
            val feedbackDialog = FeedbackDialog()
            feedbackDialog.show(supportFragmentManager, null)
        }

        binding.payLayout.tvAgreement.setOnClickListener {
            openAgreement(this@VipDetailActivity)
        }
    }

    private fun openAgreement(activity: Activity) {
        val bundle = Bundle()
        // WebViewActivity reads the address from the extras under URL_KEY.
        bundle.putString(WebViewActivity.URL_KEY, "https://docs.example/doc/vip-agreement")
        WebViewActivity.launch(activity, bundle)
    }
}
