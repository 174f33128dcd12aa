package drag

import android.app.Activity
import android.view.DragEvent
import android.view.View
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.database.bean.TodoBean

/**
 * The plan tab's root drag listener: a todo (a [TodoBean] as the drag's local state) dropped on the
 * screen outside a list is left where it was, and the lists are shown again.
 */
class DropListener(private val activity: Activity) : View.OnDragListener {
    override fun onDrag(view: View, event: DragEvent): Boolean {
        if (event.localState !is TodoBean) return false
        if (event.action == DragEvent.ACTION_DRAG_ENDED) ActionLog.refresh()
        return true
    }
}
