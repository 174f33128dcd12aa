package todo.hbtyapp.plan

import android.view.View

/** The press feedback of a tapped card: a short shrink and spring back. */
object ClickEffect {
    fun play(view: View) {
        view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80)
            .withEndAction { view.animate().scaleX(1f).scaleY(1f).setDuration(80).start() }.start()
    }
}
