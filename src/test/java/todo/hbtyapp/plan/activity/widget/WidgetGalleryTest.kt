package todo.hbtyapp.plan.activity.widget

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CalendarView
import app.dialog.VideoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.EditWidgetStyleActivity
import todo.hbtyapp.plan.activity.EditWidgetToastActivity
import todo.hbtyapp.plan.activity.fragment.WidgetFragment
import todo.hbtyapp.plan.activity.widget.statistics.CalendarDialog
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import java.util.Calendar
import model.WidgetConfig

@RunWith(RobolectricTestRunner::class)
class WidgetGalleryTest {
    private fun gallery(): WidgetFragment {
        val activity = Robolectric.buildActivity(WidgetActivity::class.java).setup().get()
        return activity.supportFragmentManager.findFragmentById(R.id.widget_container) as WidgetFragment
    }

    @Test
    fun galleryOpensEachEditor() {
        val gallery = gallery()
        val binding = gallery.binding
        val started = shadowOf(gallery.requireActivity())
        // Each card is paired with the data URI path that selects its editor style.
        mapOf(binding.smallView to "type/small", binding.smallViewTwo to "type/smallTwo", binding.middView to "type/middle",
            binding.middViewWeek to "type/middleTwo", binding.bigView to "type/big", binding.bigViewTwo to "type/bigTwo"
        ).forEach { (card, kind) ->
            card.performClick()
            val intent = started.nextStartedActivity
            assertEquals(EditWidgetStyleActivity::class.java.name, intent.component!!.className)
            assertEquals(kind, intent.data!!.path)
        }
        binding.toastView.performClick()
        assertEquals(EditWidgetToastActivity::class.java.name, started.nextStartedActivity.component!!.className)
        binding.addButton.performClick()
        // The add button's VideoFragment shows up as a child fragment only after the looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(gallery.childFragmentManager.fragments.single() is VideoFragment)
    }

    @Test
    fun savedLookShowsInGallery() {
        // alphaLevel 30 gives the card an alpha of 1 − 30/100 = 0.7.
        AppHolder.saveSmallWidget(AppHolder.loadSmallWidget().apply { background = R.drawable.widget_pink_bg; alphaLevel = 30 })
        AppHolder.widgetConfig = WidgetConfig().apply { background = R.drawable.bg_white_black_corner13 }
        val binding = gallery().binding
        assertEquals(R.drawable.widget_pink_bg, shadowOf(binding.smallView.background).createdFromResId)
        assertEquals(0.7f, binding.smallView.alpha, 0.001f)
        // With bg_white_black_corner13 configured, the style card shows widget_transparent.
        assertEquals(R.drawable.widget_transparent, shadowOf(binding.styleTypeBg.background).createdFromResId)
    }

    @Test
    fun countdownEditorSavesTodoAndGalleryShowsDaysLeft() {
        val inThreeDays = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3); set(Calendar.HOUR_OF_DAY, 10) }
        val exam = TodoBean(title = "考试", begin = inThreeDays.timeInMillis / 1000)
        TodolistDatabase.insertTodoBeans(exam)
        val editor = Robolectric.buildActivity(EditWidgetToastActivity::class.java).setup().get()
        editor.binding.dateLayout.performClick()
        val dialog = ShadowDialog.getLatestDialog() as CalendarDialog
        val calendar = dialog.window!!.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as CalendarView
        // The pick is delivered by calling the CalendarView's listener directly, read by
        // reflection from its delegate.
        val onPick = ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(
            ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener")
        onPick.onSelectedDayChange(calendar, inThreeDays.get(Calendar.YEAR), inThreeDays.get(Calendar.MONTH),
            inThreeDays.get(Calendar.DAY_OF_MONTH))
        assertEquals("考试", editor.binding.todoTitle.text.toString())
        editor.binding.confirmButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(exam.id, AppHolder.widgetTodo!!.id)

        val binding = gallery().binding
        assertEquals("考试", binding.titleText.text.toString())
        assertEquals("3", binding.dayNumText.text.toString())
        assertEquals("还有", binding.statusText.text.toString())
    }

    @Test
    fun countdownEditorKeepsThePendingTodo() {
        val now = System.currentTimeMillis() / 1000
        val report = TodoBean(title = "交报告", begin = now)
        val exam = TodoBean(title = "考试", begin = now + 3 * 86400)
        TodolistDatabase.insertTodoBeans(report, exam)
        // With exam pending, confirming keeps exam rather than report, even though report begins
        // earlier.
        AppHolder.pendingTodo = exam
        Robolectric.buildActivity(EditWidgetToastActivity::class.java).setup().get().binding.confirmButton.performClick()
        assertEquals(exam.id, AppHolder.widgetTodo!!.id)
    }

    @Test
    fun countdownNoLongerExpiredShowsItsViewsAgain() {
        val now = System.currentTimeMillis() / 1000
        val exam = TodoBean(title = "考试", begin = now - 7200, end = now - 3600)
        TodolistDatabase.insertTodoBeans(exam)
        AppHolder.widgetTodo = exam
        AppHolder.widgetConfig = WidgetConfig().apply { countdownTime = now }
        val screen = Robolectric.buildActivity(WidgetActivity::class.java).setup()
        val binding = (screen.get().supportFragmentManager.findFragmentById(R.id.widget_container) as WidgetFragment).binding
        assertEquals(View.VISIBLE, binding.finishedView.visibility)
        AppHolder.widgetConfig = WidgetConfig().apply { countdownTime = exam.begin }
        screen.pause().resume()
        assertEquals(View.VISIBLE, binding.titleText.visibility)
        assertEquals(View.GONE, binding.finishedView.visibility)
    }
}
