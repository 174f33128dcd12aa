/*
 * Holds one nullable string; each assignment stores it, persists it through AppStore, saves, then
 * calls every registered listener in registration order.
 */
package observable

import store.AppStore

class TextObservable : Observable {

    override var value: String? = null
        set(value) {
            // The setter runs in full even when the new value equals the old one, so saving and
            // listener calls repeat.
            field = value
            AppStore.storage().prefs().section().put(value)
            AppStore.save()
            listeners.forEach { it.onValueChanged(value) }
        }

    private val listeners = mutableListOf<TextListener>()

    override fun addListener(listener: TextListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: TextListener) {
        listeners.remove(listener)
    }

}
