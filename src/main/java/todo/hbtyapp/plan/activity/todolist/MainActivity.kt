package todo.hbtyapp.plan.activity.todolist

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import board.HeightConfig
import board.TodoListCallbacks
import colors.ColorListener
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import util.hasText
import everyday.EveryDayDialog
import todo.hbtyapp.plan.activity.fragment.experience.ExperienceDialog
import util.EventValidator
import util.CategoryRepository
import tracking.EventTracker
import id.ActivityMianBinding
import deeplink.DeepLinkHandler
import app.dialog.RemindDateDialog
import util.dpToPx
import app.addtodo.AddTodoDialogHelper
import editor.TodoDates
import helper.MenuStyler
import helper.ThemeListener
import helper.ViewHelper
import helper.WidgetHelper
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import launcher.ActionLauncher
import timber.log.Timber
import okhttp3.ResponseBody
import promo.dialog.ChooseMorePopup
import promo.dialog.VipDialogFragment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import scroll.ScrollListener
import app.config.SdkConfig
import status.StatusListener
import time.toMillis
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.SyncRepository
import todo.hbtyapp.plan.activity.BaseActivity
import todo.hbtyapp.plan.activity.LoginActivity
import todo.hbtyapp.plan.activity.VipDetailActivity
import todo.hbtyapp.plan.activity.dialog.SyncProgressDialog
import todo.hbtyapp.plan.activity.fragment.StatusToggle
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.activity.widget.rxbus.RxBusConstant
import todo.hbtyapp.plan.activity.widget.statistics.extend.setGone
import todo.hbtyapp.plan.activity.widget.statistics.extend.setVisible
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.TokenSP
import todo.hbtyapp.plan.network.entities.responses.UserResponse
import todo.hbtyapp.plan.views.other.action.ActionHandler
import todo.hbtyapp.wxpay.APi
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The implemented interfaces are how CalendarFactory, ActionLog, the date container's scrolling
 * and the status toggle call back into this screen.
 */
