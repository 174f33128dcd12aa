package todo.hbtyapp.plan.database.bean

/**
 * One focus session, table "absorbed_record". [absorbedTime] reads like "25m"; [startTime]/[endTime]
 * like "yyyy-MM-dd HH:mm"; [createTime] is the start in epoch milliseconds.
 */
data class DayAbsorbedRecordingBean(
    val id: String,
    val taskName: String,
    val titleType: String?,
    val absorbedTime: String,
    val pauseTime: String?,
    val startTime: String,
    val endTime: String,
    val createTime: Long,
)
