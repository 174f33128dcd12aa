package todo.hbtyapp.plan.network.entities.requests

import todo.hbtyapp.plan.network.TokenSP

/** One mood per day: [date] is "yyyy-MM-dd", [label] a MoodLabel id (0 = none). */
data class SaveMoodRequest(val label: Int, val date: String, val content: String, val token: String = TokenSP.token)
