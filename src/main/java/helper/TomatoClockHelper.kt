package helper

import absorbed.AbsorbedFragment
import id.FragmentAbsorbedBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.widget.statistics.extend.setGone
import todo.hbtyapp.plan.activity.widget.statistics.extend.setVisible

/** Tomato rounds of the focus tab: drives its countdown view and state; a round that runs out is recorded. */
class TomatoClockHelper(private val fragment: AbsorbedFragment, private val binding: FragmentAbsorbedBinding) {
    private var roundMillis = 0L
    private var roundRunning = false

    init {
        binding.lavTime.reset(AppHolder.focusMinutes * 60_000L)
    }

    fun startTimer(millis: Long) {
        AppHolder.tomatoDurationMillis = millis
        setCountdown(millis, millis)
    }

    /** Runs a round of [totalMillis] with [remainingMillis] left. */
    fun setCountdown(totalMillis: Long, remainingMillis: Long) {
        roundMillis = totalMillis
        roundRunning = true
        fragment.setTomatoNumberVisible(true)
        fragment.setTomatoState(AbsorbedFragment.STATE_RUNNING)
        binding.fqTime.setGone()
        binding.llTomatoNumber.setVisible()
        showRunning(binding, true)
        binding.lavTime.start(totalMillis, remainingMillis)
    }

    fun pauseTimer() {
        binding.lavTime.pause()
        fragment.setTomatoState(AbsorbedFragment.STATE_STOPPED)
        showRunning(binding, false)
    }

    /** Stops the countdown; a round that has run out is recorded once. */
    fun stopTimer() {
        val finished = roundRunning && binding.lavTime.remainingTime <= 0
        roundRunning = false
        binding.lavTime.pause()
        fragment.setTomatoState(AbsorbedFragment.STATE_RUNNING)
        showRunning(binding, false)
        if (!finished) return
        val end = System.currentTimeMillis()
        val todo = fragment.getSelectedTodo()
        val seconds = (roundMillis / 1000).toInt()
        fragment.launch(Dispatchers.IO) { saveFocusRecord(todo, "番茄钟", seconds, 0, end - roundMillis, end) }
    }

    /** Ends the session: back to the minute picker at round 1. */
    fun resetTimer() {
        roundRunning = false
        AppHolder.roundCount = 1
        binding.lavTime.reset(AppHolder.focusMinutes * 60_000L)
        fragment.setTomatoNumberVisible(false)
        fragment.setTomatoState(AbsorbedFragment.STATE_RUNNING)
        binding.llTomatoNumber.setGone()
        binding.fqTime.setVisible()
        showRunning(binding, false)
        fragment.saveTomatoRecord()
    }

    /** Jumps to the round's last minute. */
    fun skipMinutes() = setCountdown(roundMillis, minOf(60_000L, binding.lavTime.remainingTime))

    /** Jumps to the round's end. */
    fun skipSeconds() = setCountdown(roundMillis, 0)

    fun clearTomatoNumber() {
        resetTimer()
        fragment.refreshRoundCount()
    }
}
