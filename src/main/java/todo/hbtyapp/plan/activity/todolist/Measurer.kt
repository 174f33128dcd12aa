/*
 * Measures the keyboard as the gap between the bottom of the decor view and the bottom of the
 * window's visible frame. The check runs on every global layout, and the value is reported only
 * when it changes. The instance registers with both the view tree and the lifecycle in init, and
 * unregisters from both on ON_DESTROY.
 */
package todo.hbtyapp.plan.activity.todolist

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Watches the soft keyboard of [activity]'s window until [lifecycle] is destroyed: [onChanged] gets the
 * height it covers (0 when hidden) each time that height changes.
 */
class Measurer(activity: Activity, lifecycle: Lifecycle, private val onChanged: (Int) -> Unit) :
    ViewTreeObserver.OnGlobalLayoutListener, LifecycleEventObserver {
    private val root = activity.window.decorView
    /**
     * Holds the last reported height. It starts at 0, so a keyboard that is hidden at start is
     * never reported.
     */
    private var height = 0

    init {
        root.viewTreeObserver.addOnGlobalLayoutListener(this)
        lifecycle.addObserver(this)
    }

    override fun onGlobalLayout() {
        val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
        // For example, a 2400px root with a visible bottom of 1500 reports 900. A negative gap
        // becomes 0.
        val covered = (root.height - visible.bottom).coerceAtLeast(0)
        if (covered != height) {
            height = covered
            onChanged(covered)
        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            root.viewTreeObserver.removeOnGlobalLayoutListener(this)
            source.lifecycle.removeObserver(this)
        }
    }
}
