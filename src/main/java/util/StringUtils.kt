package util

object StringUtils {
    fun isNotEmpty(text: CharSequence?): Boolean = !text.isNullOrEmpty()
}
