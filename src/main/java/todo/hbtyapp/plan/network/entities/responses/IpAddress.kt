/*
 * Holds a single IP address as a string, as the server answers it.
 */
package todo.hbtyapp.plan.network.entities.responses

data class IpAddress(val ip: String)
