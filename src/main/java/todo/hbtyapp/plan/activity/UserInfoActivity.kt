/*
 * Runs the signed-in user's profile screen: nickname, avatar, ID, the bound sign-in methods
 * (phone, WeChat, QQ), manual data sync, account deletion and account switching. onCreate fills
 * the views from the cached AppHolder.userInfo, wires the buttons, registers a local broadcast
 * receiver and calls refresh. refresh reloads user info from the server and stores its
 * loginMethods, which onLoginMethodClick later reads to choose between binding and unbinding.
 * Binding and unbinding go through bindAccount and unBind, and each success calls refresh again to
 * redraw the status labels. Network calls run inside withContext(Dispatchers.IO), and the views
 * are updated only after that call returns.
 */
package todo.hbtyapp.plan.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.dialog.EditNameDialog
import app.dialog.LogOutDialog
import util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import dateutil.DateFormatUtils
import util.DimenUtils
import com.bumptech.glide.Glide
import thirdparty.ThirdPartySession
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import promo.dialog.ConfirmDialogFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.MoodRepository
import todo.hbtyapp.plan.PushRepository
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.LogoutProgressDialog
import todo.hbtyapp.plan.activity.mineuser.BindPhoneActivity
import todo.hbtyapp.plan.activity.widget.statistics.extend.toast
import id.ActivityUserInfoBinding
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.TokenSP
import todo.hbtyapp.plan.network.entities.responses.LoginMethod
import todo.hbtyapp.plan.network.entities.responses.UserInfo
import todo.hbtyapp.plan.views.other.action.ActionHandler
import todo.hbtyapp.plan.wxapi.WXEntryActivity
import todo.hbtyapp.wxpay.APi
import todo.hbtyapp.wxpay.WxPayInfo
import util.CategoryRepository
import util.PageNavigator
import common.WxInstallChecker
import java.io.IOException

