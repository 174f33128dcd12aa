package guide

import android.app.Activity
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.obscuration.guidance.GuidanceHelper

/** The plan tab's first-run guide over the main screen ([binding]'s); shown once, a tap closes it. */
object GuideHelper {
    private const val KEY_SHOWN = "guide_plan_shown"

    fun showGuide(activity: Activity, binding: ViewBinding) {
        if (AppHolder.kv.decodeBool(KEY_SHOWN)) return
        AppHolder.kv.encode(KEY_SHOWN, true)
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: binding.root as ViewGroup
        GuidanceHelper.showHint(content, "左右滑动切换日期\n点击象限查看当天的待办\n点击 + 添加待办", binding.root.height / 3)
    }
}
