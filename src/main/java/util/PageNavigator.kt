package util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.WebViewActivity

/**
 * The pages the app links to: its documents open in WebViewActivity (addresses under the one setting
 * AppHolder.pagesUrl), the store and the QQ group go out as intents.
 */
object PageNavigator {
    fun openPrivacyPolicy(context: Context) = openPage(context, "privacy")

    fun openUserAgreement(context: Context) = openPage(context, "user-agreement")

    fun openService(context: Context) = openPage(context, "service")

    fun openOnlineFeedback(context: Context) = openPage(context, "feedback")

    /** The page that explains the four quadrants. */
    fun openFuncSets(context: Context) = openPage(context, "quadrant")

    fun openQqGroup(context: Context) = view(context, Uri.parse(AppHolder.pagesUrl + "qq-group"))

    /** Rates the app in a store. */
    fun openFavorableComment(context: Context) = view(context, Uri.parse("market://details?id=" + context.packageName))

    /** The main screen, on top of what is open. */
    fun openMainPage(context: Context) {
        context.startActivity(Intent().setClassName(context, "todo.hbtyapp.plan.activity.todolist.MainActivity")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    /** Leaves the page. */
    fun back(activity: Activity) = activity.finish()

    private fun openPage(context: Context, name: String) {
        WebViewActivity.launch(context.activity(), Bundle().apply { putString(WebViewActivity.URL_KEY, AppHolder.pagesUrl + name) })
    }

    private fun view(context: Context, uri: Uri) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "没有可以打开的应用", Toast.LENGTH_SHORT).show()
        }
    }

    private fun Context.activity(): Activity? {
        var c: Context? = this
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
