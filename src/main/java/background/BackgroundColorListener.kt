package background

/** A screen whose page and avatar backgrounds follow the chosen colours (hex strings; null or blank: none). */
interface BackgroundColorListener {
    fun applyBackgroundColor(hex: String?)
    fun applyAvatarBackground(hex: String?)
}
