package planed.page

import adapter.QuadrantDialogAdapter
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import editor.openTodoEditor
import id.PlanedFourPageHolderBinding
import model.Quadrant
import plan.checkTodo
import plan.plannedTodos
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.activity.dialog.TaskListDetailDialog
import todo.hbtyapp.plan.activity.todolist.MainActivity
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean

/** One day of the plan pager: its todos in the four quadrants; a tap on a quadrant opens its list. */
class PlanedPageHolder(view: View, private val fragment: PlanedFragment) : RecyclerView.ViewHolder(view) {
    private val binding = PlanedFourPageHolderBinding.bind(view)
    private val cells = listOf(binding.quadrant0, binding.quadrant1, binding.quadrant2, binding.quadrant3)
    private var dateSeconds = 0L
    private val adapters = cells.mapIndexed { type, cell ->
        val quadrant = Quadrant.forType(type)
        cell.icon.setImageResource(quadrant.imageResId)
        cell.label.text = quadrant.label
        cell.root.setOnClickListener { TaskListDetailDialog(type, dateSeconds).show(fragment.parentFragmentManager, null) }
        lateinit var adapter: QuadrantDialogAdapter
        adapter = QuadrantDialogAdapter(view.context, quadrant, { openTodoEditor(view.context, adapter.items[it]) }, ::checkTodo)
        cell.list.layoutManager = LinearLayoutManager(view.context)
        cell.list.adapter = adapter
        adapter
    }

    /** Shows the todos of page [position]'s day, or those without a date while the main screen lists them. */
    fun bind(position: Int) {
        val dateless = AppHolder.getSelectedTab() == MainActivity.TAB_INDEX_4
        val dayMillis = CalendarFactory.pageDateMillis(position)
        dateSeconds = if (dateless) 0 else dayMillis / 1000
        val todos = if (dateless) TodolistDatabase.getDatelessTodoBeans().orEmpty().filter { !(AppHolder.isHideDone() && it.finished) }
            else plannedTodos(dayMillis, AppHolder.isViewCompletedHidden())
        adapters.forEachIndexed { type, adapter -> show(adapter, todos.filter { it.type == type }) }
    }

    fun recycle() {
        adapters.forEach { show(it, emptyList()) }
    }

    private fun show(adapter: QuadrantDialogAdapter, todos: List<TodoBean>) {
        adapter.items.clear()
        adapter.items.addAll(todos)
        adapter.notifyDataSetChanged()
    }
}
