package todo.hbtyapp.plan.activity.fragment.experience

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import everyday.EveryDayAdapter
import everyday.EveryDayDialog
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import todo.hbtyapp.plan.MoodRepository
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.WebViewActivity
import todo.hbtyapp.plan.activity.fragment.MineFragment
import todo.hbtyapp.plan.activity.todolist.MainActivity
import adapter.MenuAdapter
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.network.TodolistNetwork
import dateutil.DateFormatUtils
import testsupport.idleUntil
import testsupport.StubServer
import org.junit.Rule

/** The mood diary screen, the quick diary dialog and the daily tasks, signed in against the stub server. */
@RunWith(RobolectricTestRunner::class)
class MoodDiaryTest {
    /** FileProvider keeps each authority's roots in a static cache, while every test has a data folder of its own. */
    @org.junit.Before fun forgetFileProviderRoots() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    /**
     * server is read from this rule while the instance is built, so this property has to stay
     * above server.
     */
    @get:Rule val stub = StubServer()
    private val server = stub.server
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Formatted once when the test instance is built; storedMood looks up the entry under this
     * key.
     */
    private val today = DateFormatUtils.toDateString(System.currentTimeMillis())

    /**
     * Runs before each test: verify gets a token for the phone number, and login sends it together
     * with the SMS code the stub recorded, so the screens below see a signed-in user.
     */
    @Before fun signIn() = runBlocking {
        val verifyToken = TodolistNetwork.verify("13800138000")!!
        TodolistNetwork.login("sms", verifyToken, "", 1, "", "", "imei", "", "13800138000", server.lastSmsCode)
        // runBlocking returns its block's last value; ending on Unit keeps the method's type Unit,
        // so JUnit sees a void method.
        Unit
    }

