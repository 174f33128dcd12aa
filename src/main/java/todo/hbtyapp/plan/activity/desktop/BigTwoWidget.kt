package todo.hbtyapp.plan.activity.desktop

import ac.LauncherHelper
import ac.TodoSource
import ac.WidgetRemoteViewsFactory
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListNotUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListNotUrgentNotImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListUrgentNotImportantService
import todo.hbtyapp.plan.database.TodolistDatabase

/**
 * Android creates a new instance of a manifest receiver for each broadcast, so nothing is kept in
 * instance fields and all list state lives in the service classes' list fields.
 */
class BigTwoWidget : AppWidgetProvider() {
    companion object{
        /**
         * Intent extra keys for tap broadcasts: EXTRA_TYPE_KEY carries one of the TYPE_ strings
         * below and EXTRA_DATA_KEY carries the tapped row position as an Int.
         */
        const val EXTRA_TYPE_KEY = "extra_type"
        const val EXTRA_DATA_KEY = "extra_data"

        /**
         * Custom broadcast actions handled in onReceive; only CHANGE_IMAGE and CHANGE_REFRESH do
         * more than show a toast.
         */
        const val ACTION_CHANGE_IMAGE = "BigTwoWidget.CHANGE_IMAGE"
        const val ACTION_CHANGE_ADD = "BigTwoWidget.CHANGE_ADD"
        const val ACTION_CHANGE_REFRESH = "BigTwoWidget.CHANGE_REFRESH"
        const val ACTION_CHANGE_SETUP = "BigTwoWidget.CHANGE_SETUP"

        /**
         * Values matched against EXTRA_TYPE_KEY and passed to refreshType; each selects one
         * quadrant list, and a value that matches none makes a CHANGE_IMAGE broadcast do nothing.
         */
        const val TYPE_URGENT_NOT_IMPORTANT = "INITENT_TYPE_URGENT_NOT_IMPORTANT"
        const val TYPE_URGENT_IMPORTANT = "INITENT_TYPE_URGENT_IMPORTANT"
        const val TYPE_NOT_URGENT_NOT_IMPORTANT ="INITENT_TYPE_NOT_URGENT_NOT_IMPORTANT"
        const val TYPE_NOT_URGENT_IMPORTANT = "INITENT_TYPE_NOT_URGENT_IMPORTANT"

    }

