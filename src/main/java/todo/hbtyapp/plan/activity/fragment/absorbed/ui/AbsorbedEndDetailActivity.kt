/*
 * Shows the summary of one finished focus session from values passed as Intent extras, and keeps
 * that summary current while the screen is open. The companion start() packs the session fields
 * into extras under the keys below, and onCreate reads them back, fills the labels and wires the
 * buttons. onCreate also subscribes to AbsorbedRecordDeleteEvent on RxBus. A refresh event reloads
 * the record by id on the IO dispatcher, then on the main thread rewrites the labels and rebinds
 * the edit button if the record's id equals this screen's id extra. The subscription is held in
 * disposables and released in onDestroy.
 */
package todo.hbtyapp.plan.activity.fragment.absorbed.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import util.EventValidator
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import id.ActivityAbsorbedEndDetailBinding
import io.reactivex.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.BaseActivity
import todo.hbtyapp.plan.activity.widget.rxbus.AbsorbedRecordDeleteEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.database.TodolistDatabase

/**
 * 专注结束后的详情页
 */
class AbsorbedEndDetailActivity : BaseActivity<ActivityAbsorbedEndDetailBinding>(ActivityAbsorbedEndDetailBinding::inflate)  {

    /**
     * Holds the RxBus subscription. It is created in onCreate before subscribing and disposed in
     * onDestroy, so events stop reaching a destroyed screen.
     */
    private var disposables: CompositeDisposable?= null
    private fun initEventBus(){

        RxBus.getInstance().toObservable(AbsorbedRecordDeleteEvent::class.java).subscribe(object : Observer<AbsorbedRecordDeleteEvent> {
            override fun onSubscribe(d: Disposable) {
                disposables!!.add(d)
            }
            @SuppressLint("NotifyDataSetChanged")
            @RequiresApi(Build.VERSION_CODES.N)
            override fun onNext(t: AbsorbedRecordDeleteEvent) {
                if (EventValidator.isValid(t)) {
                    // Only events that pass EventValidator and carry exactly the message 刷新专注记录
                    // trigger a reload. Any other message text is ignored.
                    if (t.msg=="刷新专注记录"){
                        launch(Dispatchers.IO) {
                            // The database read runs on the IO dispatcher, and the UI work below
                            // switches back to Main. Precondition: a refresh event carries a
                            // non-null updateId.
                            val bean = TodolistDatabase.getByIdAbsorbedRecord(t.updateId!!)

                            withContext(Dispatchers.Main) {
                                // If no record matches the id, or it is another record than
                                // this screen's, the screen keeps the values it already shows.
                                if (bean!=null && bean.id == intent.getStringExtra(EXTRA_ABSORBED_ID)){
                                    binding.startTimeText.text=bean.startTime
                                    binding.absorbedTimeText.text = bean.absorbedTime
                                    binding.taskText.text = bean.taskName
                                    binding.startTimeLabel.text = "开始时间：${bean.startTime}"
                                    binding.endTimeLabel.text="结束时间：${bean.endTime}"
                                    // 再次编辑时使用刷新后的记录
                                    binding.addRecordButton.setOnClickListener {
                                        SoundEffects.playClick()
                                        // Passes every field of the refreshed record, including
                                        // pauseTime and createTime, which the screen does not
                                        // display. The edit screen therefore opens with the stored
                                        // values rather than the extras this activity was started
                                        // with.
                                        AbsorbedAddEditRecordActivity.start(this@AbsorbedEndDetailActivity, bean.absorbedTime, bean.taskName,
                                            bean.startTime, bean.endTime, bean.pauseTime, bean.id, bean.createTime, bean.titleType!!)
                                    }
                                }

                            }
                        }
                    }
                }
            }

            // Errors and completion are ignored, so the labels keep what they last showed. By
            // RxJava's contract an error ends the stream, and later refresh events would no longer
            // arrive.
            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }

        })
    }
    companion object {
        /** 启动专注结束详情页 */
        fun start(
            context: Context,
            absorbedTime: String,
            task: String,
            startTime: String?,
            endTime: String?,
            pauseTime: String?,
            editId: String,
            createTime:Long,
            titleType: String? = "正计时",
        ) {
            // titleType falls back to 正计时 only when the caller omits the argument. An explicit
            // null is stored as a null extra.
            val intent = Intent(context, AbsorbedEndDetailActivity::class.java).apply {
                putExtra(EXTRA_TITLE_TYPE, titleType)
                putExtra(EXTRA_SECONDS, absorbedTime)
                putExtra(EXTRA_TASK, task)
                putExtra(EXTRA_START_TIME, startTime)
                putExtra(EXTRA_END_TIME, endTime)
                putExtra(EXTRA_PAUSE_TIME, pauseTime)
                // This id is the value later refresh events are matched against in onNext.
                putExtra(EXTRA_ABSORBED_ID, editId)
                putExtra(EXTRA_CREATE_TIME, createTime)

            }

            context.startActivity(intent)
        }

        // —— Extras 常量 —— //
        const val EXTRA_SECONDS = "absorbed_end_detail_seconds"
        const val EXTRA_TASK = "absorbed_end_detail_task"
        private const val EXTRA_START_TIME = "absorbed_end_detail_start_time"
        private const val EXTRA_END_TIME = "absorbed_end_detail_end_time"
        private const val EXTRA_PAUSE_TIME = "absorbed_end_detail_pause_time"
        private const val EXTRA_ABSORBED_ID = "absorbed_absorbed_id"
        private const val EXTRA_CREATE_TIME = "absorbed_create_time"
        private const val EXTRA_TITLE_TYPE = "absorbed_title_type"
        const val EXTRA_DATE = "absorbed_end_detail_date"
    }


    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before initEventBus(), because onSubscribe adds to disposables with !! and
        // would throw if it were still null.
        disposables = CompositeDisposable()
        initEventBus()
        binding.backButton.setOnClickListener {
            SoundEffects.playClick()
            finish()
        }
        // 读取传入数据
        val seconds = intent.getStringExtra(EXTRA_SECONDS)

        val task = intent.getStringExtra(EXTRA_TASK)
        val startTime = intent.getStringExtra(EXTRA_START_TIME)
        val endTime = intent.getStringExtra(EXTRA_END_TIME)
        val pauseTime = intent.getStringExtra(EXTRA_PAUSE_TIME)
        val absorbedId = intent.getStringExtra(EXTRA_ABSORBED_ID)
        // If the extra is missing, the moment onCreate runs is used as the creation time.
        val createTime = intent.getLongExtra(EXTRA_CREATE_TIME, System.currentTimeMillis())
        val titleType = intent.getStringExtra(EXTRA_TITLE_TYPE)

        // 填充 UI
        binding.titleTypeText.text=titleType
        binding.startTimeText.text=startTime
        binding.absorbedTimeText.text = seconds
        binding.taskText.text = task
        binding.startTimeLabel.text = "开始时间：$startTime"
        binding.endTimeLabel.text = "结束时间：$endTime"

        // 打开专注记录页
        binding.recordsButton.setOnClickListener {
            SoundEffects.playClick()
            // Opens the records list with no extras.
            startActivity(Intent(this@AbsorbedEndDetailActivity,AbsorbedRecordingActivity::class.java))
        }
        // 完成按钮
        binding.doneButton.setOnClickListener {
            SoundEffects.playClick()
            finish()
        }

        // 进入记录编辑页
        binding.addRecordButton.setOnClickListener {
            SoundEffects.playClick()
            // absorbedTime is read from the label rather than the extra. After a refresh, onNext
            // replaces this listener with one built from the reloaded record. Precondition: the
            // task and title type extras are non-null.
            AbsorbedAddEditRecordActivity.start(
                context = this,
                absorbedTime = binding.absorbedTimeText.text.toString(),
                task =task!!,
                startTime = startTime,
                endTime =endTime,
                pauseTime =pauseTime,
                id = absorbedId,
                createTime = createTime,
                type = titleType!!
            )
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call and the isDisposed check allow this to run even if disposables was never
        // set or was already disposed.
        disposables?.apply {
            if (!isDisposed) dispose()
        }
    }
}
