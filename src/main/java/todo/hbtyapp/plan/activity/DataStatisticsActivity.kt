/*
 * Shows daily, weekly and monthly report fragments in a ViewPager, with a tab list kept in step
 * with it by index. Swiping reports the new page to onPageSelected, which plays a click and
 * highlights the matching tab. Tapping a tab reaches onTabSelected, which moves the pager, and
 * that page change then flows back through onPageSelected. onDestroy detaches the pager adapter
 * and both listeners.
 */
package todo.hbtyapp.plan.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import report.DailyReportFragment
import app.monthreport.MonthReportFragment
import report.WeeklyReportFragment
import id.ActivityDataStatisticsBinding
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.fragment.BaseBindingFragment
import todo.hbtyapp.plan.activity.widget.statistics.FragmentPagerAdapter
import todo.hbtyapp.plan.activity.widget.statistics.TabAdapter
import tracking.EventTracker

class DataStatisticsActivity : BaseActivity<ActivityDataStatisticsBinding>(ActivityDataStatisticsBinding::inflate), ViewPager.OnPageChangeListener, TabAdapter.OnTabListener {

    companion object {

        /**
         * @param context 上下文
         * @param bundle  跳转参数
         * @param finish  是否关闭当前 Activity
         */
        fun start(context: Activity?, bundle: Bundle?, finish: Boolean = false) {
            if (context == null) {
                return
            }
            EventTracker.track("my_census_touch")
            val intent = Intent(context, DataStatisticsActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
            if (finish) {
                context.finish()
            }
        }

    }

    /**
     * Created on first access, which happens in onCreate.
     */
    private val mTabAdapter: TabAdapter by lazy { TabAdapter(this) }
    private var mPagerAdapter: FragmentPagerAdapter<BaseBindingFragment<*>>? = null


    private fun onBackClick(v: View) {
        SoundEffects.playClick()
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras


        // Pages and tab labels are added in the same order, so positions 0, 1 and 2 mean daily,
        // weekly and monthly in both. Adding a page without its tab would break that index
        // mapping.
        mPagerAdapter = FragmentPagerAdapter<BaseBindingFragment<*>>(this).apply {
            addFragment(DailyReportFragment(), "日报")
            addFragment(WeeklyReportFragment(), "周报")
            addFragment(MonthReportFragment(), "月报")
        }

        // The safe calls skip this wiring when the binding has no viewPager or tabList.
        binding.viewPager?.adapter = mPagerAdapter
        binding.viewPager?.addOnPageChangeListener(this)
        binding.tabList?.adapter = mTabAdapter.apply {
            addItem("日报")
            addItem("周报")
            addItem("月报")
        }
        mTabAdapter.setOnTabListener(this)
        binding.backButton.setOnClickListener { onBackClick(it) }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unhooks the pager adapter and the page and tab listeners from this activity.
        binding.viewPager?.adapter = null

        binding.viewPager?.removeOnPageChangeListener(this)
        mTabAdapter.setOnTabListener(null)
    }

    /**
     * [ViewPager.OnPageChangeListener]
     */

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        SoundEffects.playClick()
        mTabAdapter.setSelectedPosition(position)

    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * [TabAdapter.OnTabListener]
     */
    override fun onTabSelected(recyclerView: RecyclerView?, position: Int): Boolean {
        binding.viewPager?.setCurrentItem(position)
        return true
    }
}