class MainActivity : BaseActivity<ActivityMianBinding>(ActivityMianBinding::inflate), TodoListCallbacks,
    ActionLog.FragmentHelperListener, ThemeListener, ActionLog.TodoListener, CalendarFactory.Listener, ColorListener,
    ScrollListener, StatusListener, ActionHandler {

    // ==================== Constants ====================
    companion object {
        /**
         * Tab indices written to AppHolder: onCreate starts on 1, onCategoryClick switches to 4
         * for the dateless list, and 2 is the previous tab that sends that click to rootDate.
         */
        const val TAB_INDEX_0 = 0
        const val TAB_INDEX_1 = 1
        const val TAB_INDEX_2 = 2
        const val TAB_INDEX_3 = 3
        const val TAB_INDEX_4 = 4

        /**
         * Local broadcast action that loginReceiver is registered for in onCreate.
         */
        const val ACTION_LOGIN = "todo.hbtyapp.plan.Login"

        /**
         * Matched in onRequestPermissionsResult to tell the login-time calendar request apart from
         * other permission results.
         */
        private const val REQUEST_CODE_PERMISSION = 1
        /**
         * Lives in the companion, so it is shared by every instance; loginReceiver sets it back to
         * true.
         */
        var syncEnabled = true

        /**
         * Read and write access are requested together, and checkCalendarPermission requires both.
         */
        private val CALENDAR_PERMISSIONS = arrayOf(
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR
        )

        /**
         * Posts the "dispose" message before starting the activity. CLEAR_TOP brings an existing
         * MainActivity to the front of its task instead of stacking a new one, and the url travels
         * in the "targetLink" extra.
         */
        fun navigateWithLink(context: Context, url: String) {
            RxBus.getInstance().post(MsgEvent("dispose"))
            val intent = Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("targetLink", url)
            }
            context.startActivity(intent)
        }

        /**
         * A null context counts as not granted, and a single missing permission makes the result
         * false.
         */
        private fun checkCalendarPermission(context: Context?): Boolean {
            if (context == null) return false
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALENDAR) ==
                    PackageManager.PERMISSION_GRANTED
        }
    }

    // ==================== Dependencies ====================
    private var widgetHelper: WidgetHelper? = null
    /**
     * Created in onCreate before subscribeMsgEvents runs, because onSubscribe adds to it with !!
     * and would throw if it were still null.
     */
    private var disposables: CompositeDisposable? = null
    private lateinit var actionLauncher: ActionLauncher
    private lateinit var quoteHelper: QuoteHelper
    private lateinit var mmkv: MMKV
    private var todoListCallbacks: TodoListCallbacks? = null
    private var clickListener: TodolistClickListener? = null

    /**
     * Handles a completed login: it reloads user info and then syncs. If calendar access is
     * missing, it asks the user through RemindDateDialog before syncing.
     */
    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("_HB_", "接收到用户登陆广播")
            syncEnabled = true
            todo.hbtyapp.plan.AppHolder.loadUserInfo()

            if (!checkCalendarPermission(context)) {
                val dialog = RemindDateDialog()
                dialog.onConfirm = {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The dialog is shown on this activity's supportFragmentManager, so
                        // requireActivity() is this activity. The result then reaches
                        // onRequestPermissionsResult with REQUEST_CODE_PERMISSION, and that
                        // handler calls doSync.
                        dialog.requireActivity().requestPermissions(CALENDAR_PERMISSIONS, REQUEST_CODE_PERMISSION)
                    }
                }
                // Declining still syncs, but reminders cannot be written to the calendar.
                dialog.onSecondary = {
                    Toast.makeText(context, "申请权限失败，将无法写入提醒", Toast.LENGTH_LONG).show()
                    doSync()
                }
                dialog.show(supportFragmentManager, null)
            } else {
                doSync()
            }
        }
    }

    // ==================== Fields ====================
    private val lazyHelper by lazy { ViewHelper(this) }
    /**
     * Starts at creation time, so a category click within the first second after onCreate is
     * ignored as well.
     */
    var lastClickTime = System.currentTimeMillis()
    /**
     * When false, onBackPressed does nothing at all.
     */
    var backPressEnabled = true

    private val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            onPermissionResult(results)
        }

    /**
     * Shows a progress dialog, runs the sync check on the IO dispatcher and dismisses the dialog
     * whatever the result. Only a successful check records lastSyncTime and refreshes the lists.
     */
    private fun doSync() {
        launch {
            val dialog = SyncProgressDialog()
            dialog.show(supportFragmentManager, null)
            val success = withContext(Dispatchers.IO) {
                SyncRepository.checkSync()
            }
            if (success) {
                todo.hbtyapp.plan.AppHolder.lastSyncTime = System.currentTimeMillis()
                todo.hbtyapp.plan.ActionLog.refreshAll()
                todo.hbtyapp.plan.ActionLog.refresh()
            }
            dialog.dismiss()
        }
    }

    private fun fetchUserInfo() {
        // Retrofit is built with no converter here, so the response arrives as a raw ResponseBody,
        // and UserInfoCallback parses it with Gson.
        val retrofit = Retrofit.Builder().baseUrl(todo.hbtyapp.plan.AppHolder.serverUrl).build()
        retrofit.create(APi::class.java).getUserInfo(todo.hbtyapp.plan.network.TokenSP.token)
            .enqueue(UserInfoCallback())
    }

    // ==================== onCreate ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Immersive status bar
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // The content is laid out behind the transparent status and navigation bars, and
        // LIGHT_STATUS_BAR draws dark status icons.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR

        // Launch count & SDK init
        todo.hbtyapp.plan.AppHolder.launchCount = todo.hbtyapp.plan.AppHolder.launchCount + 1
        if (todo.hbtyapp.plan.AppHolder.shouldInitSdk()) {
            SdkConfig.init(application)
        }
        // The VIP dialog appears only for a logged-in user who has not seen it yet, from the
        // second launch on. For example, the count becomes 2 on the second create and the dialog
        // is posted 100 ms later.
        if (hasText(TokenSP.token) && !todo.hbtyapp.plan.AppHolder.isVipPopupShown() && todo.hbtyapp.plan.AppHolder.launchCount > 1) {
            postDelayed(Runnable { showVipDialog() }, 100L)
        }

        widgetHelper = WidgetHelper(this, binding)

        // Preferences
        mmkv = MMKV.defaultMMKV()

        // User info
        todo.hbtyapp.plan.AppHolder.loadUserInfo()

        binding.initiallyHiddenView.visibility = View.GONE

        actionLauncher = ActionLauncher(this, binding)
        quoteHelper = QuoteHelper(this, binding)
        MenuStyler.apply(binding.menu)

        // Click listeners
        val listener = TodolistClickListener(this, binding, permissionLauncher)
        binding.rootPlan.setOnClickListener(listener)
        binding.rootDate.setOnClickListener(listener)
        binding.rootWidget.setOnClickListener(listener)
        binding.rootMine.setOnClickListener(listener)
        binding.add.setOnClickListener(listener)
        clickListener = listener

        todo.hbtyapp.plan.AppHolder.setSelectedTab(TAB_INDEX_1)
        todo.hbtyapp.plan.AppHolder.setLastSelectedTab(TAB_INDEX_1)

        // Deep link handling
        val link = intent.data?.path
        DeepLinkHandler.handle(link, this, binding, quoteHelper)

        // Verify the session; a 401 logs the user out
        launch {
            // Without a token there is no session to verify.
            if (!hasText(TokenSP.token)) return@launch
            val resp = withContext(Dispatchers.IO) {
                SyncRepository.fetchPushResponse()
            } ?: return@launch
            // A null response leaves everything as it is. Any code other than 401 counts as a live
            // session and records the sync time.
            if (resp.code != 401) {
                todo.hbtyapp.plan.AppHolder.lastSyncTime = System.currentTimeMillis()
                return@launch
            }
            // Clears the network session, reloads categories and wipes user info, token and
            // account before sending the user to the login screen.
            TodolistNetwork.logout()
            CategoryRepository.load()
            todo.hbtyapp.plan.AppHolder.userInfo = null
            todo.hbtyapp.plan.AppHolder.setLoginToken(null)
            todo.hbtyapp.plan.AppHolder.account = null
            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
        }

        // Bind click listeners
        binding.btnBackToday.setOnClickListener { showDatePicker(it) }
        todoListCallbacks = this
        binding.dateContainer.apply {
            scrollListeners.add(this@MainActivity)
            scrollListeners.add(this@MainActivity)
        }
        binding.btnExpandDate.setOnClickListener { expandDateView(it) }

        // Subscribe RxBus
        disposables = CompositeDisposable()
        // Pairs with unregisterReceiver in onDestroy; a missing unregister would leak this
        // activity through the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, IntentFilter(ACTION_LOGIN))

        // Register listeners
        ActionLog.registerFragmentListener(this)
        ActionLog.registerTodoListener(this)
        CalendarFactory.register(this)
        CalendarFactory.register(binding.dateview)

        // Initial UI
        updateDatelessDot()
        updateDateHeader()
        actionLauncher.start()

        widgetHelper?.restoreState(savedInstanceState)

        binding.locationView.mLocation = 1

        // Init views
        initViews()
        subscribeMsgEvents()
    }

    // ==================== Click Handlers ====================

    private fun initViews() {
        // Locale.US keeps the digits ASCII, and the pattern gives a zero-padded year.month.day.
        val today = SimpleDateFormat("yyyy.MM.dd", Locale.US).format(Date(System.currentTimeMillis()))
        binding.tvTodayDate.text = today
        binding.layoutCategory.setOnClickListener { onCategoryClick(it) }
        binding.btnDatelessMore.setOnClickListener { showDatelessPopup(it) }
        binding.btnEveryday.setOnClickListener { showEveryDayDialog() }
        binding.btnDiary.setOnClickListener { showExperienceDialog() }
        initStatusToggle()
    }

    // The daily tasks and the quick diary keep their data on the server, so both need a login.
    private fun showEveryDayDialog() {
        // Both dialogs need a login, so without a token the login screen opens and nothing else
        // happens.
        if (!hasText(TokenSP.token)) return startActivity(Intent(this, LoginActivity::class.java))
        launch {
            // A failed request or a response without data ends quietly, and no dialog is shown.
            val tasks = withContext(Dispatchers.IO) { TodolistNetwork.getTasks() }?.data ?: return@launch
            EveryDayDialog().apply { items = tasks.items; targetCount = tasks.target }
                .show(supportFragmentManager, null)
        }
    }

    // The dialog shares its diary card through this screen, so it is handed in as mainActivity.
    private fun showExperienceDialog() {
        if (!hasText(TokenSP.token)) return startActivity(Intent(this, LoginActivity::class.java))
        ExperienceDialog().apply { mainActivity = this@MainActivity }.show(supportFragmentManager, null)
    }

    // Ignores repeated clicks within one second.
    private fun onCategoryClick(v: View) {
        // Throttle example: with lastClickTime 10,000, a click at 10,600 is ignored because 600 <
        // 1000, while a click at 11,200 is handled and becomes the new lastClickTime.
        val current = System.currentTimeMillis()
        if (current - lastClickTime >= 1000) {
            lastClickTime = current

            // Swaps the icon pair that marks the dateless list as active; onDateChanged swaps it
            // back when the user picks a day.
            binding.ivCategory.visibility = View.INVISIBLE
            binding.ivCategory2.setVisible()

            todo.hbtyapp.plan.AppHolder.setSelectedTab(TAB_INDEX_4)
            todo.hbtyapp.plan.AppHolder.setLastSelectedTab(TAB_INDEX_4)
            todo.hbtyapp.plan.ActionLog.refresh()

            // Re-clicks the tab the user came from so that its screen shows the dateless list:
            // previous tab 2 goes to rootDate, any other tab to rootPlan.
            val prevTab = todo.hbtyapp.plan.AppHolder.getPreviousTab()
            if (prevTab == TAB_INDEX_2) {
                binding.rootDate.callOnClick()
            } else {
                binding.rootPlan.callOnClick()
            }
        }
    }

    private fun showDatelessPopup(v: View) {
        val popup = ChooseMorePopup(this, "无日期")
        // Flips the hide-done flag, sets the label to the text for the opposite choice, closes the
        // popup and refreshes the lists so the new filter applies.
        popup.completedListener = {
            if (todo.hbtyapp.plan.AppHolder.isHideDone()) {
                popup.completedLabel = "隐藏已打卡"
                todo.hbtyapp.plan.AppHolder.setHideDone(false)
                popup.dismiss()
            } else {
                popup.completedLabel = "显示已打卡"
                todo.hbtyapp.plan.AppHolder.setHideDone(true)
                popup.dismiss()
            }
            todo.hbtyapp.plan.ActionLog.refresh()
        }
        popup.popupWidth = ViewGroup.LayoutParams.MATCH_PARENT
        popup.popupHeight = ViewGroup.LayoutParams.MATCH_PARENT
        // Anchored under the more button and lifted by 6 dp so the popup overlaps it slightly.
        popup.showAsDropDown(binding.btnDatelessMore, 0, -dpToPx(6))
    }

    // ==================== Permission handling ====================

    private fun onPermissionResult(results: Map<String, Boolean>) {
        // A single false entry counts as a denial. On API 23 and above, a false rationale after a
        // denial means the user chose not to be asked again, so the app's settings page opens
        // instead. The toast is shown in every denial case.
        if (results.values.contains(false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CALENDAR)) {
                startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:$packageName"))
                )
            }
            Toast.makeText(this, R.string.no_calendar_permission, Toast.LENGTH_LONG).show()
        } else {
            AddTodoDialogHelper.closePendingDialog()
        }
    }

    // ==================== VIP Dialog ====================

    private fun showVipDialog() {
        val dialog = VipDialogFragment()
        dialog.confirmCallback = {
            VipDetailActivity.launch(dialog.requireActivity())
            dialog.dialog?.dismiss()
        }
        dialog.show(supportFragmentManager, null)
        // The flag is set as soon as the dialog is shown, so closing it without confirming still
        // stops it from appearing on later launches.
        todo.hbtyapp.plan.AppHolder.setVipPopupShown(true)
    }

    // ==================== Initialization ====================

    private fun showDatePicker(v: View) {
        val cal = Calendar.getInstance()
        // Moves the calendar selection back to the current moment; onDateChanged then hides
        // btnBackToday.
        CalendarFactory.selectDate(toMillis(cal), false)
    }

    private fun expandDateView(v: View) {
        binding.dateContainer.setDateViewToSpecifiedHeight(HeightConfig.getExpandedHeight())
    }

    private fun setPushToken() {
        // Returns early when no user is loaded or the stored push value is already empty. On a 401
        // it performs the same logout as onCreate without opening the login screen, and on a 200
        // with data it replaces the stored user info.
        val userInfo = todo.hbtyapp.plan.AppHolder.loadUserInfo()
        if (userInfo == null || TextUtils.equals(userInfo.push, "")) return
        launch {
            val result = withContext(Dispatchers.IO) {
                TodolistNetwork.updateUserInfo(push = "")
            }
            result ?: return@launch
            if (result.code == 401) {
                TodolistNetwork.logout()
                CategoryRepository.load()
                todo.hbtyapp.plan.AppHolder.userInfo = null
                todo.hbtyapp.plan.AppHolder.setLoginToken(null)
                todo.hbtyapp.plan.AppHolder.account = null
                return@launch
            }
            if (result.code == 200 && result.data != null) {
                todo.hbtyapp.plan.AppHolder.userInfo = result.data
            }
        }
    }

    private fun updateDateHeader() {
        // The day of the month is shown with a leading dot.
        binding.tvDay.text = "." + CalendarFactory.getDayOfMonth()
        binding.tvWeekNumber.text = CalendarFactory.getWeekNumber().toString()
        binding.tvWeekdayName.text = CalendarFactory.getWeekdayName()

        // Mark the selected date as today or tomorrow.
        val today = CalendarFactory.getCalendar()
        val now = Calendar.getInstance()
        today.timeInMillis = now.timeInMillis
        val isToday = CalendarFactory.getSelectedDateMillis() == toMillis(today)
        binding.btnBackToday.visibility = if (isToday) View.GONE else View.VISIBLE

        if (isToday) {
            binding.tvPlanDay.text = "今"
        }

        today.add(Calendar.DAY_OF_MONTH, 1)
        val isTomorrow = CalendarFactory.getSelectedDateMillis() == toMillis(today)

        if (isTomorrow) {
            binding.tvPlanDay.text = "明"
        }

        // Any other selected day shows its day-of-month number instead.
        if (!isToday && !isTomorrow) {
            binding.tvPlanDay.text = CalendarFactory.getDayOfMonth().toString()
        }
    }

    /**
     * Starts the toggle from the stored hide-done flag; StatusToggleListener writes changes back.
     */
    private fun initStatusToggle() {
        binding.statusToggle.setHidden(todo.hbtyapp.plan.AppHolder.isHideDone())
        binding.statusToggle.mHideStatusChangeListener = StatusToggleListener()
    }

    // Shows the number of unfinished todos that have no date.
    private fun updateDatelessDot() {
        launch {
            val beans = withContext(Dispatchers.IO) {
                TodolistDatabase.getDatelessTodoBeans()
            }
            if (beans != null && beans.isNotEmpty()) {
                val undoneBeans = beans.filter { !it.finished }
                val count = undoneBeans.size
                if (count > 0) {
                    binding.tvDatelessCount.visibility = View.VISIBLE
                    binding.tvDatelessCount.text = count.toString()
                } else {
                    binding.tvDatelessCount.visibility = View.GONE
                }
            } else {
                binding.tvDatelessCount.visibility = View.GONE
            }
        }
    }

    // ==================== Callbacks (interfaces) ====================

    override fun onScrollProgress(fraction: Float) {
        // The expand button fades in with the scroll fraction: 0 hides it, 0.5 shows it half
        // transparent and 1 shows it fully.
        binding.btnExpandDate.visibility =
            if (fraction <= 0.0f) View.GONE else View.VISIBLE
        binding.btnExpandDate.alpha = fraction
    }

    fun triggerDefaultClick() {
        binding.add.callOnClick()
    }

    override fun onDateChanged(forceRefresh: Boolean, smooth: Boolean) {
        // Picking a day leaves the list of todos without a date (onCategoryClick).
        if (binding.ivCategory2.visibility == View.VISIBLE) {
            todo.hbtyapp.plan.AppHolder.setSelectedTab(TAB_INDEX_1)
            binding.ivCategory.setVisible()
            binding.ivCategory2.visibility = View.INVISIBLE
            todo.hbtyapp.plan.ActionLog.refresh()
        }
        // The header, the badge and the date view are refreshed after every date change, whatever
        // the flags say.
        updateDateHeader()
        updateDatelessDot()
        binding.dateview.invalidate()
    }

    override fun onTaskChanged() {
        launch(Dispatchers.Main) {
        }
    }

    override fun showAddTodo(mode: Int, time: Long, flag: Int) {
        // The launcher is passed along so that a calendar request made from the dialog reports
        // back to onPermissionResult.
        AddTodoDialogHelper.show(this, binding.root, mode, time, flag, permissionLauncher)
    }

    @SuppressLint("SetTextI18n")
    override fun onTodosUpdated() {
        updateDatelessDot()
        binding.dateview.invalidate()
    }

    override fun onTodoBeanFinished() {
        // The two checks are independent, so a single call can run both the full-completion and
        // the half-completion celebrations when both queries return true.
        launch {
            val allDone = withContext(Dispatchers.IO) {
                TodolistDatabase.doesAllPlanedTodosDone(TodoDates.today())
            }
            if (allDone) {
                EventTracker.track("todo_100finish_show")
                SoundEffects.playGreat100()
                ActionLauncher.launch(this@MainActivity, "ACTION_DONE_WELL")
            }
            val halfDone = withContext(Dispatchers.IO) {
                TodolistDatabase.doesHalfPlanedTodosDone(TodoDates.today())
            }
            if (halfDone) {
                EventTracker.track("todo_50finish_show")
                SoundEffects.playGood50()
                ActionLauncher.launch(this@MainActivity, "ACTION_DONE_HALF")
            }
        }
    }

    override fun setBackgroundColorHex(hex: String?) {
        // A null or blank value removes the background. Otherwise Color.parseColor expects #RRGGBB
        // or #AARRGGBB and throws IllegalArgumentException on anything else.
        if (hex == null || hex.isBlank()) {
            binding.root.background = null
        } else {
            binding.root.background = ColorDrawable(Color.parseColor(hex))
        }
    }

    override fun setBottomTabIcons(iconPath: Array<out String>?) {
        // Custom icons need exactly five non-blank paths, otherwise the bundled drawables are
        // used. The paths map in this order: 0 to ivHome22, 1 to ivHome11, 2 to ivAdd, 3 to
        // ivHome03 and 4 to ivHome04. decodeFile returns null for an unreadable file, which leaves
        // that icon empty.
        if (iconPath == null || iconPath.size != 5 || iconPath.any { it.isBlank() }) {
            binding.ivHome11.setImageResource(R.drawable.ic_main_home_01)
            binding.ivHome22.setImageResource(R.drawable.ic_main_home_22)
            binding.ivHome03.setImageResource(R.drawable.ic_main_home_33)
            binding.ivHome04.setImageResource(R.drawable.ic_main_home_44)
            binding.tvPlanDay.visibility = View.GONE
            binding.ivAdd.setImageResource(R.drawable.ic_add_todo)
        } else {
            binding.ivHome22.visibility = View.VISIBLE
            binding.ivHome11.visibility = View.VISIBLE
            binding.ivHome03.visibility = View.VISIBLE
            binding.ivHome04.visibility = View.VISIBLE
            binding.ivHome22.setImageBitmap(BitmapFactory.decodeFile(iconPath[0]))
            binding.tvPlanDay.visibility = View.GONE
            binding.ivHome11.setImageBitmap(BitmapFactory.decodeFile(iconPath[1]))
            binding.ivAdd.setImageBitmap(BitmapFactory.decodeFile(iconPath[2]))
            binding.ivHome03.setImageBitmap(BitmapFactory.decodeFile(iconPath[3]))
            binding.ivHome04.setImageBitmap(BitmapFactory.decodeFile(iconPath[4]))
        }
    }

    /**
     * Subscribes to RxBus messages that switch tabs or toggle the menu.
     */
    private fun subscribeMsgEvents() {
        // Each subscription is added to disposables so that onDestroy can end it. Errors are
        // swallowed, but in RxJava an error still ends the stream, so later messages would no
        // longer arrive.
        RxBus.getInstance().toObservable(MsgEvent::class.java)
            .subscribe(object : Observer<MsgEvent> {
                override fun onSubscribe(d: Disposable) { disposables!!.add(d) }
                override fun onError(e: Throwable) {}
                override fun onComplete() {}

                @SuppressLint("NotifyDataSetChanged")
                override fun onNext(t: MsgEvent) {
                    // The checks are separate ifs, so each message is compared against all three
                    // constants.
                    if (t.msg == RxBusConstant.MSG_ROOT_WIDGET) {
                        binding.rootWidget.callOnClick()
                    }
                    if (t.msg == RxBusConstant.MSG_SET_GONE) binding.menu.setGone()
                    if (t.msg == RxBusConstant.MSG_SET_VISIBLE) binding.menu.setVisible()
                }
            })
    }

    /**
     * A nested class rather than an inner one, so it holds no reference to the activity and
     * updates only the shared flags. Both the list and the board hide-done flags follow the
     * toggle.
     */
    class StatusToggleListener : StatusToggle.Listener {
        override fun onStatusChanged(hidden: Boolean) {
            todo.hbtyapp.plan.AppHolder.setHideDone(hidden)
            todo.hbtyapp.plan.AppHolder.setBoardHideDone(hidden)
            todo.hbtyapp.plan.ActionLog.refresh()
            EventTracker.track("board_visual_touch")
        }
    }

    /**
     * Only IOException is caught, and a failure only logs. Any isVip value other than "0" marks
     * the user as VIP, so "1" and "" both do.
     */
    class UserInfoCallback : Callback<ResponseBody> {
        @SuppressLint("LogNotTimber")
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            Timber.tag("getUerInfo：").d(t.toString())
        }
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            try {
                val body = response.body()!!.string()
                val body1 = Gson().fromJson(body, UserResponse::class.java)
                if (EventValidator.isValid(body1)) {
                    val isVip = body1.data.userInfoVO.isVip
                    todo.hbtyapp.plan.AppHolder.isVip = isVip != "0"
                }
            } catch (e: IOException) {
                Timber.tag("getUerInfo：").d(e.toString())
                e.printStackTrace()
            }
        }
    }
