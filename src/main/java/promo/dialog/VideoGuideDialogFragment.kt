/*
 * Shows a non-cancellable guide dialog that plays a looping bundled video behind a curtain view
 * until its button is pressed. onCreateDialog sizes the window, and onViewCreated binds the views
 * and loads the video. Playback starts in onResume and stops in onPause, so it runs only while the
 * fragment is resumed.
 */
package promo.dialog

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.DialogFragment
import todo.hbtyapp.plan.R
import util.DimenUtils

class VideoGuideDialogFragment : DialogFragment() {

    private var videoView: VideoView? = null
    private var curtainView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_category_icon_tutorial, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireContext(), R.style.GuideDialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        dialog.window?.apply {
            decorView.setPadding(0, 0, 0, 0)
            attributes.apply {
                // Width is the screen width minus 88dp; for example, 1080 px at density 3 gives
                // 1080 − 264 = 816 px.
                width = DisplayMetrics().run {
                    windowManager.defaultDisplay.getMetrics(this)
                    widthPixels
                } - DimenUtils.dpToPxInt(88)
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.button).setOnClickListener { dismiss() }

        curtainView = view.findViewById(R.id.curtain)

        videoView = view.findViewById(R.id.videoview)
        // The path segment is the raw resource id of the video.
        val videoUri = Uri.parse("android.resource://${requireContext().packageName}/2131755008")
        videoView?.setVideoURI(videoUri)
        // Once the player is prepared, the curtain gets its drawable and looping is switched on so
        // the clip repeats.
        videoView?.setOnPreparedListener { mp ->
            curtainView?.background = resources.getDrawable(R.drawable.fg_category_icon)
            mp.isLooping = true
        }
    }

    override fun onResume() {
        super.onResume()
        videoView?.start()
        videoView?.requestFocus()
    }

    override fun onPause() {
        videoView?.stopPlayback()
        super.onPause()
    }
}
