/*
 * A settings screen with three switches and two buttons. Each switch takes its state from
 * AppHolder and writes it back on change, followed by a click sound. Because each switch is set
 * before its listener is attached, filling in the starting values neither writes a setting nor
 * plays a sound.
 */
package todo.hbtyapp.plan.activity.mineuser

import android.content.Intent
import android.os.Bundle
import id.ActivityVoiceSetBinding
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.BaseActivity
import todo.hbtyapp.plan.activity.SyncCalendarRemindersActivity
import todo.hbtyapp.plan.activity.fragment.absorbed.whitenoise.WhiteNoiseActivity

/**
 * 声音与提醒: the sound settings the app reads (action sounds, which also gate the focus tab's white noise;
 * the focus finish sound; the focus finish vibration), the white-noise page and the calendar reminder repair.
 */
class VoiceSetActivity : BaseActivity<ActivityVoiceSetBinding>(ActivityVoiceSetBinding::inflate) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.backButton.setOnClickListener { SoundEffects.playClick(); finish() }
        binding.soundSwitch.isChecked = AppHolder.isSoundOn
        // The new value is stored before playClick is called.
        binding.soundSwitch.setOnCheckedChangeListener { _, on -> AppHolder.isSoundOn = on; SoundEffects.playClick() }
        binding.finishSoundSwitch.isChecked = AppHolder.isFirstSwitchOn()
        // This switch reads and writes AppHolder's first switch setting.
        binding.finishSoundSwitch.setOnCheckedChangeListener { _, on -> AppHolder.setFirstSwitchOn(on); SoundEffects.playClick() }
        binding.vibrateSwitch.isChecked = AppHolder.isSecondSwitchOn()
        // This switch reads and writes AppHolder's second switch setting.
        binding.vibrateSwitch.setOnCheckedChangeListener { _, on -> AppHolder.setSecondSwitchOn(on); SoundEffects.playClick() }
        binding.whiteNoiseButton.setOnClickListener {
            SoundEffects.playClick()
            startActivity(Intent(this, WhiteNoiseActivity::class.java))
        }
        // This button opens the calendar reminder sync screen.
        binding.reminderRepairButton.setOnClickListener {
            SoundEffects.playClick()
            startActivity(Intent(this, SyncCalendarRemindersActivity::class.java))
        }
    }
}
