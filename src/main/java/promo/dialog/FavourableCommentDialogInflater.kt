/*
 * Exposes the generated binding's inflate as the function type that BaseBindingDialog is given.
 */
package promo.dialog

import android.view.LayoutInflater
import android.view.ViewGroup
import id.FavourableCommentDialogBinding

internal val FavourableCommentDialogInflater: (LayoutInflater, ViewGroup?, Boolean) -> FavourableCommentDialogBinding =
    FavourableCommentDialogBinding::inflate
