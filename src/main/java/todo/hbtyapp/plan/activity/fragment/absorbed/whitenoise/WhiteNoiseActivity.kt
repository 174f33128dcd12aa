/*
 * Shows a grid of white-noise sounds and drives playback by sending broadcast intents, while
 * keeping the current choice and the shown and playing flags in AppHolder. Tapping a cell goes
 * through onItemClick, which either broadcasts a close for the empty "none" key or stores the key
 * and calls showPlayingText to set the label, broadcast the key and show the playing bar. On
 * creation, if AppHolder says noise is shown, the label is rebuilt from the stored key and a plain
 * PLAY broadcast is sent. On destroy, the saved count-up session state decides whether a PAUSE is
 * sent.
 */
package todo.hbtyapp.plan.activity.fragment.absorbed.whitenoise

import absorbed.AbsorbedFragment
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.GridLayoutManager
import hc.DialogHelper
import id.ActivityWhiteNoiseBinding
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.BaseActivity
import yb.NoiseAdapter

class WhiteNoiseActivity : BaseActivity<ActivityWhiteNoiseBinding>(ActivityWhiteNoiseBinding::inflate) {

    @SuppressLint("SetTextI18n")
    val dialogHelper = DialogHelper()

    /**
     * Null until setupNoiseList runs in onCreate; later uses go through ?. so they do nothing
     * while it is null.
     */
    var adapter: NoiseAdapter? = null
    /**
     * Each grid key sets its label; the key is then broadcast and marked as playing.
     */
    private fun showPlayingText(key: String) {
        if (key == KEY_HAI_YANG) {
            binding.playingText.setText("正在播放海洋...")
        }
        if (key == KEY_SHI_Z) {
            binding.playingText.setText("正在播放时钟...")
        }
        if (key == KEY_TY) {
            binding.playingText.setText("正在播放田野...")
        }
        if (key == KEY_SX) {
            binding.playingText.setText("正在播放思想...")
        }
        if (key == KEY_GC_HUO) {
            binding.playingText.setText("正在播放篝火...")
        }
        if (key == KEY_XYS) {
            binding.playingText.setText("正在播放下雨声...")
        }
        if (key == KEY_XLS) {
            binding.playingText.setText("正在播放溪流声...")
        }
        if (key == KEY_HUO_CHE) {
            binding.playingText.setText("正在播放火车声...")
        }
        if (key == KEY_SY) {
            binding.playingText.setText("正在播放森林...")
        }
        if (key == KEY_YU_LIN) {
            binding.playingText.setText("正在播放雨林声...")
        }
        if (key == KEY_LEI_YU) {
            binding.playingText.setText("正在播放雷雨声...")
        }
        // This broadcast is sent for any key, including one with no matching label, in which case
        // the previous label text stays.
        val intent = Intent("PLAY_TYPE")
        intent.putExtra("CREATE_PLAY_TYPE", key)
        sendBroadcast(intent)
        // This also stores the shown flag as true, while the next lines set the playing flag that
        // onDestroy checks before pausing.
        setPlayingState(true)
        binding.playIcon.setImageDrawable(getDrawable(R.mipmap.icon_music_play))
        AppHolder.setWhiteNoisePlaying(true)
    }

    /**
     * type is the key passed to onItemClick; the "none" entry uses an empty type. isFree defaults
     * to false and is set true only for the first three entries.
     */
    class NoiseItem(
        @DrawableRes var img: Int,
        var title: String,
        var type: String,
        var isFree: Boolean = false
    )

    private fun setupNoiseList() {
        /**
         * Four columns over the nine entries below give three rows: 4, 4 and 1.
         */
        binding.noiseList.setLayoutManager(GridLayoutManager(this, 4))
        adapter = NoiseAdapter(this) { onItemClick(it) }
        adapter?.items?.add(NoiseItem(R.mipmap.ic_wn_wu, "无", "", true))
        adapter?.items?.add(NoiseItem(R.mipmap.ic_wn_music, "思想", KEY_SX, true))
        adapter?.items?.add(NoiseItem(R.mipmap.ic_wn_music, "时钟", KEY_SHI_Z, true))
        adapter?.items?.add(NoiseItem(R.mipmap.ic_wn_music, "雨声", KEY_XYS))
        adapter?.items?.add(NoiseItem(R.mipmap.ic_wn_music, "篝火", KEY_GC_HUO))
        adapter?.items?.add(NoiseItem(R.mipmap.ic_wn_music, "森林", KEY_SY))
        adapter?.items?.add(NoiseItem(R.mipmap.ic_wn_music, "溪流", KEY_XLS))
        adapter?.items?.add(NoiseItem(R.mipmap.ic_wn_music, "火车", KEY_HUO_CHE))
        adapter?.items?.add(NoiseItem(R.mipmap.ic_wn_music, "雨林", KEY_YU_LIN))
        binding.noiseList.setAdapter(adapter)
    }

    private fun onItemClick(key: String) {
        // An empty key is the "none" entry and stops the white noise
        if (key == "") {
            // The empty key is stored so AppHolder no longer holds the last sound. Unlike the stop
            // button, this path does not reset playIcon or refresh the adapter.
            AppHolder.setNoiseType(key)
            val intent = Intent("WHITE_NOISE_CLOSE")
            sendBroadcast(intent)
            setPlayingState(false)
            return
        }
        // The key is saved before the label and broadcast, so a later onCreate can rebuild the
        // label from AppHolder.getNoiseType.
        AppHolder.setNoiseType(key)
        showPlayingText(key)
    }

