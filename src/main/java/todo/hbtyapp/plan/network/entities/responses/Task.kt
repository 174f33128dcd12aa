package todo.hbtyapp.plan.network.entities.responses

/**
 * The daily tasks whose rewards add to the score: each asks for [target] todos of its kind today
 * ([Item.type] "add" or "finish"), and [Item.claimed] tells whether its reward was taken today.
 */
data class Task(val target: Int, val items: List<Item>) {
    data class Item(val type: String, val rewardTypeName: String, val reward: Int, val claimed: Boolean)
}
