package todo.hbtyapp.plan

import android.view.View

/** A button's answer to a tap: the click sound and a short press-in of the view. */
object ClickFeedback {
    fun play(view: View) {
        SoundEffects.playClick()
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(80).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(80).start()
        }.start()
    }
}
