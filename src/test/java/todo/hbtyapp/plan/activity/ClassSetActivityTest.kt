package todo.hbtyapp.plan.activity

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DeleteClassDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.activity.dialog.TodoCatEditDialog
import todo.hbtyapp.plan.activity.widget.ItemTouchHelperCallback
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import util.CategoryRepository
import testsupport.idle

@RunWith(RobolectricTestRunner::class)
class ClassSetActivityTest {
    private fun open() = Robolectric.buildActivity(ClassSetActivity::class.java).setup().get().also { idle() }

    private fun names() = CategoryRepository.getAll().map { it.name }

    /**
     * last() picks the most recently added edit dialog in case an earlier one is still attached.
     */
    private fun editDialog(activity: ClassSetActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<TodoCatEditDialog>().last()

    /** The holder at [position], after laying the list out. */
    private fun holder(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
        // A fixed exact size of 720 by 1280 lays the list out off-screen so
        // findViewHolderForAdapterPosition has bound holders. Without a layout the lookup returns
        // null and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        return list.findViewHolderForAdapterPosition(position)!!
    }

    private fun add(activity: ClassSetActivity, name: String, icon: Int? = null) {
        activity.binding.addGroupButton.performClick(); idle()
        val dialog = editDialog(activity)
        dialog.binding.nameEdit.setText(name)
        // icon is an adapter position in the dialog's icon list; when it is null, no icon is
        // clicked and the category keeps its default.
        icon?.let { holder(dialog.binding.iconList, it).itemView.performClick() }
        dialog.binding.saveButton.performClick(); idle()
    }

    @Test
    fun twoCategoriesAreAdded() {
        val activity = open()
        assertEquals(View.VISIBLE, activity.binding.emptyView.visibility)
        add(activity, "读书", icon = 0)
        add(activity, "跑步")
        assertEquals(listOf("读书", "跑步"), names())
        // Icon position 0 must be stored as a url ending in e_category_icon_1.
        assertTrue(CategoryRepository.getAll()[0].url!!.endsWith("e_category_icon_1"))
        assertEquals(View.GONE, activity.binding.emptyView.visibility)
        assertEquals(View.VISIBLE, activity.binding.addButton.visibility)
        // Two adds give two adapter rows. The empty view is hidden and the add button is shown
        // once a category exists.
        assertEquals(2, activity.binding.recyclerView.adapter!!.itemCount)
    }

    @Test
    fun categoryIsRenamed() {
        val activity = open()
        add(activity, "读书")
        holder(activity.binding.recyclerView, 0).itemView.findViewById<ImageView>(R.id.edit).performClick(); idle()
        editDialog(activity).binding.run {
            nameEdit.setText("工作")
            saveButton.performClick(); idle()
            cancelButton.performClick(); idle()
        }
        // The reopened dialog must still show 读书, so the save-then-cancel sequence above leaves
        // the stored name unchanged.
        holder(activity.binding.recyclerView, 0).itemView.findViewById<ImageView>(R.id.edit).performClick(); idle()
        val dialog = editDialog(activity)
        assertEquals("读书", dialog.binding.nameEdit.text.toString())
        dialog.binding.nameEdit.setText("看书")
        dialog.binding.saveButton.performClick(); idle()
        assertEquals(listOf("看书"), names())
    }

    @Test
    fun dragReordersCategories() {
        val activity = open()
        add(activity, "读书")
        add(activity, "跑步")
        val list = activity.binding.recyclerView
        // Calls onMove directly, with the activity as the move callback, instead of simulating a
        // drag gesture. Moving position 0 onto 1 swaps the two stored names.
        ItemTouchHelperCallback().apply { setiMoveAndSwipeCallback(activity) }.onMove(list, holder(list, 0), holder(list, 1))
        assertEquals(listOf("跑步", "读书"), names())
        holder(list, 0).itemView.findViewById<ImageView>(R.id.edit).performClick(); idle()
        // Row 0's edit dialog must show the moved name, so the adapter and the repository agree on
        // the new order.
        assertEquals("跑步", editDialog(activity).binding.nameEdit.text.toString())
    }

    @Test
    fun deletedCategoryLeavesItsTodosWithout() {
        val activity = open()
        add(activity, "读书")
        val todo = TodoBean(title = "novel", cid = CategoryRepository.getAll()[0].id).also { TodolistDatabase.insertTodoBeans(it) }
        holder(activity.binding.recyclerView, 0).itemView.findViewById<ImageView>(R.id.delete).performClick(); idle()
        activity.supportFragmentManager.fragments.filterIsInstance<DeleteClassDialog>().last().binding.okBtn.performClick(); idle()
        assertTrue(names().isEmpty())
        assertNull(runBlocking { TodolistDatabase.getTodoById(todo.id) }!!.cid)
        assertEquals(View.VISIBLE, activity.binding.emptyView.visibility)
    }

    @Test
    fun emptyNameIsRefused() {
        val activity = open()
        add(activity, "  ")
        // A name of two spaces counts as empty: a toast appears, the dialog stays added and
        // nothing is stored.
        assertEquals("分类名称不能是空哦~", ShadowToast.getTextOfLatestToast())
        assertTrue(editDialog(activity).isAdded)
        assertTrue(names().isEmpty())
    }
}
