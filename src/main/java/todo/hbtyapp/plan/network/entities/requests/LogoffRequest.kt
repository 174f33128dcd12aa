package todo.hbtyapp.plan.network.entities.requests

/** The token goes in the header. */
class LogoffRequest
