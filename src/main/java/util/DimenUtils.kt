package util

import android.content.res.Resources

/** dp to px on the device's display density. */
object DimenUtils {
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
    fun dpToPx(dp: Int): Int = (dpToPx(dp.toFloat()) + 0.5f).toInt()
    fun dpToPxInt(dp: Int): Int = dpToPx(dp)
    fun dp(dp: Int): Int = dpToPx(dp)
    fun dp2px(dp: Int): Int = dpToPx(dp)
}

fun Int.dpToPx(): Int = DimenUtils.dpToPx(this)
