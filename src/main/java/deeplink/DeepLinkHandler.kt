package deeplink

import id.ActivityMianBinding
import todo.hbtyapp.plan.activity.todolist.MainActivity
import todo.hbtyapp.plan.activity.todolist.QuoteHelper

/** Opens the tab a link's path names ("/date", "/focus", "/mine"); any other path, or none, opens the plan tab. */
object DeepLinkHandler {
    fun handle(link: String?, activity: MainActivity, binding: ActivityMianBinding, quote: QuoteHelper) {
        val tab = when (link?.trim('/')) {
            "date" -> binding.rootDate
            "focus" -> binding.rootWidget
            "mine" -> binding.rootMine
            else -> binding.rootPlan
        }
        tab.performClick()
    }
}
