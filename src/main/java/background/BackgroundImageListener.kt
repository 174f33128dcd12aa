/*
 * A screen that paints itself from a background image path or a colour string.
 */
package background

interface BackgroundImageListener {
    fun setBackgroundImage(bgImgPath: String?)
    fun setBackgroundColor(bgColor: String?)
}
