/*
 * Answer with the MoodLabel entries to choose from; the list may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class GetMoodLabelsResponse(val labels: List<MoodLabel>?)
