package todo.hbtyapp.plan

import android.content.Context
import com.tencent.mmkv.MMKV

/**
 * The app's settings and session, persisted through MMKV. HbApp initialises MMKV just before [attach].
 * Where two names hold one value they read and write one stored key.
 */
object AppHolder {
    private lateinit var store: MMKV
    lateinit var context: Context
        private set

    fun attach(context: Context) {
        this.context = context.applicationContext ?: context
        store = MMKV.defaultMMKV()
    }

    /** The store the members below read and write. */
    internal val kv: MMKV get() = store

    // --- A: sounds ---
    /** Click and action sounds; one key for isSoundOn / isSoundEnabled. */
    var isSoundOn: Boolean
        get() = kv.decodeBool("sound_on", true)
        set(value) { kv.encode("sound_on", value) }
    val isSoundEnabled: Boolean get() = isSoundOn

    // --- B: data layer ---
    /** The category the todo lists show (null: all). */
    var currentCatId: String?
        get() = kv.decodeString("current_cat_id")
        set(value) { kv.encode("current_cat_id", value) }

    /** The category new todos get in the editor (null: none). */
    var editingCatId: String?
        get() = kv.decodeString("editing_cat_id")
        set(value) { kv.encode("editing_cat_id", value) }
    // --- C: server ---
    /** Base URL of the app's server; runs and tests point it at a server on this machine. */
    var serverUrl: String
        get() = kv.decodeString("server_url", "http://203.0.113.10:8086/") ?: ""
        set(value) { kv.encode("server_url", value) }

    /** Whether the user accepted the privacy agreement (one key with isPrivacyAccepted). */
    fun isAuthorized(): Boolean = kv.decodeBool("privacy_accepted", false)

    /** Whether white noise was left on (one key with isWhiteNoiseShown); HbApp then starts its service. */
    val isMusicEnabled: Boolean get() = kv.decodeBool("white_noise_shown", false)

    // --- G: plan and date tabs ---
    /** The plan tab's view: 1 the four-quadrant pager, 4 the plan list; one key for getViewDisplayMode(). */
    var planMode: Int
        get() = kv.decodeInt("plan_mode", 1)
        set(value) { kv.encode("plan_mode", value) }
    fun getViewDisplayMode(): Int = planMode

    /** Whether the plan tab's lists hide checked todos; one key for isViewCompletedHidden(). */
    var isCheckedIn: Boolean
        get() = kv.decodeBool("view_completed_hidden", false)
        set(value) { kv.encode("view_completed_hidden", value) }
    fun isViewCompletedHidden(): Boolean = isCheckedIn

    /** The date tab's view: 1 the selected day's list (DateTodayFragment), else the month (DateFragment). */
    fun getDateMode(): Int = kv.decodeInt("date_mode", 0)
    fun getDateDisplayMode(): Int = getDateMode()

    /** Whether the date tab's lists hide checked todos (the key of the main screen's "hide done"). */
    fun isDateCompletedHidden(): Boolean = kv.decodeBool("hide_done", false)
}
