/*
 * Method reference giving SurePaymentDialog's base the generated binding's inflate function.
 */
package promo.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import id.SurePaymentDialogBinding

internal val SurePaymentDialogInflater : ( LayoutInflater,  ViewGroup?, Boolean) -> SurePaymentDialogBinding =
     SurePaymentDialogBinding::inflate
