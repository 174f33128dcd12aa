package todo.hbtyapp.plan.network.entities.responses

/** The score after the reward. */
data class GetRewardResponse(val score: Int)
