package report

import dateutil.DateFormatUtils
import java.util.Calendar

/** 日报: today's figures. */
class DailyReportFragment : PeriodReportFragment() {
    override val days = 1

    override fun toFirstDay(today: Calendar) {}

    override fun title(first: Calendar, last: Calendar): String = DateFormatUtils.format(first.timeInMillis, "yyyy年MM月dd日")
}
