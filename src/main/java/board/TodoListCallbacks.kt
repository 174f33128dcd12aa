package board

interface TodoListCallbacks {
    fun onTaskChanged()
    fun showAddTodo(mode: Int, time: Long, flag: Int)
}
