/*
 * Answer with a list of UserAvailableMaterial items; the list may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class GetDressListResponse(val list: List<UserAvailableMaterial>?)
