package todo.hbtyapp.plan.activity.desktop.service

import ac.TodoSource
import android.content.Intent
import android.graphics.Paint
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.desktop.BigWidget.Companion.EXTRA_DATA
import todo.hbtyapp.plan.database.bean.TodoBean

/**
 * The rows of one widget list. When the widget asks for fresh data, [load] refills the shared
 * [list] that the widget's provider indexes on a tap. A row's check toggles the todo; its title
 * (fill-in "type" 1) opens the app; both carry the row's index under [positionKey].
 */
open class TodoListService(
    private val list: MutableList<TodoBean>,
    private val positionKey: String,
    private val load: () -> List<TodoBean>
) : RemoteViewsService() {
    /**
     * The factory has no copy of its own: each call reads the constructor's list, so a refill
     * shows up in getCount and getViewAt at once.
     */
    override fun onGetViewFactory(intent: Intent): RemoteViewsFactory = object : RemoteViewsFactory {
        override fun onCreate() {}
        override fun onDestroy() {}
        override fun onDataSetChanged() {
            // The load runs before the clear, so if the loader throws, the old rows stay in place.
            val todos = load()
            // The contents are swapped in place rather than the list being replaced, because the
            // list object is the one held in the subclass's companion and shared with its readers.
            list.clear()
            list.addAll(todos)
        }

        override fun getCount() = list.size
        // The position must be below the list's size at the time of the call; a refill that
        // shrinks the list between the count and this call makes list[position] throw.
        override fun getViewAt(position: Int) = RemoteViews(packageName, R.layout.widget_todo_item).apply {
            val todo = list[position]
            setTextViewText(R.id.item_title, todo.title)
            // setPaintFlags replaces all the flags at once, so both branches include
            // ANTI_ALIAS_FLAG and the finished branch adds the strike-through.
            setInt(R.id.item_title, "setPaintFlags",
                if (todo.finished) Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG else Paint.ANTI_ALIAS_FLAG)
            setImageViewResource(R.id.item_check, if (todo.finished) R.drawable.widget_checked else R.drawable.widget_unchecked)
            // The check's fill-in carries only the position. The title's fill-in below also
            // carries "type" 1, so the receiver tells the two taps apart by whether "type" is
            // present.
            setOnClickFillInIntent(R.id.item_check, Intent().putExtra(positionKey, position))
            setOnClickFillInIntent(R.id.item_title, Intent().putExtra(positionKey, position).putExtra("type", 1))
        }

        // Returning null lets the system use its default loading row.
        override fun getLoadingView(): RemoteViews? = null
        override fun getViewTypeCount() = 1
        // Ids are plain positions, which change whenever rows move, so hasStableIds is false.
        override fun getItemId(position: Int) = position.toLong()
        override fun hasStableIds() = false
    }

    companion object {
        /** Today's or all todos by the lists' mode, the finished ones only when they are to show. */
        fun widgetTodos(today: () -> List<TodoBean>, all: () -> List<TodoBean>): List<TodoBean> {
            // The config is asserted non-null; if it is missing, this throws a
            // NullPointerException before any query runs.
            val config = AppHolder.config()!!
            // Mode 1 picks the first query, and any other value picks the second. For example,
            // with mode 1 and showFinished false, a first query giving [A finished, B open] yields
            // [B].
            val todos = if (config.mode == 1) today() else all()
            return if (config.showFinished) todos else todos.filter { !it.finished }
        }
    }
}

class BigListUrgentImportantService : TodoListService(items(), EXTRA_DATA,
    { widgetTodos(TodoSource::urgentImportantToday, TodoSource::urgentImportantAll) }) {
    // Each subclass has its own private list, and items() hands that same object to the superclass
    // constructor.
    companion object { private val items = mutableListOf<TodoBean>(); fun items() = items }
}

class BigListUrgentNotImportantService : TodoListService(items(), EXTRA_DATA,
    { widgetTodos(TodoSource::urgentNotImportantToday, TodoSource::urgentNotImportantAll) }) {
    companion object { private val items = mutableListOf<TodoBean>(); fun items() = items }
}

class BigListNotUrgentImportantService : TodoListService(items(), EXTRA_DATA,
    { widgetTodos(TodoSource::notUrgentImportantToday, TodoSource::notUrgentImportantAll) }) {
    companion object { private val items = mutableListOf<TodoBean>(); fun items() = items }
}

class BigListNotUrgentNotImportantService : TodoListService(items(), EXTRA_DATA,
    { widgetTodos(TodoSource::notUrgentNotImportantToday, TodoSource::notUrgentNotImportantAll) }) {
    companion object { private val items = mutableListOf<TodoBean>(); fun items() = items }
}

class BigTwoListUrgentImportantService : TodoListService(list, EXTRA_DATA,
    { widgetTodos(TodoSource::urgentImportantToday, TodoSource::urgentImportantAll) }) {
    // This list is public, so code outside the service can read the rows the widget shows.
    companion object { val list = mutableListOf<TodoBean>() }
}

class BigTwoListUrgentNotImportantService : TodoListService(list, EXTRA_DATA,
    { widgetTodos(TodoSource::urgentNotImportantToday, TodoSource::urgentNotImportantAll) }) {
    companion object { val list = mutableListOf<TodoBean>() }
}

class BigTwoListNotUrgentImportantService : TodoListService(list, EXTRA_DATA,
    { widgetTodos(TodoSource::notUrgentImportantToday, TodoSource::notUrgentImportantAll) }) {
    companion object { val list = mutableListOf<TodoBean>() }
}

class BigTwoListNotUrgentNotImportantService : TodoListService(list, EXTRA_DATA,
    { widgetTodos(TodoSource::notUrgentNotImportantToday, TodoSource::notUrgentNotImportantAll) }) {
    companion object { val list = mutableListOf<TodoBean>() }
}

/** SmallWidget's list. */
class ListViewService : TodoListService(list, positionKey, { widgetTodos(TodoSource::primaryList, TodoSource::secondaryList) }) {
    // positionKey is EXTRA_DATA under a second name, so fill-ins here use the same key as the Big
    // services.
    companion object {
        val list = mutableListOf<TodoBean>()
        const val positionKey = EXTRA_DATA
    }
}

/** SmallTwoWidget's list: today's todos. */
class SmallTwoService : TodoListService(todoList, positionKey, { widgetTodos(TodoSource::loadTodos, TodoSource::loadTodos) }) {
    // Both loader arguments are the same query, so the mode in widgetTodos makes no difference
    // here; only the finished filter does.
    companion object {
        val todoList = mutableListOf<TodoBean>()
        const val positionKey = EXTRA_DATA
    }
}
