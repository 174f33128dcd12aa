package todo.hbtyapp.plan.activity

import android.app.Dialog
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import app.monthreport.MonthReportFragment
import id.LayoutReportDetailBinding
import id.LayoutReportOverviewBinding
import java.time.Duration
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.bean.TodoCatBean

@RunWith(RobolectricTestRunner::class)
class DataStatisticsActivityTest {
    private val work = TodoCatBean(name = "work").also { TodolistDatabase.insertCategory(it) }
    private val home = TodoCatBean(name = "home").also { TodolistDatabase.insertCategory(it) }

    /** Epoch seconds at noon, [months] months and [days] days from today. */
    private fun day(months: Int = 0, days: Int = 0, dayOfMonth: Int? = null) = Calendar.getInstance().run {
        set(Calendar.HOUR_OF_DAY, 12)
        // The day of month is set before the months are added, so dayOfMonth 3 with months -1
        // gives noon on the 3rd of last month.
        if (dayOfMonth != null) set(Calendar.DAY_OF_MONTH, dayOfMonth)
        add(Calendar.MONTH, months)
        add(Calendar.DATE, days)
        timeInMillis / 1000
    }

    private fun todo(begin: Long, type: Int = 0, finished: Boolean = false, cid: String? = work.id) =
        TodolistDatabase.insertTodoBeans(TodoBean(title = "t", begin = begin, type = type, finished = finished, cid = cid))

    private fun open() = Robolectric.buildActivity(DataStatisticsActivity::class.java).setup().get()

    private val DataStatisticsActivity.pager get() = binding.viewPager!!

    /**
     * Runs the main-looper tasks that fall due within the next 50 ms of shadow time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Runs the main looper until the reports' database reads have come back and [done] holds. */
    private fun waitFor(done: () -> Boolean) {
        // Allows up to 200 rounds of idle followed by a 10 ms sleep, at least two seconds of real
        // time, before failing with timed out.
        repeat(200) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        assertTrue("timed out", done())
    }

    private fun DataStatisticsActivity.page(position: Int): View {
        pager.currentItem = position
        idle()
        // The position indexes the fixed list of daily, weekly and month fragments, so page 2 is
        // the month report. single fails if that fragment is missing or present twice.
        return supportFragmentManager.fragments.single { it.javaClass == listOf(
            report.DailyReportFragment::class.java, report.WeeklyReportFragment::class.java, MonthReportFragment::class.java
        )[position] }.requireView()
    }

    private fun View.overview() = LayoutReportOverviewBinding.bind(findViewById(todo.hbtyapp.plan.R.id.overview))
    private fun View.detail() = LayoutReportDetailBinding.bind(findViewById(todo.hbtyapp.plan.R.id.detail))
    /**
     * A child without a tv_text view yields the string null, because toString is called on the
     * null text.
     */
    private fun ViewGroup.texts() = (0 until childCount).map { (getChildAt(it).findViewById<TextView>(todo.hbtyapp.plan.R.id.tv_text))?.text.toString() }

