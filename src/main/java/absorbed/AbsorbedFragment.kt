/*
 * Runs a focus screen with two timers: a count-up timer shown on mClockView and a tomato countdown
 * shown on lavTime. Both are driven through PositiveTimingHelper and TomatoClockHelper, which
 * receive this fragment and its binding. Progress is copied into AppHolder snapshots
 * (playbackState, tomatoRecord, round counters and break timestamps), and onViewCreated reads them
 * back so a re-entered screen continues, adding wall-clock time that passed while away. A finished
 * countdown goes through onTimerFinish to a break or a completion dialog, and a finished break
 * goes through onTimeUp to the next round, a reset or a prompt.
 */
package absorbed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import androidx.annotation.RequiresApi
import id.FragmentAbsorbedBinding
import app.dialog2.EndRestTimingDialog
import app.dialog2.TodoPickerDialog
import app.dialog2.TomatoPromptDialog
import app.dialog2.TomatoRestTimingDialog
import helper.PositiveTimingHelper
import helper.TomatoClockHelper
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import record.PlaybackState
import record.TomatoRecord
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.fragment.BaseBindingFragment
import todo.hbtyapp.plan.activity.fragment.absorbed.SettingTomatoActivity
import todo.hbtyapp.plan.activity.fragment.absorbed.colok.TomatoClockView
import todo.hbtyapp.plan.activity.fragment.absorbed.ui.AbsorbedRecordingActivity
import todo.hbtyapp.plan.activity.fragment.absorbed.whitenoise.WhiteNoiseActivity
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.activity.widget.rxbus.RxBusConstant
import todo.hbtyapp.plan.activity.widget.rxbus.TodoBusEvent
import todo.hbtyapp.plan.activity.widget.statistics.extend.setGone
import todo.hbtyapp.plan.activity.widget.statistics.extend.setInVisible
import todo.hbtyapp.plan.activity.widget.statistics.extend.setVisible
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import util.EventValidator
import util.StringUtils

/**
 * Implements the two callbacks that close each phase: lavTime calls onTimerFinish when a focus
 * countdown ends, and TomatoRestTimingDialog calls onTimeUp when a break ends.
 */
