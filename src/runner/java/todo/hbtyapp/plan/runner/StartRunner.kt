package todo.hbtyapp.plan.runner

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.provider.CalendarContract
import android.provider.MediaStore
import android.telephony.TelephonyManager
import android.util.Xml
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import java.util.Collections
import java.util.Date
import java.util.IdentityHashMap
import stubserver.ApiStubServer
import todo.hbtyapp.plan.AppHolder

/**
 * The start runner: how a person starts the app on this host (Robolectric). Not a test.
 * It launches the manifest's launcher activity, or the one given as -Dactivity, then plays the steps given
 * as -Dsteps (space separated): extra:KEY=VALUE (launch extra, before the first other step), click:ID, tap:TEXT (the view
 * showing TEXT, or its clickable parent; a row of a list is chosen as a touch chooses it),
 * type:ID=TEXT (TEXT @sms: the SMS code the server last sent, as the person reads it off the phone; type:=TEXT types
 * into the focused field), touch:ID@FX,FY (a tap at that fraction of the view's width and height), allow / deny (the
 * answer to the permission the app last asked for), open:ACTIVITY (starts one of the app's activities), widget:NAME
 * (places the app's widget NAME on the home screen), back, wait:SECONDS, shot:NAME (saves target/screens/NAME.png).
 * After each step it prints the ids and texts of the visible views of the top window (activity, dialog, popup, or
 * the home screen's widgets), then the notifications posted and the toasts shown since the step before. -Dphone=NUMBER
 * gives the phone that number. Started activities and services live through their lifecycle as on a phone; alarms go
 * off when their time comes; the phone has a calendar and a gallery ([PhoneCalendar], [PhoneGallery]).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartRunner {

    private val app get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val top: Activity get() = stack.last().get()
    private val services = LinkedHashMap<String, ServiceController<out Service>>()
    private val answered: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())
    private val notified: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())
    private var toastsSeen = 0

    /** A widget placed on the home screen, at its provider's minimum size. */
    private class Widget(val name: String, val id: Int, val width: Int, val height: Int)
    private val widgets = ArrayList<Widget>()
    private val widgetManager get() = shadowOf(AppWidgetManager.getInstance(app))
    private val factories = HashMap<String, RemoteViewsService.RemoteViewsFactory>()

    /** The home screen is in front (a widget was placed): the top activity is stopped. */
    private var home = false

    @Test
    fun run() {
        // the app's server: the stand-in, in-process on 127.0.0.1 (it prints the SMS codes it issues)
        val server = ApiStubServer().start()
        AppHolder.serverUrl = server.baseUrl
        // the phone's media engine plays every sound, a minute long
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // the phone's calendar and gallery
        Robolectric.setupContentProvider(PhoneCalendar::class.java, CalendarContract.AUTHORITY)
        Robolectric.setupContentProvider(PhoneGallery::class.java, MediaStore.AUTHORITY)
        // a broadcast naming a widget provider's class reaches that provider alone, as on a phone (Robolectric
        // hands it to every receiver whose filter has the action); one naming no class reaches each as before
        shadowOf(app).registeredReceivers.filter { it.broadcastReceiver is AppWidgetProvider }.forEach { wrapper ->
            val provider = wrapper.broadcastReceiver
            wrapper.broadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (intent.component.let { it == null || it.className == provider.javaClass.name }) provider.onReceive(context, intent)
                }
                override fun toString() = provider.toString()
            }
        }
        // the phone's SIM number; reading it is granted as at install, as the manifest declares
        System.getProperty("phone").orEmpty().takeIf { it.isNotEmpty() }?.let {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number(it)
        }
        val steps = System.getProperty("steps").orEmpty().split(' ').filter { it.isNotBlank() }
        val name = System.getProperty("activity").orEmpty()
        val intent = if (name.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        else intentFor(name)
        steps.filter { it.startsWith("extra:") }.forEach {
            val (k, v) = it.removePrefix("extra:").split('=', limit = 2)
            intent.putExtra(k, v)
        }
        start(intent)
        for (step in steps.filterNot { it.startsWith("extra:") }) {
            println("> $step")
            val arg = step.substringAfter(':', "")
            when {
                step.startsWith("click:") -> click(find(arg))
                step.startsWith("tap:") -> tap(arg)
                step.startsWith("type:") -> typeInto(arg.substringBefore('='))
                    .setText(arg.substringAfter('=').let { if (it == "@sms") server.lastSmsCode else it })
                step.startsWith("touch:") -> touch(arg)
                step == "allow" || step == "deny" -> answerPermission(step == "allow")
                step.startsWith("open:") -> start(intentFor(arg))
                step.startsWith("widget:") -> placeWidget(arg)
                step == "back" -> back()
                step.startsWith("wait:") -> idle(arg.toDouble())
                step.startsWith("shot:") -> shot(arg)
                else -> error("unknown step $step")
            }
            idle(0.3)
            follow()
            dump()
            shownSince()
        }
    }

    private fun intentFor(name: String) =
        Intent().setComponent(ComponentName(app, if (name.startsWith(".")) app.packageName + name else name))

    /** Starts the activity of [intent] on top: the one below pauses, and stops once the new one shows. */
    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.get().finish() }
        val below = stack.lastOrNull()?.takeUnless { home }
        below?.topActivityResumed(false)?.pause()
        home = false
        stack += Robolectric.buildActivity(cls, intent).setup()
        below?.stop()
        idle(0.5)
        println("started ${cls.name}")
        dump()
        shownSince()
    }

    /** Alarms whose time has come (on the run's clock) go off as on a phone: their PendingIntent is sent. */
    private fun fireAlarms() {
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        alarms.scheduledAlarms.filter { it.triggerAtMs <= System.currentTimeMillis() }.forEach {
            println("(alarm set for ${Date(it.triggerAtMs)} goes off)")
            alarms.fireAlarm(it)
        }
    }

    /** The first text shown in [v] (a toast's own view). */
    private fun textIn(v: View): CharSequence? = (v as? TextView)?.text
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { textIn(g.getChildAt(it)) } }

    /** The notifications posted and the toasts shown since the last step, as a person sees them. */
    private fun shownSince() {
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.filter { notified.add(it) }.forEach {
            println("  [notification] ${it.extras.getCharSequence(Notification.EXTRA_TITLE)}: ${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
        val toasts = shadowOf(app).shownToasts
        toasts.drop(toastsSeen).forEach { toast ->
            println("  [toast] ${shadowOf(toast).field("text") ?: toast.view?.let(::textIn)}")
        }
        toastsSeen = toasts.size
    }

    /** Services the last step started or stopped; activities it started become the top one, finished ones go. */
    private fun follow() {
        while (true) {
            runServices()
            val next = shadowOf(app).nextStartedActivity ?: break
            if (next.component == null) { println("(intent to another app: $next)"); continue }
            start(next)
        }
        var gone = stack.filter { it.get().isFinishing }
        if (gone.size == stack.size) gone = gone.dropLast(1)
        if (gone.isNotEmpty()) {
            val shown = stack.last().takeUnless { home }
            if (shown != null && shown in gone) shown.topActivityResumed(false).pause()
            stack.removeAll(gone.toSet())
            if (!home && stack.last() !== shown) {
                stack.last().restart().resume().topActivityResumed(true)
                println("back to ${top.javaClass.name}")
            }
            gone.forEach { (if (it === shown) it.stop() else it).destroy() }
            idle(0.3)
        }
        runServices()
        fillWidgets()
    }

    /** Creates and starts the services the app started, as Android would, and destroys the stopped ones. */
    private fun runServices() {
        val shadow = shadowOf(app)
        while (true) {
            val intent = shadow.nextStartedService ?: break
            val name = intent.component?.className ?: continue
            val service = services.getOrPut(name) {
                println("(service $name created)")
                Robolectric.buildService(Class.forName(name).asSubclass(Service::class.java), intent).create()
            }
            service.withIntent(intent).startCommand(0, services.size)
        }
        while (true) {
            val intent = shadow.nextStoppedService ?: break
            services.remove(intent.component?.className)?.destroy()?.also { println("(service ${intent.component?.className} stopped)") }
        }
        services.entries.filter { shadowOf(it.value.get()).isStoppedBySelf }.forEach {
            services.remove(it.key)!!.destroy()
            println("(service ${it.key} stopped itself)")
        }
    }

    /** Grants (or refuses) what the app last asked for, and hands the answer to the activity that asked. */
    private fun answerPermission(allow: Boolean) {
        val (activity, request) = stack.asReversed().map { it.get() }
            .firstNotNullOfOrNull { a -> shadowOf(a).lastRequestedPermission?.takeIf { it !in answered }?.let { a to it } }
            ?: error("the app asked for no permission")
        answered += request
        val permissions = request.requestedPermissions
        if (allow) shadowOf(app).grantPermissions(*permissions) else shadowOf(app).denyPermissions(*permissions)
        val result = if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, permissions, IntArray(permissions.size) { result })
    }

    /** Places the app's widget [name] as a home screen does, with the layout its appwidget-provider names. */
    private fun placeWidget(name: String) {
        val receiver = app.packageManager.getPackageInfo(app.packageName,
            PackageManager.GET_RECEIVERS or PackageManager.GET_META_DATA).receivers.orEmpty()
            .firstOrNull { it.name.substringAfterLast('.') == name } ?: error("no widget $name in the manifest")
        val xml = app.resources.getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        while (xml.next() != XmlPullParser.START_TAG) continue
        val info = app.resources.obtainAttributes(Xml.asAttributeSet(xml),
            intArrayOf(android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout))
        val provider = Class.forName(receiver.name).asSubclass(AppWidgetProvider::class.java)
        val id = widgetManager.createWidget(provider, info.getResourceId(2, 0))
        widgets += Widget(name, id, info.getDimensionPixelSize(0, 0), info.getDimensionPixelSize(1, 0))
        info.recycle()
        if (!home) stack.last().topActivityResumed(false).pause().stop()
        home = true
    }

    /** Lays out each placed widget, its lists filled from the RemoteViewsService each is bound to. */
    private fun fillWidgets() = widgets.forEach { widget ->
        val root = widgetManager.getViewFor(widget.id)
        adapterIntents(widget.id).forEach { (listId, intent) -> root.findViewById<AbsListView>(listId)?.let { fillList(it, intent) } }
        root.measure(View.MeasureSpec.makeMeasureSpec(widget.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(widget.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, widget.width, widget.height)
    }

    private fun Any.field(name: String): Any? {
        var type: Class<*>? = javaClass
        while (type != null) {
            type.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(this) }
            type = type.superclass
        }
        return null
    }

    /** The services the widget's last views bind its lists to (setRemoteAdapter), by list id. */
    private fun adapterIntents(widgetId: Int): Map<Int, Intent> {
        val info = (widgetManager.field("widgetInfos") as Map<*, *>)[widgetId] ?: return emptyMap()
        val actions = (info.field("lastRemoteViews") as? RemoteViews)?.field("mActions") as? List<*> ?: return emptyMap()
        return actions.filterNotNull().filter { it.javaClass.simpleName == "SetRemoteViewsAdapterIntent" }
            .associate { it.field("mViewId") as Int to it.field("mIntent") as Intent }
    }

    private fun fillList(list: AbsListView, intent: Intent) {
        val factory = factories.getOrPut(intent.component!!.className) {
            val service = Robolectric.buildService(Class.forName(intent.component!!.className)
                .asSubclass(RemoteViewsService::class.java), intent).create().get()
            service.onGetViewFactory(intent).also { it.onCreate() }
        }
        factory.onDataSetChanged()
        // rows as a home screen loads them: collection children, whose fill-in intents complete the list's template
        val rows = (0 until factory.count).map { i ->
            factory.getViewAt(i).also { it.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD) }.apply(app, list)
        }
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.size
            override fun getItem(position: Int) = rows[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = rows[position]
        }
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun popup(): View? =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.rootView

    private fun window(): View = popup() ?: dialog()?.window?.decorView ?: top.window.decorView

    /** Where steps look for views: the placed widgets on the home screen, else the top window, then the activity. */
    private fun roots(): List<View> =
        if (home) widgets.map { widgetManager.getViewFor(it.id) } else listOf(window(), top.window.decorView)

    /** The visible view that [matches] drawn last (topmost) in the first of [roots] that has one. */
    private fun find(what: String, matches: (View) -> Boolean): View {
        fun shown(root: View): View? {
            var found: View? = null
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (matches(v)) found = v
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            return found
        }
        return roots().firstNotNullOfOrNull { shown(it) } ?: error("no view with $what on the top window")
    }

    private fun find(id: String): View {
        val res = app.resources.getIdentifier(id, "id", app.packageName)
        return find("id $id") { res != 0 && it.id == res }
    }

    /** The field [id], or with no id the focused field of the top window (none focused: the field a tap focuses). */
    private fun typeInto(id: String): EditText = if (id.isNotEmpty()) find(id) as EditText
    else window().findFocus() as? EditText ?: (find("a field") { it is EditText } as EditText).apply { requestFocus() }

    /** Clicks the view showing [text], or its nearest clickable parent; a row of a list is chosen as a touch does. */
    private fun tap(text: String) {
        var v = find("text $text") { (it as? TextView)?.text?.toString() == text }
        while (!v.isClickable) {
            val parent = v.parent
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(v)
                parent.performItemClick(v, position, parent.getItemIdAtPosition(position))
                return
            }
            v = parent as? View ?: break
        }
        click(v)
    }

    /** A tap on [v]: a disabled view takes none, as on a phone. */
    private fun click(v: View) = if (v.isEnabled) v.performClick() else println("(disabled: the tap does nothing)")

    /** touch:ID@FX,FY: a tap (down, up) at that fraction of the view's width and height. */
    private fun touch(arg: String) {
        val v = find(arg.substringBefore('@'))
        val (fx, fy) = arg.substringAfter('@').split(',').map { it.toFloat() }
        val x = v.width * fx
        val y = v.height * fy
        val time = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x, y, 0))
    }

    private fun back() {
        val d = dialog()
        when {
            home -> {
                home = false
                stack.last().restart().resume().topActivityResumed(true)
            }
            d != null -> d.onBackPressed()
            else -> top.onBackPressed()
        }
    }

    /** Lets [seconds] pass, in real time too, so that work on background threads (database, network) comes back. */
    private fun idle(seconds: Double) = repeat((seconds * 20).toInt().coerceAtLeast(1)) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        fireAlarms()
    }

    private fun dump() {
        fun walk(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            val id = if (v.id ushr 24 in 1..0x7f) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            if (id != null || text != null) println("  ".repeat(depth) + "${id ?: "-"}: ${v.javaClass.simpleName}${text?.let { " \"$it\"" } ?: ""}")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        if (home) {
            println("  [home screen]")
            widgets.forEach { println("   widget ${it.name}"); walk(widgetManager.getViewFor(it.id), 2) }
            return
        }
        println("  [${popup()?.let { "popup over " } ?: dialog()?.let { "dialog over " } ?: ""}${top.javaClass.simpleName}]")
        walk(window(), 1)
    }

    private fun shot(name: String) {
        val root = top.window.decorView
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        if (home) {
            // the home screen: a plain wallpaper with the widgets one under another
            canvas.drawColor(Color.rgb(96, 125, 139))
            widgets.forEach {
                canvas.save()
                canvas.translate(((root.width - it.width) / 2).toFloat(), 0f)
                widgetManager.getViewFor(it.id).draw(canvas)
                canvas.restore()
                canvas.translate(0f, it.height + 24f)
            }
        } else {
            root.draw(canvas)
            dialog()?.window?.decorView?.let { if (it.width > 0) it.draw(canvas) }
        }
        val file = File("target/screens", "$name.png").apply { parentFile.mkdirs() }
        FileOutputStream(file).use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${file.path}")
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartRunner::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
