package todo.hbtyapp.plan

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import todo.hbtyapp.plan.database.TodolistDatabase

/** Fired by the alarms of [CalendarFactory.setAlarm]: a notification for each unfinished todo whose reminder is at that time. */
class ReminderReceiver : BroadcastReceiver() {
    companion object {
        const val EXTRA_TIME = "time"
        private const val CHANNEL = "reminder"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val time = intent.getLongExtra(EXTRA_TIME, 0) / 1000
        val todos = TodolistDatabase.getWidgetPlanedTodosByDate(time).orEmpty().filter { it.clock == time && !it.finished }
        if (todos.isEmpty()) return
        val manager = context.getSystemService(NotificationManager::class.java)
        // Notification channels exist only from API 26; creating one again with the same id on
        // each alarm adds no second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "待办提醒", NotificationManager.IMPORTANCE_HIGH))
        }
        // Null when the package has no launch intent, and then the notifications have no tap
        // action.
        val open = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE)
        }
        todos.forEach {
            val notification = NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(it.title)
                .setContentText(it.description ?: "待办提醒")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build()
            manager.notify(it.id.hashCode(), notification)
        }
    }
}
