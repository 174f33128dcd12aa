package editor

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import todo.hbtyapp.plan.database.bean.TodoBean

/** Opens the todo editor (EditTodoActivity, named by its component) on [todo]. */
fun openTodoEditor(context: Context, todo: TodoBean) {
    val intent = Intent().setComponent(ComponentName(context.packageName, "todo.hbtyapp.plan.activity.EditTodoActivity"))
        .putExtra("extra_todo", todo)
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
