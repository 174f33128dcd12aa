/*
 * Checks that EditWidgetStyleActivity stores the chosen widget look through AppHolder and that the
 * widget draws it. The intent's data selects which widget is edited. The colour list, style list
 * and alpha bar set the choice, and save writes it and closes the screen. The first test then
 * creates a SmallWidget through the shadow AppWidgetManager and inspects its background view,
 * while the second checks the big widget's preview.
 */
package todo.hbtyapp.plan.activity

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.desktop.SmallWidget

@RunWith(RobolectricTestRunner::class)
class EditWidgetStyleActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun chosenLookIsSavedAndShownByTheWidget() {
        val intent = Intent(app, EditWidgetStyleActivity::class.java).setData(Uri.parse(EditWidgetStyleActivity.SMALL_TYPE))
        val activity = Robolectric.buildActivity(EditWidgetStyleActivity::class.java, intent).setup().get()
        val binding = activity.binding
        binding.colorList.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Style list position 1 is stored as style 2.
        binding.styleList.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val bar = binding.alphaBar
        val time = SystemClock.uptimeMillis()
        // A single ACTION_UP at 40% of the bar's width sets alphaLevel to 40.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, bar.width * 0.4f, 5f, 0))
        binding.saveButton.performClick()

        val saved = AppHolder.loadSmallWidget()
        assertEquals(R.drawable.widget_purple_bg, saved.background)
        assertEquals(R.color.widget_bg2, saved.colorKey)
        assertEquals(2, saved.style)
        assertEquals(40, saved.alphaLevel)
        assertTrue(activity.isFinishing)

        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val id = manager.createWidget(SmallWidget::class.java, R.layout.widget_small)
        val background = manager.getViewFor(id).findViewById<ImageView>(R.id.widget_bg)
        assertEquals(R.drawable.widget_purple_bg, shadowOf(background.drawable).createdFromResId)
        // The stored 40 is drawn at 60% opacity: 60 * 255 / 100 is 153 in integer arithmetic.
        assertEquals(60 * 255 / 100, background.imageAlpha)
    }

    @Test
    fun transparentChoiceShowsTransparentPreview() {
        // A stored widget0 background must make the preview show widget_transparent instead.
        AppHolder.saveBigWidget(AppHolder.loadBigWidget().apply { background = R.drawable.widget0 })
        val intent = Intent(app, EditWidgetStyleActivity::class.java).setData(Uri.parse(EditWidgetStyleActivity.BIG_TYPE))
        val activity = Robolectric.buildActivity(EditWidgetStyleActivity::class.java, intent).setup().get()
        val background = activity.binding.previewBackground.background
        assertEquals(R.drawable.widget_transparent, shadowOf(background).createdFromResId)
    }
}
