/*
 * Clips each frame to a rounded rectangle the size of the view before the image draws, so anything
 * painted outside the rounded corners is cut off.
 */
package todo.hbtyapp.plan.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view with rounded corners (12dp), clipped when drawn. */
class RoundCornerImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {
    private val path = Path()

    override fun onDraw(canvas: Canvas) {
        // The radius is converted to pixels, e.g. 36px at density 3. The path is rebuilt on each
        // draw, so it follows size changes.
        val radius = 12 * resources.displayMetrics.density
        path.reset()
        path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, Path.Direction.CW)
        canvas.clipPath(path)
        super.onDraw(canvas)
    }
}
