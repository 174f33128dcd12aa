/*
 * Gives ShareActivity's BaseActivity a function that inflates ActivityShareViewBinding from a
 * LayoutInflater.
 */
package todo.hbtyapp.plan.activity

import android.view.LayoutInflater
import id.ActivityShareViewBinding

object ShareBindingInflater : Function1<LayoutInflater, ActivityShareViewBinding> {
    override fun invoke(inflater: LayoutInflater) =
        ActivityShareViewBinding.inflate(inflater)

}
