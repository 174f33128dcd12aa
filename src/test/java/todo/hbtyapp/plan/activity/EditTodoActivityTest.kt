package todo.hbtyapp.plan.activity

import android.Manifest
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import android.widget.ScrollView
import app.dialog.RepeatDialog
import app.dialog.TwoButtonDialog
import java.time.Duration
import java.util.Calendar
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.activity.widget.rxbus.RxBusConstant
import todo.hbtyapp.plan.activity.widget.rxbus.TodoBusEvent
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.bean.TodoCatBean
import todo.hbtyapp.plan.dialog.CategoryChooseDialog
import testsupport.idle

@RunWith(RobolectricTestRunner::class)
class EditTodoActivityTest {
    /** FileProvider keeps each authority's roots in a static cache, while every test has a data folder of its own. */
    @org.junit.Before fun forgetFileProviderRoots() {
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    private val app = RuntimeEnvironment.getApplication()

    /** Epoch seconds of today at [hour]:00, [days] days on. */
    private fun at(hour: Int, days: Int = 0) = Calendar.getInstance().apply {
        // The day shift comes first and the time fields are zeroed after it, so at(9, -1) is
        // 09:00:00.000 yesterday. The result is in whole seconds.
        add(Calendar.DAY_OF_MONTH, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis / 1000

    private fun open(todo: TodoBean): EditTodoActivity {
        val intent = Intent(app, EditTodoActivity::class.java).putExtra("extra_todo", todo)
        return Robolectric.buildActivity(EditTodoActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun saved(id: String) = runBlocking { TodolistDatabase.getTodoById(id) }

    private fun stored(title: String = "run", rule: String? = null) =
        TodoBean(title = title, begin = at(9), rule = rule).also { TodolistDatabase.insertTodoBeans(it) }

    /** A daily series begun yesterday, and its stored occurrences yesterday, today and tomorrow. */
    private fun series(): Pair<TodoBean, List<TodoBean>> {
        val parent = TodoBean(title = "read", begin = at(9, -1), rule = "RRULE:FREQ=DAILY;INTERVAL=1")
        TodolistDatabase.insertTodoBeans(parent)
        // The daily rule begins yesterday, so yesterday, today and tomorrow each hold one
        // occurrence. single fails if a date holds none or several.
        return parent to (-1..1).map { TodolistDatabase.getWidgetPlanedTodosByDate(at(12, it))!!.single() }
    }

    private inline fun <reified T> shown(activity: EditTodoActivity): T =
        activity.supportFragmentManager.fragments.filterIsInstance<T>().last()

    @Test
    fun editedTodoIsSavedAndReadBack() {
        val category = TodoCatBean("work", null).also { TodolistDatabase.insertCategory(it) }
        val todo = stored()
        val activity = open(todo)
        // Save is disabled on opening, before anything is changed.
        assertFalse(activity.binding.save.isEnabled)
        activity.binding.title.setText("run 5 km")

        activity.binding.typeLayout.performClick(); idle()
        // Item 2 of the type list is stored as type 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); idle()
        activity.binding.repeatLayout.performClick(); idle()
        // Item 2 of the repeat list is the weekly option, shown as 每周 and stored as a WEEKLY rule
        // with BYDAY.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); idle()
        activity.binding.clockLayout.performClick(); idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(8, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        activity.binding.category.performClick(); idle()
        // categoryDialog is private, so it is read by reflection. Clicking child 1 of its scroll
        // view's layout selects the work category, as the next assertion shows.
        val popup = EditTodoActivity::class.java.getDeclaredField("categoryDialog").apply { isAccessible = true }
            .get(activity) as CategoryChooseDialog
        ((popup.contentView as ScrollView).getChildAt(0) as LinearLayout).getChildAt(1).performClick(); idle()
        assertEquals("work", activity.binding.category.text.toString())
        assertEquals("每周", activity.binding.repeat.text.toString())

        activity.binding.save.performClick(); idle()
        assertTrue(activity.isFinishing)
        val back = saved(todo.id)!!
        assertEquals("run 5 km", back.title)
        assertEquals(2, back.type)
        assertTrue(back.rule!!.startsWith("RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY="))
        // 8:30 is stored as 8:00 today plus 1800 seconds.
        assertEquals(at(8) + 1800, back.clock)
        assertEquals(category.id, back.cid)
    }

    @Test
    fun changedReminderIsScheduledAtItsNewTime() {
        val activity = open(stored())
        activity.binding.clockLayout.performClick(); idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(18, 45) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle()
        activity.binding.save.performClick(); idle()
        val alarms = shadowOf(app.getSystemService(android.app.AlarmManager::class.java))
        // 18:45 is 18:00 plus 2700 seconds; multiplying by 1000 gives the millisecond trigger time
        // that AlarmManager holds.
        assertEquals((at(18) + 2700) * 1000, alarms.peekNextScheduledAlarm()!!.triggerAtMs)
    }

    @Test
    fun savingThisAndLaterSplitsTheSeries() {
        val (parent, occurrences) = series()
        val activity = open(occurrences[1])
        activity.binding.title.setText("read more")
        activity.binding.save.performClick(); idle()
        // tvRepeatThis picks the this-and-later choice before ok confirms the save.
        shown<RepeatDialog>(activity).run { binding.tvRepeatThis.performClick(); binding.okBtn.performClick() }; idle()

        // The parent now ends where today's occurrence begins, and yesterday's occurrence keeps
        // the old title. Tomorrow's old row is gone, and tomorrow's lookup finds one new
        // occurrence carrying the edited title.
        assertEquals(occurrences[1].begin, saved(parent.id)!!.end)
        assertEquals("read", saved(occurrences[0].id)!!.title)
        assertNull(saved(occurrences[2].id))
        assertEquals("read more", TodolistDatabase.getWidgetPlanedTodosByDate(at(12, 1))!!.single().title)
    }

    @Test
    fun completeMarksDoneAndUndone() {
        val todo = stored()
        val activity = open(todo)
        activity.binding.complete.performClick(); idle()
        assertTrue(saved(todo.id)!!.finished)
        assertTrue(activity.binding.complete.text.startsWith("取消("))
        activity.binding.complete.performClick(); idle()
        assertFalse(saved(todo.id)!!.finished)
        // Undoing the check also resets timeFinish to 0.
        assertEquals(0L, saved(todo.id)!!.timeFinish)
    }

    @Test
    fun finishedOccurrenceOffersToCancelItsCheck() {
        // Today's occurrence is marked finished at 10:00 and stored before the editor opens. The
        // button must then offer to cancel, with the finish time in brackets.
        val done = series().second[1].apply { finished = true; timeFinish = at(10) }
        TodolistDatabase.updateTodoBean(done)
        val activity = open(done)
        assertEquals("取消(${activity.binding.finishtime.text})", activity.binding.complete.text.toString())
        assertTrue(activity.binding.finishtime.text != "暂无")
    }

    @Test
    fun singleTodoIsDeleted() {
        val todo = stored()
        val activity = open(todo)
        activity.binding.more.performClick(); idle()
        shown<TwoButtonDialog>(activity).binding.positiveButton.performClick(); idle()
        assertNull(saved(todo.id))
        assertTrue(activity.isFinishing)
        assertEquals(app.getString(R.string.success_delete_todo), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun repeatingTodoIsDeletedWhole() {
        val (parent, occurrences) = series()
        val activity = open(occurrences[1])
        // An unfinished occurrence offers 打卡 rather than the cancel text.
        assertEquals("打卡", activity.binding.complete.text.toString())
        activity.binding.more.performClick(); idle()
        // Confirming without tvRepeatThis deletes the parent and every child occurrence.
        shown<RepeatDialog>(activity).binding.okBtn.performClick(); idle()
        assertNull(saved(parent.id))
        assertTrue(TodolistDatabase.getChildrenTodoBeansByParentId(parent.id)!!.isEmpty())
    }

    @Test
    fun repeatingTodoIsDeletedFromThisOccurrenceOn() {
        val (parent, occurrences) = series()
        val activity = open(occurrences[1])
        activity.binding.more.performClick(); idle()
        shown<RepeatDialog>(activity).run { binding.tvRepeatThis.performClick(); binding.okBtn.performClick() }; idle()
        assertEquals(occurrences[1].begin, saved(parent.id)!!.end)
        assertNotNull(saved(occurrences[0].id))
        assertNull(saved(occurrences[1].id))
        // After the split no occurrence remains tomorrow, while yesterday's stays.
        assertTrue(TodolistDatabase.getWidgetPlanedTodosByDate(at(12, 1))!!.isEmpty())
    }

    @Test
    fun sendTodoGoesToTheFocusTab() {
        val todo = stored()
        val messages = mutableListOf<String>()
        val sent = mutableListOf<TodoBean?>()
        // Both subscriptions are made before the editor opens, so nothing posted on send is
        // missed. They are disposed at the end.
        val a = RxBus.getInstance().toObservable(MsgEvent::class.java).subscribe { messages += it.msg }
        val b = RxBus.getInstance().toObservable(TodoBusEvent::class.java).subscribe { sent += it.todo }
        val activity = open(todo)
        activity.binding.sendTodo.performClick()
        assertTrue(activity.isFinishing)
        assertEquals(listOf(RxBusConstant.MSG_ROOT_WIDGET), messages)
        assertTrue(sent.isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(todo.id, sent.single()!!.id)
        a.dispose(); b.dispose()
    }

    @Test
    fun shareShowsTheCardsAndSavesOrSendsOne() {
        val todo = stored("share me")
        val editor = open(todo)
        editor.binding.share.performClick()
        val intent = shadowOf(editor).nextStartedActivity
        assertEquals(ShareActivity::class.java.name, intent.component!!.className)

        // The started intent is replayed into ShareActivity, which is made visible so its pager
        // lays out. It must hold two card fragments with the second one selected.
        val share = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().visible().get()
        idle()
        assertEquals(2, share.fragments.size)
        assertEquals(1, share.binding.viewPager.currentItem)
        // Storage permissions are granted before save so that saving can succeed and toast
        // share_save_ok.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        share.binding.btnSave.performClick()
        assertEquals(app.getString(R.string.share_save_ok), ShadowToast.getTextOfLatestToast())
        share.binding.btnShare.performClick()
        // Share hands the card off through a chooser intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).nextStartedActivity.action)
    }
}
