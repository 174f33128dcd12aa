package app.addtodo

import android.app.AlarmManager
import android.app.Application
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.children
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import promo.dialog.OpenVipDialog
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.VipDetailActivity
import todo.hbtyapp.plan.activity.WebViewActivity
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.dialog.addtodo.TodoAddDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AddTodoTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own activity, content
     * container and alarm shadow.
     */
    private val app: Application = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
    private val container: ViewGroup = activity.findViewById(android.R.id.content)
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))

    /** Epoch ms of [day] January 2030 (the 2nd is a Wednesday) at [hour]:[minute], local time. */
    private fun jan(day: Int, hour: Int = 0, minute: Int = 0) =
        Calendar.getInstance().apply { clear(); set(2030, Calendar.JANUARY, day, hour, minute) }.timeInMillis

    /**
     * Polls up to 200 times, about two seconds of sleeping; the sleep lets background threads post
     * results before the next idle, and the AssertionError fails the test if the condition never
     * holds.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }

    private fun sheet() = container.children.filterIsInstance<TodoAddDialog>().firstOrNull()

    private fun openSheet(): TodoAddDialog {
        // The sheet is attached asynchronously, so this call only starts the work and the wait
        // below sees it arrive.
        AddTodoDialogHelper.show(activity, container, 0, jan(2), 2)
        waitFor { sheet() != null }
        return sheet()!!
    }

    @Test
    fun addsWeeklyTodoWithReminderAndItsAlarmNotifies() {
        val sheet = openSheet()
        sheet.findViewById<EditText>(R.id.title).setText("Swim")
        sheet.findViewById<android.view.View>(R.id.clock).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            updateTime(8, 30)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        sheet.findViewById<android.view.View>(R.id.repeat).performClick()
        // Picks the third repeat entry; the assertions below expect it to mean weekly on the start
        // day.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        sheet.findViewById<android.view.View>(R.id.save).performClick()
        // Saving detaches the sheet once the write completes, so a null parent marks the insert as
        // done.
        waitFor { sheet.parent == null }

        val todo = TodolistDatabase.getAllTodoBeans()!!.single()
        assertEquals("RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=WE", todo.rule)
        // Stored times are epoch seconds, hence dividing the millisecond helper by 1000.
        assertEquals(jan(2, 8, 30) / 1000, todo.begin)
        assertEquals(todo.begin, todo.clock)
        // Noon on the 9th finds exactly one occurrence a week later, linked to the stored row by
        // pid; the 10th, a Thursday, has none.
        val nextWeek = TodolistDatabase.getWidgetPlanedTodosByDate(jan(9, 12) / 1000)!!.single()
        assertEquals(todo.id, nextWeek.pid)
        assertTrue(TodolistDatabase.getWidgetPlanedTodosByDate(jan(10, 12) / 1000)!!.isEmpty())

        val alarm = alarms.peekNextScheduledAlarm()!!
        assertEquals(jan(2, 8, 30), alarm.triggerAtMs)
        alarms.fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Swim", notification.extras.getString("android.title"))
    }

    @Test
    fun emptyTitleIsRefused() {
        val sheet = openSheet()
        sheet.findViewById<android.view.View>(R.id.save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("待办内容不能是空哦~", ShadowToast.getTextOfLatestToast())
        assertNotNull(sheet.parent)
        assertEquals(0, TodolistDatabase.getAllTodoBeansSize())
    }

    @Test
    fun notVipAtTheLimitGetsOpenVipDialogAndNoSheet() {
        repeat(5) { TodolistDatabase.insertTodoBeans(TodoBean(title = "t$it")) }
        AddTodoDialogHelper.show(activity, container, 0, 0, 2)
        waitFor { activity.supportFragmentManager.fragments.any { it is OpenVipDialog } }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<OpenVipDialog>().single()
        assertEquals("非会员最多添加5条计划,请开通会员。", dialog.binding.messageView.text.toString())
        assertNull(sheet())

        // Confirming starts VipDetailActivity and inserts nothing, so the count stays at five.
        dialog.binding.confirmView.performClick()
        assertEquals(VipDetailActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(5, TodolistDatabase.getAllTodoBeansSize())
    }

    @Test
    fun notVipLeavingBeforeTheCountGetsNoSheet() {
        val screen = Robolectric.buildActivity(WebViewActivity::class.java).setup()
        val content: ViewGroup = screen.get().findViewById(android.R.id.content)
        AddTodoDialogHelper.show(screen.get(), content, 0, jan(2), 2)
        screen.pause().stop().destroy()
        // Fifty idles with real sleeps give the background count time to return; it must then
        // attach no sheet to the destroyed screen's content.
        repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        assertTrue(content.children.none { it is TodoAddDialog })
    }

    @Test
    fun weeklyAlarmGoesToTheNextListedDayEvenOnSunday() = runBlocking {
        val todo = TodoBean(title = "Run", begin = jan(2, 7) / 1000, clock = jan(2, 7) / 1000, rule = "RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=SU")
        OperateTodoHelper(activity.supportFragmentManager, this).insert(todo)
        // The start, Wednesday the 2nd, is not a listed day, so the first Sunday after it, the
        // 6th, gets the 7:00 alarm.
        assertEquals(jan(6, 7), alarms.peekNextScheduledAlarm()!!.triggerAtMs)
    }
}
