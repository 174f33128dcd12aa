/*
 * Runs the focus tab's count-up timer. start, pause, resume and stop update the clock view, the
 * start and pause buttons and the fragment's timer state. Time spent paused is tracked against
 * SystemClock's elapsed clock in pausedAt and pausedMillis. Only stop writes anything: it clears
 * the fragment and AppHolder timing state, then saveFocusRecord stores the session off the main
 * thread, and the detail screen opens with the saved record. TomatoClockHelper also uses
 * showRunning and saveFocusRecord.
 */
package helper

import absorbed.AbsorbedFragment
import android.os.SystemClock
import dateutil.DateFormatUtils
import id.FragmentAbsorbedBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.fragment.absorbed.ui.AbsorbedEndDetailActivity
import todo.hbtyapp.plan.activity.widget.statistics.extend.setGone
import todo.hbtyapp.plan.activity.widget.statistics.extend.setVisible
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.DayAbsorbedRecordingBean
import todo.hbtyapp.plan.database.bean.TodoBean
import java.util.UUID

/** Count-up timing of the focus tab: drives its clock view and state; [stop] records the session and opens its detail. */
class PositiveTimingHelper(private val fragment: AbsorbedFragment, private val binding: FragmentAbsorbedBinding) {
    /**
     * Elapsed-realtime mark of the current pause; 0 means not paused.
     */
    private var pausedAt = 0L
    /**
     * Total paused milliseconds of this session, summed at each resume and at stop.
     */
    private var pausedMillis = 0L

    fun start() {
        pausedAt = 0
        pausedMillis = 0
        fragment.setPositiveSeconds(0)
        binding.mClockView.setClockState(isRunning = true, seconds = 0)
        showRunning(binding, true)
    }

    /** Counts on from the fragment's positive seconds. */
    fun resume() {
        // Adds the pause that is ending; a resume with no pause adds nothing, because pausedAt is
        // 0.
        if (pausedAt > 0) pausedMillis += SystemClock.elapsedRealtime() - pausedAt
        pausedAt = 0
        binding.mClockView.setClockState(isRunning = true, seconds = fragment.getPositiveSeconds())
        showRunning(binding, true)
    }

    fun pause() {
        // Only the first pause call sets the mark, so a repeated pause does not move it.
        if (pausedAt == 0L) pausedAt = SystemClock.elapsedRealtime()
        binding.mClockView.setClockState(isRunning = false, seconds = binding.mClockView.currentSeconds)
        showRunning(binding, false)
    }

    /** Ends the session of [seconds] begun at [startTime] (0: worked out from now); no session, nothing to end. */
    fun stop(seconds: Int, startTime: Long) {
        if (!fragment.getTimerRunning()) return
        val end = System.currentTimeMillis()
        // A stop while paused counts that pause up to now.
        if (pausedAt > 0) pausedMillis += SystemClock.elapsedRealtime() - pausedAt
        // With no start time, begin is worked back from now: 600 counted seconds and 30000 paused
        // ms give end minus 630000 ms.
        val begin = if (startTime > 0) startTime else end - seconds * 1000L - pausedMillis
        // Drops pending handler ticks before the state is reset.
        fragment.handler.removeCallbacksAndMessages(null)
        binding.mClockView.setClockState(isRunning = false, seconds = 0)
        fragment.setTimerRunning(false)
        fragment.setPositiveTimingState(AbsorbedFragment.STATE_RUNNING)
        fragment.setPositiveSeconds(0)
        AppHolder.playbackState = null
        AppHolder.positiveStartTime = 0
        showRunning(binding, false)
        val context = fragment.requireContext()
        val todo = fragment.getSelectedTodo()
        fragment.launch {
            val record = withContext(Dispatchers.IO) { saveFocusRecord(todo, "正计时", seconds, pausedMillis, begin, end) }
            AbsorbedEndDetailActivity.start(context, record.absorbedTime, record.taskName, record.startTime,
                record.endTime, record.pauseTime, record.id, record.createTime, record.titleType)
        }
    }
}

/** Start shown while stopped, pause while running. */
internal fun showRunning(binding: FragmentAbsorbedBinding, running: Boolean) {
    if (running) binding.btnStart.setGone() else binding.btnStart.setVisible()
    if (running) binding.btnPause.setVisible() else binding.btnPause.setGone()
}

/** Writes one focus record and adds it to its todo's focus time and count; run it on the IO dispatcher. */
internal suspend fun saveFocusRecord(todo: TodoBean?, type: String, seconds: Int, pausedMillis: Long, begin: Long, end: Long): DayAbsorbedRecordingBean {
    val pattern = "yyyy-MM-dd HH:mm"
    // Times are stored as whole minutes, rounded down: 150 seconds gives "2m", and 90000 paused ms
    // gives "1m".
    val record = DayAbsorbedRecordingBean(UUID.randomUUID().toString(), todo?.title ?: "", type, "${seconds / 60}m",
        "${pausedMillis / 60000}m", DateFormatUtils.format(begin, pattern), DateFormatUtils.format(end, pattern), begin)
    TodolistDatabase.updateByIdAbsorbedRecord(record)
    todo?.let { TodolistDatabase.getTodoById(it.id) }?.let {
        it.absorbedDuration += seconds
        it.absorbedTotal += 1
        TodolistDatabase.updateTodoBean(it)
    }
    return record
}
