package share

import android.app.Activity
import android.content.Intent
import todo.hbtyapp.plan.activity.ShareActivity
import todo.hbtyapp.plan.database.bean.TodoBean

/** Sharing a todo as a picture card. */
object ShareHelper {
    fun share(activity: Activity, todo: TodoBean) {
        activity.startActivity(Intent(activity, ShareActivity::class.java).putExtra("extra_todo_bean", todo))
    }
}
