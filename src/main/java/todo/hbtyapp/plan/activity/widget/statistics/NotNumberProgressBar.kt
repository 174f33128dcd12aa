package todo.hbtyapp.plan.activity.widget.statistics

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

/** A grey bar without a number, for a category with nothing in it. */
class NotNumberProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NumberProgressBar(context, attrs) {
    init {
        paint.color = Color.parseColor("#D8D8DA")
    }
}
