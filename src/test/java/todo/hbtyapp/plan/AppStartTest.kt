/*
 * Covers HbApp's start and the white-noise MediaPlayerService. A first start registers the
 * Application with SdkConfig, reports a first run, starts no service and leaves the store empty.
 * Running onCreate again over stored data keeps the data and ends the first run, and with
 * white_noise_shown set it starts the service. The service test drives playback only through
 * broadcasts.
 */
package todo.hbtyapp.plan

import android.content.Intent
import android.os.Looper
import app.config.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import todo.hbtyapp.plan.activity.fragment.absorbed.whitenoise.MediaPlayerService
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import zc.ConfigFlags

/** The Application's start, and the white-noise service it starts. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Robolectric creates the application for each test, so this cast instance is the app under
     * test.
     */
    private val app = RuntimeEnvironment.getApplication() as HbApp

    @Test fun startsWithAFreshStore() {
        assertSame(app, SdkConfig.application)
        assertTrue(ConfigFlags.isFirstRun())
        assertNull(shadowOf(app).nextStartedService)
        assertTrue(TodolistDatabase.getAllTodoBeans()!!.isEmpty())
    }

    @Test fun startsAgainWithAUsedStore() {
        TodolistDatabase.insertTodoBeans(TodoBean(title = "kept"))
        AppHolder.kv.encode("white_noise_shown", true)
        // Running onCreate a second time acts as a later launch over the same store.
        app.onCreate()
        assertFalse(ConfigFlags.isFirstRun())
        assertEquals(MediaPlayerService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(listOf("kept"), TodolistDatabase.getAllTodoBeans()!!.map { it.title })
    }

    @Test fun whiteNoiseFollowsTheBroadcasts() {
        // Every media source reports a 1000 ms duration and no preparation delay, so play requests
        // can complete at once.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val service = Robolectric.setupService(MediaPlayerService::class.java)
        fun send(action: String, key: String? = null) {
            // Each broadcast carries the sound key in CREATE_PLAY_TYPE, null when unused, and is
            // delivered once the main looper idles.
            app.sendBroadcast(Intent(action).putExtra("CREATE_PLAY_TYPE", key))
            shadowOf(Looper.getMainLooper()).idle()
        }
        send("PLAY_TYPE", "KEY_NOISE_XYS")
        assertTrue(service.isPlaying)
        send("PAUSE")
        assertFalse(service.isPlaying)
        send("PLAY")
        assertTrue(service.isPlaying)
        send("WHITE_NOISE_CLOSE")
        assertFalse(service.isPlaying)
    }
}
