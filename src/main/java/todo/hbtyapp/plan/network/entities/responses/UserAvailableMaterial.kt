/*
 * One item the user can use: an id string and a cover string.
 */
package todo.hbtyapp.plan.network.entities.responses

data class UserAvailableMaterial(val id: String, val cover: String)
