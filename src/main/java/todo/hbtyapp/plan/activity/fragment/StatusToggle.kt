/*
 * A text view that acts as a switch: a tap flips the state and tells the listener the new value,
 * while a call to setHidden from code only changes the label.
 */
package todo.hbtyapp.plan.activity.fragment

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** The hide/show-finished switch of the main screen; a tap flips it and tells the listener. */
class StatusToggle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    interface Listener {
        fun onStatusChanged(hidden: Boolean)
    }

    var mHideStatusChangeListener: Listener? = null
    private var hidden = false

    init {
        setOnClickListener {
            // The state is flipped before the listener is called, so the listener receives the new
            // value.
            setHidden(!hidden)
            mHideStatusChangeListener?.onStatusChanged(hidden)
        }
        // The switch starts not hidden, with the label set to match.
        setHidden(false)
    }

    fun setHidden(hidden: Boolean) {
        this.hidden = hidden
        text = if (hidden) "显示已完成" else "隐藏已完成"
    }
}
