package todo.hbtyapp.plan.activity.widget.statistics

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The score view of the month card layout (layout_fragment_report1_month); nothing sets a score on it. */
class ScoreAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
