package todo.hbtyapp.plan.network.entities.responses

/** The app's start-up settings from the server; [Config.contactUsQq] is the link of the feedback QQ chat. */
data class IndexResponse(val config: Config?) {
    data class Config(val contactUsQq: String?)
}
