/*
 * Answer to saving a mood: the stored Mood, which may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class SaveMoodResponse(val mood: Mood?)
