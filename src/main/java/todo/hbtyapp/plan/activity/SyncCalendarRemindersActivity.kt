package todo.hbtyapp.plan.activity

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat

import app.dialog.RemindDateDialog

import id.ActivitySyncCalendarRemindersBinding

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import tracking.EventTracker

import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.CalendarFactory
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.widget.statistics.extend.getLastClickTime
import todo.hbtyapp.plan.activity.widget.statistics.extend.loge
import todo.hbtyapp.plan.activity.widget.statistics.extend.setLastClickTime
import todo.hbtyapp.plan.activity.widget.statistics.extend.toast
import todo.hbtyapp.plan.database.SystemCalendarHelper
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean

class SyncCalendarRemindersActivity :
    BaseActivity<ActivitySyncCalendarRemindersBinding>(ActivitySyncCalendarRemindersBinding::inflate) {
    companion object {
        /**
         * Passed with every permission request and matched in onRequestPermissionsResult to tell
         * this screen's calendar request apart from others.
         */
        private const val REQUEST_CODE_CALENDAR = 1
        private val REQUIRED_PERMISSIONS = arrayOf(READ_CALENDAR, WRITE_CALENDAR)
    }

    /**
     * Both permissions must be granted for true; a null context yields false.
     */
    private fun checkCalendarPermission(context: Context?): Boolean {
        return context?.let {
            ContextCompat.checkSelfPermission(
                it, READ_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                it, WRITE_CALENDAR
            ) == PackageManager.PERMISSION_GRANTED
        } ?: run {
            false
        }
    }

    /**
     * bean.calendar holds the system calendar event id written by addCalendarEvent. A positive id
     * means the item was synced before, so the old event is deleted before a fresh one is
     * inserted. An id of 0 means it was never synced. Items without a positive clock, with a
     * non-null pid, or with a negative id are skipped.
     */
    @SuppressLint("MissingPermission")
    private fun syncTodoBean(it: TodoBean) {
        //重新同步已添加过的
        if (it.calendar > 0 && it.clock > 0 && it.pid == null) {
            SystemCalendarHelper.delete(this,it.calendar)
            addCalendarEvent(it)
        } else if (it.calendar == 0L && it.clock > 0 && it.pid == null) {
            addCalendarEvent(it)
        }
    }

    @SuppressLint("NewApi", "LogNotTimber")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventTracker.track("my_setting_repair_show")


        // The initial label and background reflect permission at launch; later changes come
        // through the click handler or the permission callback.
        if (checkCalendarPermission(this).not()) {
            binding.bt1.text = "前往开启日历权限 >>"
            binding.bt1.background = resources.getDrawable(R.drawable.bg_tb_hs_yes)
        } else {
            binding.bt1.text = "权限已开启"
            binding.bt1.background = resources.getDrawable(R.drawable.bg_tb_hs_no)
        }

        binding.bt2.background = resources.getDrawable(R.drawable.bg_tb_hs_yes)

        // Position the buttons and the tip relative to the background image height
        binding.ivBg.post {
            // The top margins scale with the image height. For a 1000 px image, bt1 gets 550, bt2
            // gets 138 (138.5 truncated) and the tip gets 78.
            val topMargin = binding.ivBg.measuredHeight
            val bottomMargin = topMargin * 0.55
            val ic1TopMargin = topMargin * 0.078
            val ic2TopMargin = topMargin * 0.1385

            val layoutParams1 = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The side margins use dpToPx so they stay the same physical width on every screen
            // density.
            layoutParams1.setMargins(dpToPx(this, 58f), bottomMargin.toInt(), dpToPx(this, 58f), 0)
            layoutParams1.gravity = Gravity.CENTER_HORIZONTAL
            layoutParams1.height = dpToPx(this, 50f)
            val layoutParams2 = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams2.setMargins(
                dpToPx(this, 58f),
                ic2TopMargin.toInt(),
                dpToPx(this, 58f),
                0
            )
            layoutParams2.gravity = Gravity.CENTER_HORIZONTAL
            layoutParams2.height = dpToPx(this, 50f)
            val layoutParams3 = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            layoutParams3.setMargins(
                dpToPx(this, 20f),
                ic1TopMargin.toInt(),
                dpToPx(this, 20f),
                dpToPx(this, 40f)
            )
            layoutParams3.gravity = Gravity.CENTER_HORIZONTAL

            binding.bt1.layoutParams = layoutParams1
            binding.bt2.layoutParams = layoutParams2
            binding.tip.layoutParams = layoutParams3
        }


        binding.back.setOnClickListener {
            SoundEffects.playClick()
            finish()
        }

        binding.bt1.setOnClickListener {
            // Ignore repeated clicks within one second
            val currentTimeMillis = System.currentTimeMillis()
            // Clicks less than 1000 ms after the last recorded click on this button are dropped,
            // unless the view is Checkable.
            if (currentTimeMillis - binding.bt1.getLastClickTime() > 1000L || binding.bt1 is Checkable) {
                binding.bt1.setLastClickTime(currentTimeMillis)
                if (checkCalendarPermission(this).not()) {
                    RemindDateDialog().also { dialog ->
                        dialog.onConfirm = {
                            dialog.requireActivity().requestPermissions(REQUIRED_PERMISSIONS, REQUEST_CODE_CALENDAR)
                        }
                    }.show(this.supportFragmentManager, null)
                } else {
                    toast("权限已开启")
                    binding.bt1.text = "权限已开启"
                    binding.bt1.background = resources.getDrawable(R.drawable.bg_tb_hs_no)
                }
            }
        }

        binding.bt2.setOnClickListener {
            // Ignore repeated clicks within one second
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - binding.bt2.getLastClickTime() > 1000L || binding.bt2 is Checkable) {
                binding.bt2.setLastClickTime(currentTimeMillis)
                EventTracker.track("my_setting_repair_touch")
                // The permission check is repeated here because it may have been revoked since
                // onCreate.
                launch {
                    if (checkCalendarPermission(this@SyncCalendarRemindersActivity).not()) {
                        RemindDateDialog().also { d ->
                            d.onConfirm = {
                                d.requireActivity().requestPermissions(REQUIRED_PERMISSIONS, REQUEST_CODE_CALENDAR)
                            }
                        }.show(this@SyncCalendarRemindersActivity.supportFragmentManager, null)

                    } else {
                        // The database read runs on the IO dispatcher. Toasts and calendar inserts
                        // continue afterwards on the coroutine's original dispatcher.
                        val all = withContext(Dispatchers.IO) {
                            TodolistDatabase.getAllTodoBeans()
                        }

                        // A null list fails this test and falls into the else branch. Its forEach
                        // then does nothing, isNotSync stays true, and the second "no data" toast
                        // is shown.
                        if (all?.isEmpty() == true) {
                            toast("没有可以同步的数据1")
                        } else {
                            var isNotSync = true
                            all?.forEach {
                                // Uses the same clock and pid filter as syncTodoBean, so the sync
                                // loop only runs when at least one item would be inserted.
                                if (it.clock > 0 && it.pid == null) isNotSync = false
                                it.toString().loge()
                            }
                            if (isNotSync) {
                                toast("没有可以同步的数据2")
                            } else {
                                all?.forEach { syncTodoBean(it) }
                            }
                        }
                    }
                }
            }
        }

        val iosLinkColor = ContextCompat.getColor(this, R.color.color_5A87E2)
        // The clickable span below covers indices 70 to 76. The first sentence is 70 UTF-16
        // characters long, so the span lands exactly on the six appended link characters. Changing
        // either string means recomputing these indices.
        val contentRs =
            SpannableStringBuilder()
                .append("※由于安卓手机品牌型号众多，如果经过以上操作提醒依然失效，可以加入QQ群找到管理员反馈手机型号和系统版本，开发同学会尽快排查问题和进行优化。")
                .append("前往反馈>>")
        contentRs.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                openQqContact(widget.context)
            }

            // Colours and underlines only the spanned range. The rest of the tip keeps the
            // TextView's own style.
            override fun updateDrawState(ds: TextPaint) {
                //设置下划线文本
                ds.setUnderlineText(true)
                ds.setColor(iosLinkColor)
            }
        }, 70, 76, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        binding.tip.movementMethod = LinkMovementMethod.getInstance()
        binding.tip.text = contentRs
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 58 dp at density
     * 2.75 gives 159.5 + 0.5 = 160 px.
     */
    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * 请求打开qq对话
     */
    fun openQqContact(context: Context) {
        // Any exception is caught, including the case where no app can handle the configured
        // contact URI, and the same install-prompt toast is shown.
        try {
            val intent = Intent()
            intent.setData(Uri.parse(AppHolder.getIndexResponse()?.config?.contactUsQq))
            // NEW_TASK is needed because the context comes from the span's widget and may not be
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "您尚未安装手机QQ，请先安装。", Toast.LENGTH_SHORT).show()
        }
    }

    @SuppressLint("MissingPermission")
    fun addCalendarEvent(bean: TodoBean) {
        if (bean.clock != 0L && bean.pid == null) {
            if (bean.end != 0L) {
                // The end (seconds) is the begin of the first occurrence no longer in the series, so
                // UNTIL is the last second before that day starts here, in UTC: an end on 18 Dec in UTC
                // turns rule R into "R;UNTIL=20261217T235959Z".
                val dateFm = SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US)
                dateFm.timeZone = TimeZone.getTimeZone("UTC")
                // The end is converted to milliseconds first. One second is then subtracted from
                // the start of its day, so the series stops before that day.
                val format = dateFm.format(Date(CalendarFactory.dayStartMillis(bean.end * 1000) - 1000))
                bean.calendar = SystemCalendarHelper.insert(
                    this,
                    title = bean.title, time = bean.clock * 1000,
                    description = bean.description, rule = bean.rule + ";UNTIL=$format"
                )
            } else {
                bean.calendar = SystemCalendarHelper.insert(
                    this,
                    title = bean.title, time = bean.clock * 1000,
                    description = bean.description, rule = bean.rule
                )
            }
            // The database write runs in its own coroutine, so the button change and the "sync
            // successful" toast below do not wait for it. During a bulk sync they repeat once per
            // inserted item.
            launch {
                withContext(Dispatchers.IO) {
                    TodolistDatabase.updateTodoBean(bean)
                }
            }
            binding.bt2.background = resources.getDrawable(R.drawable.bg_tb_hs_no)
            toast("同步成功")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var hasPermissionDismiss = false//有权限没有通过
        when (requestCode) {
            REQUEST_CODE_CALENDAR -> {
                // Any denied entry sets the flag. An empty grantResults, as when the request is
                // interrupted, leaves it false and takes the granted branch.
                grantResults.forEach {
                    if (it == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDismiss = true
                        return@forEach
                    }
                }
                if (hasPermissionDismiss) {
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                    //如果有没有被允许的权限
                    Toast.makeText(
                        this, "申请权限失败，请打开日历权限",
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    //代表申请的权限都通过了
                    binding.bt1.background = resources.getDrawable(R.drawable.bg_tb_hs_no)
                    // Matches the label and background that onCreate uses for the granted state.
                    binding.bt1.text = "权限已开启"
                }
            }

            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }
}