    @Test
    fun tabsSwitchByTapAndBySwipe() {
        val activity = open()
        idle()
        val tabs = activity.binding.tabList!!
        tabs.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, activity.pager.currentItem)
        activity.pager.currentItem = 1 // what a swipe ends in
        idle()
        val colors = (0..2).map { (tabs.findViewHolderForAdapterPosition(it)!!.itemView as TextView).currentTextColor }
        // Only the tab at position 1, the one the pager moved to, is black; the others are gray.
        assertEquals(listOf(Color.GRAY, Color.BLACK, Color.GRAY), colors)
    }

    @Test
    fun monthReportShowsLastMonthAndPickingAnEmptyMonthShowsNoData() {
        todo(day(-1, dayOfMonth = 3), type = 0, finished = true, cid = home.id)
        todo(day(-1, dayOfMonth = 3), type = 1)
        todo(day(-1, dayOfMonth = 10), type = 0, cid = home.id)
        todo(day(0, dayOfMonth = 1)) // this month: not in the report
        val view = open().page(2)
        val overview = view.overview()
        val detail = view.detail()
        // Waits until the category rows, the total, the chart data and the urgency line are all
        // filled before reading any figure.
        waitFor { detail.layoutCategories.childCount == 2 && overview.tvTotal.text == "3" && detail.barChart.data != null && detail.tvUrgentImportant.text.isNotEmpty() }
        assertEquals("2", overview.tvUnfinished.text)
        assertEquals("33%", overview.tvFinishRate.text)
        assertEquals("重要且紧急：2条", detail.tvUrgentImportant.text)
        assertEquals("紧急不重要：1条", detail.tvUrgentNotImportant.text)
        assertEquals("1", detail.tvFinished.text)
        val bars = detail.barChart.data!!.dataSet.entries
        val lastMonth = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        assertEquals(lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH), bars.size)
        assertEquals(listOf(1f, 0f), listOf(bars[2].y, bars[9].y))
        assertEquals(listOf("home", "work"), detail.layoutCategories.texts()) // most todos first

        // the arrows drag the bars, no further than their ends
        detail.btnLeft.performClick()
        // Left at the start stays at 0, and one right click then shifts the chart by 100 pixels.
        assertEquals(0f, detail.barChart.viewPortHandler.transX)
        detail.btnRight.performClick()
        assertEquals(-100f, detail.barChart.viewPortHandler.transX)

        // two months back: nothing there
        overview.tvDate.performClick()
        pick(monthsBack = 2)
        waitFor { overview.tvTotal.text == "0" && detail.categoryTitle.visibility == View.GONE }
        // With no data, the categories layout holds a single plain TextView instead of category
        // rows.
        assertEquals(listOf("暂无数据"), (0 until detail.layoutCategories.childCount).map { (detail.layoutCategories.getChildAt(it) as TextView).text.toString() })

        // this month is still being counted
        overview.tvDate.performClick()
        pick(monthsBack = 0)
        assertEquals(View.VISIBLE, view.findViewById<View>(todo.hbtyapp.plan.R.id.pending).visibility)
        assertEquals(View.GONE, detail.layoutDetailContent.visibility)
    }

    /** Picks the month [monthsBack] months ago on the month picker and confirms. */
    private fun pick(monthsBack: Int) {
        // The picker dialog's content has the two wheels in its first child and the buttons in its
        // second. Child 1 of the buttons is the confirm button.
        val content = (ShadowDialog.getLatestDialog() as Dialog).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val wheels = content.getChildAt(0) as ViewGroup
        // The month wheel runs from 1 to 12 while Calendar.MONTH runs from 0 to 11, hence the +1
        // below.
        val month = Calendar.getInstance().apply { add(Calendar.MONTH, -monthsBack) }
        (wheels.getChildAt(0) as NumberPicker).value = month[Calendar.YEAR]
        (wheels.getChildAt(1) as NumberPicker).value = month[Calendar.MONTH] + 1
        (content.getChildAt(1) as ViewGroup).getChildAt(1).performClick()
        idle()
    }

    @Test
    fun weekAndDayReportsShowTheirFigures() {
        val weekday = Calendar.getInstance()[Calendar.DAY_OF_WEEK]
        // Days since Monday: Calendar gives Sunday as 1 and Monday as 2, so Monday gives (2+5)%7 =
        // 0 and Sunday gives (1+5)%7 = 6.
        val sinceMonday = (weekday + 5) % 7
        todo(day(), finished = true)
        todo(day(days = if (sinceMonday == 0) 1 else -sinceMonday), type = 3) // another day of this week
        todo(day(days = -sinceMonday - 1)) // last Sunday
        val activity = open()
        val daily = activity.page(0)
        waitFor { daily.overview().tvTotal.text == "1" }
        assertEquals("100%", daily.overview().tvFinishRate.text)
        // The daily report hides its bar chart.
        assertEquals(View.GONE, daily.detail().barChart.visibility)
        val weekly = activity.page(1)
        waitFor { weekly.overview().tvTotal.text == "2" }
        assertEquals("50%", weekly.overview().tvFinishRate.text)
        assertEquals("重要不紧急：1条", weekly.detail().tvNotUrgentImportant.text)
        val bars = weekly.detail().barChart.data!!.dataSet.entries
        assertEquals(7, bars.size)
        assertEquals(1f, bars[(weekday + 5) % 7].y)
    }
}
