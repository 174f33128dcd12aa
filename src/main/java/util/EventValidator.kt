package util

/** Checks on events and values handed between screens. */
object EventValidator {
    /** A value is valid when it is there. */
    fun isValid(value: Any?): Boolean = value != null
}
