package absorbed

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.dialog2.EndRestTimingDialog
import app.dialog2.TodoPickerDialog
import app.dialog2.TomatoPromptDialog
import app.dialog2.TomatoRestTimingDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.VipDetailActivity
import todo.hbtyapp.plan.activity.fragment.absorbed.SettingTomatoActivity
import todo.hbtyapp.plan.activity.fragment.absorbed.ui.AbsorbedAddEditRecordActivity
import todo.hbtyapp.plan.activity.fragment.absorbed.ui.AbsorbedEndDetailActivity
import todo.hbtyapp.plan.activity.fragment.absorbed.ui.AbsorbedModifyRecordActivity
import todo.hbtyapp.plan.activity.fragment.absorbed.ui.AbsorbedRecordingActivity
import todo.hbtyapp.plan.activity.fragment.absorbed.whitenoise.MediaPlayerService
import todo.hbtyapp.plan.activity.fragment.absorbed.whitenoise.WhiteNoiseActivity
import todo.hbtyapp.plan.activity.widget.rxbus.AbsorbedRecordDeleteEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.DayAbsorbedRecordingBean
import todo.hbtyapp.plan.database.bean.TodoBean
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FocusTest {

    /**
     * Moves the main looper's clock forward by millis and runs each task that falls due on the
     * way, so timers that post delayed ticks behave as if that much time passed, with no real
     * waiting.
     */
    private fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until [done] holds (coroutines hop to IO and back). */
    private fun waitFor(done: () -> Boolean) {
        // At most 200 rounds with a 10 ms sleep each, about two seconds of real time, so other
        // threads can finish; if the condition still fails, the final assert fails the test with a
        // message.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        assertTrue("condition not reached", done())
    }

    private fun focusTab(): Pair<AppCompatActivity, AbsorbedFragment> {
        // A bare host activity is enough: the fragment goes into the content view, and commitNow
        // creates its view before returning, so binding can be used at once.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = AbsorbedFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return activity to fragment
    }

    /** The focus tab with a one-minute tomato round started. */
    private fun tomatoRoundStarted(): Pair<AppCompatActivity, AbsorbedFragment> {
        // Set before the fragment is built, so the tab starts in tomato mode with a one-minute
        // round.
        AppHolder.setSingleTomatoMinute(1)
        AppHolder.mode = AbsorbedFragment.VALUE_TOMATO_CLOCK
        return focusTab().also { it.second.binding.btnStart.performClick() }
    }

    /**
     * Looks only at the most recently added child fragment: if another fragment was added after
     * the dialog, this returns null even while the dialog is still there.
     */
    private inline fun <reified T> AbsorbedFragment.dialog(): T? = childFragmentManager.fragments.lastOrNull() as? T

    /**
     * Depth-first in child order; a matching view is returned alone and its own children are not
     * searched.
     */
    private fun <T : View> View.find(type: Class<T>): List<T> =
        if (type.isInstance(this)) listOf(type.cast(this)!!)
        else (this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).find(type) } }.orEmpty()

    private fun records() = TodolistDatabase.getAllAbsorbedRecords()

    @Test
    fun countUpStartPauseResumeStopRecordsTheSessionAndOpensItsDetail() {
        val (activity, tab) = focusTab()
        // A skip before any start must not open the detail screen.
        tab.binding.btnSkip.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).peekNextStartedActivity())
        tab.binding.btnStart.performClick()
        // The test counts 90 s, pauses for 60 s, then counts 90 s more. While paused the clock
        // shows only the 90 counted seconds, and the record stores 180 s as 3m of focus and 60 s
        // as 1m of pause.
        advance(90_000)
        tab.binding.btnPause.performClick()
        advance(60_000)
        assertEquals(90, tab.binding.mClockView.currentSeconds)
        tab.binding.btnStart.performClick()
        advance(90_000)
        tab.binding.btnSkip.performClick()

        waitFor { records().isNotEmpty() }
        val record = records().single()
        assertEquals("正计时", record.titleType)
        assertEquals("3m", record.absorbedTime)
        assertEquals("1m", record.pauseTime)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(AbsorbedEndDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("3m", detail.getStringExtra(AbsorbedEndDetailActivity.EXTRA_SECONDS))
        assertEquals(0, tab.binding.mClockView.currentSeconds)
    }

    @Test
    fun tomatoOfOneMinuteSetInSettingsPromptsThenBreaksThenOffersTheNextRound() {
        val (_, tab) = focusTab()
        val settings = Robolectric.buildActivity(SettingTomatoActivity::class.java).setup().get()
        // The dialog writes the minute to AppHolder, and the tab that already exists shows the new
        // value in its picker.
        settings.binding.singleTomatoLayout.performClick()
        val input = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        input.window!!.decorView.find(EditText::class.java).single().setText("1")
        input.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, AppHolder.singleTomatoMinute())
        assertEquals(1, tab.binding.fqTime.value)

        tab.binding.rbTomatoClock.performClick()
        tab.binding.btnStart.performClick()
        // At 30 s the one-minute round is still running; by 61 s it has ended, shown the prompt
        // and stored a 1m record.
        advance(30_000)
        assertNull(tab.dialog<TomatoPromptDialog>())
        advance(31_000)
        val prompt = tab.dialog<TomatoPromptDialog>()!!
        waitFor { records().isNotEmpty() }
        assertEquals("1m", records().single().absorbedTime)

        // Declining the prompt starts the break; 5 min 1 s later the break has run out, and the
        // dialog offering the next round counts one finished round.
        prompt.binding.cancelButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tab.dialog<TomatoRestTimingDialog>() != null)
        advance(5 * 60_000L + 1000)
        val next = tab.dialog<EndRestTimingDialog>()!!
        assertEquals("×1", next.binding.countText.text.toString())
        next.binding.cancelButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tab.binding.lavTime.isCounting)
    }

    @Test
    fun autoStartSettingsRunBreakAndNextRoundWithoutPrompts() {
        val settings = Robolectric.buildActivity(SettingTomatoActivity::class.java).setup().get()
        // Each row opens a confirmation dialog, and its positive button turns that auto-start
        // setting on.
        for (row in listOf(settings.binding.restAutoStartLayout, settings.binding.tomatoAutoStartLayout)) {
            row.performClick()
            (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(AppHolder.isRestAutoStart() && AppHolder.isTomatoAutoStart())
        AppHolder.setSingleTomatoMinute(1)
        AppHolder.setShortRestMinute(1)
        AppHolder.mode = AbsorbedFragment.VALUE_TOMATO_CLOCK
        val (_, tab) = focusTab()

        tab.binding.btnStart.performClick()
        // With both auto-starts on, the one-minute round goes straight into a break with the clock
        // stopped, and the one-minute break goes straight into round two. No end-of-break dialog
        // appears, and the count reads ×2.
        advance(61_000)
        assertTrue(tab.dialog<TomatoRestTimingDialog>() != null)
        assertFalse(tab.binding.lavTime.isCounting)
        advance(61_000)
        assertTrue(tab.binding.lavTime.isCounting)
        assertEquals("×2", tab.binding.tvTomatoCount.text.toString())
        assertNull(tab.dialog<EndRestTimingDialog>())
    }

    @Test
    fun tomatoRoundLeftForAnotherScreenStillEndsAfterComingBack() {
        val (activity, tab) = tomatoRoundStarted()
        // Capping the fragment at STARTED and then lifting it back to RESUMED takes it through
        // pause and resume, as leaving the screen and coming back would.
        for (state in listOf(Lifecycle.State.STARTED, Lifecycle.State.RESUMED))
            activity.supportFragmentManager.beginTransaction().setMaxLifecycle(tab, state).commitNow()
        advance(61_000)
        assertTrue(tab.dialog<TomatoPromptDialog>() != null)
    }

    @Test
    fun restBreakStopsItsCountdownWhenItsScreenGoes() {
        val (activity, tab) = tomatoRoundStarted()
        advance(61_000)
        tab.dialog<TomatoPromptDialog>()!!.binding.cancelButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(tab.dialog<TomatoRestTimingDialog>() != null)
        // The tab is removed while the break runs; once the break's full time has passed, the
        // AppHolder flag must still read as showing.
        activity.supportFragmentManager.beginTransaction().remove(tab).commitNow()
        advance(5 * 60_000L + 1000)
        assertTrue(AppHolder.isBreakDialogShowing)
    }

    @Test
    fun pickedTodoGetsTheSession() {
        val todo = TodoBean(title = "读书")
        TodolistDatabase.insertTodoBeans(todo)
        val (activity, tab) = focusTab()
        tab.binding.tvTodoTitle.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The picker lives on the activity's fragment manager, not on the tab's child manager, so
        // dialog<T>() would not find it.
        val picker = activity.supportFragmentManager.fragments.filterIsInstance<TodoPickerDialog>().single()
        val list = picker.requireView().find(RecyclerView::class.java).single()
        // A RecyclerView creates no view holders until it is measured and laid out; measure(0, 0)
        // passes unspecified specs, and the layout gives it room for its first rows.
        list.measure(0, 0); list.layout(0, 0, 600, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.find(android.widget.TextView::class.java).single().performClick()
        assertEquals("读书", tab.binding.tvTodoTitle.text.toString())

        tab.binding.btnStart.performClick()
        advance(120_000)
        tab.binding.btnSkip.performClick()
        waitFor { records().isNotEmpty() }
        assertEquals("读书", records().single().taskName)
        // getTodoById is a blocking wrap here; the totals are polled separately because they can
        // land after the record.
        waitFor { runBlocking { TodolistDatabase.getTodoById(todo.id) }!!.absorbedTotal == 1 }
        assertEquals(120L, runBlocking { TodolistDatabase.getTodoById(todo.id) }!!.absorbedDuration)
    }

    @Test
    fun recordsListOpensARecordThatIsEditedAndDeleted() {
        // The record runs from 06:13 to 06:38, 25 minutes; the edits below change its duration to
        // 40 and its start to 08:05.
        val start = 1_700_000_000_000L
        TodolistDatabase.updateByIdAbsorbedRecord(DayAbsorbedRecordingBean("r1", "写作", "正计时", "25m", "0m", "2023-11-15 06:13", "2023-11-15 06:38", start))
        val list = Robolectric.buildActivity(AbsorbedRecordingActivity::class.java).setup().get()
        val rows = list.binding.recordList
        waitFor { rows.adapter!!.itemCount == 1 }
        rows.measure(0, 0); rows.layout(0, 0, 600, 800)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detailIntent = shadowOf(list).nextStartedActivity
        assertEquals(AbsorbedModifyRecordActivity::class.java.name, detailIntent.component!!.className)

        val detail = Robolectric.buildActivity(AbsorbedModifyRecordActivity::class.java, detailIntent).setup().get()
        detail.binding.btnEdit.performClick()
        // Each screen is built from the intent the screen before it started, following the chain
        // list, then detail, then edit.
        val edit = Robolectric.buildActivity(AbsorbedAddEditRecordActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        edit.binding.durationText.performClick()
        val input = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        input.window!!.decorView.find(EditText::class.java).single().setText("40")
        input.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        edit.binding.startTimeText.performClick()
        val picker = ShadowDialog.getLatestDialog().window!!.decorView
        // Takes the first two pickers in tree order as hour and minute.
        val (hour, minute) = picker.find(NumberPicker::class.java)
        hour.value = 8; minute.value = 5
        picker.find(Button::class.java).single { it.text == "确定" }.performClick()
        edit.binding.save.performClick()
        waitFor { TodolistDatabase.getByIdAbsorbedRecord("r1")!!.absorbedTime == "40m" }
        val saved = TodolistDatabase.getByIdAbsorbedRecord("r1")!!
        // The end follows from the new start plus the new duration: 08:05 + 40 min = 08:45. The
        // date part is not checked.
        assertTrue(saved.startTime.endsWith(" 08:05"))
        assertTrue(saved.endTime.endsWith(" 08:45"))
        // The list activity stays open and must refresh its row to show the new duration.
        waitFor { list.binding.recordList.findViewHolderForAdapterPosition(0)?.itemView?.find(android.widget.TextView::class.java)?.any { it.text.contains("40m") } == true }
        // a second edit starts from the saved record: saved unchanged, it keeps its start and duration
        waitFor { detail.binding.tvStartTime.text.endsWith(" 08:05") }
        detail.binding.btnEdit.performClick()
        val again = Robolectric.buildActivity(AbsorbedAddEditRecordActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        again.binding.save.performClick()
        waitFor { again.isFinishing }
        assertTrue(TodolistDatabase.getByIdAbsorbedRecord("r1")!!.startTime.endsWith(" 08:05"))
        assertEquals("40m", TodolistDatabase.getByIdAbsorbedRecord("r1")!!.absorbedTime)

        // Deleting from the detail screen removes the row from the list that is still open and the
        // record from the database.
        detail.binding.btnDelete.performClick()
        waitFor { rows.adapter!!.itemCount == 0 }
        assertNull(TodolistDatabase.getByIdAbsorbedRecord("r1"))
    }

    @Test
    fun endDetailTakesOnlyItsOwnRecordsEditAndEditsItsLatest() {
        // Record b copies a but has its own id, task and duration, so an event naming b can be
        // told apart from one naming a.
        val a = DayAbsorbedRecordingBean("a", "写作", "正计时", "25m", "0m", "2023-11-15 06:13", "2023-11-15 06:38", 1_700_000_000_000L)
        TodolistDatabase.updateByIdAbsorbedRecord(a)
        TodolistDatabase.updateByIdAbsorbedRecord(a.copy(id = "b", taskName = "读书", absorbedTime = "10m"))
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        AbsorbedEndDetailActivity.start(host, a.absorbedTime, a.taskName, a.startTime, a.endTime, a.pauseTime, a.id, a.createTime)
        val detail = Robolectric.buildActivity(AbsorbedEndDetailActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        RxBus.getInstance().post(AbsorbedRecordDeleteEvent("刷新专注记录", "b"))
        // A fixed number of rounds instead of waitFor, because this check is that nothing changes:
        // after an event naming b, the detail for a still shows 25m.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertEquals("25m", detail.binding.absorbedTimeText.text.toString())
        // After a's task name changes in storage, an event naming a makes the detail reload it,
        // and the add-record button passes the reloaded name on.
        TodolistDatabase.updateByIdAbsorbedRecord(a.copy(taskName = "改写"))
        RxBus.getInstance().post(AbsorbedRecordDeleteEvent("刷新专注记录", "a"))
        waitFor { detail.binding.taskText.text.toString() == "改写" }
        detail.binding.addRecordButton.performClick()
        assertEquals("改写", shadowOf(detail).nextStartedActivity.getStringExtra(AbsorbedAddEditRecordActivity.EXTRA_END_TASK))
    }

    @Test
    fun freeNoisePlaysAndStopsButVipNoiseDoesNotPlayForNonVip() {
        // Gives every sound a known 60 s duration so the shadowed media player can prepare and
        // play it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        val screen = Robolectric.buildActivity(WhiteNoiseActivity::class.java).setup().get()
        val grid = screen.binding.noiseList
        grid.measure(0, 0); grid.layout(0, 0, 800, 800)

        // Position 3 needs VIP: for a non-VIP user it plays nothing, leaves the noise type empty,
        // shows a toast and opens the VIP screen.
        grid.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(service.isPlaying)
        assertEquals("", AppHolder.getNoiseType())
        assertEquals("开通会员后可使用该白噪音", ShadowToast.getTextOfLatestToast())
        assertEquals(VipDetailActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        // Position 1 plays and stores its key as the noise type; the stop button then ends
        // playback and hides the playing bar.
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(service.isPlaying)
        assertEquals(WhiteNoiseActivity.KEY_SX, AppHolder.getNoiseType())
        screen.binding.stopButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(service.isPlaying)
        assertEquals(View.GONE, screen.binding.playingBar.visibility)
    }

    @Test
    fun keepScreenOnSwitchToggles() {
        val (activity, tab) = focusTab()
        // Reads the window flags fresh on each call, so each assert sees the state after the
        // latest click.
        val flags = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
        tab.binding.tvScreenOn.performClick()
        assertTrue(flags() != 0)
        assertEquals("屏幕常亮:开", tab.binding.tvScreenOn.text.toString())
        assertTrue(AppHolder.isScreenOn)
        tab.binding.tvScreenOn.performClick()
        assertEquals(0, flags())
        assertEquals("屏幕常亮:关", tab.binding.tvScreenOn.text.toString())
    }
}