    /**
     * Both parameters are nullable; a null intent skips every branch, while a null context in a
     * tap skips opening the app and the post-save show call but still toggles the item and writes
     * it to the database.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // Called first so standard widget broadcasts such as APPWIDGET_UPDATE are still routed to
        // onUpdate; the custom actions below are not handled by the superclass and reach this
        // when.
        super.onReceive(context, intent)

        when(intent?.action){
            ACTION_CHANGE_IMAGE ->{
                // Null when the extra is absent, in which case no branch of the inner when
                // matches.
                val intentType = intent.getStringExtra(EXTRA_TYPE_KEY)
                // Row index into the quadrant list; defaults to 0, so a broadcast without it acts
                // on the first item.
                val position = intent.getIntExtra(EXTRA_DATA_KEY,0)
                // Read from the plain key "type", not EXTRA_TYPE_KEY; 1 means open the app at the
                // row, and any other value, including 0 when absent, means toggle the row's
                // finished state.
                val widgetType = intent.getIntExtra("type",0)
                // Read once and captured by the coroutines below; it is dereferenced with !! only
                // in the refetch path and after a save, so a null config throws there but not when
                // a cached row is opened in the app.
                val config = AppHolder.config()

                when(intentType){
                    TYPE_URGENT_NOT_IMPORTANT ->{
                        val list = BigTwoListUrgentNotImportantService.list
                        // Cached path: the list already holds the row, so no refetch happens. With
                        // position 2 and a list of 3 items the row is used here; with 2 items the
                        // list is refetched below first.
                        if(list.size > 0 && list.size > position){
                            if(widgetType == 1){
                                context?.let { context ->
                                    val intentOpen = LauncherHelper.mainIntent(context)
                                    // FLAG_ACTIVITY_NEW_TASK is required because startActivity is
                                    // called from a receiver context rather than an Activity;
                                    // CLEAR_TASK drops any existing task of the app and
                                    // TASK_ON_HOME places the new one above the home screen.
                                    intentOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                    // The main screen is handed the row index under "item" and
                                    // this list's name string under "widget_type".
                                    intentOpen.putExtra("item",position)
                                    intentOpen.putExtra("widget_type","BigListUrgentNotImportantService")
                                    context.startActivity(intentOpen)
                                }
                                // Returns even when context is null, so a widgetType 1 tap never
                                // falls through to a toggle.
                                return
                            }
                            // Already guaranteed by the outer check, so the toggle always runs on
                            // this path.
                            if(list.size > position){
                                // Toggled in place on the shared list element, so the widget's
                                // list and the object written to the database are the same
                                // instance.
                                list[position].finished = !list[position].finished
                                // Times are whole seconds from integer division, so 12_345 ms
                                // gives 12; unfinishing resets timeFinish to 0 so no old finish
                                // time remains.
                                list[position].timeFinish = if(list[position].finished) System.currentTimeMillis()/1000 else 0L
                                // timeUpdate is set on every toggle, in both directions.
                                list[position].timeUpdate = System.currentTimeMillis()/1000
                                // GlobalScope is not tied to this receiver, so the database write
                                // keeps running on the IO dispatcher after onReceive returns.
                                GlobalScope.launch(Dispatchers.IO){
                                    TodolistDatabase.updateTodoBean(BigTwoListUrgentNotImportantService.list[position])
                                    // Switches back to the main thread only after updateTodoBean
                                    // returns, so ActionLog.refresh and LauncherHelper.show follow
                                    // the write; config!! throws here if config was null.
                                    withContext(Dispatchers.Main){
                                        ActionLog.refresh()
                                        context?.let { context ->
                                            LauncherHelper.show(config!!.mode,context)
                                        }
                                    }
                                }
                            }
                            // Stops here so the refetch below runs only when the cached list is
                            // empty or shorter than position + 1.
                            return
                        }
                        // The shared list is refilled with the fetched items.
                        // config() must be non-null here because mode and showFinished are
                        // read from it.
                        list.clear()
                        list.addAll(
                            if (config!!.mode == 1) {
                                TodoSource.urgentNotImportantToday()
                            } else {
                                TodoSource.urgentNotImportantAll()
                            }.filter {
                                // Finished items are kept only when showFinished is set.
                                config.showFinished || !it.finished
                            }
                        )
                        // After the refetch, a widgetType 1 tap opens the app even if position is
                        // still beyond the new list.
                        if(widgetType == 1){
                            context?.let {
                                val intentOpen = LauncherHelper.mainIntent(context)
                                intentOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                intentOpen.putExtra("item",position)
                                intentOpen.putExtra("widget_type","BigListUrgentNotImportantService")
                                context.startActivity(intentOpen)
                            }
                            return
                        }
                        // If the refetched list is still too short, nothing is toggled or saved
                        // and the broadcast ends quietly; for example, position 4 with 3 fetched
                        // items.
                        if(list.size > position){
                            list[position].finished = !list[position].finished
                            list[position].timeFinish = if(list[position].finished) System.currentTimeMillis()/1000 else 0L
                            list[position].timeUpdate = System.currentTimeMillis()/1000
                            GlobalScope.launch(Dispatchers.IO){
                                TodolistDatabase.updateTodoBean(BigTwoListUrgentNotImportantService.list[position])
                                withContext(Dispatchers.Main){
                                    ActionLog.refresh()
                                    context?.let { context ->
                                        LauncherHelper.show(config!!.mode,context)
                                    }
                                }
                            }
                        }
                    }

                    TYPE_NOT_URGENT_NOT_IMPORTANT ->{
                        val list = BigTwoListNotUrgentNotImportantService.list
                        if(list.size > 0 && list.size > position){
                            if(widgetType == 1){
                                context?.let { context ->
                                    val intentOpen = LauncherHelper.mainIntent(context)
                                    intentOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                    intentOpen.putExtra("item",position)
                                    intentOpen.putExtra("widget_type","BigListNotUrgentNotImportantService")
                                    context.startActivity(intentOpen)
                                }
                                return
                            }
                            if(list.size > position){
                                list[position].finished = !list[position].finished
                                list[position].timeFinish = if(list[position].finished) System.currentTimeMillis()/1000 else 0L
                                list[position].timeUpdate = System.currentTimeMillis()/1000
                                GlobalScope.launch(Dispatchers.IO){
                                    TodolistDatabase.updateTodoBean(BigTwoListNotUrgentNotImportantService.list[position])
                                    withContext(Dispatchers.Main){
                                        ActionLog.refresh()
                                        context?.let { context ->
                                            LauncherHelper.show(config!!.mode,context)
                                        }
                                    }
                                }
                            }
                            return
                        }
                        // Refetched with the same mode choice and showFinished filter as the first
                        // branch.
                        list.clear()
                        list.addAll(
                            if (config!!.mode == 1) {
                                TodoSource.notUrgentNotImportantToday()
                            } else {
                                TodoSource.notUrgentNotImportantAll()
                            }.filter {
                                config.showFinished || !it.finished
                            }
                        )
                        if(widgetType == 1){
                            context?.let {
                                val intentOpen = LauncherHelper.mainIntent(context)
                                intentOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                intentOpen.putExtra("item",position)
                                intentOpen.putExtra("widget_type","BigListNotUrgentNotImportantService")
                                context.startActivity(intentOpen)
                            }
                            return
                        }
                        if(list.size > position){
                            list[position].finished = !list[position].finished
                            list[position].timeFinish = if(list[position].finished) System.currentTimeMillis()/1000 else 0L
                            list[position].timeUpdate = System.currentTimeMillis()/1000
                            GlobalScope.launch(Dispatchers.IO){
                                TodolistDatabase.updateTodoBean(BigTwoListNotUrgentNotImportantService.list[position])
                                withContext(Dispatchers.Main){
                                    ActionLog.refresh()
                                    context?.let { context ->
                                        LauncherHelper.show(config!!.mode,context)
                                    }
                                }
                            }
                        }
                    }

                    // Same flow again for the not-urgent-important list, except that the show call
                    // after saving is also gated on intentType being non-null.
                    TYPE_NOT_URGENT_IMPORTANT ->{
                        val list = BigTwoListNotUrgentImportantService.list
                        if(list.size > 0 && list.size > position){
                            if(widgetType == 1){
                                context?.let { context ->
                                    val intentOpen = LauncherHelper.mainIntent(context)
                                    intentOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                    intentOpen.putExtra("item",position)
                                    intentOpen.putExtra("widget_type","BigListNotUrgentImportantService")
                                    context.startActivity(intentOpen)
                                }
                                return
                            }
                            if(list.size > position){
                                list[position].finished = !list[position].finished
                                list[position].timeFinish = if(list[position].finished) System.currentTimeMillis()/1000 else 0L
                                list[position].timeUpdate = System.currentTimeMillis()/1000
                                GlobalScope.launch(Dispatchers.IO){
                                    TodolistDatabase.updateTodoBean(BigTwoListNotUrgentImportantService.list[position])
                                    withContext(Dispatchers.Main){
                                        ActionLog.refresh()
                                        // intentType is always non-null here because it matched
                                        // TYPE_NOT_URGENT_IMPORTANT, so in practice only the
                                        // context test decides.
                                        if(context != null && intentType != null){
                                            LauncherHelper.show(config!!.mode,context)
                                        }
                                    }
                                }
                            }
                            return
                        }
                        list.clear()
                        list.addAll(
                            if (config!!.mode == 1) {
                                TodoSource.notUrgentImportantToday()
                            } else {
                                TodoSource.notUrgentImportantAll()
                            }.filter {
                                config.showFinished || !it.finished
                            }
                        )
                        if(widgetType == 1){
                            context?.let {
                                val intentOpen = LauncherHelper.mainIntent(context)
                                intentOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                intentOpen.putExtra("item",position)
                                intentOpen.putExtra("widget_type","BigListNotUrgentImportantService")
                                context.startActivity(intentOpen)
                            }
                            return
                        }
                        if(list.size > position){
                            list[position].finished = !list[position].finished
                            list[position].timeFinish = if(list[position].finished) System.currentTimeMillis()/1000 else 0L
                            list[position].timeUpdate = System.currentTimeMillis()/1000
                            GlobalScope.launch(Dispatchers.IO){
                                TodolistDatabase.updateTodoBean(BigTwoListNotUrgentImportantService.list[position])
                                withContext(Dispatchers.Main){
                                    ActionLog.refresh()
                                    if(context != null && intentType != null){
                                        LauncherHelper.show(config!!.mode,context)
                                    }
                                }
                            }
                        }
                    }

                    TYPE_URGENT_IMPORTANT ->{
                        val list = BigTwoListUrgentImportantService.list
                        if(list.size > 0 && list.size > position){
                            if(widgetType == 1){
                                context?.let { context ->
                                    val intentOpen = LauncherHelper.mainIntent(context)
                                    intentOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                    intentOpen.putExtra("item",position)
                                    intentOpen.putExtra("widget_type","BigListUrgentImportantService")
                                    context.startActivity(intentOpen)
                                }
                                return
                            }
                            if(list.size > position){
                                list[position].finished = !list[position].finished
                                list[position].timeFinish = if(list[position].finished) System.currentTimeMillis()/1000 else 0L
                                list[position].timeUpdate = System.currentTimeMillis()/1000
                                GlobalScope.launch(Dispatchers.IO){
                                    TodolistDatabase.updateTodoBean(BigTwoListUrgentImportantService.list[position])
                                    withContext(Dispatchers.Main){
                                        ActionLog.refresh()
                                        context?.let { context ->
                                            LauncherHelper.show(config!!.mode,context)
                                        }
                                    }
                                }
                            }
                            return
                        }
                        list.clear()
                        list.addAll(
                            if (config!!.mode == 1) {
                                TodoSource.urgentImportantToday()
                            } else {
                                TodoSource.urgentImportantAll()
                            }.filter {
                                config.showFinished || !it.finished
                            }
                        )
                        if(widgetType == 1){
                            context?.let {
                                val intentOpen = LauncherHelper.mainIntent(context)
                                intentOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                intentOpen.putExtra("item",position)
                                intentOpen.putExtra("widget_type","BigListUrgentImportantService")
                                context.startActivity(intentOpen)
                            }
                            return
                        }
                        if(list.size > position){
                            list[position].finished = !list[position].finished
                            list[position].timeFinish = if(list[position].finished) System.currentTimeMillis()/1000 else 0L
                            list[position].timeUpdate = System.currentTimeMillis()/1000
                            GlobalScope.launch(Dispatchers.IO){
                                TodolistDatabase.updateTodoBean(BigTwoListUrgentImportantService.list[position])
                                withContext(Dispatchers.Main){
                                    ActionLog.refresh()
                                    context?.let { context ->
                                        LauncherHelper.show(config!!.mode,context)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Shows only a short toast and changes no data.
            ACTION_CHANGE_SETUP -> {
                Toast.makeText(context, "设置数据", Toast.LENGTH_SHORT).show()
            }
            // Also only a short toast; nothing is added here.
            ACTION_CHANGE_ADD -> {
                Toast.makeText(context, "点击添加", Toast.LENGTH_SHORT).show()

            }
            // Redraws every placed instance of this widget, as if the system had sent an update.
            ACTION_CHANGE_REFRESH ->{
                // AppWidgetManager.getInstance and ComponentName both need a real context, so a
                // null one ends the refresh early.
                if(context == null){
                    return
                }
                val appWidgetManager = AppWidgetManager.getInstance(context)
                val provider = ComponentName(context, BigTwoWidget::class.java)
                // getAppWidgetIds returns the ids of all placed instances of this provider; an
                // empty array makes onUpdate do nothing.
                onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(provider))

                // The toast is shown unless the sender puts a non-zero "is_toast" extra; a missing
                // extra reads as 0 and shows it.
                if(intent?.getIntExtra("is_toast",0) == 0){
                    Toast.makeText(context, "刷新数据", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Builds one RemoteViews per widget id and pushes it; reached from the system through
     * super.onReceive and directly from the refresh action.
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        // A null or empty id array skips all work, including the four refreshType calls.
        appWidgetIds?.forEach {
            //更新四象限数据
            val remoteViews = WidgetRemoteViewsFactory.createViews(context)

            // context!! throws if a null context is passed; the four quadrant refreshes run once
            // per widget id, so two placed widgets trigger eight calls.
            WidgetRemoteViewsFactory.refreshType(context!!,TYPE_URGENT_NOT_IMPORTANT)
            WidgetRemoteViewsFactory.refreshType(context,TYPE_NOT_URGENT_NOT_IMPORTANT)
            WidgetRemoteViewsFactory.refreshType(context,TYPE_URGENT_IMPORTANT)
            WidgetRemoteViewsFactory.refreshType(context,TYPE_NOT_URGENT_IMPORTANT)

            // updateAppWidget replaces the widget's whole layout with these views; a null manager
            // skips the push without error.
            appWidgetManager?.updateAppWidget(it,remoteViews)

        }
    }

}
