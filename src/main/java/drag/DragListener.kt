package drag

import android.app.Activity
import android.view.DragEvent
import android.view.View
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.database.bean.TodoBean

/**
 * The date tab's root drag listener: takes part in the drag of a todo (a [TodoBean] as the drag's
 * local state), with the drag sound as it starts.
 */
class DragListener(private val activity: Activity) : View.OnDragListener {
    override fun onDrag(view: View, event: DragEvent): Boolean {
        if (event.localState !is TodoBean) return false
        if (event.action == DragEvent.ACTION_DRAG_STARTED) SoundEffects.playDrag()
        return true
    }
}
