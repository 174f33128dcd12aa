package todo.hbtyapp.plan.activity.widget.statistics

import todo.hbtyapp.plan.database.generators.graph.bean.StatAtDate

object BubbleSortUtils {
    /** Sorts [categories] in place, most todos first (equal counts keep their order), and returns it. */
    fun bubbleSort(categories: MutableList<StatAtDate.Category>): List<StatAtDate.Category>? {
        for (end in categories.size - 1 downTo 1) {
            for (i in 0 until end) {
                if (categories[i].count < categories[i + 1].count) {
                    categories[i] = categories[i + 1].also { categories[i + 1] = categories[i] }
                }
            }
        }
        return categories
    }
}
