package todo.hbtyapp.plan.database.generators.graph.bean

/** Statistics of the todos planned in a date range, for the report charts. */
class StatAtDate(
    val urgentImportant: Int,
    val urgentNotImportant: Int,
    val notUrgentNotImportant: Int,
    val notUrgentImportant: Int,
    val finished: Int,
    val add: Int,
    /** One bar per day of the range: the todos finished that day. */
    val histograms: List<Histogram>?,
    val categories: List<Category>?,
) {
    class Histogram(val axisY: Float)
    class Category(val name: String, val count: Int)
}
