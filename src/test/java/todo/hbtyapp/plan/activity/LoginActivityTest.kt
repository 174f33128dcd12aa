/*
 * Walks through the sign-in screens as a user would, with the StubServer rule's server answering
 * network calls. login opens LoginActivity and ticks the agreement unless told not to. codeLogin
 * fills in LoginCodeActivity, sends a code, waits for the resend countdown, types whatever the
 * lambda returns and waits for the result toast. oneTapPage grants the phone-state permission,
 * sets the line number and follows the entry button into ShanYanActivity. The tests then read
 * TokenSP, AppHolder, toasts and started intents to see whether anyone is signed in.
 */
package todo.hbtyapp.plan.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.telephony.TelephonyManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.PushRepository
import todo.hbtyapp.plan.SyncRepository
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.TokenSP
import testsupport.StubServer
import org.junit.Rule
import testsupport.idleUntil

/** The sign-in screens as a new user tries them, against the stub server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule val stub = StubServer()
    private val server = stub.server
    private val phone = "13800138000"

    private fun login(ticked: Boolean = true) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also {
        if (ticked) it.binding.ivCheck.performClick()
    }

    private fun codeLogin(mobile: String, code: (String?) -> String): LoginCodeActivity {
        val page = Robolectric.buildActivity(LoginCodeActivity::class.java).setup().get()
        page.binding.phoneEt.setText(mobile)
        // The previous code is remembered, so if sending produces no new code the lambda receives
        // null instead of a stale one.
        val sent = server.lastSmsCode
        page.binding.sendCodeBtn.performClick()
        idleUntil { page.binding.sendCodeBtn.text.endsWith("秒后重发") } // the code is sent, its countdown runs
        page.binding.codeEt.setText(code(server.lastSmsCode.takeIf { it != sent }))
        page.binding.loginBtn.performClick()
        // Any toast ends the wait, whether it reports success or failure.
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        return page
    }

    @Test fun phoneLoginSignsInAndTheLoginBroadcastSyncsTheBackup() {
        runBlocking { // the same phone has a backup on the server from another device
            TodolistNetwork.login("sms", TodolistNetwork.verify(phone)!!, "", 1, "", "", "imei", "", phone, server.lastSmsCode)
            TodolistDatabase.insertTodoBeans(TodoBean(title = "buy milk"))
            PushRepository.sendPush()
            TodolistDatabase.deleteTodoBean(*TodolistDatabase.getAllTodoBeans()!!.toTypedArray())
            TodolistNetwork.logout()
        }
        val entry = login()
        entry.binding.btnPhone.performClick()
        assertEquals(LoginCodeActivity::class.java.name, shadowOf(entry).nextStartedActivity.component!!.className)
        var broadcasts = 0
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { broadcasts++ }
        }, IntentFilter("todo.hbtyapp.plan.Login"))
        // The phone number is typed with spaces, and the page must still sign in with it.
        val page = codeLogin("138 0013 8000") { it!! }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(page.isFinishing && TokenSP.token.isNotEmpty() && AppHolder.userInfo != null)
        assertEquals(1, broadcasts)
        assertTrue(runBlocking { SyncRepository.checkSync() })
        assertEquals(listOf("buy milk"), TodolistDatabase.getAllTodoBeans()!!.map { it.title })
    }

    @Test fun emptyMalformedAndWrongInputAreRefused() {
        val page = Robolectric.buildActivity(LoginCodeActivity::class.java).setup().get()
        page.binding.loginBtn.performClick()
        assertEquals("手机号码不能是空哦~", ShadowToast.getTextOfLatestToast())
        // This eleven-digit number is refused as malformed before any code is sent.
        page.binding.phoneEt.setText("12800138000")
        page.binding.sendCodeBtn.performClick()
        assertEquals("请输入正确的手机号码~", ShadowToast.getTextOfLatestToast())
        // Clearing the toasts makes codeLogin wait for a new toast rather than return on the one
        // above.
        ShadowToast.reset()
        // Sends a code that differs from the issued one.
        val wrong = codeLogin(phone) { if (it == "000000") "111111" else "000000" }
        assertEquals("请检查手机号码或验证码是否输入正确", ShadowToast.getTextOfLatestToast())
        assertTrue(!wrong.isFinishing && TokenSP.token.isEmpty())
    }

    @Test fun untickedAgreementBlocksEveryLoginButton() {
        val page = login(ticked = false)
        for (button in listOf(page.binding.btnLogin, page.binding.btnQq, page.binding.btnPhone)) {
            ShadowToast.reset()
            button.performClick()
            assertEquals("请阅读《用户协议》", ShadowToast.getTextOfLatestToast())
        }
        // No button started an activity while the agreement was unticked.
        assertNull(shadowOf(page).nextStartedActivity)
    }

    @Test fun wechatAndQqSayTheirAppIsNotInstalled() {
        val page = login()
        page.binding.btnWechat.performClick()
        assertEquals("您还没有安装微信哦~", ShadowToast.getTextOfLatestToast())
        page.binding.btnQq.performClick()
        assertEquals("您还没有安装QQ哦~", ShadowToast.getTextOfLatestToast())
        assertTrue(TokenSP.token.isEmpty())
    }

    /** The one-tap page that the sign-in screen's button opens for the phone's own number. */
    private fun oneTapPage(): ShanYanActivity {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The line number is what the one-tap page shows, masked as 138****8000.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(phone)
        val entry = login()
        entry.binding.btnLogin.performClick()
        val intent = shadowOf(entry).nextStartedActivity
        assertEquals(ShanYanActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(ShanYanActivity::class.java, intent).setup().get()
    }

    @Test fun oneTapLoginSignsInWithThePhonesOwnNumber() {
        val page = oneTapPage()
        assertEquals("138****8000", page.binding.tvPhoneNumber.text.toString())
        page.binding.btnLogin.performClick()
        // The page has an agreement tick of its own, so the first press is refused until ivAgree
        // is clicked.
        assertEquals("请勾选协议", ShadowToast.getTextOfLatestToast())
        page.binding.ivAgree.performClick()
        page.binding.btnLogin.performClick()
        idleUntil { page.isFinishing }
        assertTrue(page.isFinishing && TokenSP.token.isNotEmpty())
        assertNotNull(AppHolder.userInfo)
    }

    /** The token comes, but the sign-in call finds no server: a toast says so and the screen is free again. */
    @Test fun oneTapLoginWithoutAUserSaysItFailed() {
        val page = oneTapPage()
        page.binding.ivAgree.performClick()
        synchronized(server) { // the token's answer waits at the server until the loading dialog is up
            page.binding.btnLogin.performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Each round sleeps 20 ms only while the looper is idle, for at most 250 rounds or five
        // seconds. Once the token's work is queued, the remaining rounds pass without sleeping.
        repeat(250) { if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(20) } // the token is back
        AppHolder.serverUrl = "http://127.0.0.1:1/" // the server is gone before the sign-in call
        idleUntil { ShadowToast.getTextOfLatestToast() == "登录失败" }
        assertFalse(page.isFinishing)
        // No fragments remain, so the loading dialog has been dismissed and the page is not
        // finishing.
        assertTrue(page.supportFragmentManager.fragments.isEmpty())
    }
}
