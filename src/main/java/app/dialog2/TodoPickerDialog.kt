package app.dialog2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import id.DialogTodoPickerBinding
import androidx.fragment.app.DialogFragment
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import ui.absorbed.AbsorbedTaskAdapter

/** Lists the unfinished todos; a tap hands the todo to [OnTodoSelectedListener] and closes. */
class TodoPickerDialog : DialogFragment() {

    interface OnTodoSelectedListener {
        fun onTodoSelected(todo: TodoBean)
    }

    private var listener: OnTodoSelectedListener? = null
    /**
     * Copied into the adapter only in onCreateView, so a later call does not move the mark on a
     * shown list.
     */
    private var selectedIndex = -1

    /** The row shown as chosen (-1: none). */
    fun setSelectedIndex(index: Int) {
        selectedIndex = index
    }

    fun setOnTodoSelectedListener(listener: OnTodoSelectedListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A custom style with no title bar, set in onCreate because setStyle must run before the
        // dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DialogTodoPickerBinding.inflate(inflater, container, false)
        val adapter = AbsorbedTaskAdapter(requireContext())
        adapter.selectedPosition = selectedIndex
        adapter.listener = object : AbsorbedTaskAdapter.OnTaskClickListener {
            override fun onTaskClick(task: TodoBean) {
                listener?.onTodoSelected(task)
                dismiss()
            }
        }
        binding.todoList.layoutManager = LinearLayoutManager(requireContext())
        binding.todoList.adapter = adapter
        binding.cancelButton.setOnClickListener { dismiss() }
        // Read from the database on the main thread each time the view is created. A null result
        // shows an empty list.
        adapter.tasks = TodolistDatabase.getAllTodoBeans().orEmpty().filter { !it.finished && it.pid == null }
        return binding.root
    }
}
