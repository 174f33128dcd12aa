/*
 * Declares a string value whose changes are observed by TextListener instances.
 */
package observable

interface Observable {
    var value: String?
    fun addListener(listener: TextListener)
    fun removeListener(listener: TextListener)
}
