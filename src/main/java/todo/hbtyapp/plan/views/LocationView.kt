package todo.hbtyapp.plan.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** A marker of which part of the screen is in front; mLocation names it. */
class LocationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var mLocation: Int = 0
}
