/*
 * Mutable data holder for one entry's title, plan texts, number and state.
 */
package everyday

data class EveryDayBean(
    var title: String,
    var planSum: String,
    var planCompletion: String,
    var number: String,
    var state: Int,
)
