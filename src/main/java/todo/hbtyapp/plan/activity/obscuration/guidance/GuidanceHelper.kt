package todo.hbtyapp.plan.activity.obscuration.guidance

import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding
import editor.openTodoEditor
import id.FragmentDialogTaskDetailBinding
import todo.hbtyapp.plan.activity.dialog.TaskListDetailDialog
import todo.hbtyapp.plan.database.bean.TodoBean

/** First-run hints over a screen, and the prompt about yesterday's unfinished todos. */
object GuidanceHelper {

    /** A hint under the list's first row [anchor] of [dialog]: how to delete and reorder; a tap closes it. */
    fun showItemGuide(dialog: TaskListDetailDialog, binding: FragmentDialogTaskDetailBinding, anchor: View) {
        val root = binding.root
        val at = IntArray(2).also { anchor.getLocationInWindow(it) }
        showHint(root, "左滑待办可删除，长按可拖动排序", at[1] + anchor.height)
    }

    /** Lists yesterday's unfinished [todos] over the main screen ([binding]'s); a tap on one opens it in the editor. */
    fun showUnfinishedTodos(activity: FragmentActivity, binding: ViewBinding, todos: Array<TodoBean>) {
        AlertDialog.Builder(activity)
            .setTitle("昨天还有${todos.size}件待办没有完成")
            .setItems(todos.map { it.title }.toTypedArray()) { _, which -> openTodoEditor(activity, todos[which]) }
            .setPositiveButton("知道了", null)
            .show()
    }

    /** A dark hint with [text] at [top] px in [root]; a tap removes it. */
    internal fun showHint(root: ViewGroup, text: String, top: Int): TextView {
        val hint = TextView(root.context).apply {
            this.text = text
            setTextColor(Color.WHITE)
            setBackgroundColor(0xCC000000.toInt())
            gravity = Gravity.CENTER
            setPadding(32, 24, 32, 24)
            setOnClickListener { root.removeView(this) }
        }
        root.addView(hint, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER_HORIZONTAL).apply { topMargin = top })
        return hint
    }
}
