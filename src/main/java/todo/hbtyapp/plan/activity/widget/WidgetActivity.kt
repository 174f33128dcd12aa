/*
 * Shows WidgetFragment in the widget_container of the activity's layout.
 */
package todo.hbtyapp.plan.activity.widget

import android.os.Bundle
import id.ActivityWidgetBinding
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.BaseActivity
import todo.hbtyapp.plan.activity.fragment.WidgetFragment

/** The widget gallery screen: it holds WidgetFragment. */
class WidgetActivity : BaseActivity<ActivityWidgetBinding>(ActivityWidgetBinding::inflate) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the earlier one and replacing it would discard its state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.widget_container, WidgetFragment()).commit()
        }
    }
}
