package share

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View

/** The card [view] drawn into a picture; null before it is laid out. */
internal fun captureCard(view: View?): Bitmap? {
    if (view == null || view.width == 0 || view.height == 0) return null
    return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
}
