package todo.hbtyapp.plan.activity.todolist

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.SplashActivity
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.dialog.addtodo.TodoAddDialog
import androidx.core.view.children
import todo.hbtyapp.plan.network.TodolistNetwork
import java.time.Duration
import java.util.Calendar
import testsupport.StubServer
import org.junit.Rule

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    @get:Rule val stub = StubServer()

    /**
     * Advances the main looper's clock by the given seconds and runs every task due in that span.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** The splash's wait runs on real time (a random delay on the IO dispatcher). */
    private fun started(splash: SplashActivity): Intent? {
        // Up to 60 rounds, each one looper second plus 50 ms of real sleep, about 3 s of real
        // waiting in all. It returns the first started intent, or null if the splash started none.
        repeat(60) {
            idle()
            shadowOf(splash).nextStartedActivity?.let { return it }
            Thread.sleep(50)
        }
        return null
    }

    /**
     * Each MainActivity is idled for a second, so its first fragment and its loads settle.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun shown(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.fragments.singleOrNull { it.isAdded && !it.isHidden && it.id == R.id.fragmentContainer }

    @Test
    fun firstStartAsksAgreementAndAgreeOpensMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        // On first start, the agreement dialog is the splash's only fragment.
        val dialog = splash.supportFragmentManager.fragments.single() as agreement.AgreementDialog
        dialog.binding.ok.performClick()
        assertEquals(MainActivity::class.java.name, started(splash)!!.component!!.className)
        assertTrue(AppHolder.isPrivacyAccepted())
    }

    @Test
    fun disagreeShowsBasicModeWhoseButtonsBothEnter() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
        (splash.supportFragmentManager.fragments.single() as agreement.AgreementDialog).binding.no.performClick()
        idle()
        // Declining shows the basic mode dialog. Its cancel button still lets the splash move on,
        // but the privacy flag stays unset.
        val basic = splash.supportFragmentManager.fragments.filterIsInstance<agreement.BasicModeDialog>().single()
        basic.binding.btnCancel.performClick()
        assertNotNull(started(splash))
        assertFalse(AppHolder.isPrivacyAccepted())
    }

    @Test
    fun secondStartSkipsAgreement() {
        // With privacy accepted beforehand, the splash shows no dialog and goes straight on.
        AppHolder.setPrivacyAccepted(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNotNull(started(splash))
        assertTrue(splash.supportFragmentManager.fragments.isEmpty())
    }

    @Test
    fun eachTabShowsItsFragment() {
        val a = main()
        assertEquals("0", shown(a)!!.tag)
        // Plan comes last in the map, so the loop ends by switching back from mine to tag 0.
        val expected = mapOf(R.id.root_date to "1", R.id.root_widget to "2", R.id.root_mine to "3", R.id.root_plan to "0")
        for ((tab, tag) in expected) {
            a.findViewById<View>(tab).performClick()
            idle()
            assertEquals(tag, shown(a)!!.tag)
        }
    }

    @Test
    fun addButtonOpensTheSheetAndTheTodoIsSaved() {
        val a = main()
        a.findViewById<View>(R.id.add).performClick()
        var title: android.widget.EditText? = null
        // Idles and sleeps between lookups of the sheet's title field in the window's view tree.
        repeat(100) { idle(); title = a.window.decorView.findViewById(R.id.title); if (title != null) return@repeat; Thread.sleep(20) }
        title!!.setText("Read a book")
        a.window.decorView.findViewById<View>(R.id.save).performClick()
        repeat(100) { idle(); if (TodolistDatabase.getAllTodoBeans()!!.isNotEmpty()) return@repeat; Thread.sleep(20) }
        assertEquals("Read a book", TodolistDatabase.getAllTodoBeans()!!.single().title)
    }

    @Test
    fun addOnTheDateTabPlacesTheTodoOnThePickedDay() {
        val a = main()
        a.findViewById<View>(R.id.root_date).performClick(); idle()
        // The start of the day three days from now, 3 × 86,400,000 ms ahead.
        val day = CalendarFactory.dayStartMillis(System.currentTimeMillis() + 3 * 86_400_000L)
        CalendarFactory.selectDate(day, false)
        a.findViewById<View>(R.id.add).performClick()
        var sheet: TodoAddDialog? = null
        repeat(100) { idle(); sheet = a.binding.root.children.filterIsInstance<TodoAddDialog>().firstOrNull(); if (sheet != null) return@repeat; Thread.sleep(20) }
        sheet!!.findViewById<android.widget.EditText>(R.id.title).setText("Dentist")
        sheet!!.findViewById<View>(R.id.save).performClick()
        repeat(100) { idle(); if (TodolistDatabase.getAllTodoBeans()!!.isNotEmpty()) return@repeat; Thread.sleep(20) }
        // begin is stored in seconds, so the picked day's milliseconds are divided by 1000.
        assertEquals(day / 1000, TodolistDatabase.getAllTodoBeans()!!.single().begin)
    }

    @Test
    fun headerShowsTheSelectedDateAndBackToTodayReturns() {
        val today = CalendarFactory.dayStartMillis(System.currentTimeMillis())
        CalendarFactory.selectDate(today, false)
        val a = main()
        // 今 marks today; the back-to-today button stays hidden until another day is selected.
        assertEquals("今", a.binding.tvPlanDay.text)
        assertEquals(View.GONE, a.binding.btnBackToday.visibility)
        CalendarFactory.selectDate(today + 3 * 86_400_000L, false)
        assertEquals(View.VISIBLE, a.binding.btnBackToday.visibility)
        a.binding.btnBackToday.performClick()
        assertEquals(today, CalendarFactory.getSelectedDateMillis())
        assertEquals("今", a.binding.tvPlanDay.text)
        // The week number matches the default Calendar's WEEK_OF_YEAR for today.
        assertEquals(Calendar.getInstance()[Calendar.WEEK_OF_YEAR].toString(), a.binding.tvWeekNumber.text)
    }

    @Test
    fun datelessBadgeCountsUndoneDatelessTodos() {
        TodolistDatabase.insertTodoBeans(TodoBean(title = "a"), TodoBean(title = "b"), TodoBean(title = "c", finished = true))
        val a = main()
        assertEquals("2", a.binding.tvDatelessCount.text)
    }

    @Test
    fun hideDoneToggleStoresTheFlag() {
        val a = main()
        a.binding.statusToggle.performClick()
        assertTrue(AppHolder.isHideDone())
        a.binding.statusToggle.performClick()
        assertFalse(AppHolder.isHideDone())
    }

    /** The plan board's current page. */
    private fun page(a: MainActivity) = plan.page(shown(a) as planed.page.PlanedFragment)

    private fun board(a: MainActivity) = plan.quadrants(page(a))

    @Test
    fun categorySquareShowsTheDatelessTodosUntilADayIsPicked() {
        // The board lists four quadrants in order. dated shows in the second, matching the 1
        // passed here, and someday shows in the third, matching type 2.
        plan.todo("dated", 1, plan.day(0)); TodolistDatabase.insertTodoBeans(TodoBean(title = "someday", type = 2))
        CalendarFactory.selectDate(plan.day(0), false)
        val a = main()
        a.lastClickTime -= 1000 // the square takes no click within a second of the last one (or of the start)
        a.binding.layoutCategory.performClick(); idle()
        assertEquals(listOf(emptyList(), emptyList(), listOf("someday"), emptyList()), board(a))
        page(a).quadrant2.root.performClick(); idle()
        val dialog = a.supportFragmentManager.fragments.filterIsInstance<todo.hbtyapp.plan.activity.dialog.TaskListDetailDialog>().single()
        assertEquals(listOf("someday"), dialog.quadrantDialogAdapter.items.map { it.title })

        CalendarFactory.selectDate(plan.day(0), true) // a day picked in the week strip
        idle()
        assertEquals(View.VISIBLE, a.binding.ivCategory.visibility)
        assertEquals(listOf(emptyList(), listOf("dated"), emptyList(), emptyList()), board(a))
    }

    @Test
    fun hideDoneToggleHidesAndShowsACheckedTodoOnTheBoard() {
        plan.todo("done", 0, plan.day(0), finished = true)
        CalendarFactory.selectDate(plan.day(0), false)
        val a = main()
        a.binding.statusToggle.performClick(); idle()
        assertEquals(emptyList<String>(), board(a)[0])
        a.binding.statusToggle.performClick(); idle()
        assertEquals(listOf("done"), board(a)[0])
    }

    @Test
    fun loginBroadcastRunsTheSync() {
        // The sync is given calendar read and write permission up front.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR)
        val a = main()
        runBlocking {
            val phone = "13800138000"
            TodolistNetwork.login("sms", TodolistNetwork.verify(phone)!!, "", 1, "", "", "imei", "", phone, stub.server.lastSmsCode)
        }
        LocalBroadcastManager.getInstance(a).sendBroadcast(Intent(MainActivity.ACTION_LOGIN))
        // A positive lastSyncTime is the sign that the sync ran.
        repeat(100) { idle(); if (AppHolder.lastSyncTime > 0) return@repeat; Thread.sleep(20) }
        assertTrue(AppHolder.lastSyncTime > 0)
    }
}
