/*
 * Plays short effects and looping sounds from assets through one SoundPool. loadSounds, called
 * from HbApp.onCreate, opens each asset, builds the pool and maps string keys to sound IDs. Each
 * play method checks AppHolder.isSoundOn, looks up the key and submits the SoundPool call to a
 * 10-thread pool. Looping plays store their stream ID under the key so stop can end them. Until
 * loadSounds has filled soundIds, every lookup misses and plays return without touching the
 * uninitialized soundPool.
 */
package todo.hbtyapp.plan

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.AudioAttributes
import android.media.SoundPool
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object SoundEffects {

    private lateinit var soundPool: SoundPool
    /**
     * Play calls run on these threads, not on the caller's thread.
     */
    private val executor: ExecutorService = Executors.newFixedThreadPool(10)
    /**
     * Written only inside loadSounds; afterwards it is only read.
     */
    private val soundIds = mutableMapOf<String, Int>()
    // 循环播放中的 stream ID，stop 用它停止
    private val loopStreamIds = ConcurrentHashMap<String, Int>()

    // 为 true 时不播放点击音效
    var clickMuted = false

    private fun playOnce(soundId: Int) {
        // Full left and right volume, priority 0, loop 0 (play once), normal rate.
        soundPool.play(soundId, 1f, 1f, 0, 0, 1f)
    }

    // 音乐
    private fun loopKey(key: String) {
        if (!AppHolder.isSoundOn) return
        val soundId = soundIds[key] ?: return
        // The stream ID is stored only when the task runs, so stop(key) finds it only after that
        // point; a second loop of the same key overwrites the earlier ID.
        executor.submit { loopStreamIds[key] = loopSound(soundId) }
    }

    private fun loopSound(soundId: Int): Int {
        // 播放器无限循环播放
        return soundPool.play(soundId, 1f, 1f, 0, -1, 1f)
    }

    fun stop(key: String) {
        val streamId = loopStreamIds.remove(key) ?: return
        // SoundPool.play returns 0 when it fails, so a zero ID is removed without calling stop.
        if (streamId != 0) soundPool.stop(streamId)
    }

    // 音效
    fun playOnceByKey(key: String) {
        if (!AppHolder.isSoundOn) return
        val soundId = soundIds[key] ?: return
        executor.submit { playOnce(soundId) }
    }

    fun playAdd() = playOnceByKey("ADD")
    /**
     * When clickMuted is true, it returns Unit without playing.
     */
    fun playClick() = if (!clickMuted) playOnceByKey("CLICK") else Unit
    fun playCancel() = playOnceByKey("CANCEL_KEY")
    fun playSave() = playOnceByKey("SAVE_KEY")
    fun playDrag() = playOnceByKey("DRAG")
    fun playFinish() = playOnceByKey("FINISH")
    fun playGetCoin() = playOnceByKey("GET_COIN")
    fun playGetDressUp() = playOnceByKey("GET_DRESS_UP")
    fun playGood50() = playOnceByKey("GOOD50")
    fun playGreat100() = playOnceByKey("GREAT100")
    fun playPage() = playOnceByKey("PAGE")
    fun playTrash() = playOnceByKey("TRASH")

    fun playLoop(playType: String) = loopKey(playType)
    fun stopWhiteNoise() = stop("WHITE_NOISE_XYS")

    fun loadSounds(context: Context) {
        // openFd throws if an asset is missing or stored compressed, which aborts loadSounds
        // before soundPool is built. Keys that share click.mp3 are each loaded separately and get
        // their own sound ID.
        val sounds = hashMapOf<String, AssetFileDescriptor>().apply {
            put("GOOD50", context.assets.openFd("sounds/effects/click/complete.mp3"))
            put("GREAT100", context.assets.openFd("sounds/effects/click/complete_click.wav"))
            put("CLICK", context.assets.openFd("sounds/effects/click/click.mp3"))
            put("FINISH", context.assets.openFd("sounds/effects/click/完成清单.m4a"))
            put("PAGE", context.assets.openFd("sounds/effects/click/翻页2.mp3"))
            put("SAVE_KEY", context.assets.openFd("sounds/effects/click/click.mp3"))
            put("CANCEL_KEY", context.assets.openFd("sounds/effects/click/click.mp3"))
            put("DRAG", context.assets.openFd("sounds/effects/click/拖动2.mp3"))
            put("TRASH", context.assets.openFd("sounds/effects/click/click.mp3"))
            put("GET_COIN", context.assets.openFd("sounds/effects/click/click.mp3"))
            put("GET_DRESS_UP", context.assets.openFd("sounds/effects/click/click.mp3"))
            put("ADD", context.assets.openFd("sounds/effects/click/添加完成.mp3"))
        }
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()
        soundPool = SoundPool.Builder()
            .setMaxStreams(10)
            .setAudioAttributes(audioAttributes)
            .build()
        // SoundPool.load returns an ID at once but decodes in the background, so a play requested
        // before decoding finishes may be silent. Each descriptor is closed right after its load
        // call.
        sounds.forEach { (key, sound) -> soundIds[key] = soundPool.load(sound, 1); sound.close() }
    }
}
