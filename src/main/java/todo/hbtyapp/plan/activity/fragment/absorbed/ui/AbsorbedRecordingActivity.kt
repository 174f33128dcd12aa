/*
 * Shows every focus record in a RecyclerView. Records are read on the IO dispatcher, reversed,
 * then handed to the adapter. Each AbsorbedRecordDeleteEvent posted on RxBus triggers a full
 * reload. A tap passes all of the record's fields to AbsorbedModifyRecordActivity.
 */
package todo.hbtyapp.plan.activity.fragment.absorbed.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.ActivityAbsorbedRecordingBinding
import id.ItemAbsorbedRecordBinding
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.BaseActivity
import todo.hbtyapp.plan.activity.widget.rxbus.AbsorbedRecordDeleteEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.DayAbsorbedRecordingBean

/** The focus records, newest first; a tap opens the record's detail, where it is edited or deleted. */
class AbsorbedRecordingActivity : BaseActivity<ActivityAbsorbedRecordingBinding>(ActivityAbsorbedRecordingBinding::inflate) {

    /**
     * The list is replaced as a whole on each load; the adapter reads it by position.
     */
    private var records = listOf<DayAbsorbedRecordingBean>()
    /**
     * The subscription is kept so it can be disposed in onDestroy.
     */
    private var changes: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.backButton.setOnClickListener {
            SoundEffects.playClick()
            finish()
        }
        binding.recordList.layoutManager = LinearLayoutManager(this)
        binding.recordList.adapter = adapter
        // Each event reloads the whole list instead of removing a single row.
        changes = RxBus.getInstance().toObservable(AbsorbedRecordDeleteEvent::class.java).subscribe { load() }
        load()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun load() {
        launch {
            // The database read runs on IO. Reversing puts the last record of the database's order
            // first. The assignment happens back on the dispatcher that launch used.
            records = withContext(Dispatchers.IO) { TodolistDatabase.getAllAbsorbedRecords().reversed() }
            // The empty text shows only when there are no records.
            binding.emptyText.visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
            // A full notify, because the list was replaced rather than edited.
            adapter.notifyDataSetChanged()
        }
    }

    private class Holder(val binding: ItemAbsorbedRecordBinding) : RecyclerView.ViewHolder(binding.root)

    private val adapter = object : RecyclerView.Adapter<Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(ItemAbsorbedRecordBinding.inflate(LayoutInflater.from(parent.context), parent, false))

        override fun getItemCount() = records.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val record = records[position]
            // The record type stands in for the task name when the name is empty.
            holder.binding.recordTask.text = record.taskName.ifEmpty { record.titleType }
            holder.binding.recordInfo.text = "${record.startTime}  ${record.titleType}  ${record.absorbedTime}"
            // The listener is set again on every bind, so it always captures the record now at
            // this position.
            holder.itemView.setOnClickListener {
                SoundEffects.playClick()
                // A null titleType is passed on as an empty string.
                AbsorbedModifyRecordActivity.launch(this@AbsorbedRecordingActivity, record.absorbedTime, record.taskName,
                    record.startTime, record.endTime, record.pauseTime, record.id, record.createTime, record.titleType ?: "")
            }
        }
    }

    override fun onDestroy() {
        // The bus subscription is disposed first, so no reload starts as the activity is
        // destroyed.
        changes?.dispose()
        super.onDestroy()
    }
}
