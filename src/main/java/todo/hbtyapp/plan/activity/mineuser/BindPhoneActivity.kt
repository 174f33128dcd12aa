package todo.hbtyapp.plan.activity.mineuser

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.MoodRepository
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.BaseActivity
import todo.hbtyapp.plan.activity.UserInfoActivity
import id.ActivityBindPhoneBinding
import todo.hbtyapp.plan.network.TodolistNetwork

class BindPhoneActivity : BaseActivity<ActivityBindPhoneBinding>(ActivityBindPhoneBinding::inflate) {

    /**
     * Holds the token from the latest send request, or an empty string when that request returned
     * null; onBindClick passes it unchanged to checkBindCode.
     */
    private var verifyToken: String = ""
    /**
     * Kept in a field so onDestroy can cancel it; each send replaces it with a new timer.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.backBtn.setOnClickListener { onBackClick(it) }
        binding.phoneEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }
        })
        binding.codeEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                updateSubmitButton()
            }
        })
        binding.sendCodeBtn.setOnClickListener { onSendCodeClick(it) }
        binding.submitBtn.setOnClickListener { onBindClick(it) }
    }

    /**
     * 按钮状态
     */
    private fun updateSubmitButton() {
        // Only the background changes, never isEnabled, so onBindClick must repeat the empty
        // checks itself. Whitespace-only input such as "   " counts as empty after trim.
        if (TextUtils.isEmpty(binding.phoneEt.text.toString().trim())
            || TextUtils.isEmpty(binding.codeEt.text.toString().trim())
        ) {
            binding.submitBtn.setBackgroundResource(R.drawable.login_code_btn_not_bg)
        } else {
            binding.submitBtn.setBackgroundResource(R.drawable.login_btn_backgroung)
        }
    }

    private fun isPhoneValid(): Boolean {
        // Eleven digits: a 1, one digit from 3 to 9, then nine more. "13812345678" matches, while
        // "12812345678" fails on its second digit.
        val regex = "^1[3456789]{1}\\d{9}$"
        val pattern = Pattern.compile(regex)
        // Matches nonSeparatorText, whereas the empty checks in the click handlers read text.
        val matcher: Matcher =pattern.matcher(binding.phoneEt.nonSeparatorText.toString().trim())
        if (!matcher.matches()) Toast.makeText(this, "请输入正确的手机号码~", Toast.LENGTH_SHORT).show()
        return matcher.matches()
    }

    private fun startCountdown() {
        // Runs sixty seconds in total and ticks once per second.
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder, so 42500 ms left shows "42秒后重发".
                val time = (millisUntilFinished / 1000).toString() + "秒后重发"
                binding.sendCodeBtn.text = time
            }

            override fun onFinish() {
                binding.sendCodeBtn.text = "发送验证码"
                binding.sendCodeBtn.isEnabled = true
                binding.sendCodeBtn.setTextColor(Color.parseColor("#010101"))
            }
        }
        countDownTimer?.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks and onFinish from writing to the button after the activity is gone.
        countDownTimer?.cancel()
    }

    private fun onBackClick(view: View) {
        SoundEffects.playClick()
        finish()
    }

    private fun onSendCodeClick(view: View){
        // An empty field gets its own message here; a non-empty but malformed number gets the
        // message shown by isPhoneValid.
        if (!TextUtils.isEmpty(binding.phoneEt.text.toString().trim())) {
            if(!isPhoneValid()) return
            sendVerifyCode()
        }else{
            Toast.makeText(this, "手机号码不能是空哦~", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onBindClick(view: View){
        if (TextUtils.isEmpty(binding.phoneEt.text.toString().trim())) {
            Toast.makeText(this, "手机号码不能是空哦~", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(binding.codeEt.text.toString().trim())) {
            Toast.makeText(this, "验证码不能是空哦~", Toast.LENGTH_SHORT).show()
            return
        }
        if(!isPhoneValid()) return
        // Runs only after all three checks above pass, since the button's look does not block
        // taps.
        launch {
            val isBind = withContext(Dispatchers.IO) {
                MoodRepository.checkBindCode(this@BindPhoneActivity, "sms", verifyToken, "", binding.phoneEt.nonSeparatorText.toString(), binding.codeEt.text.toString())
            }
            // A false result keeps the screen open and shows nothing from this method.
            if (isBind) {
                val intent = Intent(UserInfoActivity.ACTION_BIND_PHONE)
                LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
                Toast.makeText(this@BindPhoneActivity, "绑定成功", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }


    //发送验证码
    private fun sendVerifyCode() {
        // Disabled at once, so a second tap sends no second code while this one is on its way.
        binding.sendCodeBtn.isEnabled = false
        launch(Dispatchers.IO) {
            val verify: String? = TodolistNetwork.verify(binding.phoneEt.nonSeparatorText, "bind")
            // A null reply is stored as an empty string, so verifyToken is never null.
            verifyToken = verify ?: ""
            withContext(Dispatchers.Main) {
                // The button turns grey after the request returns, and onFinish enables it again.
                binding.sendCodeBtn.isEnabled = false
                binding.sendCodeBtn.setTextColor(Color.parseColor("#C7C7C7"))
                startCountdown()
            }
        }

    }
}
