/*
 * Callback notified with the new value when an Observable changes.
 */
package observable

interface TextListener {
    fun onValueChanged(value: String?)
}
