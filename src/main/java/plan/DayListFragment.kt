package plan

import adapter.QuadrantDialogAdapter
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import editor.openTodoEditor
import id.FragmentDayListBinding
import model.Quadrant
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.activity.fragment.todo.planed.BindingFragment

/**
 * A tab's list of the todos planned on the selected date, shown again when the date or the todos change;
 * [title] heads it (when given), and [hideDone] tells whether checked todos are left out.
 */
abstract class DayListFragment(private val title: String?, private val hideDone: () -> Boolean) : BindingFragment<FragmentDayListBinding>(FragmentDayListBinding::inflate),
    CalendarFactory.Listener, ActionLog.FragmentHelperListener {
    private lateinit var adapter: QuadrantDialogAdapter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title?.let { binding.title.text = it }
        // the month shows on the date tab alone; hidden here, not in the layout, as CalendarView hands its layout
        // attributes to the month picker inside it, which a "gone" there would hide for good
        binding.calendar.visibility = View.GONE
        adapter = QuadrantDialogAdapter(view.context, Quadrant.forType0(),
            { openTodoEditor(requireContext(), adapter.items[it]) }, ::checkTodo)
        binding.list.layoutManager = LinearLayoutManager(view.context)
        binding.list.adapter = adapter
        CalendarFactory.register(this)
        ActionLog.registerFragmentListener(this)
        load()
    }

    override fun onDateChanged(forceRefresh: Boolean, smooth: Boolean) = load()

    override fun onPlanChanged() = load()

    override fun onVisibilityChanged(hidden: Boolean, animate: Boolean) {
        if (!hidden) load()
    }

    protected open fun load() {
        if (view == null) return
        val todos = plannedTodos(CalendarFactory.selectedDateMillis(), hideDone())
        adapter.items.clear()
        adapter.items.addAll(todos)
        adapter.notifyDataSetChanged()
        binding.emptyView.visibility = if (todos.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        CalendarFactory.unregister(this)
        ActionLog.unregisterFragmentListener(this)
        super.onDestroyView()
    }
}
