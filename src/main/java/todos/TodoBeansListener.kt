package todos

/** Told by [todo.hbtyapp.plan.ActionLog] when the todos change. */
interface TodoBeansListener {
    fun onTodoBeansChanged()
    fun onNotified(key: String?) {}
}
