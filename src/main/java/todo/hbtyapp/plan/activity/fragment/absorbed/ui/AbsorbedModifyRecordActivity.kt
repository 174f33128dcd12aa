package todo.hbtyapp.plan.activity.fragment.absorbed.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.RequiresApi
import util.EventValidator
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.BaseActivity
import todo.hbtyapp.plan.activity.widget.rxbus.AbsorbedRecordDeleteEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.database.TodolistDatabase
import id.ActivityAbsorbedModifyRecordBinding

/**
 * 专注记录详情页面，可编辑或删除该记录
 */
class AbsorbedModifyRecordActivity :
    BaseActivity<ActivityAbsorbedModifyRecordBinding>(ActivityAbsorbedModifyRecordBinding::inflate) {

    /**
     * Holds the RxBus subscription. It is created in onCreate and disposed in onDestroy, so the
     * observer does not outlive the screen.
     */
    private var disposables: CompositeDisposable? = null

    companion object {
        /**
         * The first three keys are public and the rest are private, so only launch here can fill
         * the private extras.
         */
        const val DETAIL_SECONDS_KEY: String = "absorbed_end_detail_seconds"
        const val DETAIL_TASK_KEY: String = "absorbed_end_detail_task"
        const val DETAIL_DATE_KEY: String = "absorbed_end_detail_date"
        private const val DETAIL_START_TIME_KEY: String = "absorbed_end_detail_start_time"
        private const val DETAIL_END_TIME_KEY: String = "absorbed_end_detail_end_time"
        private const val DETAIL_PAUSE_TIME_KEY: String = "absorbed_end_detail_pause_time"
        private const val BEAN_ID_KEY: String = "absorbed_bean_id"
        private const val CREATE_TIME_KEY: String = "absorbed_create_time"
        private const val TITLE_TYPE_KEY: String = "absorbed_title_type"

        /**
         * absorbedTime must already be the text to display, since onCreate puts it into
         * tvAbsorbedTime unchanged. createTime is stored as a Long extra.
         */
        fun launch(
            context: Context,
            absorbedTime: String,
            task: String,
            detailStartTime: String?,
            detailEndTime: String?,
            detailPauseTime: String?,
            beanId: String?,
            createTime: Long,
            type: String
        ) {
            val intent = Intent(context, AbsorbedModifyRecordActivity::class.java).apply {
                putExtra(DETAIL_SECONDS_KEY, absorbedTime)
                putExtra(DETAIL_TASK_KEY, task)
                putExtra(DETAIL_START_TIME_KEY, detailStartTime)
                putExtra(DETAIL_END_TIME_KEY, detailEndTime)
                putExtra(DETAIL_PAUSE_TIME_KEY, detailPauseTime)
                putExtra(BEAN_ID_KEY, beanId)
                putExtra(CREATE_TIME_KEY, createTime)
                putExtra(TITLE_TYPE_KEY, type)
            }

            context.startActivity(intent)
        }
    }

    private fun initEventBus() {
        RxBus.getInstance().toObservable(AbsorbedRecordDeleteEvent::class.java)
            .subscribe(object : Observer<AbsorbedRecordDeleteEvent> {
                override fun onSubscribe(d: Disposable) {
                    // Collects the subscription so that onDestroy can drop it.
                    disposables!!.add(d)
                }

                @SuppressLint("NotifyDataSetChanged")
                @RequiresApi(Build.VERSION_CODES.N)
                override fun onNext(t: AbsorbedRecordDeleteEvent) {
                    if (EventValidator.isValid(t)) {
                        // Only the refresh message reloads the view. The "删除专注记录" event that
                        // onDeleteClick posts also reaches this observer, but it matches nothing
                        // here.
                        if (t.msg == "刷新专注记录") {
                            // The database read runs on IO, and only the view updates switch back
                            // to Main. updateId must be non-null, or the !! throws inside the
                            // coroutine.
                            launch(Dispatchers.IO) {
                                val bean =
                                    TodolistDatabase.getByIdAbsorbedRecord(t.updateId!!)
                                withContext(Dispatchers.Main) {
                                    // A null result, such as a record that is already deleted,
                                    // leaves the current texts as they are.
                                    if (bean != null) {
                                        binding.tvRecordTime.text = bean.startTime
                                        binding.tvAbsorbedTime.text = bean.absorbedTime
                                        binding.tvTaskName.text = bean.taskName
                                        binding.tvStartTime.text = "开始时间：${bean.startTime}"
                                        binding.tvEndTime.text = "结束时间：${bean.endTime}"
                                        // 再次编辑时使用刷新后的记录
                                        binding.btnEdit.setOnClickListener { v ->
                                            onEditClick(bean.taskName, bean.startTime, bean.endTime, bean.pauseTime, bean.createTime, bean.titleType, v)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Errors and completion from the bus are ignored.
                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }

            })
    }

    /**
     * Plays the click sound and closes without saving anything.
     */
    private fun onBackClick(v: View) {
        SoundEffects.playClick()
        finish()
    }

    private fun onDeleteClick(beanId: String?, v: View) {
        SoundEffects.playClick()

        // The lookup and the delete both run on IO. The event is posted after withContext returns,
        // so listeners get it only once deleteAbsorbedRecord has returned.
        launch {
            withContext(Dispatchers.IO) {
                val record =
                    TodolistDatabase.getByIdAbsorbedRecord(beanId!!)
                // beanId and the looked-up record must both be non-null, otherwise the !! throws.
                TodolistDatabase.deleteAbsorbedRecord(record!!)
            }

            RxBus.getInstance()
                .post(AbsorbedRecordDeleteEvent("删除专注记录"))
        }

        finish()
    }

    private fun onEditClick(
        detailTask: String?,
        detailStartTime: String?,
        detailEndTime: String?,
        detailPauseTime: String?,
        createTime: Long,
        tagTitle: String?,
        v: View
    ) {
        SoundEffects.playClick()

        // The duration is read from the view rather than the extras. After a refresh, the edit
        // screen therefore gets the reloaded absorbedTime, while the bean id still comes from the
        // original Intent.
        val detailSeconds = binding.tvAbsorbedTime.text.toString()
        AbsorbedAddEditRecordActivity.start(
            this@AbsorbedModifyRecordActivity,
            detailSeconds,
            detailTask!!,
            detailStartTime,
            detailEndTime,
            detailPauseTime,
            intent.getStringExtra(BEAN_ID_KEY),
            createTime,
            tagTitle!!
        )
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must run before initEventBus(), because onSubscribe adds to disposables with !!
        // and would throw if it were still null.
        disposables = CompositeDisposable()

        initEventBus()

        binding.btnBack.setOnClickListener { v -> onBackClick(v) }

        val beanId = intent.getStringExtra(BEAN_ID_KEY)
        val detailTitle = intent.getStringExtra(TITLE_TYPE_KEY)
        val detailSeconds = intent.getStringExtra(DETAIL_SECONDS_KEY)
        val detailTask = intent.getStringExtra(DETAIL_TASK_KEY)
        val detailStartTime =
            intent.getStringExtra(DETAIL_START_TIME_KEY)
        val detailEndTime = intent.getStringExtra(DETAIL_END_TIME_KEY)
        val detailPauseTime =
            intent.getStringExtra(DETAIL_PAUSE_TIME_KEY)
        // A missing create-time extra falls back to the current clock, so the record is then
        // treated as created at the moment the screen opened.
        val createTime = intent.getLongExtra(
            CREATE_TIME_KEY,
            System.currentTimeMillis()
        )

        // tvRecordTime shows the start-time string, the same value that tvStartTime shows after
        // its prefix.
        binding.tvTitle.text = detailTitle
        binding.tvRecordTime.text = detailStartTime
        binding.tvAbsorbedTime.text = detailSeconds
        binding.tvTaskName.text = detailTask
        binding.tvStartTime.text = "开始时间：$detailStartTime"
        binding.tvEndTime.text = "结束时间：$detailEndTime"

        // beanId is captured once here from the Intent. A refresh does not change which record
        // gets deleted.
        binding.btnDelete.setOnClickListener { v ->
            onDeleteClick(
                beanId,
                v
            )
        }

        // This first listener uses the extras. onNext replaces it with one bound to the reloaded
        // record.
        binding.btnEdit.setOnClickListener { v ->
            onEditClick(
                detailTask,
                detailStartTime,
                detailEndTime,
                detailPauseTime,
                createTime,
                detailTitle,
                v
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposing unsubscribes from RxBus, so later events no longer reach the observer or touch
        // this screen's binding.
        disposables?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
    }
}
