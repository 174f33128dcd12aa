package report

import dateutil.DateFormatUtils
import java.util.Calendar

/** 周报: this week's figures, Monday to Sunday, a bar per day. */
class WeeklyReportFragment : PeriodReportFragment() {
    override val days = 7

    override fun toFirstDay(today: Calendar) {
        today.add(Calendar.DATE, -((today[Calendar.DAY_OF_WEEK] + 5) % 7))
    }

    override fun title(first: Calendar, last: Calendar): String =
        DateFormatUtils.format(first.timeInMillis, "MM月dd日") + "-" + DateFormatUtils.format(last.timeInMillis, "MM月dd日")
}
