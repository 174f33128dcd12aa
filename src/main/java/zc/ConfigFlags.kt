package zc

import android.content.Context
import todo.hbtyapp.plan.AppHolder

/** One-time flags of the app's guides and prompts, kept in the app's store. */
object ConfigFlags {
    private var firstRun = false

    /** Notes at start whether this is the app's first run. */
    fun load(context: Context) {
        firstRun = !AppHolder.kv.decodeBool(KEY_RAN)
        AppHolder.kv.encode(KEY_RAN, true)
    }

    fun isFirstRun() = firstRun

    fun isNewUserAndNotInGuide() = firstRun && !AppHolder.kv.decodeBool(KEY_GUIDE)

    /** Whether the item guide was shown before; marks it shown. */
    fun isGuideShown() = once(KEY_GUIDE)

    /** Whether the day [date] was checked before; marks it checked. */
    fun isDateChecked(date: Long) = once("config_date_checked_$date")

    private fun once(key: String): Boolean {
        val done = AppHolder.kv.decodeBool(key)
        if (!done) AppHolder.kv.encode(key, true)
        return done
    }

    private const val KEY_RAN = "config_ran"
    private const val KEY_GUIDE = "config_guide_shown"
}
