package todo.hbtyapp.plan.activity.desktop

import ac.LauncherHelper
import ac.TodoSource
import ac.WidgetViews
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.desktop.service.SmallTwoService
import todo.hbtyapp.plan.database.TodolistDatabase

class SmallTwoWidget : AppWidgetProvider() {

    /**
     * onReceive compares each incoming action with these strings. An intent carrying any other
     * action falls through to the empty else branch and does nothing beyond the base class
     * handling.
     */
    companion object {
        const val ACTION_IMAGE_TWO = "todo.hbtyapp.plan.activity.desktop.CHANGE_IMAGE_TWO"
        const val ACTION_ADD_TWO = "todo.hbtyapp.plan.activity.desktop.CHANGE_ADD_TWO"
        const val ACTION_REFRESH_TWO = "todo.hbtyapp.plan.activity.desktop.CHANGE_REFRESH_TWO"
        const val ACTION_SETUP_TWO = "todo.hbtyapp.plan.activity.desktop.CHANGE_SETUP_TWO"
    }

    /**
     * Only delegates to the base class, so removing a widget copy clears no state here.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
    }


    override fun onReceive(context: Context?, intent: Intent?) {
        // Calling super first lets AppWidgetProvider route the standard widget broadcasts, such as
        // update, to the overrides below. The custom actions are then handled by the when block.
        super.onReceive(context, intent)
        Log.i(
            "SmallTwoWidget",
            "【onReceive，其他所有回调方法都是由它调用的】"+ intent?.action
        )
        when (intent?.action) {
            ACTION_ADD_TWO -> Toast.makeText(context, "添加事件添加界面搁那了就添加，随便添加一个把", Toast.LENGTH_LONG)
                .show()
            ACTION_SETUP_TWO -> Toast.makeText(context, "设置随便进搁界面先把", Toast.LENGTH_LONG).show()
            // Looks up every id placed for this provider and calls onUpdate directly, so all
            // copies redraw, not just the one that was clicked.
            ACTION_REFRESH_TWO -> {
                context?.let {
                    val appWidgetManager = AppWidgetManager.getInstance(it)
                    val provider = ComponentName(it, SmallTwoWidget::class.java)
                    val appWidgetIds = appWidgetManager.getAppWidgetIds(provider)
                    onUpdate(it, appWidgetManager, appWidgetIds)
                    // A missing is_toast extra reads as 0 and shows the toast. Any other value
                    // refreshes silently.
                    intent.getIntExtra("is_toast",0).also {
                        if(it==0)
                            Toast.makeText(context, "刷新数据", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            ACTION_IMAGE_TWO -> {
                // A type of 1 opens the app. Any other value, including a missing extra read as 0,
                // toggles the item's finished state.
                val type = intent.getIntExtra("type", 0)
                // The list is loaded only when it is empty. When it already has entries, they are
                // used as they stand, without reloading.
                if (SmallTwoService.todoList.size == 0) {
                    // Load the todos in the background, then handle the click on the main thread
                    GlobalScope.launch(Dispatchers.IO) {
                        val tempList = TodoSource.loadTodos()
                        if (AppHolder.config()!!.showFinished) {
                            SmallTwoService.todoList.addAll(tempList)
                        } else {
                            tempList.filter { !it.finished }
                                .also { SmallTwoService.todoList.addAll(it) }
                        }
                        withContext(Dispatchers.Main) {
                            // The position is read on the main thread after loading. It defaults
                            // to 0 when the extra is absent.
                            val position = intent.getIntExtra(SmallTwoService.positionKey, 0)

                            if (type == 1) {
                                //打开app
                                context?.let {
                                    val openIntent = LauncherHelper.mainIntent(it).apply {
                                        //Intent.FLAG_ACTIVITY_NEW_TASK若本任务栈已经存在，就会拉取到最上层显示。否则就重新创建一个任务栈。
                                        //不然什么都看不到
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                                // CLEAR_TASK wipes any existing task so the main
                                                // screen starts fresh. TASK_ON_HOME places the home
                                                // screen behind it, so Back returns to the launcher.
                                                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                                Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                        // These extras tell the opened screen which list index was
                                        // clicked and which widget sent it.
                                        putExtra("item", position)
                                        putExtra("widget_type", "SmallTwoService")
                                    }
                                    it.startActivity(openIntent)
                                }
                            } else {
                                // The position comes from the click intent and defaults to 0; the
                                // size check turns a position past the end of the list into a
                                // no-op instead of a crash.
                                if (SmallTwoService.todoList.size > position) {
                                    val finishTodoBean = SmallTwoService.todoList[position]

                                    // timeFinish is in whole seconds. For example, 5_432_100 ms
                                    // becomes 5_432 when finishing, and the value resets to 0 when
                                    // un-finishing.
                                    finishTodoBean.finished = !finishTodoBean.finished
                                    finishTodoBean.timeFinish =
                                        if (finishTodoBean.finished) System.currentTimeMillis() / 1000 else 0

                                    // timeUpdate is stamped on every toggle, in either direction.
                                    finishTodoBean.timeUpdate = System.currentTimeMillis() / 1000

                                    // The item was already changed in memory on the main thread.
                                    // This IO block re-reads the same index to save it, then
                                    // switches back to Main for ActionLog.record and
                                    // LauncherHelper.show with the configured mode.
                                    GlobalScope.launch(Dispatchers.IO) {
                                        TodolistDatabase.updateTodoBean(SmallTwoService.todoList[position])
                                        withContext(Dispatchers.Main) {
                                            ActionLog.record()
                                            context?.let {
                                                LauncherHelper.show(
                                                    AppHolder.config()!!.mode,
                                                    it
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Here the size check guards both the open and the toggle paths. In the
                    // loading branch above, only the toggle path is guarded.
                    val position = intent.getIntExtra(SmallTwoService.positionKey, 0)
                    // The position comes from the click intent and defaults to 0; the size check
                    // turns a position past the end of the list into a no-op instead of a crash.
                    if (SmallTwoService.todoList.size > position) {
                        if (type == 1) {
                            //打开app
                            context?.let {
                                val openIntent = LauncherHelper.mainIntent(it).apply {
                                    //Intent.FLAG_ACTIVITY_NEW_TASK若本任务栈已经存在，就会拉取到最上层显示。否则就重新创建一个任务栈。
                                    //不然什么都看不到
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                            Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                            Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                    putExtra("item", position)
                                    putExtra("widget_type", "SmallTwoService")
                                }
                                it.startActivity(openIntent)
                            }
                        } else {
                            // Same toggle as in the loading branch: flip finished, set or clear
                            // timeFinish in seconds, and stamp timeUpdate.
                            val finishTodoBean = SmallTwoService.todoList[position]

                            finishTodoBean.finished = !finishTodoBean.finished
                            finishTodoBean.timeFinish =
                                if (finishTodoBean.finished) System.currentTimeMillis() / 1000 else 0

                            finishTodoBean.timeUpdate = System.currentTimeMillis() / 1000
                            // Saving happens off the main thread. The follow-up calls run on Main
                            // once updateTodoBean returns.
                            GlobalScope.launch(Dispatchers.IO) {
                                TodolistDatabase.updateTodoBean(SmallTwoService.todoList[position])
                                withContext(Dispatchers.Main) {
                                    ActionLog.record()
                                    context?.let {
                                        LauncherHelper.show(
                                            AppHolder.config()!!.mode,
                                            it
                                        )
                                    }
                                }
                            }
                        }
                    }


                }

            }
            else -> {

            }
        }
    }


    /**
     * Called by the system and by the refresh action. For each id, it builds views, refreshes data
     * through WidgetViews, and pushes the views to that widget.
     */
    override fun onUpdate(
         context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        Log.i(
            "bqt",
            "【onUpdate，当插件内容更新函数时调用，最重要的方法】${appWidgetIds?.toList().toString()}"
        )
        // A null or empty id array skips the loop, so nothing is redrawn.
        appWidgetIds?.forEach { widgetId ->
            val views = WidgetViews.createViews(context)
            // context!! throws if the context is null, which aborts the remaining ids.
            WidgetViews.updateData(context!!)
            // return@forEach skips only the push for this id. The views are still built and
            // updateData is still called before this check.
            if (appWidgetManager == null) return@forEach
            appWidgetManager.updateAppWidget(widgetId, views)
        }
    }

    /**
     * Runs when the first copy of this widget is placed. Nothing is set up here.
     */
    override fun onEnabled(context: Context?) {

    }

    /**
     * Runs when the last copy is removed. The shared list is not cleared here.
     */
    override fun onDisabled(context: Context?) {

    }

}
