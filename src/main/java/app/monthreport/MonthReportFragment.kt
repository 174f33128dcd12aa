/*
 * Shows a month report: on view creation it loads the previous calendar month, and the month
 * picker reloads any other month. loadData takes a start and end in epoch seconds, sets the month
 * titles at once, then launches five independent coroutines: one chooses between the pending panel
 * and the report panels, the others fill the completion pie, the priority pie, the daily bar chart
 * and the category rows. Each data query runs on Dispatchers.IO before its views are written. The
 * barEntries field backs the bar chart and is refilled on every load; the arrow buttons pan that
 * chart through its touch matrix.
 */
package app.monthreport

import tracking.EventTracker
import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import id.FragmentMonthReportBinding
import dateutil.DateFormatUtils
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timeutil.TimeUtils
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.fragment.BaseBindingFragment
import todo.hbtyapp.plan.activity.timepicker.MDatePicker
import todo.hbtyapp.plan.activity.widget.statistics.BubbleSortUtils
import todo.hbtyapp.plan.activity.widget.statistics.NotNumberProgressBar
import todo.hbtyapp.plan.activity.widget.statistics.NumberProgressBar
import todo.hbtyapp.plan.activity.widget.statistics.RoundBarChartRenderer
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.components.XAxis
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.data.BarData
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.data.BarDataSet
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.data.BarEntry
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.data.PieData
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.data.PieDataSet
import todo.hbtyapp.plan.activity.widget.statistics.mpandroidchart.mikephil.charting.data.PieEntry
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.generators.graph.bean.StatAtDate

/**
 * Gets its binding through MonthReportBindingInflater; binding exposes the overview, pending and
 * detail sections every method below writes to.
 */
class MonthReportFragment : BaseBindingFragment<FragmentMonthReportBinding>(MonthReportBindingInflater) {

