/*
 * Checks where the feedback dialog's two links lead and that the time picker's confirm button
 * returns the time it was opened with. The shown extension shows a dialog fragment on the shared
 * WebViewActivity and idles, so its binding exists before any click.
 */
package promo.dialog

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.DialogFragment
import app.dialog.FeedbackDialog
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.WebViewActivity
import todo.hbtyapp.plan.tmp.TimeHelper

/** The page links (PageNavigator through the feedback dialog) and the time picker's answer. */
@RunWith(RobolectricTestRunner::class)
class LinksAndPickersTest {
    private val screen: WebViewActivity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()

    private fun <D : DialogFragment> D.shown(): D = apply {
        show(screen.supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test fun feedbackLinksOpenWebPageAndQqGroupIntent() {
        FeedbackDialog().shown().binding.tvOnlineFeedback.performClick()
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The online link opens WebViewActivity in the app with the page URL under URL_KEY, while
        // the group link leaves the app through an ACTION_VIEW intent on its URL.
        assertEquals(AppHolder.pagesUrl + "feedback", page.getStringExtra(WebViewActivity.URL_KEY))

        FeedbackDialog().shown().binding.tvQqGroup.performClick()
        val qq = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, qq.action)
        assertEquals(AppHolder.pagesUrl + "qq-group", qq.dataString)
    }

    @Test fun timePickerConfirmAnswersTheTimeItWasGiven() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai")) // a zone off UTC, so the offsets count
        // Calendar month 0 is January; milliseconds are cleared so the value compared is exact.
        val time = TimeHelper.getMillis(Calendar.getInstance().apply { set(2026, 0, 5, 8, 30, 0); set(Calendar.MILLISECOND, 0) })
        var picked = 0L
        TimePickerDialogFragment(time).apply { onTimeSelected = { picked = it } }.shown()
            .dialog!!.findViewById<android.view.View>(todo.hbtyapp.plan.R.id.confirmButton).performClick()
        assertEquals(time, picked)
        // Passing null restores the JVM's original default zone for later tests.
        TimeZone.setDefault(null)
    }
}
