package todo.hbtyapp.plan.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.view.children

/** A bar of labels; [mLocation] is the index of the one shown as current (selected). */
class LocationBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var mLocation: Int = 0
        set(value) {
            field = value
            children.forEachIndexed { i, child -> child.isSelected = i == value }
        }
}
