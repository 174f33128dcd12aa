package todo.hbtyapp.plan.runner

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import stubserver.ApiStubServer
import todo.hbtyapp.plan.AppHolder

/**
 * The start runner: how a person starts the app on this host (Robolectric). Not a test.
 * It launches the manifest's launcher activity, or the one given as -Dactivity, then plays the steps given
 * as -Dsteps (space separated): extra:KEY=VALUE (launch extra, before the first other step), click:ID, tap:TEXT (the view
 * showing TEXT, or its clickable parent),
 * type:ID=TEXT (TEXT @sms: the SMS code the server last sent, as the person reads it off the phone), back,
 * wait:SECONDS, shot:NAME (saves target/screens/NAME.png). After each step it prints the ids and texts of the visible views of the top window (activity, dialog or popup).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartRunner {

    private val stack = ArrayList<ActivityController<out Activity>>()
    private val top: Activity get() = stack.last().get()

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // the app's server: the stand-in, in-process on 127.0.0.1 (it prints the SMS codes it issues)
        val server = ApiStubServer().start()
        AppHolder.serverUrl = server.baseUrl
        val steps = System.getProperty("steps").orEmpty().split(' ').filter { it.isNotBlank() }
        val name = System.getProperty("activity").orEmpty()
        val intent = if (name.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        else Intent().setComponent(ComponentName(app, if (name.startsWith(".")) app.packageName + name else name))
        steps.filter { it.startsWith("extra:") }.forEach {
            val (k, v) = it.removePrefix("extra:").split('=', limit = 2)
            intent.putExtra(k, v)
        }
        start(intent)
        for (step in steps.filterNot { it.startsWith("extra:") }) {
            println("> $step")
            val arg = step.substringAfter(':', "")
            when {
                step.startsWith("click:") -> find(arg).performClick()
                step.startsWith("tap:") -> tap(arg)
                step.startsWith("type:") -> (find(arg.substringBefore('=')) as EditText)
                    .setText(arg.substringAfter('=').let { if (it == "@sms") server.lastSmsCode else it })
                step == "back" -> back()
                step.startsWith("wait:") -> idle(arg.toDouble())
                step.startsWith("shot:") -> shot(arg)
                else -> error("unknown step $step")
            }
            idle(0.3)
            follow()
            dump()
        }
    }

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack += Robolectric.buildActivity(cls, intent).setup()
        idle(0.5)
        println("started ${cls.name}")
        dump()
    }

    /** Activities the last step started become the top one. */
    private fun follow() {
        while (true) {
            val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?: stack.lastOrNull()?.let { shadowOf(it.get()).nextStartedActivity } ?: break
            if (next.component == null) { println("(intent to another app: $next)"); continue }
            start(next)
        }
        while (stack.size > 1 && top.isFinishing) { stack.removeAt(stack.size - 1).pause().stop().destroy() }
    }

    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    private fun popup(): View? =
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.rootView

    private fun window(): View = popup() ?: dialog()?.window?.decorView ?: top.window.decorView

    /** The shown view that [matches] drawn last (topmost) in the top window, else in the activity. */
    private fun find(what: String, matches: (View) -> Boolean): View {
        fun shown(root: View): View? {
            var found: View? = null
            fun walk(v: View) {
                if (matches(v) && v.isShown) found = v
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            walk(root)
            return found
        }
        return shown(window()) ?: shown(top.window.decorView) ?: error("no view with $what on the top window")
    }

    private fun find(id: String): View {
        val res = top.resources.getIdentifier(id, "id", top.packageName)
        return find("id $id") { res != 0 && it.id == res }
    }

    /** Clicks the view showing [text], or its nearest clickable parent (a list row, a menu item). */
    private fun tap(text: String) {
        var v = find("text $text") { (it as? TextView)?.text?.toString() == text }
        while (!v.isClickable && v.parent is View) v = v.parent as View
        v.performClick()
    }

    private fun back() {
        val d = dialog()
        if (d != null) d.onBackPressed() else top.onBackPressed()
    }

    /** Lets [seconds] pass, in real time too, so that work on background threads (database, network) comes back. */
    private fun idle(seconds: Double) = repeat((seconds * 20).toInt().coerceAtLeast(1)) {
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    private fun dump() {
        println("  [${popup()?.let { "popup over " } ?: dialog()?.let { "dialog over " } ?: ""}${top.javaClass.simpleName}]")
        fun walk(v: View, depth: Int) {
            if (v.visibility != View.VISIBLE) return
            val id = if (v.id > 0) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotBlank() }
            if (id != null || text != null) println("  ".repeat(depth) + "${id ?: "-"}: ${v.javaClass.simpleName}${text?.let { " \"$it\"" } ?: ""}")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(window(), 1)
    }

    private fun shot(name: String) {
        val root = top.window.decorView
        val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        root.draw(canvas)
        dialog()?.window?.decorView?.let { if (it.width > 0) it.draw(canvas) }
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
