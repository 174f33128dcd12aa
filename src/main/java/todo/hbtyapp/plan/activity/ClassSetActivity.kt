package todo.hbtyapp.plan.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.Collections
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.TodoCatEditDialog
import todo.hbtyapp.plan.activity.widget.IMoveAndSwipeCallback
import androidx.recyclerview.widget.ItemTouchHelper
import todo.hbtyapp.plan.activity.widget.ItemTouchHelperCallback
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoCatBean
import id.ActivityClassSetBinding
import app.dialog.DeleteClassDialog
import util.CategoryRepository
import tracking.EventTracker

class ClassSetActivity : BaseActivity<ActivityClassSetBinding>(ActivityClassSetBinding::inflate),
    IMoveAndSwipeCallback {

    /**
     * Assigned in onCreate; the touch callbacks and refreshData read its items, so they rely on
     * onCreate having run first.
     */
    private lateinit var classAdapter: ClassAdapter

    lateinit var itemTouchHelper: ItemTouchHelper

    private fun delete(bean: TodoCatBean) {
        DeleteClassDialog(bean) {
            launch {

                // 如果有事件正在使用这个Cat，需要把这些事件的cid变为空
                val todoList = withContext(Dispatchers.IO) {
                    TodolistDatabase.getTodoBeansByCid(bean.id)
                }
                // A null result from getTodoBeansByCid skips the update step entirely.
                if (todoList != null) {
                    todoList.forEach {
                        it.cid = null
                    }
                    withContext(Dispatchers.IO) {
                        TodolistDatabase.updateTodoBean(*todoList)
                    }
                }

                withContext(Dispatchers.IO) {
                    // Both shared ids are reset so other screens stop selecting the deleted
                    // category.
                    if (AppHolder.currentCatId == bean.id) {
                        AppHolder.currentCatId = null
                    }
                    if (AppHolder.editingCatId == bean.id) {
                        AppHolder.editingCatId = null
                    }
                    TodolistDatabase.deleteCategory(bean)
                }
                // The same save-then-flush pair follows every database write in this activity.
                ActionLog.save()
                ActionLog.flush()

                EventTracker.track("my_group_finishdelete")

                refreshData()

            }
        }.show(supportFragmentManager, null)
        // This runs as soon as the dialog is shown, before the user has answered it.
        classAdapter.notifyDataSetChanged()
    }

    /**
     * The dialog gets the existing bean; its isNew flag picks update or insert, and these calls
     * run in the coroutine without switching to IO.
     */
    private fun edit(bean: TodoCatBean) {
        TodoCatEditDialog(bean) { isNew, chosenBean ->
            launch {
                if (!isNew) {
                    TodolistDatabase.updateCategory(chosenBean)
                } else {
                    TodolistDatabase.insertCategory(chosenBean)
                }

                ActionLog.save()
                ActionLog.flush()

                refreshData()
            }
        }.show(supportFragmentManager, null)
    }

    /**
     * 添加标签
     */
    private fun onAddClick(view: View) {
        // Opens the dialog with no bean; the tracking event is sent only on the insert branch.
        TodoCatEditDialog { isNew, chosenBean ->
            launch {
                if (!isNew) {
                    TodolistDatabase.updateCategory(chosenBean)
                } else {
                    EventTracker.track("my_group_finishnew")
                    TodolistDatabase.insertCategory(chosenBean)
                }

                ActionLog.save()
                ActionLog.flush()

                refreshData()
            }
        }.show(supportFragmentManager, null)
    }

    /**
     * Same body as onAddClick, reached from addGroupButton instead of addButton.
     */
    private fun onAddGroupClick(view: View) {
        TodoCatEditDialog { isNew, chosenBean ->
            launch {
                if (!isNew) {
                    TodolistDatabase.updateCategory(chosenBean)
                } else {
                    EventTracker.track("my_group_finishnew")
                    TodolistDatabase.insertCategory(chosenBean)
                }

                ActionLog.save()
                ActionLog.flush()

                refreshData()
            }
        }.show(supportFragmentManager, null)
    }

    /**
     * Reloads all categories and replaces the adapter's items, but only when getAll returns
     * non-null; on null the old items stay shown.
     */
    private fun refreshData() {
        launch {
            val newData = withContext(Dispatchers.IO) {
                CategoryRepository.getAll()
            }
            newData?.apply {
                classAdapter.items.clear()
                classAdapter.items.addAll(this)
            }

            // With 0 items the empty view shows and addButton is hidden; with 1 or more it is the
            // other way round.
            if (classAdapter.items.size > 0) {
                binding.emptyView.visibility = View.GONE
                binding.addButton.visibility = View.VISIBLE
            } else {
                binding.emptyView.visibility = View.VISIBLE
                binding.addButton.visibility = View.GONE
            }

            withContext(Dispatchers.Main) {
                classAdapter.notifyDataSetChanged()
            }
        }
    }

    //滑动时移动的是rl_all
    override fun getItemFrontView(viewHolder: RecyclerView.ViewHolder?): View? {
        // A null holder or item view yields null.
        return viewHolder?.itemView?.findViewById(R.id.rl_all)
    }

    //对横向移动位移的赋值
    override fun onChildDraw(viewHolder: RecyclerView.ViewHolder?, x: Float, y: Float) {
        // Clamps the slide so a row never moves further left than its delete icon is wide. With a
        // 120 px icon, x = -200 gives -120, x = -50 gives -50, and a positive x passes through
        // unchanged.
        Log.e("delete", "delete$x")
        val myHolder = viewHolder as ClassAdapter.ClassHolder
        val offset = if (x < -myHolder.delete.width) {
            -myHolder.delete.width.toFloat()
        } else {
            x
        }
        myHolder.rlAll.translationX = offset
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.backButton.setOnClickListener {
            SoundEffects.playClick()
            finish()
        }
        binding.addButton.setOnClickListener {
            onAddClick(it)
        }
        binding.addGroupButton.setOnClickListener {
            onAddGroupClick(it)
        }

        binding.recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Held in a local so the coroutine below uses this same instance.
        val classAdapter = ClassAdapter(this, this::edit, this::delete)
        this.classAdapter = classAdapter

        //这里开始协程，因为异步操作
        launch {
            val data = withContext(Dispatchers.IO) {
                CategoryRepository.getAll()
            }

            // Appends rather than replacing, since items start empty on the first load.
            data?.run { classAdapter.items.addAll(this) }
            if (classAdapter.items.size > 0) {
                binding.emptyView.visibility = View.GONE
                binding.addButton.visibility = View.VISIBLE
            } else {
                binding.emptyView.visibility = View.VISIBLE
                binding.addButton.visibility = View.GONE
            }

            withContext(Dispatchers.Main) {
                // The list shows the adapter only after the first load.
                this@ClassSetActivity.classAdapter = classAdapter
                binding.recyclerView.adapter = classAdapter
            }
        }

        // Registering the activity is what routes drag and swipe events to onMove, onChildDraw and
        // getItemFrontView.
        val callback = ItemTouchHelperCallback()
        callback.setiMoveAndSwipeCallback(this)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(binding.recyclerView)
    }

    /**
     * Sort values are swapped before the entries, so each slot keeps its sort. With A (sort 1) at
     * 0 and B (sort 2) at 1, moving 0 to 1 gives A sort 2 and B sort 1, and the list becomes B, A.
     * Every category is then written, on the calling thread.
     */
    override fun onMove(fromPosition: Int, toPosition: Int) {

        val sort = classAdapter.items[toPosition].sort
        classAdapter.items[toPosition].sort = classAdapter.items[fromPosition].sort
        classAdapter.items[fromPosition].sort = sort
        Collections.swap(
            classAdapter.items,
            fromPosition,
            toPosition
        )
        classAdapter.notifyItemMoved(fromPosition, toPosition)

        for(cat in classAdapter.items){
            TodolistDatabase.updateCategory(cat)
        }
        ActionLog.save()
        ActionLog.flush()

    }

    /**
     * A swipe removes nothing; deletion happens only through the delete icon.
     */
    override fun onSwiped(position: Int) {

    }

    class ClassAdapter(
        val context: Context,
        val edit: (bean: TodoCatBean) -> Unit,
        val delete: (bean: TodoCatBean) -> Unit,
        private val inflater: LayoutInflater = LayoutInflater.from(context)
    ) :
        RecyclerView.Adapter<ClassAdapter.ClassHolder>() {
        /**
         * The activity clears and fills this list directly and then notifies the adapter itself.
         */
        val items = mutableListOf<TodoCatBean>()

        /**
         * Together with lastClickTime, this counts clicks that come within a second of each other.
         */
        var count = 1
        var lastClickTime: Long = 0

        /**
         * A click within 1000 ms of the previous one raises count, otherwise count restarts at 1.
         * Clicks at 0, 400, 900, 1300 and 1700 ms give counts 1 to 5, and the fifth resets count
         * to 1.
         */
        fun handleRapidClick() {
            val currentTime = Date().time
            if (currentTime - lastClickTime < 1000) {
                count++
            } else {
                count = 1
            }
            lastClickTime = currentTime

            // 检测到5次快速点击
            if (count >= 5) {
                count = 1  // 重置计数

            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: ClassHolder, position: Int) {
            holder.className.text = items[position].name
            // An empty or null url hides the icon; otherwise Glide loads it center-cropped into a
            // circle.
            if (!TextUtils.isEmpty(items[position].url)) {
                holder.icon.visibility = View.VISIBLE
                Glide.with(context).load(items[position].url).centerCrop().circleCrop().into(holder.icon)
            } else {
                holder.icon.visibility = View.GONE
            }

            // The edit and row listeners read adapterPosition at click time, as onDeleteClick does,
            // so a row moved by a drag (which does not rebind) edits its own category.
            holder.edit.setOnClickListener {
                onEditClick(holder.adapterPosition, holder, it)
            }
            holder.delete.setOnClickListener {
                onDeleteClick(holder, it)
            }
            holder.itemView.setOnClickListener {
                onItemClick(holder.adapterPosition, holder, it)
            }
            holder.deleteToast.setOnClickListener {
                // This listener uses the position given to onBindViewHolder, not adapterPosition.
                onEditIconClick(position, it)
            }
            holder.itemView.setOnLongClickListener {
                // Returning true consumes the long click, so no plain click follows it.
                onItemLongClick(it)
            }

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassHolder {
            return ClassHolder(inflater.inflate(R.layout.item_class, parent, false))
        }

        /**
         * The default parameters look up each child of item_class once, when the holder is
         * created.
         */
        class ClassHolder(
            view: View,
            val delete: ImageView = view.findViewById(R.id.delete),
            val rlAll: RelativeLayout = view.findViewById(R.id.rl_all),
            val className: TextView = view.findViewById(R.id.class_name),
            val edit: ImageView = view.findViewById(R.id.edit),
            val deleteToast: TextView = view.findViewById(R.id.delete_toast),
            val icon: ImageView = view.findViewById(R.id.icon)
        ) : RecyclerView.ViewHolder(view)

        private fun onItemLongClick(view: View): Boolean {

            return true
        }

        /**
         * Rebinding the row and zeroing its translation closes a row that was slid open; click
         * counting happens only for a category whose name equals the fixed string.
         */
        private fun onItemClick(position: Int, holder: ClassHolder, view: View) {
            notifyItemChanged(position)
            holder.rlAll.translationX = 0f


            if(TextUtils.equals("啊哦清除数据嗯咦",items[position].name)){
                handleRapidClick()
            }
        }

        private fun onEditIconClick(position: Int, view: View) {
            notifyItemChanged(position)
            Toast.makeText(context, "长按拖动改变顺序", Toast.LENGTH_SHORT).show()
        }

        private fun onDeleteClick(holder: ClassHolder, view: View) {
            Log.e("delete", "delete")
            holder.rlAll.translationX = 0f
            // The position is read when the click happens, so the category passed on is the one
            // the row shows at that moment.
            delete(items[holder.adapterPosition])
        }

        /**
         * Closes the slid row before handing the category to the edit lambda.
         */
        private fun onEditClick(position: Int, holder: ClassHolder, view: View) {
            notifyItemChanged(position)
            holder.rlAll.translationX = 0f
            edit(items[position])
        }

    }
}
