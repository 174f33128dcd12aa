package helper

import android.os.Bundle
import id.ActivityMianBinding
import todo.hbtyapp.plan.activity.todolist.MainActivity

/**
 * Keeps the main screen's tab fragments consistent across a re-creation: the fragments the system restored
 * (tags "0".."3") are removed, so the tab listener, which starts with none, adds them anew.
 */
class WidgetHelper(private var activity: MainActivity?, binding: ActivityMianBinding) {
    fun restoreState(state: Bundle?) {
        val fm = activity?.supportFragmentManager ?: return
        if (state == null) return
        val ft = fm.beginTransaction()
        (0..3).mapNotNull { fm.findFragmentByTag(it.toString()) }.forEach { ft.remove(it) }
        ft.commitNowAllowingStateLoss()
    }

    fun release() {
        activity = null
    }
}
