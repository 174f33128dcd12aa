/*
 * Shows a splash screen that gates entry to the main list on a privacy choice and then plays a
 * staged fade-in before moving on. On first run an agreement dialog appears. Declining it opens a
 * basic-mode dialog, where either answer stores the choice, sends a local ACTION_AUTHORIZED
 * broadcast and starts the animation. When a choice is already stored, the animation starts at
 * once. Logo, title and subtitle fade in order, each step started from the previous one's end
 * action, and the sequence ends by opening MainActivity and finishing this screen.
 */
package todo.hbtyapp.plan.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import agreement.AgreementDialog
import agreement.BasicModeDialog
import id.ActivitySplashBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.HbApp
import todo.hbtyapp.plan.activity.todolist.MainActivity

class SplashActivity : BaseActivity<ActivitySplashBinding>(ActivitySplashBinding::inflate) {
    /**
     * Kept so onDestroy can dismiss the agreement dialog; it stays null when privacy was already
     * accepted.
     */
    private var agreementDialog: AgreementDialog? = null

    private fun performAuthorized() {
        // Finishing right after the start keeps the splash screen out of the back stack.
        val toMain = {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        // Views start transparent so each fade runs from invisible to opaque.
        binding.logo.alpha = 0f
        binding.title.alpha = 0f
        binding.subtitle.alpha = 0f

        binding.logo.animate().alpha(1f).setDuration(500).withEndAction {
            animateStepTwo(toMain)
        }.start()
    }

    private fun animateStepTwo(onComplete: () -> Unit) {
        binding.title.animate().alpha(1f).setDuration(200).withEndAction {
            animateStepThree(onComplete)
        }.start()
    }

    private fun animateStepThree(onComplete: () -> Unit) {
        binding.subtitle.animate().alpha(1f).setDuration(200).start()

        // This wait runs alongside the subtitle fade, so onComplete does not wait for that fade to
        // end.
        launch(Dispatchers.Main) {
            // Wait a random time, then count down the rest in whole seconds
            val randomDelayMs = withContext(Dispatchers.IO) {
                val delayMs = Random.nextLong(1000)
                delay(delayMs)
                delayMs
            }

            // Random.nextLong(1000) gives 0 to 999, so 1000 minus it is 1 to 1000 and this
            // division yields 1 only for a delay of 0. For example, 400 gives 600 / 1000 = 0 and
            // navigation happens at once. A delay of 0 gives 1, so the flow emits 1 and 0 and
            // waits two seconds.
            val remainingSeconds = (1000 - randomDelayMs) / 1000
            if (remainingSeconds <= 0) {
                onComplete()
            } else {
                (remainingSeconds downTo 0).asFlow()
                    .onEach { delay(1000) }
                    .launchIn(this)
                    .join()
                onComplete()
            }
        }
    }

    /**
     * Lets content draw under the status bar and colours it. Each direct ViewGroup child of the
     * content frame is set to fit system windows, so its padding keeps it clear of the bars.
     */
    fun setupWindow(@ColorInt color: Int = Color.WHITE) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.statusBarColor = color

        val contentView = findViewById<ViewGroup>(android.R.id.content)
        for (i in 0 until contentView.childCount) {
            val childView = contentView.getChildAt(i)
            if (childView is ViewGroup) {
                childView.fitsSystemWindows = true
                childView.clipToPadding = true
            }
        }
    }

    fun showBasicModeDialog() {
        val basicModeDialog = BasicModeDialog()
        // Both answers proceed the same way; only the stored privacy flag differs.
        basicModeDialog.onAgreed = {
            AppHolder.setPrivacyAccepted(true)
            LocalBroadcastManager.getInstance(applicationContext)
                .sendBroadcast(Intent(HbApp.ACTION_AUTHORIZED))
            performAuthorized()
        }
        basicModeDialog.onCancelled = {
            AppHolder.setPrivacyAccepted(false)
            LocalBroadcastManager.getInstance(applicationContext)
                .sendBroadcast(Intent(HbApp.ACTION_AUTHORIZED))
            performAuthorized()
        }
        basicModeDialog.show(supportFragmentManager, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        // The stored flag decides between showing the dialog and animating straight away.
        if (!AppHolder.isPrivacyAccepted()) {
            agreementDialog = AgreementDialog().apply {
                onAgreed = {
                    AppHolder.setPrivacyAccepted(true)
                    LocalBroadcastManager.getInstance(applicationContext)
                        .sendBroadcast(Intent(HbApp.ACTION_AUTHORIZED))
                    performAuthorized()
                }
                onCancelled = {
                    showBasicModeDialog()
                }
                show(supportFragmentManager, null)
            }
        } else {
            performAuthorized()
        }
    }

    override fun onDestroy() {
        // Dismissing only when the dialog is added avoids acting on a fragment that is not
        // attached.
        agreementDialog?.takeIf { it.isAdded }?.dismiss()
        super.onDestroy()
    }

    // Back is ignored on the splash screen
    override fun onBackPressed() {}
}
