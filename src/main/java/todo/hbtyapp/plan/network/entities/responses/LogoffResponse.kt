/*
 * An empty answer class; the sign-out call gives back no fields to read.
 */
package todo.hbtyapp.plan.network.entities.responses

class LogoffResponse
