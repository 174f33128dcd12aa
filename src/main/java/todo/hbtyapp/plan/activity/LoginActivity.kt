package todo.hbtyapp.plan.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import common.WxInstallChecker
import je.TyAppMobclickAgent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.todolist.MainActivity
import todo.hbtyapp.plan.activity.widget.statistics.extend.toast
import id.ActivityLoginBinding
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.wxapi.WXEntryActivity
import quicklogin.TokenClient
import wb.PackageUtils
import util.PageNavigator

/**
 * Views come from `ActivityLoginBinding`, which `BaseActivity` inflates from the constructor's
 * inflate reference and exposes as `binding`.
 */
class LoginActivity : BaseActivity<ActivityLoginBinding>(ActivityLoginBinding::inflate) {
    companion object {

        //微信登录
        var wxApi: IWXAPI? = null

        //用户协议标题
        private const val userAgreementTitle = "《用户协议》"

        //隐私政策标题
        private const val privacyPolicyTitle = "《隐私政策》"

        //同意文本
        private const val agreementText = "我已阅读并同意待办计划喵的${userAgreementTitle}${privacyPolicyTitle}"

        //未同意标记
        private const val uncheckTag = "uncheck"

        //已同意标记
        private const val checkedTag = "checked"
    }

    //第三方登录方式
    private var platform: String = "qq"

    //用户id
    private var uid: String? = null

    //上一次点击的时间
    private var lastClickTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //umeng配置
        val config = UMShareConfig()
        // Asks Umeng to run authorisation whenever user info is requested, so `getPlatformInfo` in
        // the QQ handler returns fresh user data to `authListener`.
        config.isNeedAuthOnGetUserInfo(true)
        UMShareAPI.get(this).setShareConfig(config)

        binding.ivClose.setOnClickListener(::onCloseClick)
        binding.btnLogin.setOnClickListener(::onOneTapLoginClick)
        binding.ivCheck.setOnClickListener(::onCheckboxClick)

