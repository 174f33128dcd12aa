package theme

/** A screen that takes the app's background colour ("#RRGGBB"; null or blank: the default). */
interface OnBackgroundChangeListener {
    fun applyBackgroundColor(colorString: String?)
}
