package app.todo.helpers

import java.util.Calendar
import todo.hbtyapp.plan.CalendarFactory

/**
 * [RecurrenceRules] provides standard rules for repeated schedule description.
 */
object RecurrenceRules {

    private val WEEK_DAYS = arrayOf(
        "SU",
        "MO",
        "TU",
        "WE",
        "TH",
        "FR",
        "SA"
    )

    /**
     * [buildRule] builds the rule string for the given [prefix] at [timestamp]:
     * weekly, daily, monthly or yearly. Unknown prefixes give an empty string.
     */
    fun buildRule(prefix: String, timestamp: Long): String {
//		Create calendar instance.
        val calendar = CalendarFactory.newCalendar().apply { timeInMillis = timestamp }
        return when (prefix) {
            "RRULE:FREQ=WEEKLY" -> {
//				Construct rule string.
//				Map the day of week to its index in WEEK_DAYS (Sunday first).
                val day = (calendar[Calendar.DAY_OF_WEEK] + 6) % 7
                "RRULE:FREQ=WEEKLY;INTERVAL=1;BYDAY=%s".format("%" + WEEK_DAYS[day] + "%")
            }
            "RRULE:FREQ=DAILY" -> "RRULE:FREQ=DAILY;INTERVAL=%"
            "RRULE:FREQ=MONTHLY" -> {
//				Construct rule string.
                "RRULE:FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=%d".format(
                    calendar[Calendar.DAY_OF_MONTH]
                )
            }
            "RRULE:FREQ=YEARLY" -> {
//				Construct rule string.
                "RRULE:FREQ=YEARLY;INTERVAL=1;BYMONTH=%d;BYMONTHDAY=%d".format(
                    calendar[Calendar.MONTH] + 1,
                    calendar[Calendar.DAY_OF_MONTH]
                )
            }
            else -> ""
        }
    }

    /**
     * Reads the value of the third ";" field; for a monthly rule from buildRule that is
     * BYMONTHDAY, e.g. "BYMONTHDAY=15" gives 15. A missing field or a non-number gives 1.
     */
    fun parseMonthlyInterval(monthlyRule: String) = try {
        monthlyRule.split(";")[2].split("=")[1].toInt()
    } catch (e: Exception) {
        1
    }

    /**
     * Reads the fourth field, BYMONTHDAY in a yearly rule from buildRule. Any parse failure gives
     * 1.
     */
    fun parseYearlyInterval(yearlyRule: String) = try {
        yearlyRule.split(";")[3].split("=")[1].toInt()
    } catch (e: Exception) {
        1
    }

    /**
     * Reads the second field, the INTERVAL value. Any parse failure gives 1.
     */
    fun parseDailyInterval(dailyRule: String) = try {
        dailyRule.split(";")[1].split("=")[1].toInt()
    } catch (e: Exception) {
        1
    }

    /**
     * Reads the third field, BYMONTH in a yearly rule from buildRule. Any parse failure gives 1.
     */
    fun parseYearlyMonthInterval(yearlyRule: String) = try {
        yearlyRule.split(";")[2].split("=")[1].toInt()
    } catch (e: Exception) {
        1
    }

    /**
     * [getWeekDays] get standard format week day description: "SU", "MO", "TU", "WE", "TH", "FR", "SA"
     */
    fun getWeekDays() = WEEK_DAYS

    /**
     * Splits the third field's value on commas into day codes. Any failure gives an empty array.
     */
    fun parseWeeklyDays(weeklyRule: String) = try {
        weeklyRule.split(";")[2].split("=")[1].split(",").toTypedArray()
    } catch (e: Exception) {
        arrayOf<String>()
    }

}
