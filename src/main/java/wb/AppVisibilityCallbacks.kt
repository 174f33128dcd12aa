/*
 * Keeps one counter of started activities, updated by the start and stop callbacks; the listener
 * hears only of the crossings at zero.
 */
package wb

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Tells [listener] when the app's first activity starts (foreground) and its last one stops (background). */
class AppVisibilityCallbacks(private val listener: Listener) : Application.ActivityLifecycleCallbacks {
    interface Listener {
        fun onBackground()
        fun onForeground()
    }

    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        // The post-increment tests the old value, so only the first start after zero is reported.
        if (started++ == 0) listener.onForeground()
    }

    override fun onActivityStopped(activity: Activity) {
        // A stop during a configuration change drops the count to zero without a report; the
        // recreated activity's start then reports foreground again.
        if (--started == 0 && !activity.isChangingConfigurations) listener.onBackground()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