// ==================== Lifecycle ====================

    override fun onStart() {
        super.onStart()
        // With no user loaded, the red dot on the mine tab is hidden.
        if (todo.hbtyapp.plan.AppHolder.loadUserInfo() == null) {
            binding.viewMineRed.setGone()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // Undoes the onCreate registrations so that no callback, broadcast or RxBus message
        // reaches this activity after it is destroyed. The white-noise close broadcast is sent
        // only when the feature is both enabled and playing.
        widgetHelper?.release()

        CalendarFactory.unregister(binding.dateview)
        CalendarFactory.unregister(this)
        todo.hbtyapp.plan.ActionLog.unregisterFragmentListener(this)
        todo.hbtyapp.plan.ActionLog.unregisterTodoListener(this)
        actionLauncher.stop()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver)
        disposables?.let { if (!it.isDisposed) it.dispose() }
        if (todo.hbtyapp.plan.AppHolder.isWhiteNoiseEnabled() && todo.hbtyapp.plan.AppHolder.isWhiteNoisePlaying()) {
            sendBroadcast(Intent("WHITE_NOISE_CLOSE"))
        }
        super.onDestroy()
    }

    @Suppress("DeprecatedMethod")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Requests with other codes go to the default handling. For this code, the first denied
        // result shows the toast and stops the loop, and doSync runs in both cases, so the sync
        // happens with or without calendar access.
        if (requestCode != REQUEST_CODE_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                Toast.makeText(this, "申请权限失败，将无法写入提醒", Toast.LENGTH_LONG).show()
                break
            }
        }
        doSync()
    }

    override fun onBackPressed() {
        if (backPressEnabled && !AddTodoDialogHelper.dismissPendingDialog(this)) {
            super.onBackPressed()
        }
    }
}
