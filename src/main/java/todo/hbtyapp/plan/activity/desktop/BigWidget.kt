package todo.hbtyapp.plan.activity.desktop

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import ac.LauncherHelper
import ac.TodoSource
import widget.WidgetViews
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.activity.desktop.service.BigListNotUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigListNotUrgentNotImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigListUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigListUrgentNotImportantService
import todo.hbtyapp.plan.database.TodolistDatabase
import model.WidgetConfig

/**
 * Has no instance fields, so everything carried from one broadcast to the next lives in the
 * section services' items() lists, in AppHolder's config and in the database.
 */
class BigWidget : AppWidgetProvider() {
    /**
     * Both context and intent arrive nullable. The action switch runs only when the intent and its
     * action are both non-null, and the branches that start activities or rebuild views check
     * context themselves.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // Calling the superclass first lets AppWidgetProvider route the standard widget
        // broadcasts, such as an update request, to onUpdate. The custom actions below are not
        // among those and fall through to the when.
        super.onReceive(context, intent)

        // Diagnostic logging of every received action and of the current size of the urgent,
        // not-important list. It reads that list on each broadcast but never changes it.
        Log.e("BigList=", intent?.action.toString())
        Log.e("BigList=", BigListUrgentNotImportantService.items().size.toString())
        val action = intent?.action
        if (intent != null && action != null) {
            // The branches match the companion action strings. Any other action, including the
            // standard widget actions already handled by super, matches nothing here and is
            // ignored.
            when (action) {
                // 刷新小部件
                ACTION_CHANGE_REFRESH -> {
                    // No manager can be obtained without a context, so a refresh with a null
                    // context does nothing at all, not even the toast.
                    if (context != null) {
                        val manager = AppWidgetManager.getInstance(context)

                        // Asks for every instance id of this provider class, so one refresh
                        // broadcast redraws all placed copies. If none are placed, the array is
                        // empty and onUpdate loops zero times.
                        val ids = manager
                            .getAppWidgetIds(ComponentName(context, BigWidget::class.java))
                        onUpdate(context, manager, ids)
                        // is_toast defaults to 0 when the extra is absent, so the confirmation
                        // toast shows unless the sender set a non-zero value. For example, an
                        // intent carrying is_toast = 1 refreshes silently.
                        if(intent.getIntExtra("is_toast",0)==0){
                            Toast.makeText(context, "刷新数据", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // 添加按钮
                ACTION_CHANGE_ADD -> {
                    // Only shows a toast; this action opens nothing and changes no data.
                    Toast.makeText(context, "点击添加", Toast.LENGTH_SHORT).show()
                }

                // 点击列表项：打开应用或切换完成状态
                ACTION_CHANGE_IMAGE -> {
                    // EXTRA_TYPE holds one of the four section key strings. A missing extra yields
                    // null, which matches no branch below, so the click is dropped.
                    val type = intent.getStringExtra(EXTRA_TYPE)
                    // The clicked row index defaults to 0 when the extra is missing, so a click
                    // without position data acts on the first row.
                    val position = intent.getIntExtra(EXTRA_DATA, 0)
                    // The plain "type" int is separate from EXTRA_TYPE and picks the action. A
                    // value of 1 opens the main screen; any other value, including the default 0,
                    // toggles the item's finished state.
                    val openType = intent.getIntExtra("type", 0)

                    // Read once per click. Its mode chooses between the Today and All queries on
                    // refill and is passed to LauncherHelper.show, and showFinished decides
                    // whether finished items survive a refill.
                    val config: WidgetConfig? = AppHolder.config()

                    when (type) {
                        INTENT_TYPE_URGENT_IMPORTANT_KEY -> {
                            // Fast path: the position already indexes an item in the cached list,
                            // so no database read happens. With 3 cached items, position 2 passes
                            // the test, while position 3 sends control to the refill branch.
                            if (BigListUrgentImportantService.items().size > 0 && BigListUrgentImportantService.items().size > position) {
                                if (openType == 1) {
                                    if (context != null) {
                                        // The main intent is started from a receiver's context,
                                        // which is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                                        // required. CLEAR_TASK drops any existing task of that
                                        // activity so it starts fresh, and TASK_ON_HOME puts the
                                        // home screen behind it so Back returns to the launcher.
                                        val mainIntent = LauncherHelper.mainIntent(context)
                                        mainIntent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                                    Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                        // item carries the row index, and widget_type carries the
                                        // section's service class name as a plain string. The
                                        // receiving screen must read these same keys, and the
                                        // string is not checked against the class at compile time.
                                        mainIntent.putExtra("item", position)
                                        mainIntent.putExtra(
                                            "widget_type",
                                            "BigListUrgentImportantService"
                                        )
                                        context.startActivity(mainIntent)
                                    }
                                } else {
                                    // Repeats the bounds test already passed above. It is the
                                    // guard that matters in the refill path, where the rebuilt
                                    // list may still be too short.
                                    if (BigListUrgentImportantService.items().size > position) {
                                        // The toggle mutates the item object in the shared list in
                                        // place, so the list shows the new state at once, before
                                        // the database write has run.
                                        BigListUrgentImportantService.items()[position].finished =
                                            !BigListUrgentImportantService.items()[position].finished
                                        // timeFinish is set in whole seconds when the item becomes
                                        // finished and reset to 0 when it is reopened. For
                                        // example, 1,234,567 ms divides to 1,234, with the
                                        // remainder dropped by integer division.
                                        BigListUrgentImportantService.items()[position].timeFinish =
                                            if (
                                                BigListUrgentImportantService.items()[position].finished
                                            ) {
                                                System.currentTimeMillis() / 1000
                                            } else {
                                                0
                                            }
                                        // timeUpdate is stamped on every toggle in either
                                        // direction, in the same seconds unit as timeFinish.
                                        BigListUrgentImportantService.items()[position].timeUpdate =
                                            System.currentTimeMillis() / 1000
                                        // GlobalScope ties the write to no lifecycle, so it
                                        // outlives this onReceive call. The coroutine indexes
                                        // items()[position] again when it runs instead of holding
                                        // the item, so it writes whichever element sits at that
                                        // index at that moment.
                                        GlobalScope.launch(Dispatchers.IO) {
                                            TodolistDatabase.updateTodoBean(
                                                BigListUrgentImportantService.items()[position]
                                            )
                                            // ActionLog.refresh and LauncherHelper.openMain run on
                                            // the main dispatcher, after the write has returned.
                                            // config!!.mode is read from the config captured when the
                                            // click arrived, not re-read here.
                                            withContext(Dispatchers.Main) {
                                                ActionLog.refresh()
                                                context?.run {
                                                    LauncherHelper.show(config!!.mode, this)
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Refill path, reached when the cached list is empty or too short
                                // for the position. The list is emptied and rebuilt, so a click
                                // that arrives before the cache was ever filled still acts on
                                // fresh data.
                                BigListUrgentImportantService.items().clear()
                                // Mode 1 selects the Today query and any other mode the All query.
                                // With showFinished false the result is filtered to unfinished
                                // items; otherwise all items are kept. For example, mode 1 with
                                // showFinished false keeps only the unfinished items from
                                // urgentImportantToday().
                                if (config!!.mode == 1) {
                                    if (!config.showFinished) {
                                        BigListUrgentImportantService.items().addAll(TodoSource.urgentImportantToday().filter {
                                            !it.finished
                                        })

                                    } else {
                                        BigListUrgentImportantService.items().addAll(TodoSource.urgentImportantToday())
                                    }
                                } else {
                                    if (!config.showFinished) {
                                        BigListUrgentImportantService.items().addAll(TodoSource.urgentImportantAll().filter {
                                            !it.finished
                                        })
                                    } else {
                                        BigListUrgentImportantService.items().addAll(TodoSource.urgentImportantAll())

                                    }
                                }
                                // After the refill, the open action runs even if the position is
                                // still beyond the list. Only the index is passed on, and no
                                // element is read here.
                                if (openType == 1) {
                                    if (context != null) {
                                        val mainIntent = LauncherHelper.mainIntent(context)
                                        mainIntent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                                    Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                        mainIntent.putExtra("item", position)
                                        mainIntent.putExtra(
                                            "widget_type",
                                            "BigListUrgentImportantService"
                                        )
                                        context.startActivity(mainIntent)
                                    }
                                } else {
                                    // If the refilled list is still no longer than position,
                                    // nothing is toggled, written or redrawn. The click then only
                                    // leaves the list refilled.
                                    if (BigListUrgentImportantService.items().size > position) {
                                        BigListUrgentImportantService.items()[position].finished =
                                            !BigListUrgentImportantService.items()[position].finished
                                        BigListUrgentImportantService.items()[position].timeFinish =
                                            if (
                                                BigListUrgentImportantService.items()[position].finished
                                            ) {
                                                System.currentTimeMillis() / 1000
                                            } else {
                                                0
                                            }
                                        BigListUrgentImportantService.items()[position].timeUpdate =
                                            System.currentTimeMillis() / 1000
                                        // Same write-then-refresh order as the fast path:
                                        // ActionLog.refresh and LauncherHelper.show run on the
                                        // main dispatcher only after updateTodoBean has returned.
                                        GlobalScope.launch(Dispatchers.IO) {
                                            TodolistDatabase.updateTodoBean(
                                                BigListUrgentImportantService.items()[position]
                                            )
                                            withContext(Dispatchers.Main) {
                                                ActionLog.refresh()
                                                context?.run {
                                                    LauncherHelper.show(config!!.mode, this)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Same structure as the urgent-important branch, using
                        // BigListUrgentNotImportantService and the urgentNotImportant queries.
                        INTENT_TYPE_URGENT_NOT_IMPORTANT_KEY -> {
                            if (BigListUrgentNotImportantService.items().size > 0 && BigListUrgentNotImportantService.items().size > position) {
                                if (openType == 1) {
                                    if (context != null) {
                                        val mainIntent = LauncherHelper.mainIntent(context)
                                        mainIntent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                                    Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                        mainIntent.putExtra("item", position)
                                        mainIntent.putExtra(
                                            "widget_type",
                                            "BigListUrgentNotImportantService"
                                        )
                                        context.startActivity(mainIntent)
                                    }
                                } else {
                                    // The toggle and timestamps follow the same rules as in every
                                    // section: finished seconds when set, 0 when cleared, and
                                    // timeUpdate always stamped.
                                    if (BigListUrgentNotImportantService.items().size > position) {
                                        BigListUrgentNotImportantService.items()[position].finished =
                                            !BigListUrgentNotImportantService.items()[position].finished
                                        BigListUrgentNotImportantService.items()[position].timeFinish =
                                            if (
                                                BigListUrgentNotImportantService.items()[position].finished
                                            ) {
                                                System.currentTimeMillis() / 1000
                                            } else {
                                                0
                                            }
                                        BigListUrgentNotImportantService.items()[position].timeUpdate =
                                            System.currentTimeMillis() / 1000
                                        GlobalScope.launch(Dispatchers.IO) {
                                            TodolistDatabase.updateTodoBean(
                                                BigListUrgentNotImportantService.items()[position]
                                            )
                                            withContext(Dispatchers.Main) {
                                                ActionLog.refresh()
                                                context?.run {
                                                    // Extra diagnostic log of this section's list size
                                                    // after the write. It sits inside the context check,
                                                    // so it is only logged when a context exists.
                                                    Log.e("BigList12=",BigListUrgentNotImportantService.items().size.toString())
                                                    LauncherHelper.show(config!!.mode, this)
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Refill for this section: "Today" query in mode 1, otherwise
                                // "All", with finished entries dropped unless showFinished.
                                // The list is refilled from the database.
                                BigListUrgentNotImportantService.items().clear()
                                if (config!!.mode == 1) {
                                    if (!config.showFinished) {
                                        BigListUrgentNotImportantService.items().addAll(TodoSource.urgentNotImportantToday().filter {
                                            !it.finished
                                        })

                                    } else {
                                        BigListUrgentNotImportantService.items().addAll(TodoSource.urgentNotImportantToday())
                                    }
                                } else {
                                    if (!config.showFinished) {
                                        BigListUrgentNotImportantService.items().addAll(TodoSource.urgentNotImportantAll().filter {
                                            !it.finished
                                        })
                                    } else {
                                        BigListUrgentNotImportantService.items().addAll(TodoSource.urgentNotImportantAll())

                                    }
                                }
                                // As in the other refill paths, the open action does not depend on
                                // whether the refill produced enough rows.
                                if (openType == 1) {
                                    if (context != null) {
                                        val mainIntent = LauncherHelper.mainIntent(context)
                                        mainIntent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                                    Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                        mainIntent.putExtra("item", position)
                                        mainIntent.putExtra(
                                            "widget_type",
                                            "BigListUrgentNotImportantService"
                                        )
                                        context.startActivity(mainIntent)
                                    }
                                } else {
                                    if (BigListUrgentNotImportantService.items().size > position) {
                                        BigListUrgentNotImportantService.items()[position].finished =
                                            !BigListUrgentNotImportantService.items()[position].finished
                                        BigListUrgentNotImportantService.items()[position].timeFinish =
                                            if (
                                                BigListUrgentNotImportantService.items()[position].finished
                                            ) {
                                                System.currentTimeMillis() / 1000
                                            } else {
                                                0
                                            }
                                        BigListUrgentNotImportantService.items()[position].timeUpdate =
                                            System.currentTimeMillis() / 1000
                                        GlobalScope.launch(Dispatchers.IO) {
                                            TodolistDatabase.updateTodoBean(
                                                BigListUrgentNotImportantService.items()[position]
                                            )
                                            withContext(Dispatchers.Main) {
                                                ActionLog.refresh()
                                                context?.run {
                                                    LauncherHelper.show(config!!.mode, this)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Same structure over BigListNotUrgentImportantService and its queries.
                        // Its main-dispatcher step differs only in how the context is checked.
                        INTENT_TYPE_NOT_URGENT_IMPORTANT_KEY -> {
                            if (BigListNotUrgentImportantService.items().size > 0 && BigListNotUrgentImportantService.items().size > position) {
                                if (openType == 1) {
                                    if (context != null) {
                                        val mainIntent = LauncherHelper.mainIntent(context)
                                        mainIntent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                                    Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                        mainIntent.putExtra("item", position)
                                        mainIntent.putExtra(
                                            "widget_type",
                                            "BigListNotUrgentImportantService"
                                        )
                                        context.startActivity(mainIntent)
                                    }
                                } else {
                                    if (BigListNotUrgentImportantService.items().size > position) {
                                        BigListNotUrgentImportantService.items()[position].finished =
                                            !BigListNotUrgentImportantService.items()[position].finished
                                        BigListNotUrgentImportantService.items()[position].timeFinish =
                                            if (
                                                BigListNotUrgentImportantService.items()[position].finished
                                            ) {
                                                System.currentTimeMillis() / 1000
                                            } else {
                                                0
                                            }
                                        BigListNotUrgentImportantService.items()[position].timeUpdate =
                                            System.currentTimeMillis() / 1000
                                        GlobalScope.launch(Dispatchers.IO) {
                                            TodolistDatabase.updateTodoBean(
                                                BigListNotUrgentImportantService.items()[position]
                                            )
                                            withContext(Dispatchers.Main) {
                                                ActionLog.refresh()
                                                // Inside this branch, type is already the matched
                                                // key and so is non-null. The context check alone
                                                // decides whether LauncherHelper.show runs, while
                                                // ActionLog.refresh runs either way.
                                                if (context != null && type != null) {
                                                    LauncherHelper.show(config!!.mode, context)
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                BigListNotUrgentImportantService.items().clear()
                                // The refill uses the notUrgentImportant Today or All query under
                                // the same mode and showFinished rules as the other sections.
                                if (config!!.mode == 1) {
                                    if (!config.showFinished) {
                                        BigListNotUrgentImportantService.items().addAll(TodoSource.notUrgentImportantToday().filter {
                                            !it.finished
                                        })

                                    } else {
                                        BigListNotUrgentImportantService.items().addAll(TodoSource.notUrgentImportantToday())
                                    }
                                } else {
                                    if (!config.showFinished) {
                                        BigListNotUrgentImportantService.items().addAll(TodoSource.notUrgentImportantAll().filter {
                                            !it.finished
                                        })
                                    } else {
                                        BigListNotUrgentImportantService.items().addAll(TodoSource.notUrgentImportantAll())

                                    }
                                }
                                if (openType == 1) {
                                    if (context != null) {
                                        val mainIntent = LauncherHelper.mainIntent(context)
                                        mainIntent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                                    Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                        mainIntent.putExtra("item", position)
                                        mainIntent.putExtra(
                                            "widget_type",
                                            "BigListNotUrgentImportantService"
                                        )
                                        context.startActivity(mainIntent)
                                    }
                                } else {
                                    if (BigListNotUrgentImportantService.items().size > position) {
                                        BigListNotUrgentImportantService.items()[position].finished =
                                            !BigListNotUrgentImportantService.items()[position].finished
                                        BigListNotUrgentImportantService.items()[position].timeFinish =
                                            if (
                                                BigListNotUrgentImportantService.items()[position].finished
                                            ) {
                                                System.currentTimeMillis() / 1000
                                            } else {
                                                0
                                            }
                                        BigListNotUrgentImportantService.items()[position].timeUpdate =
                                            System.currentTimeMillis() / 1000
                                        GlobalScope.launch(Dispatchers.IO) {
                                            TodolistDatabase.updateTodoBean(
                                                BigListNotUrgentImportantService.items()[position]
                                            )
                                            withContext(Dispatchers.Main) {
                                                ActionLog.refresh()
                                                // Same guard as the fast path of this section: only
                                                // a missing context skips LauncherHelper.show.
                                                if (context != null && type != null) {
                                                    LauncherHelper.show(config!!.mode, context)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Same structure over BigListNotUrgentNotImportantService and its queries.
                        // The main-dispatcher step uses context?.run, as the first two sections
                        // do.
                        INTENT_TYPE_NOT_URGENT_NOT_IMPORTANT_KEY -> {
                            if (BigListNotUrgentNotImportantService.items().size > 0 && BigListNotUrgentNotImportantService.items().size > position) {
                                if (openType == 1) {
                                    if (context != null) {
                                        val mainIntent = LauncherHelper.mainIntent(context)
                                        mainIntent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                                    Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                        mainIntent.putExtra("item", position)
                                        mainIntent.putExtra(
                                            "widget_type",
                                            "BigListNotUrgentNotImportantService"
                                        )
                                        context.startActivity(mainIntent)
                                    }
                                } else {
                                    if (BigListNotUrgentNotImportantService.items().size > position) {
                                        BigListNotUrgentNotImportantService.items()[position].finished =
                                            !BigListNotUrgentNotImportantService.items()[position].finished
                                        BigListNotUrgentNotImportantService.items()[position].timeFinish =
                                            if (
                                                BigListNotUrgentNotImportantService.items()[position].finished
                                            ) {
                                                System.currentTimeMillis() / 1000
                                            } else {
                                                0
                                            }
                                        BigListNotUrgentNotImportantService.items()[position].timeUpdate =
                                            System.currentTimeMillis() / 1000
                                        GlobalScope.launch(Dispatchers.IO) {
                                            TodolistDatabase.updateTodoBean(
                                                BigListNotUrgentNotImportantService.items()[position]
                                            )
                                            withContext(Dispatchers.Main) {
                                                ActionLog.refresh()
                                                context?.run {
                                                    LauncherHelper.show(config!!.mode, this)
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Refill for this section follows the same mode and showFinished
                                // rules and replaces the existing list.
                                BigListNotUrgentNotImportantService.items().clear()
                                if (config!!.mode == 1) {
                                    if (!config.showFinished) {
                                        BigListNotUrgentNotImportantService.items().addAll(TodoSource.notUrgentNotImportantToday().filter {
                                            !it.finished
                                        })

                                    } else {
                                        BigListNotUrgentNotImportantService.items().addAll(TodoSource.notUrgentNotImportantToday())
                                    }
                                } else {
                                    if (!config.showFinished) {
                                        BigListNotUrgentNotImportantService.items().addAll(TodoSource.notUrgentNotImportantAll().filter {
                                            !it.finished
                                        })
                                    } else {
                                        BigListNotUrgentNotImportantService.items().addAll(TodoSource.notUrgentNotImportantAll())

                                    }
                                }
                                if (openType == 1) {
                                    if (context != null) {
                                        val mainIntent = LauncherHelper.mainIntent(context)
                                        mainIntent.flags =
                                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                                    Intent.FLAG_ACTIVITY_TASK_ON_HOME
                                        mainIntent.putExtra("item", position)
                                        mainIntent.putExtra(
                                            "widget_type",
                                            "BigListNotUrgentNotImportantService"
                                        )
                                        context.startActivity(mainIntent)
                                    }
                                } else {
                                    if (BigListNotUrgentNotImportantService.items().size > position) {
                                        BigListNotUrgentNotImportantService.items()[position].finished =
                                            !BigListNotUrgentNotImportantService.items()[position].finished
                                        BigListNotUrgentNotImportantService.items()[position].timeFinish =
                                            if (
                                                BigListNotUrgentNotImportantService.items()[position].finished
                                            ) {
                                                System.currentTimeMillis() / 1000
                                            } else {
                                                0
                                            }
                                        BigListNotUrgentNotImportantService.items()[position].timeUpdate =
                                            System.currentTimeMillis() / 1000
                                        // As in every section, the toggle writes one item. The
                                        // redraw is left to ActionLog.refresh and to
                                        // LauncherHelper.show with the mode captured at click
                                        // time.
                                        GlobalScope.launch(Dispatchers.IO) {
                                            TodolistDatabase.updateTodoBean(
                                                BigListNotUrgentNotImportantService.items()[position]
                                            )
                                            withContext(Dispatchers.Main) {
                                                ActionLog.refresh()
                                                context?.run {
                                                    LauncherHelper.show(config!!.mode, this)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Only shows a toast; no settings screen is opened and no data changes.
                ACTION_CHANGE_SETUP -> {
                    Toast.makeText(context, "设置数据", Toast.LENGTH_SHORT).show()
                }


            }
        }
    }

    /**
     * Called by the framework through super.onReceive for update broadcasts, and directly by the
     * refresh action above. A null id array skips all work.
     */
    override fun onUpdate(
        context: Context?,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        // For each instance id, builds a fresh view set, runs updateSection for all four sections,
        // then pushes the views to that id. With three placed widgets, the four section updates
        // run three times each, twelve calls in all.
        appWidgetIds?.forEach { appWidgetId ->
            val views = WidgetViews.createViews(context)
            // createViews receives the context as it arrived, while the section updates need it
            // non-null from here on. The sections are updated in a fixed order: urgent
            // not-important, not-urgent not-important, urgent important, not-urgent important.
            WidgetViews.updateSection(context!!, INTENT_TYPE_URGENT_NOT_IMPORTANT_KEY)
            WidgetViews.updateSection(context, INTENT_TYPE_NOT_URGENT_NOT_IMPORTANT_KEY)
            WidgetViews.updateSection(context, INTENT_TYPE_URGENT_IMPORTANT_KEY)
            WidgetViews.updateSection(context, INTENT_TYPE_NOT_URGENT_IMPORTANT_KEY)
            // The manager is nullable. When it is null, the views are still built and the sections
            // updated, but nothing is pushed to the widget host.
            appWidgetManager?.updateAppWidget(appWidgetId, views)
        }
    }

