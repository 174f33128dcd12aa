/*
 * A screen that takes a background hex colour and bottom-tab icon paths.
 */
package helper

interface ThemeListener {
    fun setBackgroundColorHex(hex: String?)
    fun setBottomTabIcons(iconPath: Array<out String>?)
}