    private fun sendPlay() {
        // Unlike the PLAY_TYPE broadcast, this carries no key.
        val intent = Intent("PLAY")
        sendBroadcast(intent)
    }

    /**
     * Writes the shown flag to AppHolder as well as toggling the views, so a new instance of this
     * screen and onDestroy see the same state.
     */
    private fun setPlayingState(playing: Boolean) {
        if (playing) {
            AppHolder.setWhiteNoiseShown(true)
            binding.stopButton.visibility = View.VISIBLE
            binding.playingBar.visibility = View.VISIBLE
        } else {
            AppHolder.setWhiteNoiseShown(false)
            binding.stopButton.visibility = View.GONE
            binding.playingBar.visibility = View.GONE
        }
    }

    /**
     * Sends only the PAUSE action; AppHolder's playing flag is left unchanged here.
     */
    fun sendPause() {
        val intent = Intent("PAUSE")
        sendBroadcast(intent)
    }

    companion object {
        const val KEY_LEI_YU = "KEY_NOISE_LEI_YU"
        const val KEY_XYS = "KEY_NOISE_XYS"
        const val KEY_HAI_YANG = "KEY_NOISE_HAI_YANG"
        const val KEY_SHI_Z = "KEY_NOISE_SHI_Z"
        const val KEY_TY = "KEY_NOISE_TY"
        const val KEY_SX = "KEY_NOISE_SX"
        const val KEY_GC_HUO = "KEY_NOISE_GC_HUO"
        const val KEY_SY = "KEY_NOISE_SY"
        const val KEY_XLS = "KEY_NOISE_XLS"
        const val KEY_HUO_CHE = "KEY_NOISE_HUO_CHE"
        const val KEY_YU_LIN = "KEY_NOISE_YU_LIN"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.backButton.setOnClickListener {
            SoundEffects.playClick()
            finish()
        }
        // The service is started before the list is set up or any broadcast is sent from this
        // method.
        startService(Intent(this, MediaPlayerService::class.java))
        setupNoiseList()
        // The shown flag outlives this activity in AppHolder, so reopening the screen restores the
        // bar and label without a new tap.
        if (!AppHolder.isWhiteNoiseShown()) {
            binding.stopButton.visibility = View.GONE
            binding.playingBar.visibility = View.GONE
        } else {
            binding.stopButton.visibility = View.VISIBLE
            binding.playingBar.visibility = View.VISIBLE
            // A stored key outside this chain, such as the empty key, leaves playingText
            // unchanged, but PLAY is still sent below.
            val type = AppHolder.getNoiseType()
            if (type == KEY_HAI_YANG) {
                binding.playingText.setText("正在播放海洋...")
            } else if (type == KEY_SHI_Z) {
                binding.playingText.setText("正在播放时钟...")
            } else if (type == KEY_TY) {
                binding.playingText.setText("正在播放田野...")
            } else if (type == KEY_SX) {
                binding.playingText.setText("正在播放思想...")
            } else if (type == KEY_GC_HUO) {
                binding.playingText.setText("正在播放篝火...")
            } else if (type == KEY_XYS) {
                binding.playingText.setText("正在播放下雨声...")
            } else if (type == KEY_XLS) {
                binding.playingText.setText("正在播放溪流声...")
            } else if (type == KEY_HUO_CHE) {
                binding.playingText.setText("正在播放火车声...")
            } else if (type == KEY_SY) {
                binding.playingText.setText("正在播放森林...")
            } else if (type == KEY_YU_LIN) {
                binding.playingText.setText("正在播放雨林声...")
            } else if (type == KEY_LEI_YU) {
                binding.playingText.setText("正在播放雷雨声...")
            }
            sendPlay()
            Log.e("whiteNoiseIsPlaying22::", AppHolder.isWhiteNoisePlaying().toString())
        }
        // Clears the stored key and broadcasts a close. The notifyDataSetChanged call then rebinds
        // every grid cell after the key is cleared.
        binding.stopButton.setOnClickListener {
            setPlayingState(false)
            binding.playIcon.setImageDrawable(getDrawable(R.mipmap.icon_music_play))
            AppHolder.setNoiseType("")
            val intent = Intent("WHITE_NOISE_CLOSE")
            sendBroadcast(intent)
            adapter?.notifyDataSetChanged()
        }
        // This reapplies the visibilities set just above and writes the same shown flag back to
        // AppHolder.
        setPlayingState(AppHolder.isWhiteNoiseShown())
    }

    /**
     * Leaving the screen pauses noise that is both shown and playing when the saved count-up session
     * is not running, or running but paused (STATE_STOPPED). A running session, or none saved at all,
     * leaves it playing.
     */
    override fun onDestroy() {
        super.onDestroy()
        // A null state skips the whole block, so no pause is sent.
        val state = AppHolder.playbackState
        state?.let {
            if (it.isRunning) {
                if (state.state == AbsorbedFragment.STATE_STOPPED) {
                    if (AppHolder.isWhiteNoiseShown()) {
                        if (AppHolder.isWhiteNoisePlaying()) {
                            sendPause()
                        }
                    }
                }
            } else {
                if (AppHolder.isWhiteNoiseShown()) {
                    if (AppHolder.isWhiteNoisePlaying()) {
                        sendPause()
                    }
                }
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onResume() {
        super.onResume()
        // Rebinds every cell each time the screen returns to the foreground, so the grid is
        // redrawn from the adapter's current data.
        adapter?.notifyDataSetChanged()
    }
}
