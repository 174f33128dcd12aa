/*
 * Answer with a nullable list of notices, each an id, title and text.
 */
package todo.hbtyapp.plan.network.entities.responses

data class GetNoticesResponse(val notices: List<Notice>?) {
    data class Notice(val id: Int, val title: String, val content: String)
}
