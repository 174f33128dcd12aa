package util

import android.content.res.Resources

/** dp to px by the display's density; one helper for every dp-to-px call form. */
object DimenUtils {
    private val density get() = Resources.getSystem().displayMetrics.density

    fun dpToPx(dp: Float): Float = dp * density
    fun dpToPx(dp: Int): Int = dpToPxInt(dp)
    fun dpToPxInt(dp: Int): Int = (dp * density + 0.5f).toInt()
    fun dp(dp: Int): Int = dpToPxInt(dp)
    fun dp2px(dp: Int): Int = dpToPxInt(dp)
}

fun dpToPx(dp: Int): Int = DimenUtils.dpToPxInt(dp)

@JvmName("intDpToPx")
fun Int.dpToPx(): Int = DimenUtils.dpToPxInt(this)
