package todo.hbtyapp.plan

import android.os.Handler
import android.os.Looper
import todos.TodoBeansListener

/**
 * The "todos changed" notice. Its many names (refresh, refreshAll, log, record, save, flush,
 * notifyChanged, onDataChanged) are one notice to every listener; [logCheck] also tells the todo
 * listeners that a todo was checked off. Listeners are called on the main thread.
 */
object ActionLog {
    interface FragmentHelperListener {
        fun onPlanChanged() {}
    }

    interface TodoListener {
        fun onTodosUpdated()
        fun onTodoBeanFinished()
    }

    private val fragmentListeners = mutableListOf<FragmentHelperListener>()
    private val todoListeners = mutableListOf<TodoListener>()
    private val beansListeners = mutableListOf<TodoBeansListener>()
    /**
     * Built on first use, so a notice sent only from the main thread never creates it.
     */
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun addListener(listener: FragmentHelperListener) = registerFragmentListener(listener)
    fun registerFragmentListener(listener: FragmentHelperListener) = add(fragmentListeners, listener)
    fun unregisterFragmentListener(listener: FragmentHelperListener) { fragmentListeners.remove(listener) }
    fun registerTodoListener(listener: TodoListener) = add(todoListeners, listener)
    fun unregisterTodoListener(listener: TodoListener) { todoListeners.remove(listener) }
    fun register(listener: TodoBeansListener) = add(beansListeners, listener)
    fun unregister(listener: TodoBeansListener) { beansListeners.remove(listener) }

    fun refresh() = notice(false)
    fun refreshAll() = notice(false)
    fun log() = notice(false)
    fun record() = notice(false)
    fun save() = notice(false)
    fun flush() = notice(false)
    fun notifyChanged() = notice(false)
    fun onDataChanged() = notice(false)
    fun logCheck() = notice(true)

    /**
     * A listener already in the list is skipped, so registering it twice still gives one call per
     * notice.
     */
    private fun <T> add(list: MutableList<T>, listener: T) {
        if (listener !in list) list.add(listener)
    }

    private fun notice(checked: Boolean) {
        val dispatch = Runnable {
            // toList copies each list first, so a listener that unregisters itself or adds another
            // during its callback does not disturb the loop.
            fragmentListeners.toList().forEach { it.onPlanChanged() }
            beansListeners.toList().forEach { it.onTodoBeansChanged() }
            todoListeners.toList().forEach {
                it.onTodosUpdated()
                // For the same listener, onTodoBeanFinished comes after onTodosUpdated, and only
                // for logCheck.
                if (checked) it.onTodoBeanFinished()
            }
        }
        // On the main thread the listeners run before notice returns. From any other thread they
        // run later, once the posted Runnable reaches the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) dispatch.run() else main.post(dispatch)
    }
}
