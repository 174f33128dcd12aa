/*
 * Robolectric tests of MineFragment and the about and web pages it opens, run against the
 * StubServer rule. open adds a new fragment to a WebViewActivity host and idles. tap binds one row
 * of the tab's own MenuAdapter to a fresh holder, clicks it, and returns the next started
 * activity, so entries are checked through the adapter's click handling rather than the list's
 * layout. target names the screen an intent leads to. AppHolder state such as userInfo, isVip and
 * launchCount is set before open, so the tab reads it when it starts.
 */
package todo.hbtyapp.plan.activity.fragment

import android.content.Intent
import android.os.Looper
import android.webkit.WebSettings
import app.dialog.FeedbackDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import adapter.MenuAdapter
import promo.dialog.FavourableCommentDialog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.AboutUsActivity
import todo.hbtyapp.plan.activity.WebViewActivity
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.network.TodolistNetwork
import java.time.Duration
import testsupport.idle
import testsupport.StubServer
import org.junit.Rule

/** The Mine tab in a plain host activity. */
@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    @get:Rule val stub = StubServer()
    private val app = RuntimeEnvironment.getApplication()

    private fun open(): MineFragment {
        val host = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val mine = MineFragment()
        // commitNow attaches the fragment synchronously, so its binding exists when open returns.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        idle()
        return mine
    }

    private fun signIn() {
        TodolistNetwork.setup(app, false, false)
        // The login result is stored in AppHolder, which is what the tab reads to show a signed-in
        // user.
        AppHolder.userInfo = runBlocking { TodolistNetwork.login("qq", "qq-uid-1", "", 1, "小橘", "", "imei", "", null, null) }
    }

    /** Taps the menu item titled [title] through the tab's own adapter; the screen it started, if any. */
    private fun tap(mine: MineFragment, title: String): Intent? {
        val adapter = mine.binding.rvMine.adapter as MenuAdapter
        // A holder is created off-screen and bound to the position whose title matches. The title
        // must exist in the adapter, since indexOfFirst gives -1 otherwise.
        val holder = adapter.createViewHolder(mine.binding.rvMine, 0)
        adapter.bindViewHolder(holder, adapter.items.indexOfFirst { it.title == title })
        holder.itemView.performClick()
        idle()
        return shadowOf(app).nextStartedActivity
    }

    /**
     * An explicit intent yields its class name, an intent without a component such as a market
     * link yields its data URI, and null yields null.
     */
    private fun Intent?.target() = this?.component?.className ?: this?.data?.toString()

    @Test fun signedOutShowsLoginPromptAndOpensLogin() {
        val mine = open()
        assertEquals("点击登录/注册", mine.binding.name.text.toString())
        mine.binding.login.performClick()
        assertEquals("todo.hbtyapp.plan.activity.LoginActivity", shadowOf(app).nextStartedActivity.target())
    }

    @Test fun signedInShowsNameAvatarAndDaysKept() {
        signIn()
        val day = 1_767_225_600L // 2026-01-01 00:00 UTC, in seconds
        TodolistDatabase.insertTodoBeans(
            TodoBean(title = "a", finished = true, timeFinish = day + 3600), TodoBean(title = "b", finished = true, timeFinish = day + 7200),
            TodoBean(title = "c", finished = true, timeFinish = day + 86_400 * 3), TodoBean(title = "d", begin = day))
        val mine = open()
        assertEquals("小橘", mine.binding.name.text.toString())
        assertNotNull(mine.binding.touxiangImage.drawable)
        assertEquals("已坚持2天", mine.binding.subtitle.text.toString())
        mine.binding.login.performClick()
        assertEquals("todo.hbtyapp.plan.activity.UserInfoActivity", shadowOf(app).nextStartedActivity.target())
    }

    @Test fun menuItemsOpenTheirScreens() {
        val mine = open()
        assertEquals("todo.hbtyapp.plan.activity.ClassSetActivity", tap(mine, "分类设置").target())
        assertEquals("todo.hbtyapp.plan.activity.mineuser.VoiceSetActivity", tap(mine, "声音与提醒").target())
        assertEquals(AboutUsActivity::class.java.name, tap(mine, "关于我们").target())
        assertEquals("todo.hbtyapp.plan.activity.VipDetailActivity", tap(mine, "会员").target())
        // The rating entry opens a market URI for this package, which target returns as the data
        // string.
        assertEquals("market://details?id=" + app.packageName, tap(mine, "给个好评吧").target())
        assertTrue(tap(mine, "隐私政策")!!.getStringExtra(WebViewActivity.URL_KEY)!!.endsWith("privacy"))
        assertTrue(tap(mine, "了解四象限")!!.getStringExtra(WebViewActivity.URL_KEY)!!.endsWith("quadrant"))
        tap(mine, "联系客服")
        // The contact entry starts no screen. It shows FeedbackDialog as the tab's child fragment.
        assertTrue(mine.childFragmentManager.fragments.single() is FeedbackDialog)
    }

    /** Sync, statistics and widgets: login when signed out, the VIP page for a member-to-be, the screen for a VIP. */
    @Test fun vipItemsAreGated() {
        var mine = open()
        assertEquals("todo.hbtyapp.plan.activity.LoginActivity", tap(mine, "数据统计").target())
        signIn()
        // A fresh tab is opened after signIn so it reads the signed-in user when it starts.
        mine = open()
        assertEquals("todo.hbtyapp.plan.activity.VipDetailActivity", tap(mine, "同步数据").target())
        mine.binding.rlWidget.performClick()
        assertEquals("todo.hbtyapp.plan.activity.VipDetailActivity", shadowOf(app).nextStartedActivity.target())
        AppHolder.isVip = true // VIP set from test code alone
        val sync = tap(mine, "同步数据")!!
        // For a VIP, sync opens the profile with the type extra DATA_SYNC.
        assertEquals("todo.hbtyapp.plan.activity.UserInfoActivity" to "DATA_SYNC", sync.target() to sync.getStringExtra("type"))
        assertEquals("todo.hbtyapp.plan.activity.DataStatisticsActivity", tap(mine, "数据统计").target())
        mine.binding.rlWidget.performClick()
        assertEquals("todo.hbtyapp.plan.activity.widget.WidgetActivity", shadowOf(app).nextStartedActivity.target())
    }

    @Test fun feedbackLinksOpen() {
        val mine = open()
        tap(mine, "联系客服")
        (mine.childFragmentManager.fragments.single() as FeedbackDialog).binding.tvOnlineFeedback.performClick()
        assertTrue(shadowOf(app).nextStartedActivity.getStringExtra(WebViewActivity.URL_KEY)!!.endsWith("feedback"))
        // The second single() requires the first dialog to be gone after its link was tapped.
        tap(mine, "联系客服")
        (mine.childFragmentManager.fragments.single() as FeedbackDialog).binding.tvQqGroup.performClick()
        assertTrue(shadowOf(app).nextStartedActivity.target()!!.endsWith("qq-group"))
    }

    @Test fun aboutUsShowsVersionAndOpensItsLinks() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertTrue(about.binding.versionText.text.startsWith("版本号"))
        about.binding.agreementButton.performClick()
        assertTrue(shadowOf(app).nextStartedActivity.getStringExtra(WebViewActivity.URL_KEY)!!.endsWith("user-agreement"))
        val list = about.binding.recyclerView
        val adapter = list.adapter as MenuAdapter
        // Position 1 of the about list is expected to be the contact entry.
        val holder = adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 1) }
        holder.itemView.performClick()
        idle()
        assertTrue(about.supportFragmentManager.fragments.single() is FeedbackDialog)
    }

    /** From the third launch, the rating prompt comes 10 s after the tab opens, and only once. */
    @Test fun ratingPromptShowsOnceAfterTheThirdLaunch() {
        AppHolder.launchCount = 2
        // At launch count 2 no prompt appears even after 10 s, and at 3 exactly one does. A
        // further open at 3 must show none, so the shown state has to persist across tab
        // instances.
        assertTrue(dialogs(open()).isEmpty())
        AppHolder.launchCount = 3
        assertEquals(1, dialogs(open()).size)
        assertTrue(dialogs(open()).isEmpty())
    }

    private fun dialogs(mine: MineFragment): List<FavourableCommentDialog> {
        // The main looper's clock moves 10 s ahead so delayed posts run, then idle handles the
        // work they queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        idle()
        return mine.requireActivity().supportFragmentManager.fragments.filterIsInstance<FavourableCommentDialog>()
    }

    @Test fun privacyPageOpensInAWebViewThatRefusesMixedContent() {
        val page = Robolectric.buildActivity(WebViewActivity::class.java, tap(open(), "隐私政策")).setup().get()
        // The privacy page is opened from the intent the menu produced, so it runs with the same
        // URL extra.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.binding.webView.settings.mixedContentMode)
    }

    /** Events while the tab's view is gone reach nothing; the new view hears them. */
    @Test fun eventsFollowTheViewWhenItIsDestroyedAndMadeAgain() {
        val mine = open()
        // Detaching destroys the fragment's view but keeps the fragment, and attaching builds a
        // new view.
        mine.parentFragmentManager.beginTransaction().detach(mine).commitNow()
        RxBus.getInstance().post(MsgEvent("open_vip"))
        mine.parentFragmentManager.beginTransaction().attach(mine).commitNow()
        RxBus.getInstance().post(MsgEvent("open_vip"))
        // The button text must come from the event posted after attach, the one the new view
        // received.
        assertEquals("已开通会员", mine.binding.btnOpenVip.text.toString())
    }
}
