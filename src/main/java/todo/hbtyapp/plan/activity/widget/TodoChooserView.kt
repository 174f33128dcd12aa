package todo.hbtyapp.plan.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.fragment.PlanChooserEvents
import todo.hbtyapp.plan.database.bean.TodoBean

/**
 * Picks one of a day's todos: the chosen todo's title, which opens the list of the todos (a repeat
 * series counts by its id) and an "add" row.
 */
class TodoChooserView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val selected = row("")
    private val list = LinearLayout(context).apply { orientation = VERTICAL; isVisible = false }
    private var todos: List<TodoBean> = emptyList()
    private var listener: PlanChooserEvents.ChooserListener? = null

    init {
        orientation = VERTICAL
        addView(selected)
        addView(list)
        selected.setOnClickListener { if (isListShowing()) hideList() else list.isVisible = true }
    }

    fun bindTodos(todos: MutableList<TodoBean>, selectedPid: String) {
        // Keeps a copy, so later changes to the caller's list do not change what setDateSource
        // searches.
        this.todos = todos.toList()
        // Clears the old rows so that rebinding does not duplicate them.
        list.removeAllViews()
        this.todos.forEach { todo ->
            list.addView(row(todo.title).apply { setOnClickListener { choose(todo) } })
        }
        list.addView(row(context.getString(R.string.k_add_todo)).apply {
            setOnClickListener { hideList(); listener?.onAddClick() }
        })
        setDateSource(selectedPid)
    }

    /** Shows as chosen the todo (or series) with [id]. */
    fun setDateSource(id: String) {
        selected.text = todos.firstOrNull { it.id == id || it.pid == id }?.title ?: ""
    }

    fun setMCategoryChooseListener(listener: PlanChooserEvents.ChooserListener) {
        this.listener = listener
    }

    fun isListShowing() = list.isVisible

    fun hideList() {
        list.isVisible = false
    }

    private fun choose(todo: TodoBean) {
        hideList()
        listener?.onCategoryChoice(todo)
    }

    private fun row(text: String) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER_VERTICAL
        minHeight = (40 * resources.displayMetrics.density).toInt()
        setTextColor(context.getColor(R.color.widget_text))
    }
}