    /**
     * Intent extra keys, section keys and action strings used by this provider. Matching in
     * onReceive is by string value, so the values, not the constant names, must agree with
     * whatever builds the intents.
     */
    companion object {
        const val EXTRA_DATA = "extra_data"
        const val EXTRA_TYPE = "extra_type"
        /**
         * The section keys travel in EXTRA_TYPE and are also passed to WidgetViews.updateSection.
         * In onReceive, each key maps to exactly one of the four service lists.
         */
        const val INTENT_TYPE_URGENT_NOT_IMPORTANT_KEY = "INITENT_TYPE_URGENT_NOT_IMPORTANT"
        const val INTENT_TYPE_URGENT_IMPORTANT_KEY = "INITENT_TYPE_URGENT_IMPORTANT"
        const val INTENT_TYPE_NOT_URGENT_NOT_IMPORTANT_KEY = "INITENT_TYPE_NOT_URGENT_NOT_IMPORTANT"
        const val INTENT_TYPE_NOT_URGENT_IMPORTANT_KEY = "INITENT_TYPE_NOT_URGENT_IMPORTANT"
        /**
         * The custom actions are prefixed with the class name. An intent reaches these branches
         * only if it is delivered to this provider with one of these exact strings.
         */
        const val ACTION_CHANGE_IMAGE = "BigWidget.CHANGE_IMAGE"//控件中的图片
        const val ACTION_CHANGE_ADD = "BigWidget.CHANGE_ADD"//添加
        const val ACTION_CHANGE_REFRESH = "BigWidget.CHANGE_REFRESH"// 刷新
        const val ACTION_CHANGE_SETUP = "BigWidget.CHANGE_SETUP"// 设置
    }
}
