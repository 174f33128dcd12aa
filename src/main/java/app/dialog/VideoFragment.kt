/*
 * Shows a full-width dialog anchored to the bottom, with a background image and two buttons that
 * both close it; Start also plays the save sound. onCreateDialog styles the window, onCreateView
 * inflates the binding, creates a MediaPlayer, wires the buttons and loads the background, and
 * onDestroyView releases the player. The dialog is also dismissed whenever the fragment stops.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import id.VideoDialogBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects

class VideoFragment : DialogFragment(),
    CoroutineScope {

    companion object {
        /**
         * Shows with a null tag, so the returned instance is the only handle to it.
         */
        fun show(fm: FragmentManager): VideoFragment {
            val frg = VideoFragment()
            frg.show(fm, null)
            return frg
        }
    }
    private var surfaceHolder: SurfaceHolder? = null
    private var mediaPlayer: MediaPlayer? = null
    private lateinit var binding: VideoDialogBinding
    private val scope: CoroutineScope = MainScope()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return StyledDialog(requireContext()).apply {
            window?.apply {
                decorView.setPadding(0, 0, 0, 0)
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.CustomDialogAnimations)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,container: ViewGroup?,savedInstanceState: Bundle?): View {
        binding = VideoDialogBinding.inflate(inflater, container, false)
        mediaPlayer = MediaPlayer()

        binding.btnStart.setOnClickListener { onStartClick() }
        binding.btnClose.setOnClickListener { onCloseClick() }
        loadBackground()
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulling the field after release keeps later code from touching a released player.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private fun onStartClick() {
        SoundEffects.playSave()
        dismissAllowingStateLoss()
    }

    private fun onCloseClick() {
        dismissAllowingStateLoss()
    }

    private class StyledDialog(context: Context) :
        Dialog(context, R.style.AddAndEditTodoDialog)

    /**
     * Example: manufacturer "Xiaomi" with release "12" gives true, while "11" gives false because
     * the test is strictly greater. A dotted release such as "8.1.0" throws NumberFormatException
     * in toInt and gives false. Any other manufacturer, compared case-sensitively, also gives
     * false.
     */
    fun isXiaomiAboveAndroid11(): Boolean {
        val manufacturer = Build.MANUFACTURER
        try {
            // 检查是否是小米手机
            if (!TextUtils.isEmpty(manufacturer) && manufacturer == "Xiaomi") {
                // 获取 Android 版本
                val androidVersion = Build.VERSION.RELEASE.toInt()
                return androidVersion > 11
            }
        } catch (e: NumberFormatException) {
            return false
        }
        return false
    }

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    /**
     * frame(0L) asks Glide for the frame at time zero if the resource decodes as a video, and
     * centerCrop fills the view. Any exception is logged and swallowed, including the one from
     * reading binding before onCreateView has assigned it.
     */
    fun loadBackground() {
        try {
            Glide.with(this)
                .applyDefaultRequestOptions(RequestOptions().frame(0L).centerCrop())
                .load(R.mipmap.bg_xzj)
                .into(binding.ivBg)
        } catch (e: Exception) {
            Log.e("TAG", e.toString())
        }


    }

    override fun onStop() {
        super.onStop()
        // onStop can run after state has been saved, so the state-loss variant avoids the
        // IllegalStateException a plain dismiss could throw.
        dismissAllowingStateLoss()
    }
}
