package tracking

import com.umeng.analytics.MobclickAgent
import todo.hbtyapp.plan.AppHolder

/** Analytics events, handed to UMeng's MobclickAgent; one tracker for every package that names one. */
object EventTracker {
    fun track(eventId: String, params: Map<String, Any?>? = null) {
        MobclickAgent.onEventObject(AppHolder.context, eventId, params?.mapValues { it.value ?: "" } ?: emptyMap())
    }

    fun track(eventId: String, label: String?) = track(eventId, mapOf("label" to label))
}
