/*
 * Keeps the text in memory, copies each new value into AppStore and commits, then calls the
 * registered listeners in the order they were added.
 */
package app.observable

import store.AppStore

class ObservableTextImpl : ObservableText {

    private var textField: String? = null

    /**
     * A listener added twice stays in the list twice and is called twice; removeListener drops
     * only one entry.
     */
    private val listeners: MutableList<TextListener> = ArrayList()

    override val text: String?
        get() = textField

    override fun setText(text: String?) {
        textField = text
        // Mirror the new text into the shared store before notifying listeners
        AppStore.config().setText(text)
        AppStore.commit()
        listeners.forEach { it.onTextChanged(text) }
    }

    override fun addListener(listener: TextListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: TextListener) {
        listeners.remove(listener)
    }
}
