package editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.activity.EditTodoActivity
import todo.hbtyapp.plan.database.bean.TodoBean

/** Opens the todo editor on [todo]. */
fun openTodoEditor(context: Context, todo: TodoBean) {
    val intent = Intent(context, EditTodoActivity::class.java).putExtra("extra_todo", todo)
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}

/** The dates the database keys days by. */
object TodoDates {
    /** Today: the start of the local day, epoch seconds. */
    fun today(): Long = CalendarFactory.dayStartMillis(System.currentTimeMillis()) / 1000
}
