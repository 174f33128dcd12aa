/*
 * Callback that receives the new text, possibly null, each time ObservableTextImpl.setText runs.
 */
package app.observable

interface TextListener {

    fun onTextChanged(text: String?)
}
