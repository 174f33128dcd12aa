/*
 * Answer holding one Mood for the asked date, which may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class GetMoodByDateResponse(val mood: Mood?)
