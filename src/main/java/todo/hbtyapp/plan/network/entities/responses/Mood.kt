package todo.hbtyapp.plan.network.entities.responses

/** The mood of one day ([date] "yyyy-MM-dd"): its label (id, title, color) and text. */
data class Mood(val date: String, val label: Int, val title: String, val color: String, val content: String)
