/*
 * One choosable mood label: an id, its title and its color string.
 */
package todo.hbtyapp.plan.network.entities.responses

data class MoodLabel(val id: Int, val title: String, val color: String)
