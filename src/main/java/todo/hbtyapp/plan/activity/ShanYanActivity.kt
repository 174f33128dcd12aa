/*
 * Runs a one-tap phone login screen whose number and agreement text come from a JSON string in the
 * "result" intent extra. Login stays blocked until the user ticks the agreement toggle. After
 * that, TokenClient is asked for a token, and the token is exchanged for a UserInfo on the IO
 * dispatcher. A successful login stores the user in AppHolder, sends MainActivity.ACTION_LOGIN as
 * a local broadcast and closes the screen. Each login tap creates its own loading dialog and hands
 * it to the token callback, so every outcome dismisses the same instance.
 */
package todo.hbtyapp.plan.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import quicklogin.TokenClient
import tracking.EventTracker
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.LoginDialog
import todo.hbtyapp.plan.activity.todolist.MainActivity
import id.ActivityShanyanBinding
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.entities.responses.UserInfo

class ShanYanActivity:BaseActivity<ActivityShanyanBinding>(ShanYanBindingInflater) {
    /**
     * Set once in onCreate from the extra and handed to WebViewActivity when the protocol text is
     * tapped.
     */
    private var protocolUrl: String? = null
    private var protocolName: String? = null
    /**
     * Starts false, so the first login tap only shows a toast until the toggle has been tapped an
     * odd number of times.
     */
    private var agreed: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val resultStr = intent.getStringExtra("result")
        // The parse has no guard, so the starting intent must carry valid JSON under "result";
        // otherwise onCreate throws.
        val response = JSONObject(resultStr)
        val number = response.optString("number")
        protocolName = response.optString("protocolName")
        protocolUrl = response.optString("protocolUrl")

        binding.tvPhoneNumber.setText(number)
        binding.tvProtocol.text = protocolName
        binding.btnBack.setOnClickListener(this::onCancelClick)
        binding.tvProtocol.setOnClickListener(this::onProtocolClick)
        binding.ivAgree.setOnClickListener(this::onAgreeToggleClick)
        binding.btnLogin.setOnClickListener(this::onLoginClick)
    }

    private fun onCancelClick(view: View) {
        SoundEffects.playClick()
        finish()
    }

    private fun onProtocolClick(view: View) {
        val supportProtocol = Bundle()
        supportProtocol.putString(WebViewActivity.URL_KEY, protocolUrl)
        // Opening the protocol does not depend on agreed, so it can be read before ticking.
        WebViewActivity.Launcher.launch(this, supportProtocol,false)
    }

    private fun onAgreeToggleClick(view: View) {
        agreed = !agreed
        // Each tap flips agreed and swaps the drawable, so the icon always shows the current
        // state.
        if (agreed)
            binding.ivAgree.setBackgroundResource(R.drawable.login_checked)
        else
            binding.ivAgree.setBackgroundResource(R.drawable.login_uncheck)
    }

    private fun onLoginClick(view: View) {
        // A new dialog is built on every tap but shown only when agreed; the callback receives
        // this instance so it can dismiss it.
        val loadingDialog = LoginDialog()
        if (agreed) {
            loadingDialog.show(supportFragmentManager, null)
            TokenClient.getInstance().requestToken { code, result -> onTokenResult(loadingDialog, code, result) }
        } else {
            Toast.makeText(this, "请勾选协议", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onTokenResult(
        loadingDialog: LoginDialog,
        code: Int,
        result: String,
    ) {
        // 1000 means the token request succeeded and result holds the token JSON
        if (code == 1000) {
            // The result is parsed as JSON only on the success code; in the else branch the same
            // string is shown as plain toast text.
            val tokenResp = JSONObject(result)
            val token = tokenResp.optString("token")
            // The login runs in a coroutine so this callback returns at once. loginWithToken
            // moves the network call onto the IO dispatcher.
            launch {
                val userInfo = loginWithToken(token)
                AppHolder.userInfo = userInfo
                // The user is read back from AppHolder, so the broadcast, toast and finish happen
                // only if AppHolder holds a user after the update; else a toast says it failed.
                if (AppHolder.userInfo == null) {
                    Toast.makeText(this@ShanYanActivity, "登录失败", Toast.LENGTH_SHORT).show()
                    loadingDialog.dismiss()
                    return@launch
                }
                // Sent before finish, so a listener for MainActivity.ACTION_LOGIN learns of the
                // login while this screen is still closing.
                LocalBroadcastManager.getInstance(this@ShanYanActivity).sendBroadcast(Intent(MainActivity.ACTION_LOGIN))
                EventTracker.track("mobile")
                Toast.makeText(this@ShanYanActivity, "登录成功", Toast.LENGTH_SHORT).show()
                loadingDialog.dismiss()
                this@ShanYanActivity.finish()
            }
        } else {
            // Dismissal comes before the toast, so the client's message appears with no dialog
            // over the screen.
            loadingDialog.dismiss()
            Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The same "mobile" tag is tracked by EventTracker on success.
     */
    private suspend fun loginWithToken(token: String): UserInfo? {
        // The blocking login call runs on IO and returns its UserInfo to the main-thread
        // coroutine; apart from "mobile" and the token, every argument is a fixed value.
        return withContext(Dispatchers.IO) {
            TodolistNetwork.login("mobile", token, "", 0, "", "", "imei", "", "", "")
        }
    }

}
