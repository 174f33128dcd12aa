package todo.hbtyapp.plan

import android.content.Context
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import todo.hbtyapp.plan.network.entities.responses.IndexResponse
import todo.hbtyapp.plan.network.entities.responses.UserInfo
import record.PlaybackState
import record.TomatoRecord
import model.WidgetConfig
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.network.TokenSP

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

    /** A value stored under [key], read and written through the store at each use. */
    private class Stored<T>(val key: String, val get: MMKV.(String) -> T, val put: MMKV.(String, T) -> Unit) :
        ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = kv.get(key)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = kv.put(key, value)
    }

    private fun bool(key: String, default: Boolean = false) = Stored(key, { decodeBool(it, default) }, { k, v -> encode(k, v) })
    private fun int(key: String, default: Int = 0) = Stored(key, { decodeInt(it, default) }, { k, v -> encode(k, v) })
    private fun long(key: String) = Stored(key, { decodeLong(it) }, { k, v -> encode(k, v) })
    private fun string(key: String, default: String) =
        Stored(key, { decodeString(it, default) ?: default }, { k, v -> encode(k, v) })
    private fun optional(key: String) =
        Stored<String?>(key, { decodeString(it) }, { k, v -> if (v == null) removeValueForKey(k) else encode(k, v) })
    private fun <T> json(key: String, type: Class<T>) = Stored<T?>(key, { read(it, type) }, { k, v -> write(k, v) })

    // --- sounds ---
    /** Click and action sounds; one key for isSoundOn / isSoundEnabled. */
    var isSoundOn: Boolean by bool("sound_on", true)
    val isSoundEnabled: Boolean get() = isSoundOn

    // --- server ---
    /** Base URL of the app's server; runs and tests point it at a server on this machine. */
    var serverUrl: String by string("server_url", "https://203.0.113.10:8086/")

    // --- data layer ---
    /** The category the todo lists show (null: all). */
    var currentCatId: String? by optional("current_cat_id")

    /** The category new todos get in the editor (null: none). */
    var editingCatId: String? by optional("editing_cat_id")

    // --- start ---
    /** Whether the user accepted the privacy agreement (one key with isPrivacyAccepted). */
    fun isAuthorized(): Boolean = kv.decodeBool("privacy_accepted", false)

    /** Analytics (SdkConfig.init) starts only once the user has allowed it. */
    fun shouldInitSdk(): Boolean = isAuthorized()

    /** Whether white noise was left on (one key with isWhiteNoiseShown); HbApp then starts its service. */
    val isMusicEnabled: Boolean get() = isWhiteNoiseShown()

    // --- VIP and links ---
    /** VIP state; set by the payment path and by the server's user info, never by a setting. */
    var isVip: Boolean by bool("is_vip")

    /** The signed-in user as the server last answered (null: signed out). */
    var userInfo: UserInfo? by json("user_info", UserInfo::class.java)

    /** Base address of the app's own web pages (privacy policy, agreements, feedback, ...). */
    var pagesUrl: String by string("pages_url", "https://docs.example/doc/")

    // --- reminders ---
    /** The start-up settings last stored (JSON under "index_response"), or null. */
    fun getIndexResponse(): IndexResponse? =
        read("index_response", IndexResponse::class.java)
    // --- focus timer ---
    /** Focus tab mode: "positive_time" (count-up) or "tomato_clock". */
    var mode: String by string("focus_mode", "positive_time")

    /** Tomato settings, written by SettingTomatoActivity and read by the focus tab under the second name. */
    fun singleTomatoMinute(): Int = kv.decodeInt("tomato_minutes", 25)
    fun setSingleTomatoMinute(minutes: Int) { kv.encode("tomato_minutes", minutes) }
    val focusMinutes: Int get() = singleTomatoMinute()
    val defaultMinutes: Int get() = singleTomatoMinute()
    fun shortRestMinute(): Int = kv.decodeInt("short_rest_minutes", 5)
    fun setShortRestMinute(minutes: Int) { kv.encode("short_rest_minutes", minutes) }
    val shortBreakMinutes: Int get() = shortRestMinute()
    fun longRestMinute(): Int = kv.decodeInt("long_rest_minutes", 15)
    fun setLongRestMinute(minutes: Int) { kv.encode("long_rest_minutes", minutes) }
    val longBreakMinutes: Int get() = longRestMinute()
    fun tomatoesBeforeLongRest(): Int = kv.decodeInt("tomatoes_before_long_rest", 4)
    fun setTomatoesBeforeLongRest(count: Int) { kv.encode("tomatoes_before_long_rest", count) }
    val totalRounds: Int get() = tomatoesBeforeLongRest()

    /** After a break, start the next tomato by itself. */
    fun isTomatoAutoStart(): Boolean = kv.decodeBool("tomato_auto_start", false)
    fun setTomatoAutoStart(on: Boolean) { kv.encode("tomato_auto_start", on) }

    /** After a tomato, start the break by itself. */
    fun isRestAutoStart(): Boolean = kv.decodeBool("rest_auto_start", false)
    fun setRestAutoStart(on: Boolean) { kv.encode("rest_auto_start", on) }

    /** Settings switch 1: the finish sound at the end of a tomato or break. */
    fun isFirstSwitchOn(): Boolean = kv.decodeBool("finish_sound", true)
    fun setFirstSwitchOn(on: Boolean) { kv.encode("finish_sound", on) }
    val isFinishSoundEnabled: Boolean get() = isFirstSwitchOn()

    /** Settings switch 2: vibration at the end of a tomato or break. */
    fun isSecondSwitchOn(): Boolean = kv.decodeBool("finish_vibrate", false)
    fun setSecondSwitchOn(on: Boolean) { kv.encode("finish_vibrate", on) }
    val isVibrateEnabled: Boolean get() = isSecondSwitchOn()

    var isScreenOn: Boolean by bool("screen_on")

    /** Tomato session state, kept across leaving the tab. */
    var roundCount: Int by int("round_count", 1)
    var isCompletionDialogShowing: Boolean by bool("completion_dialog_showing")
    var isBreakDialogShowing: Boolean by bool("break_dialog_showing")
    var breakStartTime: Long by long("break_start_time")
    var breakDurationMillis: Long by long("break_duration_millis")
    var positiveStartTime: Long by long("positive_start_time")
    var tomatoStartTime: Long by long("tomato_start_time")
    var selectedMinutes: Int
        get() = kv.decodeInt("selected_minutes", singleTomatoMinute())
        set(value) { kv.encode("selected_minutes", value) }
    var tomatoDurationMillis: Long by long("tomato_duration_millis")
    var tomatoRecord: TomatoRecord? by json("tomato_record", TomatoRecord::class.java)
    var playbackState: PlaybackState? by json("playback_state", PlaybackState::class.java)

    /** White noise: the chosen key ("" = none), and whether its bar is shown (one key with isMusicEnabled). */
    fun getNoiseType(): String = kv.decodeString("noise_type", "") ?: ""
    fun setNoiseType(type: String) { kv.encode("noise_type", type) }
    val soundType: String get() = getNoiseType()
    fun isWhiteNoiseShown(): Boolean = kv.decodeBool("white_noise_shown", false)
    fun setWhiteNoiseShown(shown: Boolean) { kv.encode("white_noise_shown", shown) }
    fun isWhiteNoisePlaying(): Boolean = kv.decodeBool("white_noise_playing", false)
    fun setWhiteNoisePlaying(playing: Boolean) { kv.encode("white_noise_playing", playing) }

    // --- widgets ---
    private val gson by lazy { Gson() }
    private fun <T> read(key: String, type: Class<T>): T? = kv.decodeString(key)?.let { gson.fromJson(it, type) }
    private fun write(key: String, value: Any?) {
        if (value == null) kv.removeValueForKey(key) else kv.encode(key, gson.toJson(value))
    }

    /** The widget lists' settings: mode 1 lists today's todos, else all; whether finished ones show. */
    fun config(): WidgetConfig? = read("widget_list", WidgetConfig::class.java) ?: WidgetConfig()

    /** The countdown widget's look, date and repeat (null until its editor confirms). */
    var widgetConfig: WidgetConfig? by json("widget_countdown", WidgetConfig::class.java)

    /** The todo the countdown widget counts to. */
    var widgetTodo: TodoBean? by json("widget_todo", TodoBean::class.java)

    /** A todo handed to the countdown editor to count to when none is chosen yet. */
    var pendingTodo: TodoBean? by json("widget_pending_todo", TodoBean::class.java)

    var selectedPid: String? by optional("widget_selected_pid")

    /** Each widget kind's look, as its style editor saved it. */
    private fun loadWidget(kind: String) = read("widget_style_$kind", WidgetConfig::class.java) ?: WidgetConfig()
    fun loadSmallWidget(): WidgetConfig = loadWidget("small")
    fun loadSmallTwoWidget(): WidgetConfig = loadWidget("smallTwo")
    fun loadMiddleWidget(): WidgetConfig = loadWidget("middle")
    fun loadMiddleTwoWidget(): WidgetConfig = loadWidget("middleTwo")
    fun loadBigWidget(): WidgetConfig = loadWidget("big")
    fun loadBigTwoWidget(): WidgetConfig = loadWidget("bigTwo")
    fun saveSmallWidget(widget: WidgetConfig?) = write("widget_style_small", widget)
    fun saveSmallTwoWidget(widget: WidgetConfig?) = write("widget_style_smallTwo", widget)
    fun saveMiddleWidget(widget: WidgetConfig?) = write("widget_style_middle", widget)
    fun saveMiddleTwoWidget(widget: WidgetConfig?) = write("widget_style_middleTwo", widget)
    fun saveBigWidget(widget: WidgetConfig?) = write("widget_style_big", widget)
    fun saveBigTwoWidget(widget: WidgetConfig?) = write("widget_style_bigTwo", widget)

    // --- start and main screen ---
    /** One key with isAuthorized: whether the user accepted the privacy agreement. */
    fun isPrivacyAccepted(): Boolean = isAuthorized()
    fun setPrivacyAccepted(accepted: Boolean) { kv.encode("privacy_accepted", accepted) }

    var launchCount: Int by int("launch_count")

    fun loadUserInfo(): UserInfo? = userInfo

    /** The account (phone or platform) last signed in with; null when signed out. */
    var account: String? by optional("login_account")

    /** The session token; one value with TokenSP.token ("" when signed out). */
    fun setLoginToken(token: String?) { TokenSP.token = token ?: "" }

    var lastSyncTime: Long by long("last_sync_time")

    fun isVipPopupShown(): Boolean = kv.decodeBool("vip_popup_shown", false)
    fun setVipPopupShown(shown: Boolean) { kv.encode("vip_popup_shown", shown) }

    /** The main screen's state: MainActivity.TAB_INDEX_4 while the home tab lists the todos without a date. */
    fun setSelectedTab(tab: Int) { kv.encode("selected_tab", tab) }
    fun getSelectedTab(): Int = kv.decodeInt("selected_tab")
    fun setLastSelectedTab(tab: Int) { kv.encode("last_selected_tab", tab) }

    /** The home tab last shown (1 plan, 2 date); one slot for setHomeTab and getPreviousTab. */
    fun setHomeTab(tab: Int) { kv.encode("home_tab", tab) }
    fun getPreviousTab(): Int = kv.decodeInt("home_tab", 1)

    /** Whether finished todos are hidden; one value for the status toggle and the dateless list (the board's is isCheckedIn). */
    fun isHideDone(): Boolean = kv.decodeBool("hide_done", false)
    fun setHideDone(hidden: Boolean) { kv.encode("hide_done", hidden) }
    fun setBoardHideDone(hidden: Boolean) { isCheckedIn = hidden }
    fun isDateCompletedHidden(): Boolean = isHideDone()

    fun isWhiteNoiseEnabled(): Boolean = isWhiteNoiseShown()

    /** The notice last stored for the plan tab, if any. */
    fun getNotice(): String? = kv.decodeString("notice")

    // --- plan and date tabs ---
    /** The plan tab's view: 1 the four-quadrant pager, 4 the plan list; one key for getViewDisplayMode(). */
    var planMode: Int by int("plan_mode", 1)
    fun getViewDisplayMode(): Int = planMode

    /** Whether the plan tab's lists hide checked todos; one key for isViewCompletedHidden(). */
    var isCheckedIn: Boolean by bool("view_completed_hidden")
    fun isViewCompletedHidden(): Boolean = isCheckedIn

    /** The date tab's view: 1 the selected day's list (DateTodayFragment), else the month (DateFragment). */
    fun getDateMode(): Int = kv.decodeInt("date_mode", 0)
    fun getDateDisplayMode(): Int = getDateMode()
    // --- account ---
    fun isLoggedIn(): Boolean = TokenSP.token.isNotEmpty()
    fun setAutoLogin(on: Boolean) { kv.encode("auto_login", on) }
    // --- mine tab ---
    /** Whether the rating prompt was already scheduled (it comes once, from the third launch). */
    var isPromptShown: Boolean by bool("prompt_shown")

    /** The widget content chosen on the Mine tab: 0 the todo plan, 1 the days. */
    var widgetStyle: Int by int("widget_style", 0)
}
