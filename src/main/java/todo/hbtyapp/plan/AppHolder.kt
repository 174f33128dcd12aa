package todo.hbtyapp.plan

import android.content.Context
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import model.WidgetConfig
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.network.entities.responses.IndexResponse
import todo.hbtyapp.plan.network.entities.responses.UserInfo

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

    // --- C: server ---
    /** Base URL of the app's server; runs and tests point it at a server on this machine. */
    var serverUrl: String
        get() = kv.decodeString("server_url", "http://203.0.113.10:8086/") ?: ""
        set(value) { kv.encode("server_url", value) }

    // --- B: data layer ---
    /** The category the todo lists show (null: all). */
    var currentCatId: String?
        get() = kv.decodeString("current_cat_id")
        set(value) { kv.encode("current_cat_id", value) }

    /** The category new todos get in the editor (null: none). */
    var editingCatId: String?
        get() = kv.decodeString("editing_cat_id")
        set(value) { kv.encode("editing_cat_id", value) }

    // --- C: start ---
    /** Whether the user accepted the privacy agreement (one key with isPrivacyAccepted). */
    fun isAuthorized(): Boolean = kv.decodeBool("privacy_accepted", false)

    /** Whether white noise was left on (one key with isWhiteNoiseShown); HbApp then starts its service. */
    val isMusicEnabled: Boolean get() = kv.decodeBool("white_noise_shown", false)

    // --- D: VIP and links ---
    /** VIP state; set by the payment path and by the server's user info, never by a setting. */
    var isVip: Boolean
        get() = kv.decodeBool("is_vip", false)
        set(value) { kv.encode("is_vip", value) }

    /** The signed-in user as the server last answered (null: signed out). */
    var userInfo: UserInfo?
        get() = kv.decodeString("user_info")?.let { Gson().fromJson(it, UserInfo::class.java) }
        set(value) { if (value == null) kv.removeValueForKey("user_info") else kv.encode("user_info", Gson().toJson(value)) }

    /** Base address of the app's own web pages (privacy policy, agreements, feedback, ...). */
    var pagesUrl: String
        get() = kv.decodeString("pages_url", "https://docs.example/doc/") ?: ""
        set(value) { kv.encode("pages_url", value) }

    // --- f: reminders ---
    /** The start-up settings last stored (JSON under "index_response"), or null. */
    fun getIndexResponse(): IndexResponse? =
        kv.decodeString("index_response")?.let { Gson().fromJson(it, IndexResponse::class.java) }

    // --- k: widgets ---
    private val gson by lazy { Gson() }
    private fun <T> read(key: String, type: Class<T>): T? = kv.decodeString(key)?.let { gson.fromJson(it, type) }
    private fun write(key: String, value: Any?) {
        if (value == null) kv.removeValueForKey(key) else kv.encode(key, gson.toJson(value))
    }

    /** The widget lists' settings: mode 1 lists today's todos, else all; whether finished ones show. */
    fun config(): WidgetConfig? = read("widget_list", WidgetConfig::class.java) ?: WidgetConfig()

    /** The countdown widget's look, date and repeat (null until its editor confirms). */
    var widgetConfig: WidgetConfig?
        get() = read("widget_countdown", WidgetConfig::class.java)
        set(value) = write("widget_countdown", value)

    /** The todo the countdown widget counts to. */
    var widgetTodo: TodoBean?
        get() = read("widget_todo", TodoBean::class.java)
        set(value) = write("widget_todo", value)

    /** A todo handed to the countdown editor to count to when none is chosen yet. */
    var pendingTodo: TodoBean?
        get() = read("widget_pending_todo", TodoBean::class.java)
        set(value) = write("widget_pending_todo", value)

    var selectedPid: String?
        get() = kv.decodeString("widget_selected_pid")
        set(value) { if (value == null) kv.removeValueForKey("widget_selected_pid") else kv.encode("widget_selected_pid", value) }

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
}
