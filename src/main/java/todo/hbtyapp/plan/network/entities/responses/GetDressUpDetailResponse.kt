/*
 * Answer with a single UserAvailableMaterial, which may be null.
 */
package todo.hbtyapp.plan.network.entities.responses

data class GetDressUpDetailResponse(val material: UserAvailableMaterial?)
