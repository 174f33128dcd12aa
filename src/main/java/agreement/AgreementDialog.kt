/*
 * Shows the consent dialog: a fixed text whose two bracketed titles become red, non-underlined tap
 * targets that open the matching policy page through PageNavigator, plus an accept and a decline
 * button. onViewCreated builds the span text and wires both buttons to onClick. onClick plays a
 * sound, runs whichever optional callback the caller assigned, and then dismisses.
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
import id.PrivacyDialogBinding
import util.PageNavigator
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog

class AgreementDialog : BaseBindingDialog<PrivacyDialogBinding>(
    BindingInflater,
    false,
), View.OnClickListener {

    /**
     * Either callback may stay null; the button then only plays its sound before dismiss().
     */
    var onAgreed: (() -> Unit)? = null
    var onCancelled: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // LinkMovementMethod routes touches on the TextView to its ClickableSpans; without it the
        // titles would still be drawn red but would ignore taps.
        binding.content.movementMethod = LinkMovementMethod.getInstance()
        val content = SpannableString(agreementText)

        // Make the privacy policy title clickable
        val privacyStart = agreementText.indexOf(privacyPolicyTitle)
        // The span bounds come from indexOf, which finds each title because agreementText embeds
        // it by template. If a title were missing, indexOf would return -1 and setSpan would throw
        // for the negative start.
        content.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PageNavigator.openPrivacyPolicy(requireActivity())
            }

            // Replaces the default link look, so the title is drawn in this red with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FF4444")
                ds.isUnderlineText = false
            }
        }, privacyStart, privacyStart + privacyPolicyTitle.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        // Make the user agreement title clickable
        val userStart = agreementText.indexOf(userAgreementTitle)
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

        binding.ok.setOnClickListener(this)
        binding.no.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.ok -> {
                SoundEffects.playSave()
                onAgreed?.invoke()
            }
            R.id.no -> {
                SoundEffects.playCancel()
                onCancelled?.invoke()
            }
        }
        // dismiss() runs after the callback for both buttons, so the callback still executes while
        // the dialog is showing.
        dismiss()
    }

    /**
     * Lets the base class create PrivacyDialogBinding; it only forwards its three arguments to the
     * generated inflate method.
     */
    private object BindingInflater : Function3<LayoutInflater, ViewGroup?, Boolean, PrivacyDialogBinding> {
        override fun invoke(
            inflater: LayoutInflater,
            container: ViewGroup?,
            attachToParent: Boolean,
        ): PrivacyDialogBinding {
            return PrivacyDialogBinding.inflate(inflater, container, attachToParent)
        }
    }

    private companion object {
        private const val userAgreementTitle = "《用户协议》"
        private const val privacyPolicyTitle = "《隐私政策》"

        /**
         * Both titles are spliced in by template, so the text always holds the exact strings
         * onViewCreated searches for. Each title occurs once.
         */
        private const val agreementText = "感谢您信任并使用待办计划喵。\n" +
            "    我们深知个人信息对您的重要性，我们会根据您使用具体功能的需求，收集必要的用户信息。\n" +
            "    为了帮您同步计划日程，以达到更高效的提醒，我们会申请系统日历权限。\n" +
            "    我们可能会申请您的手机信息权限，用于识别手机设备，保证您的账号安全。\n" +
            "    在您使用待办计划喵提供的服务前，请仔细阅读待办计划喵的${userAgreementTitle}和${privacyPolicyTitle}来帮助您了解。\n"
    }
}
