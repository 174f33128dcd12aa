package todo.hbtyapp.plan.activity.desktop

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.RemoteViewsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.desktop.service.BigListUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListNotUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.BigTwoListUrgentImportantService
import todo.hbtyapp.plan.activity.desktop.service.ListViewService
import todo.hbtyapp.plan.activity.desktop.service.SmallTwoService
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The getter is re-read on each use, so every call works on the AppWidgetManager of the
     * current application.
     */
    private val manager get() = shadowOf(AppWidgetManager.getInstance(app))
    /**
     * The value is in seconds, because begin is stored in seconds.
     */
    private val now = System.currentTimeMillis() / 1000
    /**
     * eachWidgetRendersItsList expects type 0 in the urgent-important lists and type 3 in the
     * not-urgent-important one.
     */
    private val urgent = TodoBean(title = "交报告", type = 0, begin = now)
    private val important = TodoBean(title = "读书", type = 3, begin = now)

    @Before
    fun todos() = TodolistDatabase.insertTodoBeans(urgent, important)

    private fun rowTitles(service: Class<out RemoteViewsService>): List<String> {
        // The service is built and asked for a factory with an empty intent. onDataSetChanged then
        // loads the data before count and rows are read.
        val factory = Robolectric.setupService(service).onGetViewFactory(Intent())
        factory.onDataSetChanged()
        return (0 until factory.count).map {
            // Each row is inflated into a new FrameLayout to read item_title. A row without that
            // view would throw here.
            factory.getViewAt(it).apply(app, FrameLayout(app)).findViewById<TextView>(R.id.item_title).text.toString()
        }
    }

    private fun settle(done: () -> Boolean) {
        // There are at most 100 checks, each followed by a 20 ms sleep and a looper idle, about 2
        // s in all. It returns quietly when time runs out, so the next assertions report the
        // failure.
        repeat(100) { if (done()) return; Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun eachWidgetRendersItsList() {
        manager.createWidget(BigWidget::class.java, R.layout.widget_big)
        manager.createWidget(BigTwoWidget::class.java, R.layout.widget_big_two)
        manager.createWidget(SmallWidget::class.java, R.layout.widget_small)
        manager.createWidget(SmallTwoWidget::class.java, R.layout.widget_small_two)
        assertEquals(listOf("交报告"), rowTitles(BigListUrgentImportantService::class.java))
        assertEquals(listOf("读书"), rowTitles(BigTwoListNotUrgentImportantService::class.java))
        assertEquals(setOf("交报告", "读书"), rowTitles(ListViewService::class.java).toSet())
        assertEquals(2, rowTitles(SmallTwoService::class.java).size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun smallWidgetsFitTitleButtonsAndARowAtTheirSize() {
        val density = app.resources.displayMetrics.density
        // The widgets must fit a 110 dp square, converted to pixels with the display density and
        // measured EXACTLY.
        val size = View.MeasureSpec.makeMeasureSpec((110 * density).toInt(), View.MeasureSpec.EXACTLY)
        listOf(WidgetLayouts.SMALL, WidgetLayouts.SMALL_TWO).forEach { kind ->
            val root = kind.build(app).apply(app, FrameLayout(app))
            root.measure(size, size)
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
            // This collects the views showing 今日待办 plus the add, refresh and setup views. The cast
            // below requires every one of them to be a TextView.
            val texts = ArrayList<View>().also { root.findViewsWithText(it, "今日待办", View.FIND_VIEWS_WITH_TEXT) } +
                listOf(R.id.widget_add, R.id.widget_refresh, R.id.widget_setup).map { root.findViewById(it) }
            texts.map { it as TextView }.forEach {
                // A label fits when it takes one line and its measured text width is at most the
                // view width minus left and right padding.
                assertTrue("${it.text} fits", it.lineCount == 1 &&
                    it.paint.measureText(it.text.toString()) <= it.width - it.totalPaddingLeft - it.totalPaddingRight)
            }
            // Beside the header and buttons, the list must still get at least 32 dp of height.
            assertTrue(root.findViewById<ListView>(R.id.widget_list).height >= 32 * density)
        }
    }

    @Test
    fun checkTapMarksDoneAndRefreshesWidgets() {
        manager.createWidget(SmallTwoWidget::class.java, R.layout.widget_small_two)
        rowTitles(SmallTwoService::class.java)
        val index = SmallTwoService.todoList.indexOfFirst { it.id == urgent.id }
        app.sendBroadcast(Intent(SmallTwoWidget.ACTION_IMAGE_TWO).setClass(app, SmallTwoWidget::class.java)
            .putExtra(SmallTwoService.positionKey, index))
        // The test waits for the update broadcast before reading the database, so the tap has been
        // handled by then.
        settle { shadowOf(app).broadcastIntents.any { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE } }
        val stored = TodolistDatabase.getAllTodoBeans()!!.first { it.id == urgent.id }
        assertTrue(stored.finished && stored.timeFinish > 0)
        val refresh = shadowOf(app).broadcastIntents.first { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        assertEquals(SmallTwoWidget::class.java.name, refresh.component!!.className)
    }

    @Test
    fun titleTapOpensMainScreen() {
        manager.createWidget(BigWidget::class.java, R.layout.widget_big)
        rowTitles(BigListUrgentImportantService::class.java)
        app.sendBroadcast(Intent(BigWidget.ACTION_CHANGE_IMAGE).setClass(app, BigWidget::class.java)
            .putExtra(BigWidget.EXTRA_TYPE, BigWidget.INTENT_TYPE_URGENT_IMPORTANT_KEY).putExtra(BigWidget.EXTRA_DATA, 0).putExtra("type", 1))
        shadowOf(Looper.getMainLooper()).idle()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("todo.hbtyapp.plan.activity.todolist.MainActivity", opened.component!!.className)
        assertEquals(0, opened.getIntExtra("item", -1))
    }

    @Test
    fun refreshRedrawsEveryPlacedWidget() {
        val id = manager.createWidget(SmallWidget::class.java, R.layout.widget_small)
        // A green background is saved into the stored small-widget settings. The refresh broadcast
        // must redraw the placed widget with it.
        AppHolder.saveSmallWidget(AppHolder.loadSmallWidget().apply { background = R.drawable.widget_green_bg })
        app.sendBroadcast(Intent(SmallWidget.ACTION_CHANGE_REFRESH).setClass(app, SmallWidget::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        val background = manager.getViewFor(id).findViewById<ImageView>(R.id.widget_bg)
        // createdFromResId gives the resource the drawable was built from.
        assertEquals(R.drawable.widget_green_bg, shadowOf(background.drawable).createdFromResId)
        assertEquals("刷新数据", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun tapPastTheListRefillsItWithoutDuplicates() {
        BigTwoListUrgentImportantService.list.add(TodoBean(title = "旧"))
        app.sendBroadcast(Intent(BigTwoWidget.ACTION_CHANGE_IMAGE).setClass(app, BigTwoWidget::class.java)
            .putExtra(BigTwoWidget.EXTRA_TYPE_KEY, BigTwoWidget.TYPE_URGENT_IMPORTANT).putExtra(BigTwoWidget.EXTRA_DATA_KEY, 5))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(urgent.id), BigTwoListUrgentImportantService.list.map { it.id })
        // The same reload check runs for BigWidget, whose list is reached through items().
        BigListUrgentImportantService.items().add(TodoBean(title = "旧"))
        app.sendBroadcast(Intent(BigWidget.ACTION_CHANGE_IMAGE).setClass(app, BigWidget::class.java)
            .putExtra(BigWidget.EXTRA_TYPE, BigWidget.INTENT_TYPE_URGENT_IMPORTANT_KEY).putExtra(BigWidget.EXTRA_DATA, 5))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(urgent.id), BigListUrgentImportantService.items().map { it.id })
    }

    @Test
    fun smallTwoTitleTapBeforeItsListLoadedOpensItsOwnRow() {
        // ListViewService holds data while SmallTwoService's own list is empty. Position 1 must
        // still open row 1, tagged as SmallTwoService.
        rowTitles(ListViewService::class.java)
        SmallTwoService.todoList.clear()
        app.sendBroadcast(Intent(SmallTwoWidget.ACTION_IMAGE_TWO).setClass(app, SmallTwoWidget::class.java)
            .putExtra(SmallTwoService.positionKey, 1).putExtra("type", 1))
        settle { shadowOf(app).peekNextStartedActivity() != null }
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(1, opened.getIntExtra("item", -1))
        assertEquals("SmallTwoService", opened.getStringExtra("widget_type"))
    }
}
