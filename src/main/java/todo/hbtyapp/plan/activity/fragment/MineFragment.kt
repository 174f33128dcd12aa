/*
 * Builds the profile tab. It shows the signed-in user's name and avatar, the member label, a count
 * of finished days, a two-way widget-style toggle and an 11-item grid menu whose clicks branch by
 * key to login, membership, settings and other screens. Most gated actions check TokenSP.token
 * first, which sends users without a token to LoginActivity, and then AppHolder.isVip, which sends
 * non-members to VipDetailActivity. onViewCreated wires the listeners, starts the day count,
 * registers with ActionLog and subscribes to RxBus MsgEvents, and onDestroyView undoes the
 * registration and the subscription. onResume and onHiddenChanged redraw the header, and onResume
 * also posts "mine_dress_red", a message this fragment's own subscriber handles.
 */
package todo.hbtyapp.plan.activity.fragment

import adapter.MenuAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.GridLayoutManager
import background.BackgroundColorListener
import colors.ColorListener
import com.bumptech.glide.Glide
import io.reactivex.disposables.Disposable
import util.DimenUtils
import app.dialog.FeedbackDialog
import dateutil.DateFormatUtils
import tracking.EventTracker
import util.PageNavigator
import id.FragmentMineBinding
import io.reactivex.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import launcher.ActionLauncher
import promo.dialog.FavourableCommentDialog
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.MoodRepository
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.AboutUsActivity
import todo.hbtyapp.plan.activity.ClassSetActivity
import todo.hbtyapp.plan.activity.DataStatisticsActivity
import todo.hbtyapp.plan.activity.LoginActivity
import todo.hbtyapp.plan.activity.UserInfoActivity
import todo.hbtyapp.plan.activity.VipDetailActivity
import todo.hbtyapp.plan.activity.fragment.experience.AddExperienceActivity
import todo.hbtyapp.plan.activity.mineuser.VoiceSetActivity
import todo.hbtyapp.plan.activity.widget.WidgetActivity
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.activity.widget.statistics.extend.toast
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.network.TokenSP
import todo.hbtyapp.plan.views.other.action.ActionHandler
import todos.TodoBeansListener
import util.EventValidator

/**
 * The Handler-style methods (getHandler, post, postAtTime, postDelayed and the two removal
 * methods) all forward to ActionHandler.ActionHandlerDefaults with this fragment as the first
 * argument. The delayed prompt in onViewCreated is scheduled through that path.
 */
