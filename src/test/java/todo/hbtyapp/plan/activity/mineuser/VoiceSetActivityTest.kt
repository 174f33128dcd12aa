/*
 * Checks that the sound settings switches change AppHolder's flags and what SoundEffects plays.
 * Played sounds are counted through the shadow of SoundEffects' static SoundPool. The reminder
 * repair button must start the calendar reminder sync screen.
 */
package todo.hbtyapp.plan.activity.mineuser

import android.media.SoundPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.SoundEffects

@RunWith(RobolectricTestRunner::class)
class VoiceSetActivityTest {
    /** How many sounds SoundEffects' pool has played, once its executor has had time to play them. */
    private fun played(): Int {
        // The count is read after a fixed 300 ms pause, which gives the pool's executor time to
        // play.
        Thread.sleep(300)
        val pool = ReflectionHelpers.getStaticField<SoundPool>(SoundEffects::class.java, "soundPool")
        return ReflectionHelpers.getField<List<*>>(shadowOf(pool), "playedSounds").size
    }

    @Test fun switchesDecideWhatTheSoundsDo() {
        val page = Robolectric.buildActivity(VoiceSetActivity::class.java).setup().get()
        val before = played()
        page.binding.soundSwitch.performClick()
        SoundEffects.playClick()
        assertFalse(AppHolder.isSoundOn)
        assertEquals(before, played())
        page.binding.soundSwitch.performClick()
        // The switch's own click plays one sound once sound is back on, so the count rises by
        // exactly 1.
        assertEquals(before + 1, played())

        page.binding.finishSoundSwitch.performClick()
        page.binding.vibrateSwitch.performClick()
        assertFalse(AppHolder.isFinishSoundEnabled)
        assertTrue(AppHolder.isVibrateEnabled)
        page.binding.reminderRepairButton.performClick()
        assertEquals("todo.hbtyapp.plan.activity.SyncCalendarRemindersActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
