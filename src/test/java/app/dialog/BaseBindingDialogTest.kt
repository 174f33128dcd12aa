/*
 * Shows a TwoButtonDialog on a WebViewActivity and checks that its positive button runs onPositive
 * and then removes the dialog fragment.
 */
package app.dialog

import android.os.Looper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import todo.hbtyapp.plan.activity.WebViewActivity

@RunWith(RobolectricTestRunner::class)
class BaseBindingDialogTest {

    @Test
    fun showsAndButtonRunsCallbackAndDismisses() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        var confirmed = false
        val dialog = TwoButtonDialog().apply { onPositive = { confirmed = true } }
        dialog.show(activity.supportFragmentManager, "confirm")
        // Idling lets the show transaction commit, so the dialog and its binding exist before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.dialog!!.isShowing)

        dialog.binding.positiveButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed)
        assertFalse(dialog.isAdded)
    }
}
