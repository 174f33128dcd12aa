package todo.hbtyapp.plan.activity.widget.statistics.extend

import android.util.Log

/** Writes [msg] to the error log. */
fun loge(msg: String) {
    Log.e("loge", msg)
}
