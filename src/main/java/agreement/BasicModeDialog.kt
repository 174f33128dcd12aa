/*
 * Shows the basic-mode choice dialog: a short text whose two bracketed titles become red,
 * non-underlined links to the matching policy pages, with an agree and a cancel button. It works
 * like AgreementDialog but uses PrivacyDialog2Binding, btnAgreed and btnCancel. onViewCreated sets
 * up the spans and listeners, and onClick plays a sound, runs the optional callback and then
 * dismisses.
 */
package agreement

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.PrivacyDialog2Binding
import util.PageNavigator
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

class BasicModeDialog : BaseBindingDialog<PrivacyDialog2Binding>(
    BindingInflater,
    false,
), View.OnClickListener {

    /**
     * Both callbacks may stay null; a tap then only plays its sound and dismisses.
     */
    var onAgreed: (() -> Unit)? = null
    var onCancelled: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Needed so that taps on the ClickableSpans reach their onClick.
        binding.content.movementMethod = LinkMovementMethod.getInstance()
        val content = SpannableString(basicModeText)

        // Make the privacy policy title clickable
        val privacyStart = basicModeText.indexOf(privacyPolicyTitle)
        // Here the titles are typed literally in basicModeText instead of being spliced in by
        // template, so indexOf depends on the exact same characters. A mismatch gives -1 and
        // setSpan throws. Each title occurs once, so the first match is the only one.
        content.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PageNavigator.openPrivacyPolicy(requireActivity())
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FF4444")
                ds.isUnderlineText = false
            }
        }, privacyStart, privacyStart + privacyPolicyTitle.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        // Make the user agreement title clickable
        val userStart = basicModeText.indexOf(userAgreementTitle)
        content.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PageNavigator.openUserAgreement(requireActivity())
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FF4444")
                ds.isUnderlineText = false
            }
        }, userStart, userStart + userAgreementTitle.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        binding.content.text = content

        binding.btnAgreed.setOnClickListener(this)
        binding.btnCancel.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // The agree branch plays the save sound and the cancel branch plays the cancel sound;
            // both then fall through to dismiss().
            R.id.btnAgreed -> {
                SoundEffects.playSave()
                onAgreed?.invoke()
            }
            R.id.btnCancel -> {
                SoundEffects.playCancel()
                onCancelled?.invoke()
            }
        }
        // Dismiss comes after the callback, so the callback runs while the dialog is still
        // showing.
        dismiss()
    }

    private object BindingInflater : Function3<LayoutInflater, ViewGroup?, Boolean, PrivacyDialog2Binding> {
        override fun invoke(
            inflater: LayoutInflater,
            container: ViewGroup?,
            attachToParent: Boolean,
        ): PrivacyDialog2Binding {
            return PrivacyDialog2Binding.inflate(inflater, container, attachToParent)
        }
    }

    private companion object {
        private const val userAgreementTitle = "《用户协议》"
        private const val privacyPolicyTitle = "《隐私政策》"

        /**
         * Any edit to the bracketed titles here must keep them identical to userAgreementTitle and
         * privacyPolicyTitle, or the span lookup in onViewCreated fails.
         */
        private const val basicModeText = " 若您不同意《用户协议》及《隐私政策》我们将无法为您提供APP的完整功能，您可以选择使用“基础功能模式”或直接退出应用。\n"
    }
}
