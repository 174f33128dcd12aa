/*
 * Adapts ItemTouchHelper to an IMoveAndSwipeCallback that is set later through
 * setiMoveAndSwipeCallback; until then the hooks do nothing beyond the default drawing. Drags
 * report the adapter positions of the dragged row and its target, and swipes report the swiped
 * position. Swipe drawing is handed over so the callback can move the row's front view itself.
 */
package todo.hbtyapp.plan.activity.widget

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ItemTouchHelper.DOWN
import androidx.recyclerview.widget.ItemTouchHelper.LEFT
import androidx.recyclerview.widget.ItemTouchHelper.UP
import androidx.recyclerview.widget.RecyclerView

/**
 * Long-press drag up and down, swipe to the left. A swipe only slides the row's front view (drawn by
 * the [IMoveAndSwipeCallback]), which stays open to show the row's buttons; a drag closes it.
 */
class ItemTouchHelperCallback : ItemTouchHelper.Callback() {
    private var iMoveAndSwipeCallback: IMoveAndSwipeCallback? = null

    fun setiMoveAndSwipeCallback(callback: IMoveAndSwipeCallback) {
        iMoveAndSwipeCallback = callback
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        makeMovementFlags(UP or DOWN, LEFT)

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        iMoveAndSwipeCallback?.onMove(viewHolder.adapterPosition, target.adapterPosition)
        // Returning true tells ItemTouchHelper the move was accepted, so dragging continues from
        // the new position.
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        iMoveAndSwipeCallback?.onSwiped(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        // Starting a drag resets the front view's translation to 0, which closes a swiped-open row
        // before it moves.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) iMoveAndSwipeCallback?.getItemFrontView(viewHolder)?.translationX = 0f
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        val callback = iMoveAndSwipeCallback
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && callback != null) {
            // Only swipe drawing goes to the callback; drag drawing keeps the default translation
            // of the whole row.
            callback.onChildDraw(viewHolder, dX, dY)
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    }
}
