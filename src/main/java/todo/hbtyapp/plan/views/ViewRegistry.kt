package todo.hbtyapp.plan.views

/** Start hook of the app's view layer, called last in HbApp.onCreate; nothing in the app registers views yet. */
object ViewRegistry {
    fun init() {}
}
