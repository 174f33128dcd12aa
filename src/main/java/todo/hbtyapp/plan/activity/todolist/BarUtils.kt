/*
 * Reads window and system-bar facts for an Activity or Context: orientation, status-bar and
 * navigation-bar heights in pixels, whether a navigation bar exists or is showing, and whether the
 * fullscreen flag is set. Each public function forwards to a private helper, and nothing keeps
 * state between calls.
 */
package todo.hbtyapp.plan.activity.todolist

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Resource entry name that checkNavBarShown looks for among the decor view's children.
 */
private const val NAV_BAR_BACKGROUND_NAME = "navigationBarBackground"
/**
 * Used only when the platform status bar dimen cannot be found.
 */
private const val DEFAULT_STATUS_BAR_HEIGHT_DP = 24

fun isPortrait(activity: Activity): Boolean = checkPortrait(activity)

fun getStatusBarHeight(context: Context): Int = calcStatusBarHeight(context)

fun getNavBarHeight(context: Context): Int = calcNavBarHeight(context)

fun isNavBarShown(activity: Activity): Boolean = checkNavBarShown(activity)

fun hasNavBar(context: Context): Boolean = checkHasNavBar(context)

fun isFullScreen(activity: Activity): Boolean = checkFullScreenFlag(activity)

private fun setFullScreen(activity: Activity, isFull: Boolean) {
    if (isFull) {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    } else {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

private fun checkPortrait(act: Activity): Boolean {
    return act.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
}

private fun calcStatusBarHeight(context: Context): Int {
    // getIdentifier returns 0 when the dimen is undefined, which selects the fallback branch.
    val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        context.resources.getDimensionPixelSize(resourceId)
    } else {
        // Converts with the system display metrics, so at density 3.0 the 24 dp fallback becomes
        // 72 px.
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            DEFAULT_STATUS_BAR_HEIGHT_DP.toFloat(),
            Resources.getSystem().displayMetrics
        ).toInt()
    }
}

private fun checkNavBarShown(activity: Activity): Boolean {
    // Only the decor view's direct children are searched, not deeper descendants.
    val decorView = activity.window.decorView as ViewGroup? ?: return false
    for (i in 0 until decorView.childCount) {
        val child = decorView.getChildAt(i)
        // Skipped because getResourceEntryName cannot resolve View.NO_ID.
        if (child.id == View.NO_ID) continue
        if (activity.resources.getResourceEntryName(child.id) == NAV_BAR_BACKGROUND_NAME &&
            child.visibility == View.VISIBLE) {
            return true
        }
    }
    return false
}

/**
 * True whenever the platform defines the navigation bar height dimen, even if no bar is currently
 * on screen.
 */
private fun checkHasNavBar(context: Context): Boolean = getNavBarResId(context) != 0

private fun calcNavBarHeight(context: Context): Int {
    val resId = getNavBarResId(context)
    // Gives 0 when the dimen is undefined, so callers need no separate hasNavBar check.
    return if (resId != 0) context.resources.getDimensionPixelSize(resId) else 0
}

private fun getNavBarResId(context: Context): Int {
    return context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
}

private fun checkFullScreenFlag(activity: Activity): Boolean {
    // Masks the flags so that other window flags set alongside FLAG_FULLSCREEN do not change the
    // result.
    return (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) ==
        WindowManager.LayoutParams.FLAG_FULLSCREEN
}