        //添加协议点击效果
        binding.tvAgreement.text =
            SpannableString(agreementText).apply {
                // Each span's range comes from `indexOf` on the fixed agreement text, where every
                // title appears once. For `《用户协议》` the span covers 6 characters starting where the
                // title begins.
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        PageNavigator.openUserAgreement(this@LoginActivity)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.parseColor("#654722")
                        ds.isUnderlineText = false
                    }
                }, agreementText.indexOf(userAgreementTitle),
                    agreementText.indexOf(userAgreementTitle) + userAgreementTitle.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        PageNavigator.openPrivacyPolicy(this@LoginActivity)
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.color = Color.parseColor("#654722")
                        ds.isUnderlineText = false
                    }
                }, agreementText.indexOf(privacyPolicyTitle),
                    agreementText.indexOf(privacyPolicyTitle) + privacyPolicyTitle.length,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
            }
        // Without `LinkMovementMethod` the `ClickableSpan`s receive no taps; the transparent
        // highlight hides the press background on the tapped title.
        binding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.tvAgreement.highlightColor = Color.TRANSPARENT

        binding.btnWechat.setOnClickListener(::onWechatLoginClick)
        binding.btnQq.setOnClickListener(::onQqLoginClick)
        binding.btnPhone.setOnClickListener(::onPhoneLoginClick)
    }

    /**友盟授权回调**/
    val authListener: UMAuthListener = object :
        UMAuthListener {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        override fun onStart(platform: SHARE_MEDIA?) {
            Log.e("UMAuthListener", "onStart")
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        override fun onComplete(platform: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
            // Umeng's `data` map may be null or lack keys. Missing `uid`, `name` or `iconurl`
            // values become empty strings instead of failing before the request.
            Log.e("UMAuthListener", "onComplete")
            launch {
                val userInfo = withContext(Dispatchers.IO) {
                    TodolistNetwork.login(
                        this@LoginActivity.platform,
                        data?.get("uid") ?: "",
                        "",
                        0,
                        data?.get("name") ?: "",
                        data?.get("iconurl") ?: "",
                        "imei",
                        "",
                        "",
                        ""
                    )
                }
                // A null result is treated as a failed login. Nothing is shown in that case, and
                // the activity stays open so the user can retry.
                AppHolder.userInfo = userInfo
                if (AppHolder.userInfo != null) {
                    LocalBroadcastManager.getInstance(this@LoginActivity)
                        .sendBroadcast(Intent(MainActivity.ACTION_LOGIN))
                    TyAppMobclickAgent.onLogin(this@LoginActivity.platform)
                    Toast.makeText(this@LoginActivity, "登录成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
            // Only this failure path shows a toast; a cancelled authorisation is just logged.
            Log.e("UMAuthListener", "onError" + t)
            Toast.makeText(this@LoginActivity, "登录失败", Toast.LENGTH_SHORT).show()
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
            Log.e("UMAuthListener", "onCancel")
        }
    }

    /**获取微信登录code**/
    private fun getWechatCode() {
        // The callback sits in a shared field on `WXEntryActivity`, replacing any earlier one. It
        // must be set before `sendReq` below so WeChat's reply can reach this activity.
        WXEntryActivity.wxCodeCall = object : WXEntryActivity.WXCodeCall {
            override fun onCode(resp: SendAuth.Resp?) {
                when (resp?.errCode) {
                    //授权成功
                    BaseResp.ErrCode.ERR_OK -> {
                        Log.e("wxcode", "received")
                        launch(Dispatchers.Main) {
                            val userInfo = withContext(Dispatchers.IO) {
                                // `resp.code` is the authorisation code from WeChat, passed where
                                // the QQ path passes the uid. The smart cast is valid because this
                                // branch only matches a non-null `resp` with `ERR_OK`.
                                TodolistNetwork.login(
                                    platform,
                                    resp.code,
                                    "",
                                    0,
                                    "",
                                    "",
                                    "imei",
                                    "jp_token",
                                    "",
                                    ""
                                )
                            }
                            AppHolder.userInfo = userInfo
                            if (AppHolder.userInfo != null) {
                                LocalBroadcastManager.getInstance(this@LoginActivity)
                                    .sendBroadcast(Intent(MainActivity.ACTION_LOGIN))
                                TyAppMobclickAgent.onLogin(platform)
                                // This WeChat path also copies the VIP flag into `AppHolder`
                                // before finishing.
                                AppHolder.isVip=AppHolder.userInfo!!.isVip
                                finish()
                            }
                        }
                    }
                    // Denied and all other result codes are ignored without telling the user.
                    BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    }
                    else -> {
                    }
                }
            }
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_demo_test"
        // A new API object is created and registered on each request, then kept in the companion
        // field where other classes can reach it.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")
        wxApi?.sendReq(req)
    }

    //检查是否同意了协议
    private fun isAgreementChecked(): Boolean {
        // A tag equal to neither marker makes this return false without showing the toast.
        if (binding.ivCheck.tag == uncheckTag) {
            Toast.makeText(this, "请阅读${userAgreementTitle}", Toast.LENGTH_LONG).show()
        }
        return binding.ivCheck.tag == checkedTag
    }

    //检查是否快速点击
    private fun isClickTooFast(): Boolean {
        // Uses a 1500 ms window, and only accepted clicks move `lastClickTime`. Example: with
        // clicks at 10000, 11000 and 11600, the second is rejected while the stored time stays
        // 10000, and the third is accepted.
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis - lastClickTime < 1500L) {
            return true
        }
        lastClickTime = currentTimeMillis
        return false
    }

    //关闭按钮
    private fun onCloseClick(view: View) {
        SoundEffects.playClick()
        finish()
    }

    //本机号码一键登录，取不到本机号码时转交给微信登录按钮
    private fun onOneTapLoginClick(view: View) {
        // Any result code other than 1022 hands over to the WeChat button's handler, which runs
        // its own click-rate, agreement and install checks. On 1022 with the agreement checked,
        // `result` is passed to `ShanYanActivity` and this screen closes.
        TokenClient.getInstance().getPhoneInfo(this) { code, result ->
            if (code != 1022) binding.btnWechat.callOnClick()
            else if (isAgreementChecked()) {
                startActivity(Intent(this, ShanYanActivity::class.java).putExtra("result", result))
                finish()
            }
        }
    }

    //协议多选框
    private fun onCheckboxClick(view: View) {
        // The image and the tag always change together, so the tag alone can serve as the
        // agreement state read by `isAgreementChecked`.
        if (binding.ivCheck.tag == uncheckTag) {
            binding.ivCheck.setImageResource(R.drawable.login_checked)
            binding.ivCheck.tag = checkedTag
        } else {
            binding.ivCheck.setImageResource(R.drawable.login_uncheck)
            binding.ivCheck.tag = uncheckTag
        }
    }

    //微信登录
    private fun onWechatLoginClick(view: View) {
        //判断快速点击
        if (isClickTooFast()) {
            "正在登录中...".toast()
            // The click sound and the remaining checks are skipped for a throttled click.
            return
        }
        SoundEffects.playClick()
        //是否同意协议
        if (!isAgreementChecked()) {
            return
        }
        if (!WxInstallChecker.isInstalled(this)) {
            Toast.makeText(this, "您还没有安装微信哦~", Toast.LENGTH_SHORT).show()
            return
        }
        // Set before the request because the WeChat callback reads `platform` when it calls the
        // login API.
        platform = "wechat"
        getWechatCode()
    }

    //QQ登录
    private fun onQqLoginClick(view: View) {
        //是否同意协议
        if (!isAgreementChecked()) {
            return
        }

        // Unlike the WeChat handler, this path has no click-rate check, so repeated taps each
        // start a Umeng authorisation.
        if (!PackageUtils.isQqInstalled(this)) {
            Toast.makeText(this, "您还没有安装QQ哦~", Toast.LENGTH_SHORT).show()
            return
        }
        platform = "qq"
        // The result arrives in `authListener`, which depends on `onActivityResult` below
        // forwarding the SDK's activity result.
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener)
    }

    //手机登录
    private fun onPhoneLoginClick(view: View) {
        //是否同意协议
        if (!isAgreementChecked()) {
            return
        }
        // Closing this screen after starting SMS login means backing out of `LoginCodeActivity`
        // does not return here.
        startActivity(Intent(this, LoginCodeActivity::class.java))
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Umeng receives activity results only through this forwarding; without it, the QQ flow
        // would not complete its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true consumes the back key, so the system does not finish the activity on
        // back.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
