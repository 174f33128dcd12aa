package todo.hbtyapp.plan.activity.dialog

import adapter.QuadrantDialogAdapter
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.RepeatDialog
import app.dialog.TwoButtonDialog
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.obscuration.guidance.GuidanceHelper
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import id.FragmentDialogTaskDetailBinding
import model.Quadrant
import util.DimenUtils
import editor.openTodoEditor
import zc.ConfigFlags
import java.util.Collections

/**
 * type selects one of four quadrants (0 to 3). A date of null or 0 loads dateless to-dos, and any
 * other value loads the to-dos planned for that date.
 */
class TaskListDetailDialog(
    val type: Int,
    val date: Long? = 0L
) : BaseBindingDialog<FragmentDialogTaskDetailBinding>(DetailBindingInflater),
    CoroutineScope by MainScope() {
    /**
     * Assigned in onViewCreated before any listener can fire. editPlan, updateEmptyView and the
     * menu and move handlers all read its items list, which is the list of rows on screen.
     */
    lateinit var quadrantDialogAdapter: QuadrantDialogAdapter
    /**
     * These defaults match type 0, so a type outside 0..3 keeps the first quadrant's background
     * and label.
     */
    var iconResId = R.drawable.bg_hsq_tc_01
    var quadrant: Quadrant = Quadrant.forType0()

    // 按返回键时是否关闭对话框，默认为 true
    var isDismissableOnBack: Boolean = true

    /**
     * 创建右侧滑动的删除菜单
     */
    private val swipeMenuCreator = SwipeMenuCreator { _, swipeRightMenu: SwipeMenu, _ ->
        // 删除
        val deleteItem = SwipeMenuItem(context)
            .setBackgroundColor(Color.parseColor("#E2040B"))
            .setText("删除")
            .setTextColor(Color.WHITE)
            .setTextSize(16)
            .setWidth(DimenUtils.dp(100))
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        // Only the right-side menu gets an item, so the delete button appears on a swipe in one
        // direction. Its click reaches onItemMenuClick through the listener set in onViewCreated.
        swipeRightMenu.addMenuItem(deleteItem)
    }

    /**
     * 更新任务状态到数据库
     * @param bean 要更新的 TodoBean
     */
    private fun checkStatus(bean: TodoBean) {
        // The finished flag is read as the caller already set it. Timestamps are stored in whole
        // seconds, so 5999 ms becomes 5.
        launch {
            bean.apply {
                if (finished) {
                    timeFinish = System.currentTimeMillis() / 1000
                } else {
                    // A value of 0 marks an unfinished item as having no finish time.
                    timeFinish = 0
                }
                timeUpdate = System.currentTimeMillis() / 1000
            }
            // The write runs off the main thread, and ActionLog.onDataChanged runs only after it
            // completes, back on the main dispatcher.
            withContext(Dispatchers.IO) {
                TodolistDatabase.updateTodoBean(bean)
            }
            ActionLog.onDataChanged()
        }
    }

    /**
     * 编辑任务
     * @param position 要编辑的任务位置
     */
    private fun editPlan(position: Int) {
        // The bean is read by adapter position, so position must be valid for the current items
        // list.
        val itemBean = quadrantDialogAdapter.items[position]
        context?.let { openTodoEditor(it, itemBean) }
        // The dialog is dismissed even when context is null and no editor was opened.
        dismiss()
    }

    private fun updateEmptyView() {
        // An empty list, which includes the case where no adapter was attached, shows the
        // placeholder; one or more items hide it.
        if (quadrantDialogAdapter.items.size == 0) {
            binding.emptyView.visibility = View.VISIBLE
        } else {
            binding.emptyView.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        // 按返回键时的监听
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (isDismissableOnBack) dismiss()
                    true
                }
                else -> false
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the MainScope stops any pending database or UI coroutine started by this
        // dialog.
        cancel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Only the background image depends on iconResId; the header icon and title come from the
        // chosen quadrant.
        when (type) {
            0 -> {
                iconResId = R.drawable.bg_hsq_tc_01
                quadrant = Quadrant.forType0()
            }

            1 -> {
                iconResId = R.drawable.bg_hsq_tc_02
                quadrant = Quadrant.forType1()
            }

            2 -> {
                iconResId = R.drawable.bg_hsq_tc_03
                quadrant = Quadrant.forType2()
            }

            3 -> {
                iconResId = R.drawable.bg_hsq_tc_04
                quadrant = Quadrant.forType3()
            }
        }
        binding.quadrantIcon.setImageResource(quadrant.imageResId)
        binding.quadrantTitle.text = quadrant.label
        val manager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        binding.recyclerView.layoutManager = manager

        // 开启长按拖拽
        binding.recyclerView.setLongPressDragEnabled(true)
        binding.recyclerView.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            onItemMenuClick(menuBridge, adapterPosition)
        }
        // 将菜单创建器设置给 RecyclerView
        binding.recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        // 移动监听
        binding.recyclerView.setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemMove(
                srcHolder: RecyclerView.ViewHolder?,
                targetHolder: RecyclerView.ViewHolder?
            ): Boolean {
                val fromPosition = srcHolder!!.adapterPosition
                val toPosition = targetHolder!!.adapterPosition
                // 交换数据源中的位置
                val tempSort = quadrantDialogAdapter.items[fromPosition].sort
                quadrantDialogAdapter.items[fromPosition].sort =
                    quadrantDialogAdapter.items[toPosition].sort
                quadrantDialogAdapter.items[toPosition].sort = tempSort
                Collections.swap(quadrantDialogAdapter.items, toPosition, fromPosition)
                // 通知适配器移动
                quadrantDialogAdapter.notifyItemMoved(toPosition, fromPosition)
                // 当移动完成后更新数据库
                launch {
                    quadrantDialogAdapter.items.forEach {
                        it.timeUpdate = System.currentTimeMillis() / 1000
                    }
                    withContext(Dispatchers.IO) {
                        TodolistDatabase.updateTodoBean(*quadrantDialogAdapter.items.toTypedArray())
                    }
                    ActionLog.onDataChanged()
                }
                return true
            }

            override fun onItemDismiss(viewHolder: RecyclerView.ViewHolder?) {
            }
        })
        binding.backgroundImage.setImageResource(iconResId)
        binding.closeButton.setOnClickListener {
            close(it)
        }
        // A null or zero date means no date filter.
        if (date == null || date == 0L) {
            Log.e("=====", "111")
            // Dateless beans keep the order the database returns.
            val todos = TodolistDatabase.getDatelessTodoBeansByTypeSync(type)
            // The adapter is created in both branches, so later calls on quadrantDialogAdapter
            // have an object to use. It is attached to the RecyclerView only when at least one
            // item was loaded.
            quadrantDialogAdapter = QuadrantDialogAdapter(view.context, quadrant, ::editPlan, ::checkStatus)
            if (!todos.isNullOrEmpty()) {
                quadrantDialogAdapter.items.addAll(todos)
                binding.recyclerView.adapter = quadrantDialogAdapter
            }
        } else {
            Log.e("=====", "222")
            val todo = TodolistDatabase.getWidgetPlanedTodosByDateAndType(date, type)
            quadrantDialogAdapter = QuadrantDialogAdapter(view.context, quadrant, ::editPlan, ::checkStatus)
            if (!todo.isNullOrEmpty()) {
                // Date-bound beans are put in descending sort order before display.
                val todoList = todo.sortedWith(TodoSortComparator())
                quadrantDialogAdapter.items.addAll(todoList)
                binding.recyclerView.adapter = quadrantDialogAdapter
            }
        }
        updateEmptyView()
        val animIn = AnimationUtils.loadAnimation(context, R.anim.tasklist_dialog_in)
        binding.contentLayout.startAnimation(animIn)

        // 任意按键都触发关闭按钮
        dialog?.setOnKeyListener { _, _, _ ->
            binding.closeButton.performClick()
            true
        }
        // The guide shows only while the flag says it has not been shown. post waits until the
        // RecyclerView has laid out its rows, and the first child row is the anchor.
        if (!ConfigFlags.isGuideShown()) {
            binding.recyclerView.post {
                if (binding.recyclerView.childCount > 0) {
                    val view = binding.recyclerView.getChildAt(0) ?: return@post
                    binding.recyclerView.scrollToPosition(0)
                    GuidanceHelper.showItemGuide(this, binding, view)
                }
            }
        }
    }

    /**
     * 删除项
     */
    private fun onItemMenuClick(menuBridge: SwipeMenuBridge?, adapterPosition: Int) {
        // The swipe menu closes first, so the row is back in place before any confirm dialog
        // appears.
        menuBridge!!.closeMenu()
        // 删除哪个
        val itemBean = quadrantDialogAdapter.items[adapterPosition]
        // A non-null pid marks a row that belongs to a repeating parent to-do, so the user chooses
        // how much of the series to delete.
        if (itemBean.pid != null) {
            val repeatDialog = RepeatDialog()
            repeatDialog.deleteMode = true

            // 本实例所有的日程
            repeatDialog.onRepeatAll = {
                Log.d("_HB_", "删除整个重复待办：$itemBean")
                launch {
                    // The parent is looked up by pid. If it no longer exists, nothing is deleted
                    // and the row stays.
                    val repeatBean = withContext(Dispatchers.IO) {
                        TodolistDatabase.getTodoById(itemBean.pid!!)
                    }
                    if (repeatBean == null) {
                        return@launch
                    }
                    val ids = ArrayList<String>()
                    ids.add(repeatBean.id)
                    // 该日程的以前，以后所有的子对象
                    withContext(Dispatchers.IO) {
                        // Children are deleted before the parent, all inside one IO block.
                        val children =
                            TodolistDatabase.getChildrenTodoBeansByParentId(repeatBean.id)
                        children?.let {
                            TodolistDatabase.deleteTodoBean(*it)
                            ids.addAll(it.map { todo -> todo.id })
                        }
                        TodolistDatabase.deleteTodoBean(repeatBean)
                    }
                    ActionLog.onDataChanged()
                    // The row is removed using the position captured when the menu was clicked,
                    // then the whole dialog is dismissed.
                    quadrantDialogAdapter.items.removeAt(adapterPosition)
                    quadrantDialogAdapter.notifyDataSetChanged()
                    updateEmptyView()
                    dismiss()
                }
            }

            // 自定义日期之后
            repeatDialog.onDateSelected = { _ ->
                Log.d("_HB_", "分段删除重复待办：$itemBean")
                launch {
                    // 获取这个日程的父对象，全局对象
                    val repeatBean = withContext(Dispatchers.IO) {
                        // If the parent is missing, this path also returns without changing
                        // anything.
                        TodolistDatabase.getTodoById(itemBean.pid!!)
                    }
                    if (repeatBean == null) {
                        return@launch
                    }
                    // Splits the series: the parent's end becomes this item's begin. Children
                    // found by the query for the range from that begin up to Long.MAX_VALUE are
                    // deleted.
                    repeatBean.end = itemBean.begin
                    withContext(Dispatchers.IO) {
                        TodolistDatabase.updateTodoBean(repeatBean)
                        val futures =
                            TodolistDatabase.getTodoBeansByPidInDateRange(repeatBean.id, itemBean.begin, Long.MAX_VALUE)
                        futures?.let {
                            TodolistDatabase.deleteTodoBean(*it)
                        }
                    }
                    ActionLog.onDataChanged()
                    quadrantDialogAdapter.items.removeAt(adapterPosition)
                    quadrantDialogAdapter.notifyDataSetChanged()
                    updateEmptyView()
                    dismiss()
                }
            }
            // Nothing is deleted until one of the callbacks above runs.
            repeatDialog.show(parentFragmentManager, null)
        } else {
            Log.d("_HB_", "删除非重复待办：$itemBean")
            // A plain item is deleted only after the positive button is pressed. Unlike the repeat
            // paths, this path keeps the task dialog open.
            val twoButtonDialog = TwoButtonDialog()
            twoButtonDialog.onPositive = {
                launch {
                    withContext(Dispatchers.IO) {
                        TodolistDatabase.deleteTodoBean(itemBean)
                    }
                    ActionLog.onDataChanged()
                    quadrantDialogAdapter.items.removeAt(adapterPosition)
                    quadrantDialogAdapter.notifyDataSetChanged()
                    updateEmptyView()
                }
            }
            twoButtonDialog.show(parentFragmentManager, null)
        }
    }

    private fun close(view: View) {
        // Reached from the close button, and through performClick from the any-key listener.
        val animOut = AnimationUtils.loadAnimation(context, R.anim.tasklist_dialog_out)
        binding.contentLayout.startAnimation(animOut)
        // dismissAllowingStateLoss runs only when the exit animation ends, so the content animates out first.
        animOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Dismissal is allowed even after state is saved, because the animation can end
                // after the host has stopped.
                dismissAllowingStateLoss()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
    }
}
