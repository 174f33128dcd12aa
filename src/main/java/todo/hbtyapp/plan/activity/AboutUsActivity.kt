/*
 * Shows the about page: a version line, service and agreement buttons, and a menu list whose rows
 * carry action strings that one callback turns into a QQ group link or a feedback dialog. Rows are
 * added to the adapter in onCreate before it is attached to the list, and the order they are added
 * in is the order on screen.
 */
package todo.hbtyapp.plan.activity

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialog.FeedbackDialog
import id.ActivityAboutUsBinding
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.fragment.MineFragment
import util.AppInfo
import util.PageNavigator
import adapter.MenuAdapter

class AboutUsActivity : BaseActivity<ActivityAboutUsBinding>(ActivityAboutUsBinding::inflate) {

    /**
     * Each action string is stored in a menu row and also matched in the adapter callback, so the
     * two must stay equal or a tap on that row does nothing.
     */
    companion object {
        const val ACTION_ADD_QQ_GROUP = "ADD_QQ_GROUP"
        const val ACTION_FEEDBACK = "FEEDBACK"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.backButton.setOnClickListener { onBackClick(it) }
        binding.versionText.text = "版本号" + AppInfo.versionName(this) + AppInfo.versionCode(this)
        binding.serviceButton.setOnClickListener { onServiceClick(it) }
        binding.agreementButton.setOnClickListener { onAgreementClick(it) }
        binding.recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // An action that no branch matches falls through the when and does nothing.
        val adapter = MenuAdapter(this, { action ->
            when (action) {
                ACTION_ADD_QQ_GROUP -> {
                    // 加入QQ群
                    PageNavigator.openQqGroup(this)
                }
                ACTION_FEEDBACK -> {
                    val dialog = FeedbackDialog()
                    dialog.show(supportFragmentManager, null)
                }

            }
        }, R.layout.item_about)
        adapter.items += MineFragment.MenuItem(R.drawable.icon_login_qq, "加入官方QQ群", ACTION_ADD_QQ_GROUP)
        adapter.items += MineFragment.MenuItem(R.drawable.icon_login_qq, "联系我们", ACTION_FEEDBACK)
        binding.recyclerView.adapter = adapter
    }

    /**
     * Plays the click sound, then closes only this activity.
     */
    private fun onBackClick(v: View) {
        SoundEffects.playClick()
        finish()
    }

    private fun onServiceClick(v: View) {
        PageNavigator.openService(this)
    }

    private fun onAgreementClick(v: View) {
        PageNavigator.openUserAgreement(this)
    }
}
