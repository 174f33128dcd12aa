package todo.hbtyapp.plan.database.bean

import java.util.UUID

/** One row of the "category" table; [url] is the icon. */
data class TodoCatBean(
    var id: String = UUID.randomUUID().toString(),
    var name: String = "",
    var url: String? = null,
    var sort: Int = 0,
) {
    constructor(name: String, url: String?) : this(UUID.randomUUID().toString(), name, url)

    companion object {
        /** "No category": todos whose cid is null. */
        val NONE = TodoCatBean("", "", null)
    }
}
