package todo.hbtyapp.plan.network.entities.responses

/** The daily tasks whose rewards add to the score. */
class Task {
    data class Item(val type: String, val rewardTypeName: String)
}
