package todo.hbtyapp.plan.activity.widget.statistics.extend

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import todo.hbtyapp.plan.AppHolder

fun View.setVisible() { visibility = View.VISIBLE }
fun View.setGone() { visibility = View.GONE }
fun View.setInVisible() { visibility = View.INVISIBLE }

/** The last click time of this view (a view tag), for throttling repeated clicks. */
fun View.getLastClickTime(): Long = getTag(LAST_CLICK_KEY) as? Long ?: 0L
fun View.setLastClickTime(millis: Long) = setTag(LAST_CLICK_KEY, millis)
private const val LAST_CLICK_KEY = 0x7e000001

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
fun Fragment.toast(message: CharSequence) = requireContext().toast(message)
fun String.toast() = AppHolder.context.toast(this)

fun loge(message: Any?) { Log.e("TODO_APP", message.toString()) }
fun String.loge() = loge(this)

/** A click listener that ignores a click coming within a second of the last one. */
fun View.setOnSingleClickListener(onClick: (View) -> Unit) = setOnClickListener {
    val now = System.currentTimeMillis()
    if (now - getLastClickTime() > 1000L) {
        setLastClickTime(now)
        onClick(it)
    }
}
