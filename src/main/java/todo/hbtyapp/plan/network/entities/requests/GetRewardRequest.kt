package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

/** Claims the reward of a task [type]. */
data class GetRewardRequest(val type: String, val token: String = TokenSP.token)
