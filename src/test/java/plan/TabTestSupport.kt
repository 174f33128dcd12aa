package plan

import adapter.QuadrantDialogAdapter
import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import id.PlanedFourPageHolderBinding
import planed.page.PlanedFragment
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean

/** Shows [fragment] in an activity whose content also holds a plan-tab view (R.id.root_plan) counting its clicks. */
class TabHost(val fragment: Fragment) {
    val activity: AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    var planTabClicks = 0

    init {
        val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        root.addView(LinearLayout(activity).apply { id = R.id.root_plan; setOnClickListener { planTabClicks++ } })
        val container = FrameLayout(activity).apply { id = 0x7f0fff01 }
        root.addView(container, LinearLayout.LayoutParams(-1, -1))
        activity.setContentView(root)
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        idle()
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Start of the day [offset] days from today, epoch ms. */
fun day(offset: Int): Long = CalendarFactory.dayStartMillis(System.currentTimeMillis() + offset * 86_400_000L)

/** Stores a todo at 9:00 of [dayMillis]'s day. */
fun todo(title: String, type: Int, dayMillis: Long, finished: Boolean = false, rule: String? = null, sort: Long = 0) =
    TodoBean(title = title, type = type, begin = dayMillis / 1000 + 9 * 3600, finished = finished, rule = rule, sort = sort)
        .also { TodolistDatabase.insertTodoBeans(it) }

fun titles(list: RecyclerView) = (list.adapter as QuadrantDialogAdapter).items.map { it.title }

/** The plan board's current page. */
fun page(f: PlanedFragment): PlanedFourPageHolderBinding {
    val pages = f.binding.viewpagerFour.getChildAt(0) as RecyclerView
    return PlanedFourPageHolderBinding.bind(pages.findViewHolderForAdapterPosition(f.binding.viewpagerFour.currentItem)!!.itemView)
}

/** The titles in the page's four quadrants. */
fun quadrants(p: PlanedFourPageHolderBinding) = listOf(p.quadrant0, p.quadrant1, p.quadrant2, p.quadrant3).map { titles(it.list) }

/** Runs the main looper until [done] (work on the IO dispatcher finishes on another thread). */
fun waitFor(done: () -> Boolean) {
    repeat(100) { idle(); if (done()) return; Thread.sleep(50) }
    throw AssertionError("timed out")
}
