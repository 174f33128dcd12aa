/*
 * Answer carrying only the date string of the deleted mood.
 */
package todo.hbtyapp.plan.network.entities.responses

data class DeleteMoodResponse(val date: String)
