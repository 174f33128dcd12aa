package planed.page

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import plan.TabHost
import plan.day
import plan.idle
import plan.page
import plan.quadrants
import plan.todo
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.dialog.TaskListDetailDialog
import todo.hbtyapp.plan.dialog.addtodo.TodoAddDialog

@RunWith(RobolectricTestRunner::class)
class PlanedFragmentTest {

    @Test
    fun pagerShowsTheDaysFourQuadrantsAndATapOpensTheQuadrantsList() {
        todo("a", 0, day(0)); todo("b", 3, day(0)); todo("c", 1, day(1)); todo("d", 1, day(1))
        CalendarFactory.selectDate(day(0), false)
        val host = TabHost(PlanedFragment())
        val f = host.fragment as PlanedFragment
        assertEquals(CalendarFactory.pageOf(day(0)), f.binding.viewpagerFour.currentItem)
        assertEquals(listOf(listOf("a"), emptyList(), emptyList(), listOf("b")), quadrants(page(f)))

        f.binding.viewpagerFour.currentItem += 1 // swipe to the next day
        idle()
        assertEquals(day(1), CalendarFactory.selectedDateMillis())
        assertEquals(listOf("c", "d"), quadrants(page(f))[1].sorted())

        page(f).quadrant1.root.performClick()
        idle()
        val dialog = host.activity.supportFragmentManager.fragments.filterIsInstance<TaskListDetailDialog>().single()
        assertEquals(1, dialog.type)
        assertEquals(listOf("c", "d"), dialog.quadrantDialogAdapter.items.map { it.title }.sorted())
    }

    @Test
    fun viewPopupHidesCompletedAndSwitchesToThePlanList() {
        todo("open", 2, day(0)); todo("done", 2, day(0), finished = true)
        CalendarFactory.selectDate(day(0), false)
        val host = TabHost(PlanedFragment())
        val f = host.fragment as PlanedFragment
        assertEquals(listOf("done", "open"), quadrants(page(f))[2].sorted())

        f.binding.viewButton.performClick()
        popupEntry(R.id.tv_completed).performClick()
        idle()
        // Hiding completed stores the setting and rebuilds the page without "done".
        assertTrue(AppHolder.isViewCompletedHidden())
        assertEquals(listOf("open"), quadrants(page(f))[2])

        f.binding.viewButton.performClick()
        assertEquals("切换计划", (popupEntry(R.id.tv_quadrant) as android.widget.TextView).text.toString())
        popupEntry(R.id.tv_quadrant).performClick()
        // The switch sets planMode to 4 and clicks the R.id.root_plan view once, which TabHost
        // counts.
        assertEquals(4, AppHolder.planMode)
        assertEquals(1, host.planTabClicks) // the tab reloads with the list view
    }

    @Test
    fun addButtonOpensTheAddSheetOverTheScreen() {
        val host = TabHost(PlanedFragment())
        (host.fragment as PlanedFragment).binding.saveButton.performClick()
        val content = host.activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        plan.waitFor { (0 until content.childCount).any { content.getChildAt(it) is TodoAddDialog } }
    }

    /**
     * Reads an entry from the most recent PopupWindow the app showed, the one viewButton opened.
     */
    private fun popupEntry(id: Int): View =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById(id)
}
