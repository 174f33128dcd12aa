/*
 * Plays looping sounds in response to broadcasts; nothing binds to it, since onBind returns null.
 * It holds at most one MediaPlayer, tracked with the key it plays. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package todo.hbtyapp.plan.activity.fragment.absorbed.whitenoise

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.MediaPlayer
import android.os.IBinder
import androidx.core.content.ContextCompat

/**
 * Plays the white noise: loops the sound of the key a "PLAY_TYPE" broadcast names in "CREATE_PLAY_TYPE"
 * (res/raw, the key in lower case), pauses on "PAUSE", resumes on "PLAY" and stops on "WHITE_NOISE_CLOSE".
 */
class MediaPlayerService : Service() {
    private var player: MediaPlayer? = null
    private var playingKey: String? = null

    /**
     * This is false when there is no player.
     */
    val isPlaying: Boolean get() = player?.isPlaying == true

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // "PAUSE" acts only on a player that is playing, and "PLAY" does nothing when no
            // player exists.
            when (intent.action) {
                "PLAY_TYPE" -> play(intent.getStringExtra("CREATE_PLAY_TYPE"))
                "PAUSE" -> player?.takeIf { it.isPlaying }?.pause()
                "PLAY" -> player?.start()
                "WHITE_NOISE_CLOSE" -> release()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter().apply { listOf("PLAY_TYPE", "PAUSE", "PLAY", "WHITE_NOISE_CLOSE").forEach(::addAction) }
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun play(key: String?) {
        // A null or empty key stops and frees the current sound.
        if (key.isNullOrEmpty()) return release()
        // If the key is the same and a player exists, playback resumes rather than the sound being
        // reloaded.
        if (key == playingKey && player != null) return player!!.start()
        release()
        // getIdentifier returns 0 when no raw resource matches. For example, the key "Rain" looks
        // up the raw resource "rain".
        val sound = resources.getIdentifier(key.lowercase(), "raw", packageName)
        player = (if (sound == 0) null else MediaPlayer.create(this, sound))?.apply {
            isLooping = true
            start()
        }
        // The key is stored only when a player was made, so a key that failed is tried again on
        // the next broadcast.
        playingKey = key.takeIf { player != null }
    }

    private fun release() {
        player?.release()
        player = null
        playingKey = null
    }

    override fun onDestroy() {
        // The receiver is removed before the release, so no broadcast can act on a player that is
        // being freed.
        unregisterReceiver(receiver)
        release()
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
