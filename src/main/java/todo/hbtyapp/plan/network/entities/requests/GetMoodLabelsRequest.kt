/*
 * A request class with no fields at all, not even a token.
 */
package todo.hbtyapp.plan.network.entities.requests

class GetMoodLabelsRequest
