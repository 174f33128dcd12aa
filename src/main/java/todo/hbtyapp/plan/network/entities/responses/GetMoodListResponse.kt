/*
 * Answer with a list of Mood entries, one per day; the list may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class GetMoodListResponse(val moods: List<Mood>?)
