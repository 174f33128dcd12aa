package todo.hbtyapp.plan.activity.desktop

import ac.LauncherHelper
import ac.TodoSource
import helper.WidgetViews
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import java.util.Arrays
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.desktop.service.ListViewService
import todo.hbtyapp.plan.database.TodolistDatabase

class SmallWidget : AppWidgetProvider() {
    override fun onDisabled(context: Context?) {
        Log.i("SmallWidget", "onDisabled")
    }

    override fun onEnabled(context: Context?) {
        Log.i("SmallWidget", "onEnabled")
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // super.onReceive runs first, so the standard widget broadcasts reach onUpdate, onEnabled
        // and the other callbacks before the custom actions below are matched.
        super.onReceive(context, intent)
        Log.i("SmallWidget", "【onReceive，其他所有回调方法都是由它调用的】" + intent?.action)
        when (intent?.action) {
            ACTION_CHANGE_REFRESH -> {
                context?.let {
                    val mgr = AppWidgetManager.getInstance(it)
                    // Every id registered for this provider's component is passed, so a refresh
                    // redraws all placed copies, not only the one that was tapped.
                    onUpdate(it, mgr, mgr.getAppWidgetIds(ComponentName(it, SmallWidget::class.java)))
                    // A missing extra reads as 0, so the toast shows unless the sender sets
                    // is_toast to a nonzero value.
                    if (intent.getIntExtra("is_toast", 0) == 0) {
                        Toast.makeText(it, "刷新数据", Toast.LENGTH_SHORT).show()
                    }
                }

            }
            ACTION_CHANGE_IMAGE -> {
                // A type of 1 opens the main screen; any other value, including a missing extra,
                // toggles the row.
                val type = intent.getIntExtra("type", 0)
                Log.e("ListViewServicesize=", ListViewService.list.size.toString() + "")
                // The cache is cleared and rebuilt before the click is handled, so the clicked
                // position indexes the freshly reloaded list. That list must follow the same order
                // and filtering as the rows the widget shows.
                // One click at a time reloads the shared list and toggles its row.
                GlobalScope.launch(Dispatchers.IO) { reload.withLock {
                    ListViewService.list.clear()
                    //按列表类型重新加载数据；不显示已完成时只保留未完成的
                    if (AppHolder.config()!!.mode == 1) {
                        val list = TodoSource.primaryList()
                        if (AppHolder.config()!!.showFinished) {
                            ListViewService.list.addAll(list)
                        } else {
                            ListViewService.list.addAll(list.filter { !it.finished })
                        }
                    } else {
                        val list = TodoSource.secondaryList()
                        if (AppHolder.config()!!.showFinished) {
                            ListViewService.list.addAll(list)
                        } else {
                            ListViewService.list.addAll(list.filter { !it.finished })
                        }
                    }
                    withContext(Dispatchers.Main) {
                        // A missing position reads as 0, the first row, while -1 is treated as no
                        // row by the check below.
                        val position = intent.getIntExtra(ListViewService.positionKey, 0)
                        if (type == 1) {
                            context?.let {
                                val changeIntent = LauncherHelper.mainIntent(context).apply {
                                    // NEW_TASK is needed to start an activity from a receiver
                                    // context, and CLEAR_TASK drops whatever the app's task
                                    // already held.
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                    putExtra("item", position)
                                    putExtra("widget_type", "ListViewService")
                                }
                                context.startActivity(changeIntent)
                            }
                        } else {
                            // For a list of 3 rows, positions 0 to 2 are toggled, and position 3
                            // or -1 is ignored.
                            if (position != -1 && ListViewService.list.size > position) {
                                //点击完成事项处理
                                ListViewService.list[position].finished = !ListViewService.list[position].finished
                                // Times are stored in whole seconds, so 5,432,100 ms becomes 5432.
                                // Marking a row unfinished resets timeFinish to 0.
                                ListViewService.list[position].timeFinish = if (ListViewService.list[position].finished) System.currentTimeMillis() / 1000 else 0
                                ListViewService.list[position].timeUpdate = System.currentTimeMillis() / 1000
                                // The database write runs off the main thread. Logging and the
                                // redraw then return to it, and the redraw uses the config's
                                // current mode.
                                withContext(Dispatchers.IO) {
                                    TodolistDatabase.updateTodoBean(ListViewService.list[position])
                                    withContext(Dispatchers.Main) {
                                        ActionLog.record()
                                        context?.let {
                                            LauncherHelper.show(AppHolder.config()!!.mode, it)
                                            Log.e("ListViewServicesize=12", position.toString() + "")
                                        }
                                    }
                                }
                            }
                        }
                    }
                } }
            }
            ACTION_CHANGE_ADD -> {
                // Only a toast is shown; no add screen is opened.
                Toast.makeText(context, "添加事件添加界面搁那了就添加，随便添加一个把", Toast.LENGTH_LONG).show()
            }
            ACTION_CHANGE_SETUP -> {
                // Only a toast is shown; no settings screen is opened.
                Toast.makeText(context, "设置随便进搁界面先把", Toast.LENGTH_LONG).show()
            }
            else -> {
            }
        }
    }

    /**
     * 初始化所有桌面组件的内容
     * 小插件内容更新函数
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        //每个插件执行一次
        Log.i("dev", "【onUpdate，当插件内容更新函数时调用，最重要的方法】" + Arrays.toString(appWidgetIds))
        // A null id array leaves every widget untouched.
        if (appWidgetIds != null) {
            for (appWidgetId in appWidgetIds) {
                // A fresh views object is built for each id; the !! on the next line throws if
                // context is null.
                val views = WidgetViews.build(context)
                WidgetViews.update(context!!)
                appWidgetManager?.updateAppWidget(appWidgetId, views)
            }
        }
    }

    companion object {
        /**
         * The mutex lives in the companion object, so it is shared by every SmallWidget instance.
         */
        private val reload = Mutex()

        /**
         * 列表条目点击：type为1时打开主界面，否则切换该条的完成状态
         */
        const val ACTION_CHANGE_IMAGE = "todo.hbtyapp.plan.activity.desktop.CHANGE_IMAGE"

        /**
         * 添加按钮点击，目前只弹出提示
         */
        const val ACTION_CHANGE_ADD = "todo.hbtyapp.plan.activity.desktop.CHANGE_ADD"

        /**
         * 手动刷新所有小部件，is_toast为0时弹出提示
         */
        const val ACTION_CHANGE_REFRESH = "todo.hbtyapp.plan.activity.desktop.CHANGE_REFRESH"

        /**
         * 设置按钮点击，目前只弹出提示
         */
        const val ACTION_CHANGE_SETUP = "todo.hbtyapp.plan.activity.desktop.CHANGE_SETUP"
    }

}
