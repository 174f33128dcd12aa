package todo.hbtyapp.plan

import android.content.Context
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.network.entities.requests.BindMethodRequest
import todo.hbtyapp.plan.network.entities.requests.GetMoodByDateRequest
import todo.hbtyapp.plan.network.entities.requests.GetMoodLabelsRequest
import todo.hbtyapp.plan.network.entities.requests.SaveMoodRequest
import todo.hbtyapp.plan.network.entities.requests.UnbindMethodRequest
import todo.hbtyapp.plan.network.entities.responses.Mood
import todo.hbtyapp.plan.network.entities.responses.MoodLabel

/** The server calls of the mood diary and of binding sign-in methods; null or false when they fail. */
@Suppress("UNUSED_PARAMETER")
object MoodRepository {
    /** The mood of [date] ("yyyy-MM-dd"), null when none is stored. */
    suspend fun getMoodByDate(context: Context, date: String): Mood? =
        TodolistNetwork.getMoodByDate(GetMoodByDateRequest(date))?.data?.mood

    suspend fun getMoodLabels(): List<MoodLabel>? = TodolistNetwork.getMoodLabels(GetMoodLabelsRequest())?.data?.labels

    /** Stores the mood of [date] with label id [label] (0 = none); answers what the server stored. */
    suspend fun saveMood(context: Context, label: Int, date: String, content: String): Mood? =
        TodolistNetwork.saveMood(SaveMoodRequest(label, date, content))?.data?.mood

    /** Binds the phone [mobile] with the SMS [code] sent for the verify token [id]. */
    suspend fun checkBindCode(context: Context, type: String, id: String, nickname: String, mobile: String, code: String) =
        TodolistNetwork.bindMethod(BindMethodRequest(type, id, nickname, mobile, code))?.code == 200

    /** Binds the sign-in method [type] with its account [id]. */
    suspend fun checkBound(context: Context, type: String, id: String) =
        TodolistNetwork.bindMethod(BindMethodRequest(type, id))?.code == 200

    suspend fun unbindAccount(context: Context, type: String) =
        TodolistNetwork.unbindMethod(UnbindMethodRequest(type))?.code == 200
}