class MineFragment :
    BaseBindingFragment<FragmentMineBinding>(FragmentMineBinding::inflate), ActionLog.FragmentHelperListener,
    TodoBeansListener,
    BackgroundColorListener, ColorListener, ActionHandler {

    /**
     * Redraws the header from AppHolder.userInfo each time it runs. With no user, Glide loads
     * R.mipmap.logo, which is also the error image. The size is set by override to 64 dp,
     * converted through DimenUtils.
     */
    private fun refreshUserInfo() {
        val info = AppHolder.userInfo
        binding.run {
            // The elvis falls back whenever nickname is null, so a user object without a nickname
            // shows the same login prompt text as no user at all.
            name.text = info?.nickname ?: "点击登录/注册"
            Glide.with(this@MineFragment)
                .load(info?.photo ?: R.mipmap.logo)
                .error(R.mipmap.logo)
                .override(DimenUtils.dp(64))
                .into(touxiangImage)
            // Members keep whichever rlAddVip listener was set last.
            if (AppHolder.isVip) {
                btnOpenVip.text = "已开通会员"
            } else {
                btnOpenVip.text = "开通会员"
                // For non-members this replaces the rlAddVip listener set in onViewCreated.
                // Here the click sound plays only when a token exists.
                rlAddVip.setOnClickListener {
                    if (TokenSP.token.isNullOrEmpty()) {
                        startActivity(Intent(context, LoginActivity::class.java))
                    } else {
                        SoundEffects.playClick()
                        VipDetailActivity.LAUNCHER.launch(requireActivity())
                    }
                }
            }
        }
    }

    /**
     * loginInfo, touxiang and login all share this handler. It decides by AppHolder.userInfo
     * rather than by TokenSP.token, and it plays the click sound only on the signed-in branch.
     */
    private fun openUserInfoOrLogin() {
        if (AppHolder.userInfo != null) {
            SoundEffects.playClick()
            startActivity(Intent(context, UserInfoActivity::class.java))
        } else {
            startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    /**
     * One grid cell: iconRes is the drawable, title is the label, and type is the key that the
     * menu click lambda in onViewCreated compares against the companion constants. The default
     * type equals none of those keys, so an item left with it matches no branch.
     */
    class MenuItem(
        @DrawableRes var iconRes: Int,
        var title: String,
        var type: String = "Optimize_settings"
    )

    /**
     * Keys for MenuItem.type. The items added in onViewCreated and the branches of the click
     * lambda use the same strings, so renaming a key means changing both places.
     */
    companion object {

        const val DATA_STATISTICS_KEY = "key_data_statistics" //数据统计
        const val FAVORABLE_KEY = "KEY_FAVORABLE" //给好评

        const val PRIVACY_TEXT_KEY = "PRIVACY_TEXT" //隐私政策

        const val FUNC_SETS_KEY = "FUNC_SETS" //了解四象限
        const val CLASS_SET_KEY = "CLASS_SET" //分类设置
        const val VOICE_SET_KEY = "VOICE_SET" //声音与提醒
        const val SYSTEM_SET_KEY = "SYSTEM_SET" //系统反馈

        const val ABOUT_US_KEY = "ABOUT_US" //关于我们

        const val FOUR_WHAT_KEY = "FOUR_WHAT" //了解四象

        const val VIP_MEMBER_KEY = "VIP_MEMBER"

        /**
         * Besides selecting the menu branch, this value is also sent as the "type" extra when
         * UserInfoActivity is opened for data sync.
         */
        const val DATA_SYNC_KEY = "DATA_SYNC"

        const val MY_DIARY_KEY = "MY_DIARY" //心情日记
    }

    @SuppressLint("SetTextI18n", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 启动次数超过2次且未弹过时，延迟10秒弹出好评弹窗
        if (!AppHolder.isPromptShown && AppHolder.launchCount > 2) {
            postDelayed({
                val dialog = FavourableCommentDialog()
                // The action looks up the host activity through the dialog itself when the confirm
                // button is tapped, not when the prompt is scheduled.
                dialog.confirmAction = {
                    PageNavigator.openFavorableComment(dialog.requireActivity())
                }
                dialog.show(requireActivity().supportFragmentManager, null)
            }, 10_000L)
            // The flag is set as soon as the dialog is scheduled, before the 10_000 ms delay has
            // passed, not when the dialog actually shows.
            AppHolder.isPromptShown = true
        }


        //login
        binding.loginInfo.setOnClickListener { openUserInfoOrLogin() }
        binding.touxiang.setOnClickListener { openUserInfoOrLogin() }
        binding.login.setOnClickListener { openUserInfoOrLogin() }

        // Only 0 highlights doPlan. Any other stored value highlights notDay, and the two
        // listeners below write only 0 or 1.
        if (AppHolder.widgetStyle == 0) {
            binding.doPlan.setBackgroundResource(R.drawable.edit_widget_content_bg)
            binding.doPlan.setTextColor(Color.parseColor("#ffffff"))
            binding.notDay.setBackgroundResource(0)
            binding.notDay.setTextColor(Color.parseColor("#010101"))
        } else {
            binding.notDay.setBackgroundResource(R.drawable.edit_widget_content_bg)
            binding.notDay.setTextColor(Color.parseColor("#ffffff"))
            binding.doPlan.setBackgroundResource(0)
            binding.doPlan.setTextColor(Color.parseColor("#010101"))
        }
        //是否展示天数
        binding.notDay.setOnClickListener {
            binding.notDay.setBackgroundResource(R.drawable.edit_widget_content_bg)
            binding.notDay.setTextColor(Color.parseColor("#ffffff"))
            binding.doPlan.setBackgroundResource(0)
            binding.doPlan.setTextColor(Color.parseColor("#010101"))
            // Each listener repaints with the same colors as the matching branch of the startup
            // check above, so the stored value and the highlight on the next launch agree.
            AppHolder.widgetStyle = 1
        }

        //是否展示待做计划
        binding.doPlan.setOnClickListener {
            binding.doPlan.setBackgroundResource(R.drawable.edit_widget_content_bg)
            binding.doPlan.setTextColor(Color.parseColor("#ffffff"))
            binding.notDay.setBackgroundResource(0)
            binding.notDay.setTextColor(Color.parseColor("#010101"))
            AppHolder.widgetStyle = 0
        }

        //会员
        binding.rlAddVip.setOnClickListener {
            // onResume runs refreshUserInfo after onViewCreated, so this listener is still in
            // place only for members. For them it ends in the toast, or in LoginActivity when they
            // have no token.
            SoundEffects.playClick()
            if (TokenSP.token.isNullOrEmpty()) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                if (!AppHolder.isVip) {
                    VipDetailActivity.LAUNCHER.launch(requireActivity())
                } else {
                    toast("您已经开通了永久会员")
                }
            }
        }

        // Uses the same two gates as data statistics and data sync. Only a user who has a token
        // and is a member reaches WidgetActivity.
        binding.rlWidget.setOnClickListener {
            SoundEffects.playClick()
            if (TokenSP.token.isNullOrEmpty()) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                if (!AppHolder.isVip) {
                    VipDetailActivity.LAUNCHER.launch(requireActivity())
                } else {
                    startActivity(Intent(context, WidgetActivity::class.java))
                }
            }
        }

        binding.bbb.setOnClickListener {
            // Passes a fixed action string and the current context to ActionLauncher. The bbb and
            // ccc buttons differ only in that string.
            ActionLauncher.launch(requireContext(), "ACTION_FUCK_DUCK_GONG")
        }

        binding.ccc.setOnClickListener {
            ActionLauncher.launch(requireContext(), "ACTION_FUCK_DUCK_MU")
        }


        // Counts finished days on Dispatchers.IO, then sets the subtitle after withContext returns
        // to the launching context. onTodoBeansChanged repeats these same steps.
        launch {
            val total = withContext(Dispatchers.IO) {
                TodolistDatabase.getFinishedDays()
            }
            binding.subtitle.text = "已坚持${total}天"

        }

        //menu - items
        binding.rvMine.layoutManager = GridLayoutManager(this.requireActivity(), 4)
        // The lambda branches on the string it is handed. The when has no else, so an unknown key
        // does nothing. FUNC_SETS_KEY and FOUR_WHAT_KEY both open PageNavigator.openFuncSets.
        val menuAdapter = MenuAdapter(view.context, {
            when (it) {
                FAVORABLE_KEY -> { //给好评
                    SoundEffects.playClick()
                    PageNavigator.openFavorableComment(requireActivity())
                }

                PRIVACY_TEXT_KEY -> { //隐私政策
                    SoundEffects.playClick()
                    PageNavigator.openPrivacyPolicy(requireActivity())
                }

                FUNC_SETS_KEY -> { //功能
                    SoundEffects.playClick()
                    PageNavigator.openFuncSets(requireActivity())
                }

                VOICE_SET_KEY -> {  //声音与提醒
                    SoundEffects.playClick()
                    startActivity(Intent(context, VoiceSetActivity::class.java))
                }

                FOUR_WHAT_KEY -> { //了解四象
                    SoundEffects.playClick()
                    PageNavigator.openFuncSets(requireActivity())
                }

                ABOUT_US_KEY -> { //关于
                    SoundEffects.playClick()
                    // Events are tracked only on the about, feedback, category and member
                    // branches. The track call runs after the click sound and before the screen
                    // opens.
                    EventTracker.track("my_aboutus_touch")
                    startActivity(Intent(context, AboutUsActivity::class.java))
                }

                SYSTEM_SET_KEY -> { //系统反馈
                    SoundEffects.playClick()
                    EventTracker.track("my_feedback_touch")
                    FeedbackDialog().show(childFragmentManager, null)
                }

                CLASS_SET_KEY -> { //分类设置
                    SoundEffects.playClick()
                    EventTracker.track("my_group_touch")
                    startActivity(Intent(context, ClassSetActivity::class.java))
                }

                VIP_MEMBER_KEY -> { //会员
                    SoundEffects.playClick()
                    EventTracker.track("my_vip_touch")
                    // This branch opens VipDetailActivity with a plain Intent and checks neither
                    // token nor membership, unlike the gated paths, which go through
                    // VipDetailActivity.LAUNCHER.
                    startActivity(Intent(context, VipDetailActivity::class.java))
                }

                DATA_STATISTICS_KEY -> { //数据统计
                    SoundEffects.playClick()
                    if (TokenSP.token.isNullOrEmpty()) {
                        startActivity(Intent(context, LoginActivity::class.java))
                    } else {
                        if (!AppHolder.isVip) {
                            VipDetailActivity.LAUNCHER.launch(requireActivity())
                        } else {
                            DataStatisticsActivity.start(activity, null)
                        }
                    }
                }

                // The diary lives on the server, so it needs a login. Today's entry, once saved,
                // opens as a saved one ("open"); otherwise a new one is written ("add").
                MY_DIARY_KEY -> { //心情日记
                    SoundEffects.playClick()
                    if (TokenSP.token.isNullOrEmpty()) {
                        startActivity(Intent(context, LoginActivity::class.java))
                    } else {
                        launch {
                            // The same date string is both the lookup key for MoodRepository and
                            // the date passed to the "open" path. The "add" path passes an empty
                            // string instead. EventValidator.isValid decides whether the fetched
                            // mood counts as an existing entry.
                            val today = DateFormatUtils.toDateString(System.currentTimeMillis())
                            val mood = withContext(Dispatchers.IO) { MoodRepository.getMoodByDate(requireContext(), today) }
                            if (EventValidator.isValid(mood)) AddExperienceActivity.start(activity, today, "open")
                            else AddExperienceActivity.start(activity, "", "add")
                        }
                    }
                }

                DATA_SYNC_KEY -> { //同步数据
                    SoundEffects.playClick()
                    if (TokenSP.token.isNullOrEmpty()) {
                        startActivity(Intent(context, LoginActivity::class.java))
                    } else {
                        if (!AppHolder.isVip) {
                            VipDetailActivity.LAUNCHER.launch(requireActivity())
                        } else {
                            startActivity(
                                Intent(context, UserInfoActivity::class.java).apply {
                                    // The extra is the only thing that sets this launch apart from
                                    // the extra-less UserInfoActivity launch in
                                    // openUserInfoOrLogin.
                                    putExtra("type", DATA_SYNC_KEY)
                                })
                        }
                    }
                }
            }
        }).apply {
            // The insertion order is the grid order. With 11 items in 4 columns this gives 3 rows.
            items.add(MenuItem(R.mipmap.ic_mine_01, "同步数据", DATA_SYNC_KEY))
            items.add(MenuItem(R.mipmap.ic_mime_05, "数据统计", DATA_STATISTICS_KEY))
            items.add(MenuItem(R.mipmap.ic_mine_02, "心情日记", MY_DIARY_KEY))
            items.add(MenuItem(R.mipmap.ic_mine_03, "隐私政策", PRIVACY_TEXT_KEY))
            items.add(MenuItem(R.mipmap.ic_mime_04, "给个好评吧", FAVORABLE_KEY))
            items.add(MenuItem(R.mipmap.ic_mine_09, "分类设置", CLASS_SET_KEY))
            items.add(MenuItem(R.mipmap.ic_mime_06, "声音与提醒", VOICE_SET_KEY))
            items.add(MenuItem(R.mipmap.ic_mime_07, "了解四象限", FUNC_SETS_KEY))
            items.add(MenuItem(R.mipmap.ic_mime_08, "联系客服", SYSTEM_SET_KEY))
            items.add(MenuItem(R.mipmap.ic_mine_vip, "会员", VIP_MEMBER_KEY))
            items.add(MenuItem(R.mipmap.ic_mine_about, "关于我们", ABOUT_US_KEY))
        }
        binding.rvMine.adapter = menuAdapter

        // ActionLog.register here is paired with ActionLog.unregister in onDestroyView.
        ActionLog.register(this)
        observeMsgEvents()
    }


    /**
     * Holds the bus subscription handed over in onSubscribe so that onDestroyView can dispose it.
     * It stays null until observeMsgEvents has subscribed.
     */
    private var busDisposable: Disposable? = null

    /**
     * Subscribes to MsgEvent on the bus and switches on msg. Messages other than the two handled
     * strings are ignored.
     */
    private fun observeMsgEvents() {
        RxBus.getInstance().toObservable(MsgEvent::class.java)
            .subscribe(object : Observer<MsgEvent> {
                override fun onSubscribe(d: Disposable) {
                    busDisposable = d
                }

                override fun onNext(t: MsgEvent) {
                    when (t.msg) {
                        "mine_dress_red" -> {
                            launch {
                                onDelayedRefresh()
                            }
                        }

                        "open_vip" -> {
                            // 已开通会员
                            binding.btnOpenVip.text = "已开通会员"
                            // This replaces btnOpenVip's own click listener, which is separate
                            // from the rlAddVip listeners set in onViewCreated and
                            // refreshUserInfo.
                            binding.btnOpenVip.setOnClickListener {
                                toast("您已经是尊贵的永久会员")
                            }
                        }
                    }
                }

                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }


    /** What onViewCreated registers goes with the view, so no event reaches a destroyed binding. */
    override fun onDestroyView() {
        ActionLog.unregister(this)
        busDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onDestroy() {
        ActionLog.unregister(this)
        super.onDestroy()

    }

    /**
     * A fragment shown again through a hide/show transaction gets this callback instead of
     * onResume, so the header is also redrawn here when it becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            refreshUserInfo()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onTodoBeansChanged() {
        launch {
            val total = withContext(Dispatchers.IO) {
                TodolistDatabase.getFinishedDays()
            }
            binding.subtitle.text = "已坚持${total}天"
        }
    }

    override fun onNotified(key: String?) {
    }

    private fun onDelayedRefresh() {

    }



    override fun getHandler(): Handler {
        // Passes this fragment to the shared defaults, which supply the Handler. The post methods
        // below forward the same way.
        return ActionHandler.ActionHandlerDefaults.getHandler(this)
    }

    override fun postAtTime(runnable: Runnable, uptimeMillis: Long): Boolean {
        return ActionHandler.ActionHandlerDefaults.postAtTime(this, runnable, uptimeMillis)
    }

    override fun post(runnable: Runnable): Boolean {
        return ActionHandler.ActionHandlerDefaults.post(this, runnable)
    }

    override fun applyBackgroundColor(hex: String?) {
        // A null or blank hex leaves the root background as it is. Any other string goes to
        // Color.parseColor, which accepts forms such as "#ffffff" and throws
        // IllegalArgumentException for text it cannot parse.
        if (!hex.isNullOrBlank()) {
            binding.root.background = ColorDrawable(Color.parseColor(hex))
        }
    }

    override fun applyAvatarBackground(hex: String?) {
        // Unlike applyBackgroundColor, a null or blank hex here clears bottomBackground's
        // background instead of keeping the old one.
        if (hex.isNullOrBlank()) {
            binding.bottomBackground.background = null
        } else {
            binding.bottomBackground.background = ColorDrawable(Color.parseColor(hex))
        }
    }

    override fun onResume() {
        super.onResume()
        // Redrawing on each resume keeps the name, avatar and member label current after other
        // screens change AppHolder. The post after it reaches the subscriber set up in
        // observeMsgEvents.
        refreshUserInfo()
        RxBus.getInstance().post(MsgEvent("mine_dress_red"))
    }

    override fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean {
        // The favourable-comment prompt in onViewCreated is scheduled through this method with a
        // 10_000 ms delay.
        return ActionHandler.ActionHandlerDefaults.postDelayed(this, runnable, delayMillis)
    }

    override fun removeAllCallbacks() {
        ActionHandler.ActionHandlerDefaults.removeAllCallbacks(this)
    }

    override fun removeCallbacks(runnable: Runnable) {
        ActionHandler.ActionHandlerDefaults.removeCallbacks(this, runnable)
    }


}
