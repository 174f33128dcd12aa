package record

/** The count-up session as last saved by the focus tab: running, seconds shown, paused/running state, when, todo id. */
class PlaybackState {
    var isRunning = false
    var seconds = 0
    var state = 0
    var endTime = 0L
    var id = ""
}
