/*
 * Checks that a RepeatDialog in delete mode labels its this-and-later row for deletion, and that
 * choosing that row and confirming calls onDateSelected, not onRepeatAll, then dismisses the
 * dialog.
 */
package app.dialog

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import todo.hbtyapp.plan.activity.WebViewActivity

@RunWith(RobolectricTestRunner::class)
class RepeatDialogTest {

    @Test
    fun thisAndLaterChoiceRunsOnDateSelectedOnly() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val chosen = mutableListOf<String>()
        val dialog = RepeatDialog().apply {
            deleteMode = true
            onRepeatAll = { chosen += "all" }
            onDateSelected = { chosen += "later" }
        }
        dialog.show(activity.supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("删除此待办和所有将来的待办", dialog.binding.tvRepeatThis.text.toString())

        // The row is picked first and then confirmed with okBtn; the list holding only "later"
        // shows onRepeatAll never ran.
        dialog.binding.tvRepeatThis.performClick()
        dialog.binding.okBtn.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("later"), chosen)
        assertFalse(dialog.isAdded)
    }
}