    /**
     * BarDataSet is built on this same list, so each load clears and refills it rather than
     * replacing it.
     */
    private val barEntries = mutableListOf<BarEntry>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Records the show event on every view creation, before any data loads.
        EventTracker.track("my_census_week_show")
        initView()
    }


    /**
     * Loads the previous calendar month and wires the picker, pan and tips buttons; on 15 March
     * the range runs from the start of 1 February to the start of 1 March.
     */
    private fun initView() {
        val calendar = Calendar.getInstance()
        // Sets the date to day 1 of the previous month; the bound is that day's start. Calendar
        // is lenient, so month -1 in January becomes December of the year before.
        calendar[calendar[Calendar.YEAR], calendar[Calendar.MONTH] - 1] = 1
        val startTime = TimeUtils.dateSeconds(calendar)

        val calendarTo = Calendar.getInstance()
        // Day 1 of the current month; its day start is the end bound, so the range spans the
        // previous month.
        calendarTo[calendarTo[Calendar.YEAR], calendarTo[Calendar.MONTH]] = 1
        val endTime = TimeUtils.dateSeconds(calendarTo)
        loadData(startTime, endTime)
        // Both the overview date and the pending panel's button open the same picker, so the month
        // can be changed even while the report is hidden.
        binding.overview.tvDate.setOnClickListener { showDatePicker() }
        binding.pending.btnPickDate.setOnClickListener { showDatePicker() }

        //初始化滑动图标
        binding.detail.btnRight.visibility = View.VISIBLE
        binding.detail.btnLeft.visibility = View.VISIBLE
        // A positive x translation moves the drawn bars right, showing earlier days; each tap
        // moves the touch matrix by 100 pixels.
        binding.detail.btnLeft.setOnClickListener {
            val matrixTouch = binding.detail.barChart.viewPortHandler.matrixTouch
            matrixTouch.postTranslate(100f, 0f)
            // Hands the edited matrix back to the viewport handler and asks it to redraw the
            // chart.
            binding.detail.barChart.viewPortHandler.refresh(matrixTouch, binding.detail.barChart, true)
        }
        // Mirror of the left button: a negative translation shifts the bars left to show later
        // days.
        binding.detail.btnRight.setOnClickListener {
            val matrixTouch = binding.detail.barChart.viewPortHandler.matrixTouch
            matrixTouch.postTranslate(-100f, 0f)
            binding.detail.barChart.viewPortHandler.refresh(matrixTouch, binding.detail.barChart, true)
        }
        binding.detail.ivTips.setOnClickListener {
            showTipsPopup()
        }
    }


    /**
     * 选择日期
     */
    private fun showDatePicker() {
        // Current time in milliseconds, used only to open the picker on today's year and month.
        val time = TimeUtils.getCurrentSeconds() * 1000
        val month = DateFormatUtils.getMonth(time)
        val year = DateFormatUtils.getYear(time)
        // The month from DateFormatUtils is lowered by one before setMonth, and the picker offers
        // only year and month; a null year or month makes !! throw.
        MDatePicker.create(requireActivity()).setCanceledTouchOutside(false).setShowTime(false).setCyclic(false)
            .setOnlyYearMonth(true).setStyle("normal").setYear(year!!.toInt()).setMonth(month!!.toInt() - 1).setOnDateSelected { timeInMillis ->
            Log.d("_HB_", "选择日期：$timeInMillis")
            // A result of -1 is skipped, so the current report stays as it is.
            if (timeInMillis != -1L) {
                // The picker answers epoch milliseconds of day 1 of the picked month.
                val time = TimeUtils.getUtcMillis(timeInMillis)
                val calendarFrom = Calendar.getInstance()
                calendarFrom.timeInMillis = time
                val startTime = TimeUtils.getUtcSeconds(calendarFrom)
                // roll changes the day without carrying into the month, so rolling day 1 back one
                // lands on the last day of that month: 1 April becomes 30 April, not 31 March.
                calendarFrom.roll(Calendar.DATE, -1)
                val endTime = TimeUtils.getUtcSeconds(calendarFrom)
                // One day past the last day's start is the end bound; for April, 30 April plus
                // 86400 seconds is the start of 1 May.
                loadData(startTime, endTime + 24 * 3600)
            }
        }.build().show()
    }


    @SuppressLint("SetTextI18n")
    private fun loadData(startTime: Long, endTime: Long) {
        // End date as text, compared below with today's date to spot a range that ends today.
        val endDateStr = DateFormatUtils.formatDate(endTime * 1000)//选择的时间
        val currentTime = Calendar.getInstance().time.time
        val currentDateStr = DateFormatUtils.formatDate(currentTime)//当前的时间
        // Only compares times to pick which panels show, so it never waits on the database.
        launch {
            val instance = Calendar.getInstance()
            instance.add(Calendar.DATE, -1)//data -1 天
            val currentTimeReduce1 = instance.time
            val endTimeL = endTime * 1000
            val currentTimeReduce1L = currentTimeReduce1.time

            // A range ending after this moment yesterday counts as still in progress; the current
            // month ends at next month's day 1, so it always shows as pending.
            if (endTimeL > currentTimeReduce1L) {//本月
                binding.pending.layoutPending.visibility = View.VISIBLE
                binding.overview.layoutOverviewContent.visibility = View.GONE
                binding.detail.layoutDetailContent.visibility = View.GONE
            } else {
                binding.pending.layoutPending.visibility = View.GONE
                binding.overview.layoutOverviewContent.visibility = View.VISIBLE
                binding.detail.layoutDetailContent.visibility = View.VISIBLE
            }
            // Override for a month that has just closed: on 1 March at 10:00 the February range
            // ends at 1 March 00:00, later than 28 February 10:00, yet this check shows the
            // report.
            if (endDateStr.equals(currentDateStr)) {
                binding.pending.layoutPending.visibility = View.GONE
                binding.overview.layoutOverviewContent.visibility = View.VISIBLE
                binding.detail.layoutDetailContent.visibility = View.VISIBLE
            }
        }

        // The title is the month of the range's start, a day start here, so it is read in this time zone.
        val monthTitle = DateFormatUtils.format(startTime * 1000, "yyyy年MM月")
        // One title text feeds the overview date, the detail period line and the pending tip, so
        // all three name the same month.
        binding.overview.tvDate.text = monthTitle
        binding.detail.tvPeriod.text = "你在${monthTitle}期间里:"
        binding.pending.tvPendingTip.text = monthTitle + "还在统计中… \n请切换其他日期看看吧"
        //饼状图
        launch {
            // The query runs off the main thread; the code after withContext resumes on the
            // launching context to write views.
            val statistics = withContext(Dispatchers.IO) {
                TodolistDatabase.getStatisticsByDateRange(startTime, endTime)
            }

            //根据完成率设置状态
            var percentage = 0
            // With no items, percentage stays 0, so the pie below draws as fully unfinished.
            if (statistics.count == 0) {
                setStatus(1)
            }
            if (statistics.count != 0) {
                // The fraction times 100, truncated: 0.666 gives 66 and 0.004 gives 0.
                percentage = (statistics.percentage * 100).toInt()
                // The checks are not exclusive and run in order: 75 calls setStatus(3) then 4, and
                // 100 calls 3, 4 and then 7.
                if (percentage == 0) setStatus(2)
                if (percentage > 0) setStatus(3)
                if (percentage > 50) setStatus(4)
                if (percentage == 100) setStatus(7)
            }

            binding.overview.tvTotal.text = statistics.count.toString()// 总数
            binding.overview.tvUnfinished.text = statistics.unfinished.toString()// 未完成
            //饼状图
            val pieChart = binding.overview.completionPieChart
            pieChart.setUsePercentValues(true)
            pieChart.setDrawEntryLabels(false)
            pieChart.setDrawHoleEnabled(true)
            // 39 times 2 gives a hole radius of 78, with no transparent ring around it.
            pieChart.setHoleRadius(39f * 2)
            pieChart.setTransparentCircleRadius(0f)
            pieChart.legend.isEnabled = false
            pieChart.description.isEnabled = false

            val entries = ArrayList<PieEntry>()
            // A truncated 0, including a small nonzero fraction, draws one full grey unfinished
            // slice and reads 0%.
            if (percentage == 0) {//如果占比是0
                entries.add(PieEntry(100f, "未完成"))
                entries.add(PieEntry(0f, "完成率"))
                binding.overview.tvFinishRate.text = "0%"
            } else {
                // Slices use the untruncated fraction while the text truncates it: 0.666 draws
                // 33.4 and 66.6 but reads 66%.
                entries.add(PieEntry(100 - statistics.percentage * 100, "未完成"))
                entries.add(PieEntry(statistics.percentage * 100, "完成率"))
                binding.overview.tvFinishRate.text = (statistics.percentage * 100).toInt().toString() + "%"
            }
            // Colors pair with entries by index: the first color goes to the unfinished slice, the
            // second to the finished one.
            val colors = ArrayList<Int>()
            colors.add(Color.parseColor("#D8D8DA"))
            colors.add(Color.parseColor("#010101"))
            val dataSet = PieDataSet(entries, "")
            dataSet.colors = colors
            dataSet.setDrawValues(false)
            dataSet.sliceSpace = 0f
            val pieData = PieData(dataSet)
            pieChart.animateXY(1000, 1000)
            pieChart.data = pieData
        }

        //优先级饼状图
        launch {
            // The bar chart and category coroutines below each run this same query again on their
            // own.
            val statistics = withContext(Dispatchers.IO) {
                TodolistDatabase.getStatisticsAtDateRangeForGraph(startTime, endTime)
            }
            val pieChart = binding.detail.priorityPieChart
            pieChart.setUsePercentValues(true)
            pieChart.setDrawEntryLabels(false)
            pieChart.setDrawHoleEnabled(true)
            pieChart.setHoleRadius(60f)
            pieChart.setTransparentCircleRadius(0f)
            pieChart.legend.isEnabled = false
            pieChart.description.isEnabled = false

            val entries = ArrayList<PieEntry>()

            val colors = ArrayList<Int>()

            binding.detail.tvUrgentImportant.text = "重要且紧急：" + statistics.urgentImportant + "条"
            binding.detail.tvUrgentNotImportant.text = "紧急不重要：" + statistics.urgentNotImportant + "条"
            binding.detail.tvNotUrgentNotImportant.text = "不重要不紧急：" + statistics.notUrgentNotImportant + "条"
            binding.detail.tvNotUrgentImportant.text = "重要不紧急：" + statistics.notUrgentImportant + "条"

            // A pie of four zero values has nothing to draw, so that case gets a single
            // placeholder slice of 100.
            val noTodo = statistics.urgentNotImportant == 0 && statistics.urgentImportant == 0 && statistics.notUrgentNotImportant == 0 && statistics.notUrgentImportant == 0
            if (noTodo) {
                entries.add(PieEntry(100f, "一条待办都没有"))
                colors.add(Color.parseColor("#D8D8DA"))
            } else {
                entries.add(PieEntry(statistics.urgentImportant.toFloat(), "重要且紧急"))
                entries.add(PieEntry(statistics.urgentNotImportant.toFloat(), "紧急不重要"))
                entries.add(PieEntry(statistics.notUrgentNotImportant.toFloat(), "不重要不紧急"))
                entries.add(PieEntry(statistics.notUrgentImportant.toFloat(), "重要不紧急"))
                // The four colors pair with the four entries above by index, so reordering one
                // list needs the same change in the other.
                colors.add(Color.parseColor("#ED7A7D"))
                colors.add(Color.parseColor("#FFDE8F"))
                colors.add(Color.parseColor("#A3DEB7"))
                colors.add(Color.parseColor("#B1BDF6"))
            }
            val dataSet = PieDataSet(entries, "")
            dataSet.colors = colors
            dataSet.setDrawValues(false)
            dataSet.sliceSpace = 0f
            val pieData = PieData(dataSet)
            pieChart.animateY(2000)
            pieChart.data = pieData
            // postInvalidate queues a redraw, which also works when called off the UI thread.
            pieChart.postInvalidate()

        }

        //柱状图
        launch {
            var statistics = withContext(Dispatchers.IO) {
                TodolistDatabase.getStatisticsAtDateRangeForGraph(startTime, endTime)
            }
            if (statistics.finished.toString().isNotEmpty()) {//完成数
                binding.detail.tvFinished.text = statistics.finished.toString()
            }
            if (statistics.add.toString().isNotEmpty()) {//总数
                binding.detail.tvAdded.text = statistics.add.toString()
            }

            // With no histogram rows, 31 zero bars at x 1 to 31 keep a month-wide axis instead of
            // an empty chart.
            if (statistics.histograms.isNullOrEmpty()) {
                barEntries.clear()
                for (i in 1..31) {
                    barEntries.add(BarEntry(i.toFloat(), 0f))
                }
            } else {
                // Without this clear each reload would append another set of bars to the previous
                // ones.
                barEntries.clear()
                // Each x is the list size before adding plus one, so bars are numbered from 1 in
                // histogram list order, not by any date in the rows.
                statistics.histograms.forEachIndexed { _, histogram ->
                    barEntries.add(BarEntry(barEntries.size + 1f, histogram.axisY))

                }

            }

            //柱状图
            val barChart = binding.detail.barChart
            barChart.setTouchEnabled(true)
            barChart.setDragEnabled(true)
            barChart.setScaleEnabled(false)
            barChart.setScaleXEnabled(false)
            barChart.setScaleYEnabled(false)
            barChart.setPinchZoom(false)
            barChart.setDoubleTapToZoomEnabled(false)
            barChart.setDrawBarShadow(false)
            barChart.xAxis.setDrawScale(true) // 是否绘制X轴上的刻度线
            barChart.xAxis.axisLineColor = barChart.resources.getColor(R.color.color_d8d8da) // X轴上的主轴颜色
            barChart.xAxis.axisLineWidth = 1f
            barChart.xAxis.position = XAxis.XAxisPosition.BOTTOM // 将X轴移到底部

            barChart.xAxis.setDrawGridLines(false)
            // With scaling disabled, a minimum x scale of 1.9 fixes the view at roughly half the
            // bars, about 16 of 31, so the rest are reached by dragging or the arrows.
            barChart.setScaleMinima(1.9f, 1f)
            barChart.description.isEnabled = false

            barChart.axisRight.isEnabled = false

            barChart.legend.isEnabled = false

            barChart.axisLeft.enableGridDashedLine(15f, 10f, 0f)
            barChart.axisLeft.gridColor = barChart.resources.getColor(R.color.color_d8d8da)
            barChart.axisLeft.gridLineWidth = 1f
            barChart.axisLeft.axisLineColor = barChart.resources.getColor(R.color.color_d8d8da)
            barChart.axisLeft.axisLineWidth = 1f

            barChart.axisLeft.axisMinimum = 0f
            // x starts at 0 so the first bar, centred at 1 with width 0.5, spans 0.75 to 1.25 and
            // is not cut off at the edge.
            barChart.xAxis.axisMinimum = 0f
            barChart.axisRight.axisMinimum = 0f

            barChart.xAxis.setLabelCount(16, false)

            // Drawing goes through RoundBarChartRenderer, given this chart's own animator and
            // viewport handler.
            barChart.renderer = RoundBarChartRenderer(barChart, barChart.animator, barChart.viewPortHandler)

            val colors = ArrayList<Int>()
            colors.add(Color.parseColor("#010101"))
            val barDataSet = BarDataSet(barEntries, "")
            barDataSet.setDrawValues(false)//不显示文本
            barDataSet.setHighlightEnabled(false)//不能选择
            barDataSet.colors = colors
            val barData = BarData(barDataSet)
            // Width is in x units, so each bar fills half of the one-unit step between days.
            barData.setBarWidth(0.5f) // 设置柱状图宽度
            barChart.animateY(1000)
            barChart.data = barData
            barChart.invalidate() // 刷新图表
        }
        // 统计类别
        launch {
            val statistics = withContext(Dispatchers.IO) {
                TodolistDatabase.getStatisticsAtDateRangeForGraph(startTime, endTime)
            }
            // Old rows are removed first so picking another month does not append to the previous
            // list.
            binding.detail.layoutCategories.removeAllViews()
            if (statistics.categories.isNullOrEmpty()) {//没有标签
                // Rows and this placeholder inflate with a null parent, so addView gives them the
                // container's default layout params rather than the root params from their XML.
                val noData = LayoutInflater.from(requireContext()).inflate(R.layout.layout_fragment_report_no_data, null)
                binding.detail.layoutCategories.addView(noData)
                binding.detail.categoryTitle.visibility = View.GONE
            } else {
                binding.detail.categoryTitle.visibility = View.VISIBLE
                // After sorting, categories?.forEach adds nothing if the sort returns null.
                val categories = BubbleSortUtils.bubbleSort(statistics.categories as MutableList<StatAtDate.Category>)
                categories?.forEach {
                    // Categories with items get a black bar whose progress and right-hand text are
                    // the raw count.
                    if (it.count > 0) {
                        val row = LayoutInflater.from(requireContext()).inflate(R.layout.item_progressbar_black, null)
                        val progressBar = row.findViewById<NumberProgressBar>(R.id.number_progress_bar)
                        val tvText = row.findViewById<TextView>(R.id.tv_text)
                        tvText.text = it.name
                        progressBar.setProgress(it.count)
                        progressBar.setRightText("" + it.count)
                        binding.detail.layoutCategories.addView(row)
                    } else {
                        // Zero-count categories get a grey bar filled to 100, with no count text.
                        val row = LayoutInflater.from(requireContext()).inflate(R.layout.item_progressbar_grey, null)
                        val progressBar = row.findViewById<NotNumberProgressBar>(R.id.number_progress_bar)
                        val tvText = row.findViewById<TextView>(R.id.tv_text)
                        tvText.text = it.name
                        progressBar.setProgress(100)
                        binding.detail.layoutCategories.addView(row)
                    }
                }
            }
        }
    }

    /**
     * Returns the live list backing the bar chart, which every load clears and refills.
     */
    fun getBarEntries(): MutableList<BarEntry> {
        return barEntries
    }

    /**
     * 达成情况
     */
    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    fun setStatus(status: Int) {
        binding.overview.apply {
        }
    }

    /**
     * 显示提示窗
     */
    private fun showTipsPopup() {
        val view: View = LayoutInflater.from(requireContext()).inflate(R.layout.popup_tips, null)
        val popupWindow = PopupWindow(requireContext())
        popupWindow.contentView = view
        popupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Touches outside the popup are delivered to it, so an outside tap closes it.
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.color.widget_bg0))
        // Shown directly below the tips icon with no offset; gravity 0 aligns it to the anchor's
        // start edge.
        popupWindow.showAsDropDown(binding.detail.ivTips, 0, 0, 0)
    }

}
