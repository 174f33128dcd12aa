package todo.hbtyapp.plan.activity.todolist

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.fragment.app.Fragment

import absorbed.AbsorbedFragment
import app.addtodo.AddTodoDialogHelper
import tracking.EventTracker
import background.BackgroundImageListener
import callback.TwoStringListener
import colors.ColorListener
import id.ActivityMianBinding
import date.DateFragment
import datetoday.DateTodayFragment
import drag.DragListener
import drag.DropListener
import androidx.activity.result.ActivityResultLauncher
import zc.ConfigFlags
import guide.GuideHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import plan.PlanFragment
import planed.page.PlanedFragment
import timeutil.TimeUtils
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.fragment.MineFragment
import todo.hbtyapp.plan.activity.fragment.WidgetFragment
import todo.hbtyapp.plan.activity.obscuration.guidance.GuidanceHelper
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.activity.widget.statistics.extend.setGone
import todo.hbtyapp.plan.activity.widget.statistics.extend.setInVisible
import todo.hbtyapp.plan.activity.widget.statistics.extend.setVisible
import todo.hbtyapp.plan.database.TodolistDatabase

import java.util.Calendar

/**
 * 主界面各标签页切换的点击事件监听
 */
class TodolistClickListener(
    private val activity: MainActivity,
    private val binding: ActivityMianBinding,
    private val calenderPermissionRequester: ActivityResultLauncher<Array<String>>?
) : View.OnClickListener, BackgroundImageListener, TwoStringListener, ColorListener {

    /**
     * Widget tab page with tag "2", created as AbsorbedFragment on the first widget tap.
     */
    var widgetTabFragment: Fragment? = null

    /**
     * Date tab page when AppHolder.getDateMode() is not 1; it shares tag "1" with
     * dateTodayFragment.
     */
    var dateFragment: Fragment? = null

    /**
     * Date tab page when the date mode is 1.
     */
    var dateTodayFragment: Fragment? = null

    /**
     * onClick only hides this fragment; this class never assigns it.
     */
    var otherFragment: Fragment? = null

    var planFragment: Fragment? = null

    /**
     * Plan tab page when planMode is 1, created as PlanedFragment.
     */
    var todoFragment: Fragment? = null

    /**
     * Only hidden by onClick; the widget tab uses widgetTabFragment instead.
     */
    var widgetFragment: WidgetFragment? = null

    /**
     * Mine tab page with tag "3".
     */
    var mineFragment: MineFragment? = null

    /**
     * 当前切换到的界面
     */
    var currentTab = 0

    /**
     * Uses the main looper so that the delayed unlock runs on the UI thread, where clickLocked is
     * read.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 防止短时间内重复点击，600ms后解除
     */
    private var clickLocked = false


    /**
     * 是不是第一次启动APP的加载
     */
    private var isFirstLoad = true

    /**
     * A null or blank path shows the bundled drawable. Otherwise the file is decoded on the
     * calling thread, and a file BitmapFactory cannot decode yields a null bitmap.
     */
    override fun setBackgroundImage(bgImgPath: String?) {
        if (bgImgPath == null || bgImgPath.isBlank()) {
            binding.ivBackground.setImageResource(R.drawable.planed_drag_line)
        } else {
            binding.ivBackground.setImageBitmap(BitmapFactory.decodeFile(bgImgPath))
        }
    }

    /**
     * A null or blank value falls back to white. Any other string goes to Color.parseColor, which
     * accepts forms like "#RRGGBB" and throws IllegalArgumentException on anything it cannot
     * parse.
     */
    override fun setBackgroundColor(bgColor: String?) {
        if (bgColor == null || bgColor.isBlank()) {
            binding.backgroundView.background = ColorDrawable(Color.WHITE)
        } else {
            binding.backgroundView.background = ColorDrawable(Color.parseColor(bgColor))
        }
    }

    override fun onEventIgnored(eventType: String?, value: String?) {
    }

    override fun onClick(view: View) {
        val fm = activity.supportFragmentManager
        val ft = fm.beginTransaction()
        // With taps at 0 ms and 400 ms, the second one returns here. A tap at 700 ms runs, because
        // the posted runnable has cleared the lock by then.
        if (clickLocked) return
        clickLocked = true
        handler.postDelayed({ clickLocked = false }, 600L)

        if (view.id == R.id.add) {
            // Returns before any tab state changes, so the current tab and its fragments stay as
            // they are. The sheet starts on the selected date.
            AddTodoDialogHelper.show(
                activity,
                binding.root,
                currentTab,
                CalendarFactory.selectedDateMillis(),
                2,
                calenderPermissionRequester
            )
            return
        }

        //先移除拖动监听器
        binding.root.setOnDragListener(null)
        //先隐藏已显示的Fragment
        dateTodayFragment?.let { ft.hide(it) }
        // Every page that exists is hidden in this same transaction, so the branch below decides
        // the only page that is visible once it commits.
        dateFragment?.let { ft.hide(it) }
        otherFragment?.let { ft.hide(it) }
        planFragment?.let { ft.hide(it) }
        todoFragment?.let { ft.hide(it) }
        widgetFragment?.let { ft.hide(it) }
        widgetTabFragment?.let { ft.hide(it) }
        mineFragment?.let { ft.hide(it) }

        // The four icons are made visible again and given their default images in every tab
        // branch.
        binding.ivHome04.visibility = View.VISIBLE
        binding.ivHome03.visibility = View.VISIBLE
        binding.ivHome11.visibility = View.VISIBLE
        binding.ivHome22.visibility = View.VISIBLE

        // The Plan tab is dimmed by default, and only the Plan branch restores full alpha.
        binding.planTab.alpha = 0.5f

        // All four labels get the same color here, and the chosen branch sets its own label again.
        val color = Color.parseColor("#010101")
        binding.tvMine.setTextColor(color)
        binding.tvWidget.setTextColor(color)
        binding.tvDate.setTextColor(color)
        binding.tvPlan.setTextColor(color)

        // Hidden by default; only the Plan branch shows it.
        binding.planBar.visibility = View.GONE

        // Each branch stores currentTab (0 Plan, 1 Date, 2 widget, 3 mine), and the add button
        // passes that value to AddTodoDialogHelper.
        when (view.id) {
            R.id.root_plan -> { //计划
                // setHomeTab numbers tabs differently from currentTab (1 for Plan, 2 for Date),
                // and the widget and mine tabs do not call it.
                AppHolder.setHomeTab(1)
                binding.today.setVisible()
                binding.llDateToday.setGone()
                binding.header2.setVisible()
                binding.llDate.setVisible()
                binding.ivHome22.setImageResource(R.drawable.ic_main_home_22)
                binding.ivHome11.setImageResource(R.drawable.ic_main_home_11)
                binding.ivHome04.setImageResource(R.drawable.ic_main_home_04)
                binding.ivHome03.setImageResource(R.drawable.ic_main_home_03)

                SoundEffects.playClick()
                EventTracker.track("tab_todo_touch")
                // refresh_notice is posted only when AppHolder holds a notice.
                if (AppHolder.getNotice() != null) RxBus.getInstance()
                    .post(MsgEvent("refresh_notice"))

                binding.planBar.visibility = View.VISIBLE
                binding.tvPlan.setTextColor(Color.parseColor("#010101"))
                binding.planTab.alpha = 1.0f

                // If planMode changes between taps, both plan pages can exist. Only the one
                // matching the current mode is shown, and the other stays hidden.
                if (AppHolder.planMode == 1) {
                    if (todoFragment == null) {
                        todoFragment = PlanedFragment()
                        ft.add(binding.fragmentContainer.id, todoFragment!!, "0")
                    } else {
                        ft.show(todoFragment!!)
                    }
                } else {
                    if (planFragment == null) {
                        planFragment = PlanFragment()
                        ft.add(binding.fragmentContainer.id, planFragment!!, "0")
                    } else {
                        ft.show(planFragment!!)
                    }
                }

                currentTab = 0

                if (!ConfigFlags.isNewUserAndNotInGuide()) {
                    GuideHelper.showGuide(activity, binding)
                }
                val date = CalendarFactory.newCalendar()
                date.timeInMillis = Calendar.getInstance().timeInMillis
                if (!ConfigFlags.isDateChecked(TimeUtils.dateSeconds(date))) {
                    //将时间减去1天，再查询昨天是否有未完成的任务
                    date.add(Calendar.DATE, -1)
                    // 异步查询数据库
                    activity.launch {
                        // The database read runs on Dispatchers.IO, and the result is handled
                        // after withContext returns, in MainActivity's coroutine scope.
                        val unfinishedTodoBeans =
                            withContext(Dispatchers.IO) {
                                TodolistDatabase.getUnfinishedPlanedOneDayTodosByDate(
                                    TimeUtils.dateSeconds(date)
                                )
                            }

                        // A null or empty result shows no guidance.
                        if (unfinishedTodoBeans != null && unfinishedTodoBeans.isNotEmpty()) {
                            GuidanceHelper.showUnfinishedTodos(activity, binding, unfinishedTodoBeans)
                        }
                    }
                }

                //当切回到“计划”界面后，再次对根布局ConstraintLayout设置拖动监听器
                binding.root.setOnDragListener(DropListener(activity))
            }

            R.id.root_date -> { //日期界面
                AppHolder.setHomeTab(2)
                binding.header2.setVisible()
                binding.llDateToday.setVisible()

                binding.llDate.setInVisible()
                binding.today.setGone()

                binding.ivHome22.setImageResource(R.drawable.ic_main_home_22)
                binding.ivHome11.setImageResource(R.drawable.ic_main_home_11)
                binding.ivHome04.setImageResource(R.drawable.ic_main_home_04)
                binding.ivHome03.setImageResource(R.drawable.ic_main_home_03)

                // The first Date tap in this listener's lifetime plays no click sound, and every
                // later Date tap does.
                if (!isFirstLoad) SoundEffects.playClick()
                isFirstLoad = false

                binding.tvDate.setTextColor(Color.parseColor("#010101"))

                // Date mode 1 selects DateTodayFragment, and any other mode selects DateFragment.
                // Both are kept in their own fields, so switching modes leaves the other page
                // hidden.
                if (AppHolder.getDateMode() == 1) {
                    if (dateTodayFragment == null) {
                        dateTodayFragment = DateTodayFragment()
                        ft.add(binding.fragmentContainer.id, dateTodayFragment!!, "1")
                    } else {
                        ft.show(dateTodayFragment!!)
                    }
                } else {
                    if (dateFragment == null) {
                        dateFragment = DateFragment()
                        ft.add(binding.fragmentContainer.id, dateFragment!!, "1")
                    } else {
                        ft.show(dateFragment!!)
                    }
                }

                currentTab = 1

                //当切回到“日期”界面后，再次对根布局ConstraintLayout设置拖动监听器
                binding.root.setOnDragListener(DragListener(activity))
            }
            // The widget branch installs no drag listener, so the root stays without one after the
            // earlier clear.
            R.id.root_widget -> { //小组件界面
                binding.header2.setGone()

                binding.ivHome22.setImageResource(R.drawable.ic_main_home_22)
                binding.ivHome11.setImageResource(R.drawable.ic_main_home_11)
                binding.ivHome04.setImageResource(R.drawable.ic_main_home_04)
                binding.ivHome03.setImageResource(R.drawable.ic_main_home_03)

                SoundEffects.playClick()
                binding.tvWidget.setTextColor(Color.parseColor("#010101"))

                if (widgetTabFragment == null) {
                    widgetTabFragment = AbsorbedFragment()
                    ft.add(binding.fragmentContainer.id, widgetTabFragment!!, "2")
                } else {
                    ft.show(widgetTabFragment!!)
                }

                currentTab = 2
            }
            R.id.root_mine -> { //我的界面
                binding.header2.setGone()

                binding.ivHome22.setImageResource(R.drawable.ic_main_home_22)
                binding.ivHome11.setImageResource(R.drawable.ic_main_home_11)
                binding.ivHome04.setImageResource(R.drawable.ic_main_home_04)
                binding.ivHome03.setImageResource(R.drawable.ic_main_home_03)

                SoundEffects.playClick()
                EventTracker.track("tab_my_touch")

                // mine_dress_red is posted on every Mine tap, not just the first.
                RxBus.getInstance().post(MsgEvent("mine_dress_red"))

                binding.tvMine.setTextColor(Color.parseColor("#010101"))

                if (mineFragment == null) {
                    mineFragment = MineFragment()
                    ft.add(binding.fragmentContainer.id, mineFragment!!, "3")
                } else {
                    ft.show(mineFragment!!)
                }

                currentTab = 3
            }
        }

        // commitAllowingStateLoss commits even after the activity has saved its state, but that
        // change can then be lost if the activity is restored.
        ft.commitAllowingStateLoss()
    }
}
