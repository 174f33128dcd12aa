/*
 * Gives ShanYanActivity's BaseActivity a function that inflates ActivityShanyanBinding from a
 * LayoutInflater.
 */
package todo.hbtyapp.plan.activity

import android.view.LayoutInflater
import id.ActivityShanyanBinding

object ShanYanBindingInflater : Function1<LayoutInflater, ActivityShanyanBinding> {
    override fun invoke(inflater: LayoutInflater):ActivityShanyanBinding {
        return ActivityShanyanBinding.inflate(inflater)
    }

}
