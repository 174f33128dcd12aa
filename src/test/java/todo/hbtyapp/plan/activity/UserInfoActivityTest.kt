package todo.hbtyapp.plan.activity

import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import app.dialog.EditNameDialog
import app.dialog.LogOutDialog
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.mineuser.BindPhoneActivity
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.TokenSP
import todo.hbtyapp.plan.network.entities.requests.TodolistPullRequest
import todo.hbtyapp.plan.network.entities.responses.UserInfo
import testsupport.idleUntil
import testsupport.StubServer
import org.junit.Rule

/** The profile of a user signed in by QQ, against the stub server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class UserInfoActivityTest {
    @get:Rule val stub = StubServer()
    private val server = stub.server
    private lateinit var user: UserInfo
    private lateinit var page: UserInfoActivity

    /**
     * This is a blocking QQ login with a fixed uid and the nickname 小明. The !! makes a null result
     * fail the test at once. Repeating the same uid later is expected to reach the same account.
     */
    private fun signIn() = runBlocking { TodolistNetwork.login("qq", "qq-uid-1", "", 0, "小明", "", "imei", "", "", "") }!!

    /**
     * AppHolder.userInfo must be set before the activity is built, since the page reads the user
     * when it starts. Waiting for loginMethods lets each test begin after that field is filled.
     */
    @Before fun open() {
        user = signIn()
        AppHolder.userInfo = user
        page = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        idleUntil(Duration.ofMillis(100)) { page.loginMethods != null }
    }

    /**
     * This pulls the server backup with a default request and keeps only the titles, so tests
     * compare what was pushed without ids or times.
     */
    private fun backupTitles() = runBlocking { TodolistNetwork.backDown(TodolistPullRequest()) }!!.data!!.todos.map { it.title }

    @Test fun showsNameIdAndAvatarAndCopiesTheId() {
        assertEquals("小明", page.binding.n.text.toString())
        assertEquals("${user.id}", page.binding.q.text.toString())
        // This checks only that some avatar drawable is set, not which image.
        assertNotNull(page.binding.m.drawable)
        page.binding.e.performClick()
        val clipboard = page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("${user.id}", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test fun syncNowPushesABackupAndShowsTheTime() {
        TodolistDatabase.insertTodoBeans(TodoBean(title = "buy milk"))
        page.binding.i.performClick()
        // The button text 同步完成 marks the end of the sync. After it, the last sync time must be
        // positive and shown with a year that starts with 20.
        idleUntil(Duration.ofMillis(100)) { page.binding.i.text == "同步完成" }
        assertTrue(AppHolder.lastSyncTime > 0)
        assertTrue(page.binding.j.text.startsWith("最后同步时间：20"))
        assertEquals(listOf("buy milk"), backupTitles())
    }

    @Test fun failedSyncLeavesTheButtonReadyToTryAgain() {
        // Nothing listens on port 1 of localhost, so the sync request fails. The button must then
        // read 立即同步 and be enabled again.
        AppHolder.serverUrl = "http://127.0.0.1:1/" // the server can't be reached
        page.binding.i.performClick()
        idleUntil(Duration.ofMillis(100)) { ShadowToast.getTextOfLatestToast() == "同步失败请稍后再试" }
        assertEquals("立即同步" to true, page.binding.i.text.toString() to page.binding.i.isEnabled)
    }

    @Test fun bindsAPhone() {
        assertEquals("手机号：未绑定", page.binding.mobileMethod.text.toString())
        page.binding.mobileMethod.performClick()
        // The bind screen is built from the intent the profile started, so it gets whatever extras
        // the profile passed.
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        bind.binding.phoneEt.setText("13800138000")
        bind.binding.sendCodeBtn.performClick()
        // The test waits for both the code the server recorded and the countdown text on the send
        // button, then types that code as a user would.
        idleUntil(Duration.ofMillis(100)) { server.lastSmsCode != null && bind.binding.sendCodeBtn.text.endsWith("秒后重发") }
        bind.binding.codeEt.setText(server.lastSmsCode)
        bind.binding.submitBtn.performClick()
        idleUntil(Duration.ofMillis(100)) { page.binding.mobileMethod.text.toString() == "手机号：已绑定" }
        assertEquals("手机号：已绑定", page.binding.mobileMethod.text.toString())
        assertTrue(bind.isFinishing)
    }

    @Test fun renamesOnTheServer() {
        page.binding.n.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The rename dialog is a fragment. single() fails if none, or more than one, was opened.
        val dialog = page.supportFragmentManager.fragments.filterIsInstance<EditNameDialog>().single()
        dialog.binding.nameEdit.setText("小红")
        dialog.binding.confirmButton.performClick()
        idleUntil(Duration.ofMillis(100)) { page.binding.n.text.toString() == "小红" }
        // Reading the nickname back from the server shows the rename was stored there, not only
        // shown on the page.
        assertEquals("小红", runBlocking { TodolistNetwork.getUserInfo() }!!.data!!.nickname)
    }

    @Test fun switchAccountSignsOutAfterPushing() {
        TodolistDatabase.insertTodoBeans(TodoBean(title = "call mum"))
        page.binding.g.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The sign-out confirmation is a LogOutDialog fragment. Its confirm button starts the push
        // and the sign-out.
        page.supportFragmentManager.fragments.filterIsInstance<LogOutDialog>().single().binding.confirmButton.performClick()
        idleUntil(Duration.ofMillis(100)) { page.isFinishing }
        // After sign-out the token is empty, no user is held, and LoginActivity is the next
        // screen.
        assertTrue(TokenSP.token.isEmpty())
        assertNull(AppHolder.userInfo)
        assertEquals(LoginActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        signIn()
        assertEquals(listOf("call mum"), backupTitles())
    }

    @Test fun logOffDeletesTheAccountOnTheServer() {
        val token = TokenSP.token
        page.binding.f.performClick()
        // The account deletion is confirmed through a platform AlertDialog, so ShadowAlertDialog
        // finds it rather than the fragment manager.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil(Duration.ofMillis(100)) { page.isFinishing }
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast())
        assertTrue(TokenSP.token.isEmpty())
        // Putting back the old token makes the next call use the deleted account's credentials.
        // The 401 shows the server refuses them.
        TokenSP.token = token
        assertEquals(401, runBlocking { TodolistNetwork.getUserInfo() }!!.code)
    }
}
