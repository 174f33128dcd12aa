package todo.hbtyapp.plan.activity.fragment.todo.planed

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.activity.fragment.BaseBindingFragment
import java.util.Date

/**
 * A tab fragment of the main screen: told when the tab is hidden or shown, with a pager of days
 * (one page a day, see [CalendarFactory.pageCount]) kept on the selected date.
 */
abstract class BindingFragment<VB : ViewBinding>(
    bind: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : BaseBindingFragment<VB>(bind) {

    /** Opens the add-todo job: mode (tab), day, flag. The host activity gives it. */
    interface Presenter {
        fun navigate(mode: Int, date: Date, flag: Int)
    }

    val presenter: Presenter? get() = activity as? Presenter

    private var pager: ViewPager2? = null

    private val dateListener = object : CalendarFactory.Listener {
        override fun onDateChanged(forceRefresh: Boolean, smooth: Boolean) {
            pager?.let { if (it.currentItem != pageIndex()) it.setCurrentItem(pageIndex(), smooth) }
        }
    }

    private val planListener = object : ActionLog.FragmentHelperListener {
        override fun onPlanChanged() {
            pager?.adapter?.notifyDataSetChanged()
        }
    }

    /** [hidden]: the tab was left; else it was shown again. */
    open fun onVisibilityChanged(hidden: Boolean, animate: Boolean) {}

    open fun onFragmentVisible(visible: Boolean) {}

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        onVisibilityChanged(hidden, true)
        onFragmentVisible(!hidden)
    }

    override fun onResume() {
        super.onResume()
        if (!isHidden) onFragmentVisible(true)
    }

    /** Keeps [pager] on the selected date: a swipe selects the page's day, a date chosen elsewhere turns the page. */
    fun setupPager(pager: ViewPager2) {
        this.pager = pager
        pager.setCurrentItem(pageIndex(), false)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (position != pageIndex()) CalendarFactory.selectDate(CalendarFactory.pageDateMillis(position), true)
            }
        })
        CalendarFactory.register(dateListener)
        ActionLog.registerFragmentListener(planListener)
    }

    /** Selects [date] (null: today). */
    fun setDate(date: Date?) {
        CalendarFactory.selectDate((date ?: Date()).time, false)
    }

    /** The page of the selected date. */
    fun pageIndex(): Int = CalendarFactory.pageOf(CalendarFactory.selectedDateMillis())

    /** Shows whether checked todos are hidden and lets the toggle change it. */
    fun setupToggle(toggle: CompoundButton) {
        toggle.setOnCheckedChangeListener(null)
        toggle.isChecked = AppHolder.isCheckedIn
        toggle.setOnCheckedChangeListener { _, hidden ->
            AppHolder.isCheckedIn = hidden
            ActionLog.record()
        }
    }

    override fun onDestroyView() {
        CalendarFactory.unregister(dateListener)
        ActionLog.unregisterFragmentListener(planListener)
        pager = null
        super.onDestroyView()
    }
}
