/*
 * A callback that receives an event type and a value, both nullable.
 */
package callback

interface TwoStringListener {
    fun onEventIgnored(eventType: String?, value: String?)
}
