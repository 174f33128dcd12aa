/*
 * Lets the user edit one stored focus record: its start time, its duration in minutes and its task
 * title. The record comes in through the extras that start writes, and onCreate parses them into
 * startMillis, absorbedMinutes and taskTitle. The time picker, the duration dialog and the task
 * picker each overwrite one of these fields. On save, the record is rebuilt from these fields,
 * with the end time derived as the start plus the duration. It is written on the IO dispatcher,
 * and two RxBus events are posted before the screen closes.
 */
package todo.hbtyapp.plan.activity.fragment.absorbed.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.config.SdkConfig
import app.dialog2.TodoPickerDialog
import dateutil.DateFormatUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.BaseActivity
import todo.hbtyapp.plan.activity.timepicker.MDatePicker
import todo.hbtyapp.plan.activity.widget.rxbus.AbsorbedRecordDeleteEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.activity.widget.statistics.extend.toast
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.DayAbsorbedRecordingBean
import todo.hbtyapp.plan.database.bean.TodoBean
import id.ActivityAbsorbedAddEditRecordBinding

/**
 * 专注记录编辑页
 *
 * 通过 Intent extras 接收专注记录信息：
 * - EXTRA_END_SECONDS: 专注时长
 * - EXTRA_END_TASK: 任务名称
 * - 开始/结束/暂停时间、记录 id、计时类型与开始时间戳
 */
class AbsorbedAddEditRecordActivity : BaseActivity<ActivityAbsorbedAddEditRecordBinding>(ActivityAbsorbedAddEditRecordBinding::inflate) {

    /**
     * Epoch milliseconds of the record's start. It is seeded from EXTRA_CREATE_TIME and replaced
     * by the time picker. On save it is the basis for both the stored start text and the derived
     * end text.
     */
    private var startMillis: Long = 0

    /**
     * Comes from the intent and is replaced by the task picker. onSaveClick asserts it non-null,
     * so a missing title throws on save.
     */
    var taskTitle: String? = null
    /** The duration in minutes: the record's own until the duration dialog is confirmed. */
    var absorbedMinutes: Int = 0

    var selectedTodo: TodoBean? = null

    companion object {
        /**
         * Packs every argument into the intent's extras. absorbedTime should be a minute string
         * such as "25m", because onCreate strips a trailing "m" and parses the rest as an integer.
         */
        fun start(context: Context,
                  absorbedTime: String,
                  task: String,
                  startTime: String?,
                  endTime: String?,
                  pauseTime: String?,
                  id: String?,
                  createTime: Long,
                  type: String) {
            val intent = Intent(context, AbsorbedAddEditRecordActivity::class.java).apply {
                putExtra(EXTRA_END_SECONDS, absorbedTime)
                putExtra(EXTRA_END_TASK, task)
                putExtra(EXTRA_END_START_TIME, startTime)
                putExtra(EXTRA_END_END_TIME, endTime)
                putExtra(EXTRA_END_PAUSE_TIME, pauseTime)
                putExtra(EXTRA_BEAN_ID, id)
                putExtra(EXTRA_TITLE_TYPE, type)

                putExtra(EXTRA_CREATE_TIME, createTime)
            }
            context.startActivity(intent)
        }

        /**
         * Despite its name, this key carries the minute string that onCreate parses, for example
         * "25m" becomes 25.
         */
        const val EXTRA_END_SECONDS = "absorbed_end_detail_seconds"
        const val EXTRA_END_TASK = "absorbed_end_detail_task"
        const val EXTRA_END_DATE = "absorbed_end_detail_date"
        private const val EXTRA_END_START_TIME = "absorbed_end_detail_start_time"
        private const val EXTRA_END_END_TIME = "absorbed_end_detail_end_time"
        private const val EXTRA_END_PAUSE_TIME = "absorbed_end_detail_pause_time"
        private const val EXTRA_BEAN_ID = "absorbed_bean_id"
        private const val EXTRA_CREATE_TIME = "absorbed_create_time"
        private const val EXTRA_TITLE_TYPE = "absorbed_title_type"
    }

    /**
     * Mode 1 writes a full date and time into the start field. Mode 2 writes HH:mm into the
     * duration field. Any other mode changes nothing.
     */
    private fun updateTimeText(time: Long, mode: Int) {

        if (mode == 1) {

            binding.startTimeText.text = DateFormatUtils.format(time, "yyyy-MM-dd HH:mm")
        }
        if (mode == 2) {
            binding.durationText.text = DateFormatUtils.format(time, "HH:mm")
        }
    }

    private fun onSaveClick(id: String?, titleType: String?, pause: String?, view: View) {
        SoundEffects.playClick()

        // Worked example: a start of 10:00 plus 25 minutes adds 25 * 60 * 1000 = 1,500,000 ms,
        // giving an end of 10:25. The product is computed as an Int, but the dialog's three-digit
        // limit keeps it at 999 * 60000 = 59,940,000 or below.
        val endTimeMillis = startMillis + absorbedMinutes * 60 * 1000
        val focusEndTime = DateFormatUtils.format(endTimeMillis, "yyyy-MM-dd HH:mm")
        val startTime = DateFormatUtils.format(startMillis, "yyyy-MM-dd HH:mm")


        // id, taskTitle and pause are asserted non-null, so a missing extra throws here. The
        // duration is stored as "<minutes>m", the same form that onCreate parses back.
        val absorbedRecordBean = DayAbsorbedRecordingBean(
            id!!,
            taskTitle!!,
            titleType,
            absorbedMinutes.toString() + "m",
            pause!!,
            startTime,
            focusEndTime, startMillis
        )
        // The database update runs on IO and must complete before either event is posted or the
        // activity finishes. The first event carries the record id and the second carries none.
        launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                TodolistDatabase.updateByIdAbsorbedRecord(absorbedRecordBean)
            }
            RxBus.getInstance().post(AbsorbedRecordDeleteEvent("刷新专注记录", id))

