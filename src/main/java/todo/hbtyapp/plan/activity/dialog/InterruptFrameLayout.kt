/*
 * Lets touches be blocked: while interceptTouchEvent is true, every touch is claimed here and
 * never reaches the child views.
 */
package todo.hbtyapp.plan.activity.dialog

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class InterruptFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Defaults to false, giving plain FrameLayout touch handling.
     */
    var interceptTouchEvent = false

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (interceptTouchEvent){
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }
}