    /** Taps the Mine tab's diary item; the diary screen it starts, once loaded. */
    private fun diaryFromMine(): AddExperienceActivity {
        // MineFragment is added to this activity's content view and committed synchronously, so
        // its binding and RecyclerView adapter exist on the next line.
        val host = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val mine = MineFragment().also { host.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
        val adapter = mine.binding.rvMine.adapter as MenuAdapter
        val holder = adapter.createViewHolder(mine.binding.rvMine, 0)
        // The menu row is created and bound by hand, at the index of the item titled 心情日记. If no
        // item has that title, indexOfFirst gives -1 and the bind fails.
        adapter.bindViewHolder(holder, adapter.items.indexOfFirst { it.title == "心情日记" })
        holder.itemView.performClick()
        idleUntil(Duration.ofMillis(20)) { shadowOf(app).peekNextStartedActivity() != null }
        // nextStartedActivity removes the intent from the queue, so a second call sees only its
        // own click. The built screen counts as loaded once its label is set.
        return Robolectric.buildActivity(AddExperienceActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
            .also { screen -> idleUntil(Duration.ofMillis(20)) { screen.label != null } }
    }

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Taps the plan header's diary button; the quick diary it shows, once it has loaded today's entry. */
    private fun quickDiary(host: MainActivity): ExperienceDialog {
        host.binding.btnDiary.performClick()
        host.supportFragmentManager.executePendingTransactions()
        // executePendingTransactions puts the dialog shown by the click into the fragment list at
        // once. last() picks the newest one, because dialogs opened earlier in the same test may
        // still be listed.
        return host.supportFragmentManager.fragments.filterIsInstance<ExperienceDialog>().last()
            .also { idleUntil(Duration.ofMillis(20)) { it.selectedLabel != null } }
    }

    /**
     * Reads today's entry straight from the repository; the tests expect null when nothing has
     * been saved.
     */
    private fun storedMood() = runBlocking { MoodRepository.getMoodByDate(app, today) }

    /** Picks the label titled [title] from the label popup that [open] shows; answers how many labels it offered. */
    private fun pickLabel(open: () -> Unit, title: String): Int {
        open()
        idleUntil(Duration.ofMillis(20)) { shadowOf(app).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(app).latestPopupWindow.contentView
        // The labels sit in two rows, ll1 then ll2, and each child's title TextView is collected
        // in that order.
        val pills = listOf(R.id.ll1, R.id.ll2).flatMap { row ->
            popup.findViewById<LinearLayout>(row).let { ll -> (0 until ll.childCount).map { ll.getChildAt(it).findViewById<TextView>(R.id.title) } }
        }
        // first throws if no label carries that title.
        pills.first { it.text == title }.performClick()
        return pills.size
    }

    @Test fun diaryEntryIsSavedAndShowsWhenOpenedAgain() {
        val screen = diaryFromMine()
        assertEquals("add", screen.type)
        assertEquals(5, pickLabel({ screen.binding.tvLabel.performClick() }, "开心")) // all five server labels offered
        screen.binding.etContent.setText("今天很开心")
        assertTrue(screen.binding.button.isEnabled)
        screen.binding.button.performClick()
        idleUntil(Duration.ofMillis(20)) { screen.isFinishing }
        // 开心 is stored as label 1, and 平静 is stored as 2 in the quick diary test.
        assertEquals(1, storedMood()!!.label)

        val opened = diaryFromMine()
        // The second visit opens in open mode for today, which shows that the screen found the
        // saved entry.
        assertEquals("open" to today, opened.type to opened.date)
        idleUntil(Duration.ofMillis(20)) { opened.binding.etContent.text.toString() == "今天很开心" }
        assertEquals("开心", opened.binding.tvLabel.text.toString())
        // 今天很开心 has five characters, so the counter reads 共5字.
        assertEquals("共5字", opened.binding.tvCount.text.toString())
    }

    @Test fun entryWithoutLabelOrTextIsNotSaved() {
        val screen = diaryFromMine()
        assertFalse(screen.binding.button.isEnabled)
        // performClick runs the listener even on a disabled button. With neither label nor text,
        // the screen finishes at once and stores nothing.
        screen.binding.button.performClick()
        assertTrue(screen.isFinishing)
        assertNull(storedMood())
    }

    @Test fun shareBuildsTheImageAndASendIntentThatGrantsReading() {
        val screen = diaryFromMine()
        screen.binding.etContent.setText("分享一下")
        screen.binding.ivShare.performClick()
        idleUntil(Duration.ofMillis(20)) { shadowOf(screen).peekNextStartedActivity() != null }
        // The started intent wraps the send intent in EXTRA_INTENT, the way a chooser does.
        val send = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("todo.hbtyapp.plan.fileProvider", uri.authority)
        assertTrue(File(screen.imagePath!!).length() > 0)
    }

    @Test fun quickDiaryFromTheMainScreenSavesAndShares() {
        val host = main()
        val opened = { quickDiary(host) }
        val empty = opened()
        idleUntil(Duration.ofMillis(20)) { empty.isResumed }
        empty.binding.btnSave.performClick()
        // dialog turns null once the DialogFragment has been dismissed, so saving an empty dialog
        // closes it and stores nothing.
        idleUntil(Duration.ofMillis(20)) { empty.dialog == null }
        assertNull(storedMood())

        val dialog = opened()
        idleUntil(Duration.ofMillis(20)) { dialog.isResumed }
        pickLabel({ dialog.binding.tvMood.performClick() }, "平静")
        dialog.binding.description.setText("安安静静")
        dialog.binding.btnSave.performClick()
        idleUntil(Duration.ofMillis(20)) { dialog.dialog == null }
        assertEquals(2 to "安安静静", storedMood()!!.let { it.label to it.content })

        // Sharing goes through the main screen the dialog was handed.
        val sharing = opened()
        idleUntil(Duration.ofMillis(20)) { sharing.isResumed }
        // The third dialog loads today's saved label and text.
        assertEquals("平静" to "安安静静", sharing.binding.tvMood.text.toString() to sharing.binding.description.text.toString())
        sharing.binding.description.setText("再分享")
        sharing.binding.tvShare.performClick()
        idleUntil(Duration.ofMillis(20)) { shadowOf(host).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_SEND, shadowOf(host).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // Sharing also stores the edited text.
        assertEquals("再分享", storedMood()!!.content)
    }

    @Test fun quickDiaryClosedWhileItsLabelsOrShareArePendingDoesNotCrash() {
        val host = main()
        val opened = { quickDiary(host) }
        val crashes = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Exceptions thrown on any thread are collected instead of ending the run, so failures in
        // callbacks that arrive after a dialog is closed reach the final assertion.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        try {
            val closed = opened()
            idleUntil(Duration.ofMillis(20)) { closed.isResumed }
            closed.binding.tvMood.performClick()
            // Closes the dialog while the label request started by tvMood is still out.
            closed.binding.btnConfirm.performClick()
            Thread.sleep(500) // its labels come back while it is closed; the next dialog's popup still opens
            val next = opened()
            idleUntil(Duration.ofMillis(20)) { next.isResumed }
            pickLabel({ next.binding.tvMood.performClick() }, "平静")
            // closed once 保存并分享 has saved, before its share card is drawn
            next.binding.tvShare.performClick()
            // Waits, with idleUntil's default step, until the share has saved label 2, then closes
            // the dialog.
            idleUntil { storedMood()?.label == 2 }
            next.binding.btnConfirm.performClick()
            // Two seconds of main-looper time let the pending callbacks run against the closed
            // dialogs.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        } finally {
            // The previous handler is put back even when a step throws, so later tests keep normal
            // crash handling.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), synchronized(crashes) { crashes.toList() })
    }

    @Test fun dailyTaskShowsCountsAndFinishingRaisesTheBalance() {
        val now = System.currentTimeMillis() / 1000
        TodolistDatabase.insertTodoBeans(*Array(3) { TodoBean(title = "todo $it") }, TodoBean(title = "done", finished = true, timeFinish = now))
        val host = main()
        host.binding.btnEveryday.performClick()
        idleUntil(Duration.ofMillis(20)) { host.supportFragmentManager.fragments.any { it is EveryDayDialog } }
        val dialog = host.supportFragmentManager.fragments.filterIsInstance<EveryDayDialog>().single()
        // The rows are looked up on each call, because the RecyclerView binds them only after
        // layout and either can be null until then.
        val rows = { (0..1).map { dialog.binding.recyclerView.findViewHolderForAdapterPosition(it) as EveryDayAdapter.Holder? } }
        idleUntil(Duration.ofMillis(20)) { dialog.binding.balanceText.text == "余额：0" && rows()[0]?.binding?.tvProgress?.text == "3/3" }
        val (add, finish) = rows().map { it!!.binding }
        // Row 0 is the add task and row 1 the finish task; the finish row stays disabled at 1/3.
        assertEquals("1/3" to false, finish.tvProgress.text to finish.btnFinish.isEnabled)

        add.btnFinish.performClick()
        // Finishing the add task raises the balance from 0 to 10, and the server's user info
        // reports the same score.
        idleUntil(Duration.ofMillis(20)) { dialog.binding.balanceText.text == "余额：10" }
        assertEquals(10, runBlocking { TodolistNetwork.getUserInfo() }!!.data!!.score)
        assertFalse(add.btnFinish.isEnabled)
    }
}
