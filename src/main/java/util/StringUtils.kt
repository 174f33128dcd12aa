/*
 * A null-or-empty check whose contract lets callers treat text as non-null after it returns true.
 */
package util

import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract

object StringUtils {
    @OptIn(ExperimentalContracts::class)
    fun isNotEmpty(text: CharSequence?): Boolean {
        contract { returns(true) implies (text != null) }
        return !text.isNullOrEmpty()
    }
}
