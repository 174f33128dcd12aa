package plan

import androidx.appcompat.app.AlertDialog
import guide.GuideHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import todo.hbtyapp.plan.activity.EditTodoActivity
import todo.hbtyapp.plan.activity.obscuration.guidance.GuidanceHelper

@RunWith(RobolectricTestRunner::class)
class GuidanceTest {

    @Test
    fun planGuideShowsOnceAndYesterdaysUnfinishedTodosOpenInTheEditor() {
        val host = TabHost(PlanFragment())
        val binding = (host.fragment as PlanFragment).binding
        val content = host.activity.findViewById<android.view.ViewGroup>(android.R.id.content)
        val before = content.childCount
        GuideHelper.showGuide(host.activity, binding)
        GuideHelper.showGuide(host.activity, binding)
        // The second showGuide adds nothing, so exactly one overlay view follows the existing
        // children.
        assertEquals(before + 1, content.childCount)
        content.getChildAt(before).performClick() // a tap closes it
        assertEquals(before, content.childCount)

        val left = arrayOf(todo("report", 0, day(-1)), todo("call", 1, day(-1)))
        GuidanceHelper.showUnfinishedTodos(host.activity, binding, left)
        idle()
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, prompt.listView.adapter.count)
        prompt.listView.performItemClick(null, 1, 1)
        idle()
        assertEquals(EditTodoActivity::class.java.name, shadowOf(host.activity).nextStartedActivity.component!!.className)
    }
}