class UserInfoActivity :
    BaseActivity<ActivityUserInfoBinding>(ActivityUserInfoBinding::inflate), ActionHandler {

    /**
     * Stays null until the first successful refresh. While it is null, onLoginMethodClick treats
     * every method as unbound and starts the binding flow.
     */
    var loginMethods: Array<LoginMethod>? = null
    var idLabel = "ID:"
    /**
     * Receives the result of the QQ authorization that onLoginMethodClick starts through
     * UMShareAPI. onStart and onCancel do nothing.
     */
    val authListener = object : UMAuthListener {
        override fun onStart(media: SHARE_MEDIA?) {
        }

        override fun onComplete(media: SHARE_MEDIA?, action: Int, data: Map<String, String>?) {
            // Sends the "uid" entry of the returned data to bindAccount as the QQ id, or an empty
            // string if the map or the key is missing.
            bindAccount("qq", data?.get("uid") ?: "")
        }

        override fun onError(media: SHARE_MEDIA?, action: Int, t: Throwable?) {
            println("$media")
            // Only a toast is shown; the bound state and labels stay unchanged.
            Toast.makeText(this@UserInfoActivity, "绑定失败", Toast.LENGTH_SHORT).show()
        }

        override fun onCancel(media: SHARE_MEDIA?, action: Int) {
        }
    }

    /**
     * 格式化最后同步时间
     */
    private fun formatLastSync(time: Long): String {
        // A time of 0 means no sync has been recorded, so the label reads "从未". Any other value is
        // formatted as year-month-day hour:minute.
        val timeStr = if (time == 0L) "从未" else
            DateFormatUtils.format(time, "yyyy-MM-dd HH:mm")
        return "最后同步时间：$timeStr"
    }

    /**
     * 监听登录绑定状态
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Ignores the intent's contents. Any broadcast with ACTION_BIND_PHONE reloads the user
        // info and login-method labels.
        override fun onReceive(context: Context?, intent: Intent?) {
            this@UserInfoActivity.refresh()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fills the views from cached data first so they show content at once. refresh() later
        // replaces the nickname with the server's value.
        val userInfo = AppHolder.userInfo

        if (userInfo != null) {
            // Tapping this nickname view opens the rename dialog.
            binding.n.text = userInfo.nickname
            // 图像
            Glide.with(this).load(userInfo.photo)
                .centerCrop()
                .circleCrop()
                .dontAnimate()
                .placeholder(R.mipmap.logo)
                .override(DimenUtils.dp(64))
                .into(binding.m)
            // ID
            idLabel = "$idLabel${userInfo.id}"
            // Shows the bare id without the idLabel prefix.
            binding.q.text = "${userInfo.id}"
            // 复制用户id
            binding.e.setOnClickListener { copyUserId(userInfo, it) }
        }
        // The dialog starts with the currently shown nickname and passes the entered name to
        // rename.
        binding.n.setOnClickListener { EditNameDialog(binding.n.text.toString(), ::rename).show(supportFragmentManager, null) }
        // These type strings must match LoginMethod.type values, because refresh and
        // onLoginMethodClick compare against them.
        binding.mobileMethod.setOnClickListener { onLoginMethodClick("mobile") }
        binding.wechatMethod.setOnClickListener { onLoginMethodClick("wechat") }
        binding.qqMethod.setOnClickListener { onLoginMethodClick("qq") }

        // 退出活动
        binding.b.setOnClickListener(this::exitOnClick)
        // Opens the main page but does not finish this activity.
        binding.k.setOnClickListener(this::onSecondaryClick)
        // 注销按钮
        binding.f.setOnClickListener(this::showLogoutConfirm)
        //更新上次同步日期
        binding.j.text = formatLastSync(AppHolder.lastSyncTime)
        // 切换账号
        binding.g.setOnClickListener(this::showSwitchAccountDialog)
        //同步数据信息初始化
        binding.c.setImageResource(R.drawable.data_synch)
        // Puts the sync button in its idle state. onSyncClick disables it while a sync runs.
        binding.i.text = "立即同步"
        binding.i.alpha = 1f
        binding.i.isEnabled = true
        binding.i.setOnClickListener { onSyncClick(it) }

        // Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
        // the activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            receiver, IntentFilter(UserInfoActivity.ACTION_BIND_PHONE)
        )

        // Runs after the listeners are set. Until it finishes, loginMethods is null.
        this.refresh()

        // 由启动参数指定时自动触发同步
        val type = getIntent().getStringExtra("type")
        // A "type" extra containing DATA_SYNC starts a sync without a tap.
        if (StringUtils.isNotEmpty(type) && type.contains("DATA_SYNC")) {
            // Waits 500 ms, then fires the sync button's listener. It therefore goes through the
            // same login check as a manual tap.
            postDelayed({ binding.i.callOnClick() }, 500)
        }
    }

    /** Redraws the name and the bound sign-in methods from the server's user info. */
    fun refresh() {
        launch {
            // A null response or null data ends the coroutine, leaving every view and the cached
            // user unchanged.
            val info = withContext(Dispatchers.IO) { TodolistNetwork.getUserInfo() }?.data ?: return@launch
            // Updates the shared cache so other screens reading AppHolder.userInfo see the fresh
            // data.
            AppHolder.userInfo = info
            loginMethods = info.loginMethods
            binding.n.text = info.nickname
            // A type counts as bound only if some entry has that type and isBound is true.
            // Example: [{type="qq", isBound=true}, {type="wechat", isBound=false}] shows QQ as 已绑定
            // and both WeChat and phone as 未绑定. A null list shows all three as 未绑定.
            val bound = { type: String -> if (info.loginMethods.orEmpty().any { it.type == type && it.isBound }) "已绑定" else "未绑定" }
            binding.mobileMethod.text = "手机号：${bound("mobile")}"
            binding.wechatMethod.text = "微信：${bound("wechat")}"
            binding.qqMethod.text = "QQ：${bound("qq")}"
        }
    }

    private fun rename(name: String) {
        launch {
            // The screen refreshes only on code 200. A null response or any other code changes
            // nothing and shows no message.
            if (withContext(Dispatchers.IO) { TodolistNetwork.updateUserInfo(nickname = name) }?.code == 200) refresh()
        }
    }

    /**
     * 提交测试微信订单
     */
    private fun submitTestWxOrder() {
        val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(AppHolder.serverUrl) //设置远程地址
            .build()
        val service: APi = retrofit.create<APi>(
            APi::class.java
        )
        val prod = HashMap<String, String>()
        val orderType = "MEMBER"
        val payChannel = "WECHAT"
        val appid = "YOUR_WECHAT_PAY_APP_ID"
        prod["amount"] = "0.1"
        prod["dataStatus"] = "1"
        prod["gsId"] = "1"
        prod["gsName"] = "ceshi"
        prod["mbId"] = "1"
        prod["mbTitle"] = "ceshihuiy"
        prod["orderType"] = orderType
        prod["payChannel"] = payChannel
        prod["transStatus"] = "1"
        prod["appid"] = appid
        service.payWx(
            Token = TokenSP.getToken(),
            body = Gson().toJson(prod).toRequestBody(
                "application/json;charset=utf-8".toMediaType()
            )
        ).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                try {
                    val body = response.body()?.string() ?: throw IOException("HTTP ${response.code()}")
                    val info = Gson().fromJson(
                        body,
                        WxPayInfo::class.java
                    )
                    wxPay(info)
                    Log.e("JWWSDK", "上报成功$body")
                } catch (e: IOException) {
                    Log.e("JWWSDK", e.toString())
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                Log.e("JWWSDK", t.toString())
            }
        })
    }

    /**
     * 拉起微信支付
     */
    private fun wxPay(info: WxPayInfo) {
        val data = info.data
        val wxPay = WXPay.getInstance()
        val impli = WXPayInfoImpli()
        impli.timestamp = data.timestamp
        impli.sign = data.sign
        impli.prepayId = data.prepayid
        impli.partnerid = data.partnerid
        impli.appid = data.appId
        impli.nonceStr = data.noncestr
        impli.packageValue = "Sign=WXPay"
        EasyPay.pay(wxPay, this, impli, object : IPayCallback {
            override fun success() {
                ToastUtils.showShort("支付成功")
            }

            override fun failed(errCode: Int, errMsg: String?) {
                ToastUtils.showShort("支付失败$errCode  $errMsg")
            }

            override fun cancel() {
                ToastUtils.showShort("支付取消")
            }
        })
    }

    /**
     * 复制用户id
     */
    private fun copyUserId(info: UserInfo, view: View) {
        // 复制ID到粘贴板
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        //创建一个剪贴数据集，包含一个普通文本数据条目（需要复制的数据）
        val clip = ClipData.newPlainText(null, "${info.id}")
        //把数据集设置（复制）到剪贴板
        clipboard.setPrimaryClip(clip)
        //通知单前，ID已复制到粘贴板
        toast("复制成功:${info.id}")
    }

    /**
     * 退出活动
     */
    private fun exitOnClick(view: View) {
        // Only closes this screen; no account state changes.
        SoundEffects.playClick()
        finish()
    }

    private fun onSecondaryClick(view: View) {
        SoundEffects.playClick()
        PageNavigator.openMainPage(this)
    }

    /**
     * 注销按钮
     */
    private fun showLogoutConfirm(view: View) {
        SoundEffects.playClick();
        // Account deletion asks for confirmation first. The message warns that all plan data is
        // erased and cannot be recovered.
        val builder = AlertDialog.Builder(this)
        builder.setMessage("您目前正在执行账号注销操作，注销本账号后所有计划数据将被删除并清空且无法找回，请确认是否执行注销？")
        builder.setPositiveButton("确定") { _, _ ->
            launch {
                val value = withContext(Dispatchers.IO) {
                    // A null result means the request produced no usable response.
                    TodolistNetwork.logoff()
                }
                if (value == null) {
                    Toast.makeText(this@UserInfoActivity, "注销失败", Toast.LENGTH_SHORT).show()
                } else {
                    // Code 200 and code 401 both clear the local session in the same way: network
                    // logout, category cache, token, user and account. They differ only in the
                    // toast text.
                    if (value.code == 200) {
                        // 注销成功
                        TodolistNetwork.logout()
                        // 清理缓存
                        CategoryRepository.clearAll()
                        AppHolder.setLoginToken(null)
                        AppHolder.userInfo = null
                        AppHolder.account = null
                        Toast.makeText(this@UserInfoActivity, "注销成功", Toast.LENGTH_SHORT)
                            .show()
                        finish()
                    } else if (value.code == 401) {
                        TodolistNetwork.logout()
                        // 清理缓存
                        CategoryRepository.clearAll()
                        AppHolder.setLoginToken(null)
                        AppHolder.userInfo = null
                        AppHolder.account = null
                        Toast.makeText(this@UserInfoActivity, value.message, Toast.LENGTH_SHORT)
                            .show()
                        finish()
                    } else {
                        Toast.makeText(this@UserInfoActivity, "注销失败", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        builder.setNegativeButton("取消") { _, _ ->
        }
        builder.show()
    }

    /**
     * 切换账号
     */
    private fun showSwitchAccountDialog(view: View) {
        SoundEffects.playClick();
        val logOutDialog = LogOutDialog()
        // The sign-out work runs only when the user confirms in LogOutDialog.
        logOutDialog.onPositive = {
            val progressDialog = LogoutProgressDialog()

            launch {

                // The progress dialog covers the wait for the push below and is dismissed only
                // after local state is cleared.
                progressDialog.show(supportFragmentManager, null)

                withContext(Dispatchers.IO) {
                    // The push finishes before the token and cached user are cleared. Its result
                    // is not checked, so sign-out goes ahead even if the push fails.
                    PushRepository.sendPush()
                }
                TodolistNetwork.logout()
                // 清理缓存
                CategoryRepository.clearAll()
                AppHolder.setLoginToken(null)
                // Unlike the deletion and 401 paths, switching accounts also turns off auto-login
                // and clears ThirdPartySession.
                AppHolder.setAutoLogin(false)
                AppHolder.userInfo = null
                AppHolder.account = null

                ThirdPartySession.clear()

                Toast.makeText(
                    this@UserInfoActivity, "退出成功",
                    Toast.LENGTH_LONG
                ).show()
                progressDialog.dismiss()
                // Opens the login screen before finishing, so the app lands on sign-in rather than
                // the previous screen.
                startActivity(Intent(this@UserInfoActivity, LoginActivity::class.java))
                finish()
            }
        }
        logOutDialog.show(supportFragmentManager, null)
    }

    /**
     * 立即同步
     */
    private fun onSyncClick(view: View) {
        SoundEffects.playClick()
        // A user who is not logged in is sent to VipDetailActivity instead of syncing.
        if (!AppHolder.isLoggedIn()) {
            VipDetailActivity.launch(this)
            return
        }
        //改变同步图标效果，重写旋转动画
        binding.i.text = "正在同步"
        // Dimming and disabling the button stops a second sync from starting while one is running.
        binding.i.alpha = 0.5f
        binding.i.isEnabled = false
        // Spins the sync icon 0→360° once per 1000 ms, repeating until the cancel call below.
        val spinAnimator = ObjectAnimator.ofFloat(binding.c, "rotation", 0f, 360f)
        spinAnimator.repeatCount = ObjectAnimator.INFINITE
        spinAnimator.duration = 1000
        launch {
            spinAnimator.start()

            val result = withContext(Dispatchers.IO) {
                PushRepository.sendPush()
            }
            // Runs after the push has returned, so the spinner keeps turning for two more seconds
            // whatever the outcome.
            delay(2000)
            spinAnimator.cancel()
            // A failed sync leaves the button ready for another try.
            binding.i.text = "立即同步"
            binding.i.alpha = 1f
            binding.i.isEnabled = true
            // A null result and any code other than 200 or 401 show the same failure toast.
            if (result == null) {
                Toast.makeText(this@UserInfoActivity, "同步失败请稍后再试", Toast.LENGTH_LONG).show()
            } else if (result.code == 401) {
                // A 401 clears the local session as deletion does, opens the login screen and
                // shows the server's message. The return skips the success handling.
                TodolistNetwork.logout()
                // 清理缓存
                CategoryRepository.clearAll()
                AppHolder.setLoginToken(null)
                AppHolder.userInfo = null
                AppHolder.account = null
                startActivity(Intent(this@UserInfoActivity, LoginActivity::class.java))
                Toast.makeText(this@UserInfoActivity, result.message, Toast.LENGTH_LONG).show()
                finish()
                return@launch
            } else if (result.code != 200) {
                Toast.makeText(this@UserInfoActivity, "同步失败请稍后再试", Toast.LENGTH_LONG).show()
            } else {
                // Only a 200 records the current time as the last sync and shows it through
                // formatLastSync. The button reads 同步完成 but stays enabled, so another sync can
                // start.
                AppHolder.lastSyncTime = System.currentTimeMillis()
                binding.c.setImageResource(R.drawable.date_sync_ok)
                binding.c.rotation = 0f
                binding.j.text = formatLastSync(AppHolder.lastSyncTime)
                binding.i.text = "同步完成"
                binding.i.alpha = 1f
                binding.i.isEnabled = true
            }
        }
    }

    /**
     * id is the QQ uid or the WeChat auth code, depending on type. An empty default is passed on
     * as-is.
     */
    fun bindAccount(type: String, id: String = "") {
        launch {
            val isBind = withContext(Dispatchers.IO) {
                MoodRepository.checkBound(this@UserInfoActivity, type, id)
            }
            // On false nothing is shown and the labels are not reloaded.
            if (isBind) {
                Toast.makeText(this@UserInfoActivity, "绑定成功", Toast.LENGTH_SHORT).show()
                this@UserInfoActivity.refresh()
            }
        }
    }

    fun onLoginMethodClick(type: String) {
        // Takes the first entry whose type matches. If there is no entry, or it is not bound, the
        // binding flow for that type starts; otherwise the unbinding flow starts.
        val items = loginMethods?.filter { it.type == type }
        val item = items?.get(0)
        if (item == null || !item.isBound) {
            when (type) {
                "qq" -> UMShareAPI.get(this).getPlatformInfo(
                    this,
                    SHARE_MEDIA.QQ,
                    authListener
                )

                "wechat" -> {
                    // A missing WeChat only triggers a warning toast. The authorization request
                    // below is still sent.
                    if (!WxInstallChecker.isInstalled(this)) {
                        Toast.makeText(
                            this,
                            "您还没有安装微信哦~，如已安装请忽略。",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // Stored in a static field of WXEntryActivity, which hands the auth response
                    // to it. Only ERR_OK leads to bindAccount, using the response's code as the
                    // id. Denied or cancelled responses do nothing.
                    WXEntryActivity.wxCodeCall = object : WXEntryActivity.WXCodeCall {
                        override fun onCode(resp: SendAuth.Resp?) {
                            if (resp?.errCode == BaseResp.ErrCode.ERR_OK) {
                                bindAccount(type, resp.code)
                            } else if (resp?.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED) {
                                //用户拒绝授权
                            } else if (resp?.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                                //用户取消
                            }
                        }
                    }
                    // Asks for the snsapi_userinfo scope.
                    val req: SendAuth.Req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "wechat_sdk_demo_test"
                    // The API object is kept in LoginActivity's static field, then registered with
                    // the app id before the request is sent.
                    LoginActivity.wxApi =
                        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
                    LoginActivity.wxApi?.registerApp("YOUR_WECHAT_APP_ID")
                    LoginActivity.wxApi?.sendReq(req)
                }

                "mobile" -> {
                    // Binding a phone happens in BindPhoneActivity. This screen's labels update
                    // when ACTION_BIND_PHONE reaches the receiver.
                    startActivity(Intent(this, BindPhoneActivity::class.java))
                }
            }
        } else {
            // Counts bound methods of every type, not just the tapped one.
            var boundMethods = loginMethods?.filter { it.isBound } ?: return
            // Fewer than two means the tapped method is the only way to sign in. In that case
            // unbinding is refused with an explanatory message. Example: only WeChat bound → size
            // 1 → the WeChat message.
            if (boundMethods.size < 2) {
                val dialog = ConfirmDialogFragment()
                dialog.message = (
                    when (type) {
                        "mobile" -> {
                            "手机号为当前账号唯一登录方式，无法解除绑定"
                        }

                        "wechat" -> {
                            "微信为当前账号唯一登录方式，无法解除绑定"
                        }

                        else -> {
                            "QQ为当前账号唯一登录方式，无法解除绑定"
                        }
                    }
                )
                dialog.show(
                    supportFragmentManager, null
                )
            } else if (type == "mobile") {
                val dialog = ConfirmDialogFragment()
                dialog.message = "确定要解除绑定手机号吗？"
                dialog.confirmCallback = {
                    unBind(type)
                }
                dialog.show(
                    supportFragmentManager, null
                )
            } else if (type == "wechat") {
                val dialog = ConfirmDialogFragment()
                dialog.message = "确定要解除绑定微信的登录方式吗？"
                dialog.confirmCallback = {
                    unBind(type)
                }
                dialog.show(
                    supportFragmentManager, null
                )
            } else if (type == "qq") {
                val dialog = ConfirmDialogFragment()
                dialog.message = "确定要解除绑定QQ的登录方式吗？"
                dialog.confirmCallback = {
                    unBind(type)
                }
                dialog.show(
                    supportFragmentManager, null
                )
            }
        }
    }

    fun unBind(type: String) {
        launch {
            val unBind = withContext(Dispatchers.IO) {
                MoodRepository.unbindAccount(this@UserInfoActivity, type)
            }
            // A false result leaves the labels as they were and shows no message.
            if (unBind) {
                this@UserInfoActivity.refresh()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to UMShareAPI so the QQ authorization started in
        // onLoginMethodClick can report back to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, matching the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
        super.onDestroy()
    }

    companion object {
        /**
         * The action that senders must broadcast through LocalBroadcastManager to make this screen
         * refresh.
         */
        const val ACTION_BIND_PHONE = "com.nineton.browser.action.BIND_PHONE"
    }
}
