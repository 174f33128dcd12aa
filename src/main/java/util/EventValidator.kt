package util

/** Checks that a value (an event, a todo, a server answer) is there before it is used. */
object EventValidator {
    fun isValid(value: Any?): Boolean = value != null
}

/** Whether [text] has any characters. */
fun hasText(text: CharSequence?): Boolean = !text.isNullOrEmpty()
