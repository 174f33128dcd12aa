package record

/** The tomato round as last saved by the focus tab; [tomatoSeconds] is the remaining time in milliseconds. */
class TomatoRecord {
    var numberShown = false
    var tomatoSeconds = 0L
    var state = 0
    var endTime = 0L
    var id = ""
}