            RxBus.getInstance().post(AbsorbedRecordDeleteEvent("修改专注记录"))

            finish()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.back.setOnClickListener {
            SoundEffects.playClick()
            finish()
        }

        val id: String? = intent.getStringExtra(EXTRA_BEAN_ID)
        val titleType: String? = intent.getStringExtra(EXTRA_TITLE_TYPE)

        val absorbedTime: String? = intent.getStringExtra(EXTRA_END_SECONDS)
        // A value such as "25m" becomes 25. A missing or unparsable value becomes 0, and saving
        // with 0 makes the end time equal the start.
        absorbedMinutes = absorbedTime?.removeSuffix("m")?.toIntOrNull() ?: 0
        taskTitle = intent.getStringExtra(EXTRA_END_TASK)
        val startTime: String? = intent.getStringExtra(EXTRA_END_START_TIME)
        val endTime: String? = intent.getStringExtra(EXTRA_END_END_TIME)

        val pauseTime: String? = intent.getStringExtra(EXTRA_END_PAUSE_TIME)
        // If the caller gave no timestamp, the record's start defaults to the current time.
        startMillis = intent.getLongExtra(EXTRA_CREATE_TIME, System.currentTimeMillis())

        // Only the exact type "正计时" highlights countUp. Any other value, including null,
        // highlights countDown.
        if (titleType.equals("正计时")) {
            binding.countDown.background = null
            binding.countUp.background = resources.getDrawable(R.drawable.bg_rb_absorbed_sigle)
        } else {
            binding.countUp.background = null
            binding.countDown.background = resources.getDrawable(R.drawable.bg_rb_absorbed_sigle)
        }

        binding.durationText.setText(absorbedTime)
        binding.taskText.text = taskTitle

        // Shows the caller's start string as given until a time is picked. After that, the field
        // is reformatted from startMillis.
        binding.startTimeText.text = startTime
        binding.startTimeText.setOnClickListener {
            showStartTimePicker()
        }
        binding.durationText.setOnClickListener {
            showInputDialog("设置专注时长", "0")
        }

        binding.selectTask.setOnClickListener {
            showTaskPicker()
        }

        binding.save.setOnClickListener {
            onSaveClick(id, titleType, pauseTime, it)
        }


    }

    private fun showTaskPicker() {
        val dialog = TodoPickerDialog()
        dialog.setSelectedIndex(-1) // 默认不选中
        dialog.setOnTodoSelectedListener(object : TodoPickerDialog.OnTodoSelectedListener {
            override fun onTodoSelected(todo: TodoBean) {


                taskTitle = todo.title
                binding.taskText.text = todo.title

                selectedTodo = todo
            }
        })
        dialog.show(supportFragmentManager, null)
    }

    /**
     * Shows the time only, with no date. The picked value is passed on to onStartTimePicked.
     */
    private fun showStartTimePicker() {

        MDatePicker.create(this).setShowDate(false)
            .setTitle("选择开始时间")
            .setShowTime(true)
            .setCyclic(true)
            .setStyle("small")
            .setOnDateSelected {
                onStartTimePicked(it)
            }
            .build().show()


    }

    private fun onStartTimePicked(selectTime: Long) {
        // A value of -1 is ignored, which leaves startMillis and the displayed start unchanged.
        if (selectTime != -1L) {
            startMillis = selectTime

            updateTimeText(selectTime, 1)
        }
    }

    private fun showInputDialog(title: String, defaultValue: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)

        val linearLayout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // Accepts digits only, and at most three characters, so a confirmed entry parses to a
        // value from 0 to 999.
        val editText = EditText(SdkConfig.instance.application).apply {
            setText(defaultValue)
            inputType = InputType.TYPE_CLASS_NUMBER

            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
        }
        linearLayout.addView(editText)

        // 字数计数布局
        val counterLayout: View = RelativeLayout(SdkConfig.instance.application).apply {

            // 右侧字数提示
            val rightTextView = TextView(SdkConfig.instance.application).apply {
                text = "0/3"

                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_END)
                }

                setPadding(0, 16, 16, 0)
            }
            editText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Keeps the counter in step with the field after each edit, for example "45" shows
                // "2/3".
                override fun afterTextChanged(s: Editable?) {
                    val length = s?.length ?: 0
                    rightTextView.text = "$length/3"
                }
            })
            addView(rightTextView)
        }

        linearLayout.addView(counterLayout)
        builder.setView(linearLayout)

        builder.setPositiveButton("确定") { dialog, which ->
            onDurationConfirm(editText, dialog, which)
        }

        builder.show()
    }

    /**
     * A blank entry shows a toast and returns with absorbedMinutes unchanged. An entry below 1,
     * such as "0" or "000", shows a toast, closes the dialog and also leaves the duration
     * unchanged. An entry of "45" sets the field to "45m" and absorbedMinutes to 45.
     */
    private fun onDurationConfirm( duration: EditText, dialog: DialogInterface, which: Int) {
        val durationStr = duration.text.toString()
        if (durationStr.isBlank()) {
            toast("输入不能为空")
            return
        } else {
            if (duration.text.toString().toInt() < 1) {
                toast("时长不能少于1分钟")
                dialog.dismiss()
                return
            }
        }
        binding.durationText.setText(duration.text.toString() + "m")
        absorbedMinutes = (duration.text.toString().toInt())
        dialog.dismiss()
    }
}