class AbsorbedFragment : BaseBindingFragment<FragmentAbsorbedBinding>(FragmentAbsorbedBinding::inflate),
        TomatoClockView.OnTimerFinishListener,
        TomatoRestTimingDialog.TimeUpListener {

    /**
     * Each start posts this message once with a one-second delay; when it arrives on the main
     * looper it snapshots the count-up timer into AppHolder.playbackState. Pause and onDestroyView
     * remove pending messages, so no snapshot runs after a pause or after the view is gone.
     */
    val handler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            //保存副本
            savePositiveRecord()
        }
    }
    /**
     * Same one-shot snapshot for the countdown, posted from onStartClick and from
     * restoreTomatoState. It writes AppHolder.tomatoRecord, which restoreTomatoState later reads.
     */
    private val tomatoHandler = object : Handler(Looper.getMainLooper()) {
        @SuppressLint("HandlerLeak")
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            //保存副本
            saveTomatoRecord()
        }
    }
    // 状态常量
    companion object {
        /**
         * The MODE values are what currentMode holds for the when branches, while the VALUE
         * strings are stored in AppHolder.mode. switchMode maps VALUE_POSITIVE_TIME to
         * MODE_POSITIVE_TIMING and any other string to MODE_TOMATO_CLOCK.
         */
        const val MODE_POSITIVE_TIMING = "POSITIVE_TIMING"
        const val MODE_TOMATO_CLOCK = "TOMATO_CLOCK"
        /**
         * Shared by positiveTimingState, tomatoState and the saved records. STATE_STOPPED means
         * paused: the next start resumes from the saved time instead of starting over.
         */
        const val STATE_STOPPED = 1
        const val STATE_RUNNING = 2
        /**
         * Minutes become milliseconds as minutes * MILLIS_PER_SECOND * 60; for example, 25 minutes
         * gives 1,500,000 ms.
         */
        const val MILLIS_PER_SECOND = 1000
        const val VALUE_POSITIVE_TIME = "positive_time"
        const val VALUE_TOMATO_CLOCK = "tomato_clock"
        /**
         * Delay before the one-shot snapshot handlers fire after a start.
         */
        const val TICK_INTERVAL_MILLIS = 1000L
    }


    /**
     * Chooses which branch onStartClick, onSkipClick and onPauseClick take. It is set only through
     * switchMode or setCurrentMode.
     */
    private var currentMode = MODE_POSITIVE_TIMING              // 当前模式
    lateinit var countDownTimer: CountDownTimer                 // 倒计时对象
    /**
     * Read and written only through its accessor pair in this class.
     */
    private var lastTimestamp: Long? = 0                        // 上次时间戳
    /**
     * Set again on every fresh count-up start. The first start also copies it into
     * AppHolder.positiveStartTime when that is 0, and onSkipClick passes that value to stop.
     */
    private var startTime: Long = System.currentTimeMillis()    // 开始时间戳（用于计算正计时）
    /**
     * Starts as RUNNING, so the first start press begins a fresh count. onPauseClick sets STOPPED,
     * so the next start resumes instead.
     */
    private var positiveTimingState = STATE_RUNNING             // 正计时状态（STOPPED / RUNNING）
    /**
     * Filled by restorePositiveState from the saved seconds, plus elapsed time when the saved
     * state was running.
     */
    private var positiveSeconds = 0                             // 正计时已过秒数
    private var selectedTodo: TodoBean? = null                  // 当前选中的待办事项
    /**
     * Becomes true on the first countdown start. While it is true, switchMode shows llTomatoNumber
     * and onPositiveClick clears the number instead of switching modes. It is saved as
     * numberShown.
     */
    private var isTomatoNumberVisible = false                // 是否显示番茄数字
    /**
     * Set true on count-up start and also on count-up pause, and false on countdown pause. While
     * it is true, onTomatoClockClick stops the count-up instead of switching modes.
     */
    private var isTimerRunning = false                          // 是否已开始计时
    /**
     * RUNNING makes a start press begin a full countdown from fqTime. STOPPED makes it resume from
     * the remaining time in AppHolder.tomatoRecord.
     */
    private var tomatoState = STATE_RUNNING                     // 番茄钟状态（STOPPED / RUNNING）
    /**
     * Created in onViewCreated before subscribeBusEvents, because both onSubscribe callbacks
     * dereference it with !!.
     */
    private var disposables: CompositeDisposable? = null        // RxBus 订阅管理
    private var speedFactor = 1f                                // 倍速
    private var isInitialized = true                            // 是否首次初始化
    /**
     * Assigned in onViewCreated. playFinishEffects dereferences it with !!, so effects must not
     * play before the view is created.
     */
    private var vibrator: Vibrator? = null                      // 震动管理
    /**
     * Both helpers are lateinit and built in onViewCreated before the restore calls and click
     * handlers that use them. Any earlier use throws UninitializedPropertyAccessException.
     */
    private lateinit var positiveTimingHelper: PositiveTimingHelper     // 正计时帮助类
    private lateinit var tomatoClockHelper: TomatoClockHelper           // 番茄钟帮助类
    /**
     * 25 * 60 * 1000 = 1,500,000 ms. It is exposed only through getPomodoroMillis; the running
     * countdown length comes from fqTime or AppHolder.focusMinutes instead.
     */
    private val pomodoroMillis = 25 * 60 * 1000L                // 一个番茄钟的时长（25分钟）

    @RequiresApi(Build.VERSION_CODES.Q)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order below matters: the helpers, subscriptions and listeners must all exist before
        // restorePositiveState or restoreTomatoState calls into them.
        super.onViewCreated(view, savedInstanceState)
        //初始化震动
        vibrator = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        //发送白噪音
        if (AppHolder.isSoundEnabled) {
            // When sound is on, sends a broadcast with action "PLAY_TYPE" carrying
            // AppHolder.soundType. playFinishEffects sends the same broadcast.
            val intent = Intent("PLAY_TYPE").apply {
                putExtra("CREATE_PLAY_TYPE", AppHolder.soundType)
            }
            requireActivity().sendBroadcast(intent)
        }
        // 设置默认模式

        binding.rbPositiveTiming.isChecked = true
        // 初始状态，暂停按钮不可见
        binding.rlLavTime.setInVisible()
        // 初始化 Disposable
        disposables = CompositeDisposable()
        // 初始化正计时帮助类
        positiveTimingHelper = PositiveTimingHelper(this, binding)
        // 初始化番茄钟帮助类
        tomatoClockHelper = TomatoClockHelper(this, binding)
        // 订阅事件
        subscribeBusEvents()
        // 绑定事件
        bindClickListeners()
        //选择模式
        if (AppHolder.mode == VALUE_POSITIVE_TIME) {
            // Only the exact stored value VALUE_POSITIVE_TIME reopens the count-up screen; any
            // other value opens the countdown screen.
            switchMode(VALUE_POSITIVE_TIME)
            restorePositiveState()
        } else {
            //设置显示时间
            binding.fqTime.value = AppHolder.focusMinutes
            // fqTime is given AppHolder.focusMinutes just before this, because restoreTomatoState
            // may hide fqTime when a countdown is already shown.
            switchMode(VALUE_TOMATO_CLOCK)
            restoreTomatoState()
        }

        //设置回调
        binding.lavTime.setOnTimerFinishListener(this)

        // Applies the saved keep-screen-on setting to the window. onScreenOnClick toggles it
        // later.
        if (AppHolder.isScreenOn) {
            binding.tvScreenOn.text = "屏幕常亮:开"
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            binding.tvScreenOn.text = "屏幕常亮:关"
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        binding.tvScreenOn.setOnClickListener { onScreenOnClick(it) }
    }

    /**
     * 切换番茄钟显示模式
     */
    private fun switchMode(mode: String) {
        // Storing the mode in AppHolder makes the next onViewCreated reopen the same screen. The
        // rest is visibility and radio backgrounds: count-up shows mClockView and hides settings,
        // fqTime and the tomato head; the countdown shows lavTime and its controls. rbOtherMode
        // always gets the unselected background.
        AppHolder.mode = mode
        if (VALUE_POSITIVE_TIME == mode) {
            binding.setting.setGone()
            binding.lavTime.setInVisible()
            binding.rlLavTime.setInVisible()
            binding.mClockView.setVisible()
            binding.fqTime.setGone()
            binding.rbPositiveTiming.background =
                    resources.getDrawable(R.drawable.bg_rb_absorbed_sigle)
            binding.rbTomatoClock.background =
                    resources.getDrawable(R.drawable.bg_rb_absorbed_unsigle)
            binding.rbOtherMode.background =
                    resources.getDrawable(R.drawable.bg_rb_absorbed_unsigle)
            binding.ivTomatoHead.setGone()
            binding.llTomatoNumber.setGone()
            currentMode = MODE_POSITIVE_TIMING
        } else {
            binding.setting.setVisible()
            binding.lavTime.setVisible()
            binding.rlLavTime.setVisible()
            binding.mClockView.setInVisible()
            binding.fqTime.setVisible()
            // The number row appears only after a countdown has been started once
            // (isTomatoNumberVisible).
            if (isTomatoNumberVisible) {
                binding.llTomatoNumber.setVisible()
            } else {
                binding.llTomatoNumber.setGone()
            }
            binding.rbPositiveTiming.background =
                    resources.getDrawable(R.drawable.bg_rb_absorbed_unsigle)
            binding.rbTomatoClock.background =
                    resources.getDrawable(R.drawable.bg_rb_absorbed_sigle)
            binding.rbOtherMode.background =
                    resources.getDrawable(R.drawable.bg_rb_absorbed_unsigle)
            binding.ivTomatoHead.setVisible()
            currentMode = MODE_TOMATO_CLOCK
        }
    }

    /**
     * 显示待办事项选择器对话框。
     *
     */
    private fun showTodoPicker() {
        TodoPickerDialog().apply {
            setSelectedIndex(-1)
            setOnTodoSelectedListener(
                    object : TodoPickerDialog.OnTodoSelectedListener {
                        override fun onTodoSelected(todo: TodoBean) {
                            binding.tvTodoTitle.text = todo.title
                            selectedTodo = todo
                            savePositiveRecord()
                            saveTomatoRecord()
                        }
                    }
            )
        }.show(requireActivity().supportFragmentManager, null)
    }

    /**
     * 显示番茄钟完成弹窗
     */
    private fun showCompletionDialog() {
        // The flag is set first so that restoreTomatoState shows the dialog again if the view is
        // recreated while it is open.
        AppHolder.isCompletionDialogShowing = true
        tomatoClockHelper.stopTimer()
        // Callers have already increased roundCount, so finished rounds are one less. With
        // totalRounds 4 and roundCount 3 the text reads 2 done and 2 to go; with roundCount 5 all
        // 4 are done and a long break is offered.
        val finishedRounds = AppHolder.roundCount - 1
        val dialog = TomatoPromptDialog()
        if (AppHolder.roundCount > AppHolder.totalRounds) {
            dialog.visibility = "GONE"
            dialog.content = "一共${finishedRounds}个番茄钟已经全部完成,是否进入长休息？"
        } else {
            dialog.visibility = "VISIBLE"
            dialog.content = "完成${finishedRounds}个番茄\n还有${AppHolder.totalRounds - finishedRounds}个番茄钟待完成"
        }
        // Dismissing starts a break: long once roundCount exceeds totalRounds, otherwise short.
        // For example, 5 short minutes become 300,000 ms.
        dialog.cancelAction = {
            AppHolder.isCompletionDialogShowing = false
            if (AppHolder.roundCount > AppHolder.totalRounds) {
                startBreak(AppHolder.longBreakMinutes * MILLIS_PER_SECOND.toLong() * 60)
            } else {
                startBreak(AppHolder.shortBreakMinutes * MILLIS_PER_SECOND.toLong() * 60)
            }
            refreshRoundCount()
        }
        // Starts another full focus countdown at once, with no break and no refresh of the round
        // label.
        dialog.extraAction = {
            AppHolder.isCompletionDialogShowing = false
            val minutes = AppHolder.focusMinutes
            val millis = (minutes * MILLIS_PER_SECOND * 60).toLong() // 每分钟60秒，每秒1000毫秒
            tomatoClockHelper.startTimer(millis)
        }
        // Resets the countdown and shows the current round number.
        dialog.confirmAction = {
            AppHolder.isCompletionDialogShowing = false
            tomatoClockHelper.resetTimer()
            refreshRoundCount()
        }
        // Not cancelable, so only one of the three actions above closes it, and each of them
        // clears the flag.
        dialog.setCancelable(false)
        dialog.show(childFragmentManager, null)
    }

    /**
     * 显示完成后是否开启下一轮弹窗
     */
    private fun showBreakEndDialog() {
        // Reached from onTimeUp when tomato auto-start is off. The flag lets the break-restore
        // logic know a prompt was pending.
        AppHolder.isBreakDialogShowing = true
        EndRestTimingDialog().apply {
            message = (
                    "一共需要进行${AppHolder.totalRounds}个番茄\n当前休息已结束，是否进入第${AppHolder.roundCount}个番茄？")
            // roundCount already points at the next round, so the finished count is roundCount -
            // 1.
            count = AppHolder.roundCount - 1
            // Starts the next focus countdown from AppHolder.focusMinutes.
            cancelAction = {
                //休息重置及取消
                val minutes = AppHolder.focusMinutes
                val millis = (minutes * MILLIS_PER_SECOND * 60).toLong() // 每分钟60秒，每秒1000毫秒
                tomatoClockHelper.startTimer(millis)
                AppHolder.isBreakDialogShowing = false
            }
            // Returns to the idle countdown and refreshes the round label.
            confirmAction = {
                //开始工作
                AppHolder.isBreakDialogShowing = false
                tomatoClockHelper.resetTimer()
                refreshRoundCount()
            }
            setCancelable(false)
        }.show(childFragmentManager, null)
    }

    /**
     * 开始休息时间
     *
     * @param millis  休息时间
     */
    private fun startBreak(millis: Long) {
        // Used both for a new break and to resume a break with its remaining time, which is why
        // millis is passed in rather than read from settings.
        val dialog = TomatoRestTimingDialog()
        dialog.apply {
            duration = millis
            count = AppHolder.roundCount - 1
            // Ends the break early. After the last round it resets the countdown; otherwise it
            // starts the next focus countdown. Clearing breakStartTime stops restoreTomatoState
            // from resuming this break.
            cancelAction = {
                // 停止计时并开始下一个番茄钟
                cancelTimer()
                AppHolder.isBreakDialogShowing = false
                AppHolder.breakStartTime = 0
                val minutes = AppHolder.focusMinutes
                val millis = (minutes * MILLIS_PER_SECOND * 60).toLong() // 每分钟60秒，每秒1000毫秒
                if (AppHolder.roundCount > AppHolder.totalRounds) {
                    tomatoClockHelper.resetTimer()
                    refreshRoundCount()
                } else {
                    tomatoClockHelper.startTimer(millis)
                }
            }
            // Ends the break and returns to the idle countdown.
            confirmAction = {
                //开始工作
                AppHolder.isBreakDialogShowing = false
                AppHolder.breakStartTime = 0
                tomatoClockHelper.resetTimer()
                refreshRoundCount()
            }
            // The dialog calls onTimeUp when the break runs out.
            setTimeUpListener(this@AbsorbedFragment)
            setCancelable(false)
        }.show(childFragmentManager, null)
        //设置记录
        AppHolder.breakStartTime = System.currentTimeMillis()
        // The start time and length are recorded after showing the dialog so restoreTomatoState
        // can work out the time left. For example, a 300,000 ms break started 120,000 ms ago
        // leaves 180,000 ms, which is passed back in here and recorded again as the new length
        // from now.
        AppHolder.breakDurationMillis = millis

        AppHolder.isBreakDialogShowing = true

    }

    /**
     * 恢复正计时状态
     * 用于用户重新进入页面时，正计时
     */
    private fun restorePositiveState() {
        // Does nothing when no snapshot exists or the snapshot says the count-up was not running.
        // It is also called by onStartClick before every count-up start.
        val playbackState = AppHolder.playbackState
        playbackState?.let { playbackState ->
            isTimerRunning = playbackState.isRunning
            positiveTimingState = playbackState.state

            if (playbackState.isRunning) {
                if (StringUtils.isNotEmpty(playbackState.id)) {
                    loadTodoBean(playbackState.id)
                }

                // 处理STOPPED状态：用于更新时间
                if (playbackState.state == STATE_STOPPED) {
                    // Paused: puts the saved seconds back on the clock face and keeps the helper
                    // paused.
                    positiveSeconds = playbackState.seconds
                    binding.mClockView.setClockState(isRunning = false, seconds = positiveSeconds)
                    positiveTimingHelper.pause()
                }

                // 处理RUNNING状态：补上离开期间经过的秒数
                if (playbackState.state == STATE_RUNNING) {
                    val now = System.currentTimeMillis()
                    // Running: whole seconds since the snapshot are added. For example, a saved 90
                    // s and an endTime 42,500 ms ago give 90 + 42 = 132 s.
                    val elapsedTime = ((now - playbackState.endTime) / MILLIS_PER_SECOND).toInt()
                    positiveSeconds = playbackState.seconds + elapsedTime
                    positiveTimingHelper.resume()
                }
            }
        }
    }

    /**
     * 恢复番茄钟状态
     * 用于用户重新进入页面时，继续番茄钟
     */
    private fun restoreTomatoState() {
        // The completion dialog is shown again only when no break is pending, since a break means
        // that dialog was already answered.
        if (AppHolder.isCompletionDialogShowing && !AppHolder.isBreakDialogShowing) {
            // 完成弹窗未关闭且不在休息中，重新显示完成弹窗
            showCompletionDialog()
        }

// 恢复休息状态
        if (AppHolder.isBreakDialogShowing) {
            val now = System.currentTimeMillis()
            // Time left equals the saved length minus the time since breakStartTime; worked
            // numbers are shown at startBreak.
            val remaining = AppHolder.breakDurationMillis - (now - AppHolder.breakStartTime)

            if (remaining > 0) {
                startBreak(remaining)
            } else {
                // The break ran out while the screen was away, so it is finished at once through
                // the same path as a live break ending.
                onTimeUp()
            }
        }

// 更新UI显示
        binding.tvTomatoCount.text = "×${AppHolder.roundCount}"
        // Restores the round label first; the rest depends on the countdown snapshot and is
        // skipped when there is none.
        val record = AppHolder.tomatoRecord
        record?.let { record ->
            setTomatoNumberVisible(record.numberShown)
            tomatoState = record.state

            /**
             * numberShown means a countdown had been started before, so the number layout replaces
             * the minute picker.
             */
            if (record.numberShown) {
                // 处理番茄数字显示的情况
                binding.fqTime.setGone()
                binding.llTomatoNumber.setVisible()
                // Keeps onTomatoClockClick from treating this as a running count-up.
                isTimerRunning = false
                if (StringUtils.isNotEmpty(record.id)) {
                    loadTodoBean(record.id)
                }

                // Paused: the countdown is put back at its saved remaining value and kept paused.
                if (tomatoState == STATE_STOPPED) {
                    tomatoClockHelper.setCountdown(AppHolder.tomatoDurationMillis, record.tomatoSeconds)
                    tomatoClockHelper.pauseTimer()
                }

                if (tomatoState == STATE_RUNNING) {
                    // Running: the one-shot snapshot is scheduled again so the state is saved
                    // shortly after restoring.
                    tomatoHandler.sendEmptyMessageDelayed(0, TICK_INTERVAL_MILLIS) // 重新开始计时
                    val now = System.currentTimeMillis()
                    val elapsed = (now - record.endTime)
                    // The remaining value is the saved remainingTime minus the milliseconds since
                    // endTime. For example, 600,000 saved and 200,000 elapsed leave 400,000. A
                    // null or zero saved value is stored back as 0 and treated as finished.
                    val remain = if (record.tomatoSeconds != null && record.tomatoSeconds != 0L) {
                        (record.tomatoSeconds - elapsed)
                    } else {
                        record.tomatoSeconds = 0L
                        0L
                    }
                    // The countdown ran out while away. Unless a dialog already covers it, the
                    // round is counted and the completion dialog shown, like onTimerFinish but
                    // without effects or auto-break.
                    if (remain < 1) {
                        if (!AppHolder.isCompletionDialogShowing) {
                            // 番茄钟已结束但完成弹窗未显示，显示完成弹窗
                            tomatoClockHelper.stopTimer()
                            if (!AppHolder.isBreakDialogShowing) {
                                AppHolder.roundCount += 1
                                showCompletionDialog()
                            }
                        }

                    } else {
                        tomatoClockHelper.setCountdown(
                                AppHolder.tomatoDurationMillis, record.tomatoSeconds - elapsed)
                    }
                }
            } else {
                // No countdown was started yet, so the minute picker is shown again.
                binding.fqTime.setVisible()
                if (isTomatoNumberVisible) {
                    binding.llTomatoNumber.setVisible()
                } else {
                    binding.llTomatoNumber.setGone()
                }
            }
        }
    }

    /**
     * 设置番茄数字是否显示
     * @param isShow 是否显示
     */
    fun setTomatoNumberVisible(isShow: Boolean) {
        // Changes only the flag. Callers such as restoreTomatoState update the views themselves.
        isTomatoNumberVisible = isShow
    }

    /**
     * 订阅事件
     *
     */
    private fun subscribeBusEvents() {
        // Both subscriptions put their Disposable into disposables on subscribe. Empty onError and
        // onComplete bodies mean a failing stream just stops delivering events.
        RxBus.getInstance()
                .toObservable(TodoBusEvent::class.java)
                .subscribe(
                        object : Observer<TodoBusEvent> {
                            override fun onSubscribe(d: Disposable) {
                                disposables!!.add(d)
                            }

                            @SuppressLint("NotifyDataSetChanged")
                            override fun onNext(event: TodoBusEvent) {
                                if (EventValidator.isValid(event)) {
                                    selectedTodo = event.todo
                                    binding.tvTodoTitle.text = event.todo!!.title
                                    savePositiveRecord()
                                    saveTomatoRecord()
                                }
                            }

                            override fun onError(e: Throwable) {}
                            override fun onComplete() {}
                        }
                )
        RxBus.getInstance()
                .toObservable(MsgEvent::class.java)
                .subscribe(
                        object : Observer<MsgEvent> {
                            override fun onSubscribe(d: Disposable) {
                                disposables!!.add(d)
                            }

                            @SuppressLint("NotifyDataSetChanged")
                            override fun onNext(event: MsgEvent) {
                                if (EventValidator.isValid(event)) {
                                    // Only the focus-minute change message is handled; it
                                    // refreshes fqTime from AppHolder.focusMinutes. Other messages
                                    // are ignored.
                                    when (event.msg) {
                                        RxBusConstant.MSG_SINGLE_TOMATO_MINUTE -> {
                                            binding.fqTime.value = AppHolder.focusMinutes
                                        }
                                    }
                                }
                            }

                            override fun onError(e: Throwable) {}
                            override fun onComplete() {}
                        }
                )
    }

    /**
     * 绑定事件
     *
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @RequiresApi(Build.VERSION_CODES.Q)
    private fun bindClickListeners() {
        // tvScreenOn gets its listener separately in onViewCreated.
        binding.rbPositiveTiming.setOnClickListener(this::onPositiveClick)
        binding.rbTomatoClock.setOnClickListener(this::onTomatoClockClick)
        binding.btnStart.setOnClickListener(this::onStartClick)
        binding.btnSkip.setOnClickListener(this::onSkipClick)
        binding.btnPause.setOnClickListener(this::onPauseClick)
        binding.tvTodoTitle.setOnClickListener(this::onSelectTodoClick)
        binding.setting.setOnClickListener(this::onSettingClick)
        binding.btnRecord.setOnClickListener(this::onRecordClick)
        binding.btnWhiteNoise.setOnClickListener(this::onWhiteNoiseClick)
    }

    /**
     * 切换到正计时；番茄数字显示时清除番茄数字
     *
     */
    private fun onPositiveClick(v: View) {
        SoundEffects.playClick()
        // While the countdown number is shown, this press clears it through the helper and the
        // mode does not change on the same press.
        if (isTomatoNumberVisible) {
            tomatoClockHelper.clearTomatoNumber()
        } else {
            switchMode(VALUE_POSITIVE_TIME)
        }
    }

    /**
     * 切换到番茄钟；正计时进行中时停止正计时
     *
     */
    private fun onTomatoClockClick(v: View) {
        SoundEffects.playClick()
        // While isTimerRunning is set, this press stops the count-up with its current seconds and
        // returns, so the screen stays in count-up mode on that press.
        if (isTimerRunning) {
            positiveTimingHelper.stop(binding.mClockView.currentSeconds, 0)
            return
        }
        switchMode(VALUE_TOMATO_CLOCK)
    }

    /**
     * 开始计时
     *
     */
    private fun onStartClick(v: View) {
        SoundEffects.playClick()
        when (currentMode) {
            MODE_POSITIVE_TIMING -> {
                // Restoring first applies any paused snapshot (seconds and STOPPED state) before
                // deciding between resume and a fresh start.
                restorePositiveState()
                isTimerRunning = true
                handler.sendEmptyMessageDelayed(0, TICK_INTERVAL_MILLIS)
                // STOPPED resumes the paused count. Otherwise a fresh count starts, and
                // AppHolder.positiveStartTime keeps the first start, with 0 meaning none has been
                // recorded yet.
                if (positiveTimingState == STATE_STOPPED) {
                    positiveTimingHelper.resume()
                } else {
                    positiveTimingHelper.start()
                    startTime = System.currentTimeMillis()
                    if (AppHolder.positiveStartTime == 0L) {
                        AppHolder.positiveStartTime = startTime
                    }
                }
                positiveTimingState = STATE_RUNNING
            }

            MODE_TOMATO_CLOCK -> {
                // Marks that a countdown has run, which switches the layout to the number view
                // from now on.
                isTomatoNumberVisible = true
                tomatoHandler.sendEmptyMessageDelayed(0, TICK_INTERVAL_MILLIS)
                // The session start time is recorded only on the first round.
                if (AppHolder.roundCount == 1) {
                    AppHolder.tomatoStartTime = System.currentTimeMillis()
                }
                //数字模式
                if (tomatoState == STATE_RUNNING) {
                    // A fresh countdown takes its length from the picker. For example, 30 selected
                    // minutes give 30 * 1000 * 60 = 1,800,000 ms, which is also stored for
                    // restoring.
                    val minutes = binding.fqTime.selectedMinutes
                    AppHolder.selectedMinutes = minutes

                    AppHolder.tomatoDurationMillis = (minutes * MILLIS_PER_SECOND * 60).toLong()

                    tomatoClockHelper.startTimer(AppHolder.tomatoDurationMillis)
                } else if (tomatoState == STATE_STOPPED) {
                    // Resuming relies on AppHolder.tomatoRecord being present. In this class
                    // tomatoState only becomes STOPPED from that record or through setTomatoState.
                    tomatoClockHelper.setCountdown(
                            AppHolder.tomatoDurationMillis, AppHolder.tomatoRecord!!.tomatoSeconds)
                }
            }
        }
    }

    /**
     * 隐藏功能，跳过当前模式
     *
     */
    private fun onSkipClick(v: View) {
        when (currentMode) {
            MODE_POSITIVE_TIMING -> {
                positiveTimingState = STATE_RUNNING
                // Stops the count-up, passing the first start time of the session.
                positiveTimingHelper.stop(binding.mClockView.currentSeconds, AppHolder.positiveStartTime)
            }

            MODE_TOMATO_CLOCK -> {
                // Resets the round counter to 1, then pauses through the pause button's own
                // handler (which also snapshots), then skips by whichever unit lavTime is showing.
                AppHolder.roundCount = 1
                binding.btnPause.callOnClick()
                if (binding.lavTime.isSeconds) {
                    tomatoClockHelper.skipSeconds()
                } else {
                    tomatoClockHelper.skipMinutes()
                }
            }
        }
    }

    /**
     * 暂停
     *
     */
    private fun onPauseClick(v: View) {
        SoundEffects.playClick()
        when (currentMode) {
            // isTimerRunning stays true while paused, so a later restore still treats the count as
            // active and applies the STOPPED branch.
            MODE_POSITIVE_TIMING -> {
                isTimerRunning = true
                positiveTimingState = STATE_STOPPED

                //保存副本
                savePositiveRecord()
                // The snapshot is written before pausing, so the saved record already carries
                // STOPPED.
                positiveTimingHelper.pause()
                handler.removeCallbacksAndMessages(null)
            }

            MODE_TOMATO_CLOCK -> {
                // Pauses and snapshots the remaining time. tomatoState is left as it is, so the
                // record keeps the current state.
                tomatoClockHelper.pauseTimer()
                isTimerRunning = false
                //保存副本
                saveTomatoRecord()
                tomatoHandler.removeCallbacksAndMessages(null)
            }
        }
    }

    /**
     * 进入选择待办
     *
     */
    private fun onSelectTodoClick(v: View) {
        showTodoPicker()
    }

    /**
     * 进入设置
     *
     */
    private fun onSettingClick(v: View) {
        startActivity(Intent(context, SettingTomatoActivity::class.java))
    }

    /**
     * 进入记录
     *
     */
    private fun onRecordClick(v: View) {
        startActivity(Intent(context, AbsorbedRecordingActivity::class.java))
    }

    /**
     * 进入白噪音
     *
     */
    private fun onWhiteNoiseClick(v: View) {
        startActivity(Intent(context, WhiteNoiseActivity::class.java))
    }

    /**
     * 屏幕常亮
     *
     */
    private fun onScreenOnClick(v: View) {
        SoundEffects.playClick()
        // The branch reads the setting before it is flipped below, so the label and flag match the
        // new value.
        if (!AppHolder.isScreenOn) {
            binding.tvScreenOn.text = "屏幕常亮:开"
            requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            binding.tvScreenOn.text = "屏幕常亮:关"
            requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        AppHolder.isScreenOn = !AppHolder.isScreenOn
    }

    /**
     * 播放完成效果,包括完成音效,白噪音音效,震动效果
     *
     */
    fun playFinishEffects() {
        //播放完成音效
        if (AppHolder.isFinishSoundEnabled) {
            // Completion sound, white noise broadcast and vibration are each controlled by their
            // own AppHolder switch.
            SoundEffects.playFinish()
        }
        // 播放白噪音
        if (AppHolder.isSoundEnabled) {
            val intent = Intent("PLAY_TYPE").apply {
                putExtra("CREATE_PLAY_TYPE", AppHolder.soundType)
            }
            requireActivity().sendBroadcast(intent)
        }
        //震动
        if (AppHolder.isVibrateEnabled) {
            // The pattern waits 0 ms, vibrates 1000 ms, pauses 2000 ms and vibrates 1000 ms; a
            // repeat index of -1 plays it only once.
            if (vibrator!!.hasVibrator()) {
                // 定义震动模式（每个元素代表一段时间，单位为毫秒）
                val pattern = longArrayOf(0, 1000, 2000, 1000)
                // 第一个0表示无延迟，接下来的长度表示震动时间，随后的长度表示间隔时间
                vibrator!!.vibrate(pattern, -1) // -1表示不重复震动
            }
        }
    }

    /**
     * 保存正计时状态记录
     *
     */
    fun savePositiveRecord() {
        val todoId = if (EventValidator.isValid(selectedTodo)) selectedTodo?.id ?: "" else ""
        AppHolder.playbackState = PlaybackState().apply {
            isRunning = isTimerRunning
            seconds = binding.mClockView.currentSeconds
            state = positiveTimingState
            // endTime lets restorePositiveState add the seconds that pass before the screen is
            // shown again.
            endTime = System.currentTimeMillis()
            this.id = todoId
        }
    }

    /**
     * 保存番茄钟状态切换的瞬间记录
     */
    fun saveTomatoRecord() {
        val todoId =
                if (EventValidator.isValid(selectedTodo)) selectedTodo?.id ?: "" else ""
        binding?.let {
            AppHolder.tomatoRecord = TomatoRecord().apply {
                numberShown = isTomatoNumberVisible
                // Remaining countdown time as lavTime reports it; restoreTomatoState subtracts the
                // elapsed milliseconds from it.
                tomatoSeconds = binding.lavTime.remainingTime
                state = tomatoState
                endTime = System.currentTimeMillis()
                this.id = todoId
            }
        }
    }

    // ---------- 番茄钟回调 ----------

    /**
     * 番茄钟倒计时结束回调
     */
    @SuppressLint("SuspiciousIndentation")
    override fun onTimerFinish() {
        // Plays effects first, then counts the round before choosing the break length.
        playFinishEffects() // 播放提示音与乐曲

        // With totalRounds 4, the end of the fourth countdown raises roundCount to 5, which
        // selects the long break.
        AppHolder.roundCount = AppHolder.roundCount + 1 // 增加轮次计数

        tomatoClockHelper.stopTimer() // 停止当前计时器

        // With rest auto-start on, the break begins without asking and the completion flag is
        // cleared. Otherwise the user chooses in the completion dialog.
        if (AppHolder.isRestAutoStart()) {
            // 是否自动开始下一个阶段（短休 / 长休）
            if (AppHolder.roundCount > AppHolder.totalRounds) {
                startBreak(AppHolder.longBreakMinutes * MILLIS_PER_SECOND * 60L)
            } else {
                startBreak(AppHolder.shortBreakMinutes * MILLIS_PER_SECOND * 60L)
            }
            AppHolder.isCompletionDialogShowing = false
            refreshRoundCount() // 更新轮次显示
        } else {
            // 弹窗提示，等待用户选择
            showCompletionDialog()
        }

        // Makes sure the countdown layout is shown whichever way the round ended.
        switchMode(VALUE_TOMATO_CLOCK) // 切换至番茄钟界面
    }

    /**
     * 休息结束倒计时结束
     */
    @SuppressLint("SetTextI18n")
    override fun onTimeUp() {
        // Called by the rest dialog, or directly by restoreTomatoState when the break ran out
        // while away.
        playFinishEffects()

        // Clearing both break markers keeps a later restore from resuming this break.
        AppHolder.isBreakDialogShowing = false // 关闭弹窗
        AppHolder.breakStartTime = 0 // 重置休息开始时间

        binding.tvTomatoCount.text = "×${AppHolder.roundCount}" // 显示轮次

        // After the last round the countdown is reset. Otherwise the next round starts
        // automatically or waits on showBreakEndDialog.
        if (AppHolder.roundCount > AppHolder.totalRounds) {
            // 所有番茄钟已完成，重置状态
            tomatoClockHelper.resetTimer()
        } else if (AppHolder.isTomatoAutoStart()) {
            // 如果是自动开始，继续下一个番茄钟
            val minutes = AppHolder.focusMinutes
            val millis = (minutes * MILLIS_PER_SECOND * 60).toLong()
            tomatoClockHelper.startTimer(millis)
        } else {
            // 非自动开始，弹出是否继续的对话框
            showBreakEndDialog()
        }
    }

    /**
     * 状态设置方法
     */
    fun setCurrentMode(newMode: String) {
        // This and the setters below change only the field. They do not call switchMode, update
        // views or write snapshots.
        this.currentMode = newMode
    }

    fun setLastTimestamp(lastTimestamp: Long?) {
        this.lastTimestamp = lastTimestamp
    }

    fun setPositiveTimingState(newState: Int) {
        this.positiveTimingState = newState
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun setPositiveSeconds(positiveSeconds: Int) {
        this.positiveSeconds = positiveSeconds
    }

    fun setSelectedTodo(selectedTodo: TodoBean?) {
        this.selectedTodo = selectedTodo
    }

    fun setTimerRunning(running: Boolean) {
        this.isTimerRunning = running
    }

    fun setTomatoState(newState: Int) {
        this.tomatoState = newState
    }

    fun setSpeedFactor(newFactor: Float) {
        this.speedFactor = newFactor
    }

    fun setVibrator(newVibrator: Vibrator?) {
        this.vibrator = newVibrator
    }

    /**
     * 刷新番茄钟轮次显示
     */
    fun refreshRoundCount() {
        // roundCount here is the round about to run, already increased by onTimerFinish.
        binding.tvTomatoCount.text = "×${AppHolder.roundCount}"
    }

    /**
     * 视图销毁时清理资源,避免内存泄漏
     */
    override fun onDestroyView() {
        // Releases both bus subscriptions, drops pending snapshot messages and stops any
        // vibration, so none of them touch the binding after the view is destroyed.
        super.onDestroyView()

        // 清理RxJava订阅，防止内存泄漏
        disposables?.takeIf { !it.isDisposed }?.dispose()

        // 取消计时器回调
        handler.removeCallbacksAndMessages(null)
        tomatoHandler.removeCallbacksAndMessages(null)
        // 取消震动
        if (EventValidator.isValid(vibrator)) {
            vibrator?.cancel()
        }
    }

    /**
     * 页面暂停时回调
     */
    override fun onPause() {
        // 如果番茄数字显示且番茄钟运行中，暂停动画
        if (isTomatoNumberVisible && tomatoState == STATE_RUNNING) {
            // Only a running countdown that is being shown has its animation stopped here;
            // onResume starts it again under the same condition.
            binding.lavTime.stopAnimation()
        }
        super.onPause()
    }

    /**
     * 页面恢复时回调：重新开始暂停时停止的动画
     */
    override fun onResume() {
        super.onResume()
        if (isTomatoNumberVisible && tomatoState == STATE_RUNNING) {
            binding.lavTime.resumeAnimation()
        }
    }

    /* ----------------  访问器 ---------------- */
    fun getCurrentMode() = currentMode
    fun getLastTimestamp() = lastTimestamp
    fun getStartTime() = startTime
    fun getPositiveSeconds() = positiveSeconds
    fun getSelectedTodo() = selectedTodo
    fun getPositiveTimingState(): Int = positiveTimingState
    fun getTimerRunning(): Boolean = isTimerRunning
    fun getTomatoNumberVisible(): Boolean = isTomatoNumberVisible

    @SuppressLint("SuspiciousIndentation")
    fun loadTodoBean(id: String) {
        launch(Dispatchers.Main) {
            // 在 IO 线程从数据库读取待办
            withContext(Dispatchers.IO) { selectedTodo = TodolistDatabase.getTodoById(id) }
            if (EventValidator.isValid(selectedTodo)) {
                binding.tvTodoTitle.text = selectedTodo!!.title
            }
        }
    }

    fun getTomatoState(): Int = tomatoState
    fun getSpeedFactor(): Float = speedFactor
    fun getPomodoroMillis(): Long = pomodoroMillis
    fun getVibrator(): Vibrator? = vibrator

    /**
     * 保存实例状态
     * @param outState 用于保存状态的 Bundle 对象
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // Nothing extra is saved here; state survives through the AppHolder snapshots instead.
        super.onSaveInstanceState(outState)
    }
}
