package todo.hbtyapp.plan.activity.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** What a list hands its [ItemTouchHelperCallback]: the row's sliding front view, swipe drawing, moves and swipes. */
interface IMoveAndSwipeCallback {
    fun getItemFrontView(viewHolder: RecyclerView.ViewHolder?): View?
    fun onChildDraw(viewHolder: RecyclerView.ViewHolder?, x: Float, y: Float)
    fun onMove(fromPosition: Int, toPosition: Int)
    fun onSwiped(position: Int)
}
