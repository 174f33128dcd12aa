/*
 * Signs a user in with a phone number and an SMS code. Text watchers on both fields keep the login
 * button's background in step with whether both fields are filled. The send button checks the
 * number, calls verify off the main thread, stores the result in phone and starts a 60-second
 * countdown that keeps the button disabled. The login button checks again, then passes phone and
 * the typed number and code to login. A non-null result is stored in AppHolder.userInfo, a login
 * broadcast is sent, and the screen closes.
 */
package todo.hbtyapp.plan.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import id.ActivityLoginCodeBinding
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tracking.EventTracker
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.todolist.MainActivity
import todo.hbtyapp.plan.network.NETWORK_LOG
import todo.hbtyapp.plan.network.TodolistNetwork

class LoginCodeActivity : BaseActivity<ActivityLoginCodeBinding>(ActivityLoginCodeBinding::inflate) {
    /**
     * Stays "" until a verify call from sendCode returns a non-null value. onLoginClick passes it
     * to login, so it holds whatever the last send produced.
     */
    private var phone: String = ""

    /**
     * Only the background changes; the button stays clickable either way, so onLoginClick repeats
     * the empty checks. Trimming means a field of only spaces counts as empty.
     */
    private fun updateLoginButton() {
        if (binding.phoneEt.text.toString().trim().isNullOrEmpty() || binding.codeEt.text.toString().trim().isNullOrEmpty()) {
            binding.loginBtn.setBackgroundResource(R.drawable.login_code_btn_not_bg)
        } else {
            binding.loginBtn.setBackgroundResource(R.drawable.login_btn_backgroung)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.backBtn.setOnClickListener{onBackClick(it)}

         binding.phoneEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }
        })

        binding.codeEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateLoginButton()
            }
        })
        binding.sendCodeBtn.setOnClickListener{onSendClick(it)}
        binding.loginBtn.setOnClickListener{onLoginClick(it)}
    }

    private fun onBackClick(view: View){
        SoundEffects.playClick()
        finish()
    }

    private fun onSendClick(view: View){
        // An empty field gets its own toast here. Any other bad format falls to isPhoneValid,
        // which shows its own toast before returning false, so that branch only returns.
        if (binding.phoneEt.text.toString().trim().isNullOrEmpty()){
            Toast.makeText(this,"手机号码不能是空哦~",Toast.LENGTH_SHORT).show()
        }else if (!isPhoneValid()){
            return
        }else{
            sendCode()
        }
    }

    private fun onLoginClick(view: View){
        if (binding.phoneEt.text.toString().trim().isNullOrEmpty()){
            Toast.makeText(this,"手机号码不能是空哦~",Toast.LENGTH_SHORT).show()
        }else if (binding.codeEt.text.toString().trim().isNullOrEmpty()){
            Toast.makeText(this,"验证码不能是空哦~",Toast.LENGTH_SHORT).show()
        }else if (!isPhoneValid()){
            return
        }else{
            // Runs in the activity's coroutine scope. login runs on IO, and the code after
            // withContext resumes on the scope's dispatcher, where the toasts and finish are
            // called.
            launch {
                val userInfo=
                    withContext(Dispatchers.IO){ TodolistNetwork.login("sms",phone,"",1,"","","imei","",binding.phoneEt.getNonSeparatorText(), binding.codeEt.text.toString())}
                // Assigned even when login returns null, so a failed attempt clears any earlier
                // user info.
                AppHolder.userInfo = userInfo
                if(AppHolder.userInfo!=null){
                    LocalBroadcastManager.getInstance(this@LoginCodeActivity).sendBroadcast(Intent(MainActivity.ACTION_LOGIN))
                    EventTracker.track("sms")
                    Toast.makeText(this@LoginCodeActivity,"登录成功",Toast.LENGTH_SHORT).show()
                    finish()
                }else{
                    Toast.makeText(this@LoginCodeActivity,"请检查手机号码或验证码是否输入正确",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun sendCode(){
        // Disabled at once, so a second tap sends no second code while this one is on its way.
        binding.sendCodeBtn.isEnabled = false
        launch(Dispatchers.IO) {
            // Runs on the IO dispatcher, so phone is written off the main thread. A null from
            // verify is stored as "".
            phone=TodolistNetwork.verify(binding.phoneEt.getNonSeparatorText()) ?: ""
            if (NETWORK_LOG) Log.e("_HB_","$phone")
            // Views may only be touched on the main thread, so the button turns grey and the
            // countdown starts only after verify has returned.
            withContext(Dispatchers.Main){
                binding.sendCodeBtn.isEnabled = false
                // Disabled state: #C7C7C7
                binding.sendCodeBtn.setTextColor(Color.parseColor("#C7C7C7"))
                startCountdown()
            }
        }
    }

    private fun isPhoneValid(): Boolean {
        val phone = binding.phoneEt.getNonSeparatorText().trim()
        // Accepts exactly eleven digits: a 1, then a digit from 3 to 9, then nine more. For
        // example, 13812345678 passes, while 12812345678 fails on its second digit.
        val pattern = Pattern.compile("^1[3456789]{1}\\d{9}$")
        val matcher = pattern.matcher(phone)
        if (!matcher.matches()) {
            Toast.makeText(this, "请输入正确的手机号码~", Toast.LENGTH_SHORT).show()
        }
        // matches() is called again on the same input, so it returns the same answer that decided
        // the toast.
        return matcher.matches()
    }

    private var countDownTimer: CountDownTimer? = null
    private fun startCountdown() {
        // Runs for 60000 ms and ticks every 1000 ms. Integer division truncates the label, so a
        // tick with 59400 ms left shows 59.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                binding.sendCodeBtn.text = "${millisUntilFinished / 1000}秒后重发"
            }

            override fun onFinish() {
                // Undoes what sendCode did: restores the label, re-enables the button and sets the
                // text back to the enabled colour.
                binding.sendCodeBtn.text = "发送验证码"
                binding.sendCodeBtn.isEnabled = true
                // Enabled state: #010101
                binding.sendCodeBtn.setTextColor(Color.parseColor("#010101"))
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks and onFinish from touching the views of a destroyed
        // activity.
        countDownTimer?.cancel()
    }
}
