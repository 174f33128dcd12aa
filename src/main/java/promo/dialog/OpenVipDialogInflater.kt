/*
 * Adapts OpenVipDialogBinding::inflate to the function type that OpenVipDialog passes to its base.
 */
package promo.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import id.OpenVipDialogBinding

internal val OpenVipDialogInflater: (LayoutInflater, ViewGroup?, Boolean) -> OpenVipDialogBinding =
    OpenVipDialogBinding::inflate
