package todo.hbtyapp.plan.network.entities.responses

/** Where the user's backups can be downloaded, newest first. */
data class TodolistPullResponse(val fileBeans: List<FileBean>?) {
    data class FileBean(val file: String)
}
