package helper

import android.view.View
import util.DimenUtils

/** The bottom tab bar's look: lifted above the content. */
object MenuStyler {
    fun apply(menu: View) {
        menu.elevation = DimenUtils.dpToPx(8f)
    }
}
