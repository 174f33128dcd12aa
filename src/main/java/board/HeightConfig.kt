package board

import util.DimenUtils

object HeightConfig {
    /** Height of the date strip when it is open. */
    fun getExpandedHeight(): Int = DimenUtils.dp(56)
}
