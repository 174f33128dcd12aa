/*
 * Contract for a nullable text value that pushes each change to registered listeners.
 */
package app.observable

interface ObservableText {

    val text: String?

    fun setText(text: String?)

    fun addListener(listener: TextListener)

    fun removeListener(listener: TextListener)
}
