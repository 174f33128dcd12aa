package app.todo.helpers

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentManager
import app.dialog.RepeatDialog
import app.dialog.TwoButtonDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.bean.TodoTempBean

object TodoDeleteHelper {

    /**
     * Switches to the main dispatcher because the toast and the caller's callback touch the UI. It
     * is called only after the deletes return, so the callback sees the finished state.
     */
    private suspend fun doDeleteSuccess(context: Context, deleteSuccess: (() -> Unit)? = null) =
        withContext(Dispatchers.Main) {
            ActionLog.notifyChanged()
            deleteSuccess?.invoke()
            Toast.makeText(
                context,
                R.string.success_delete_todo,
                Toast.LENGTH_LONG
            ).show()
        }

    /**
     * [delete] deletes the [TodoBean] with dialog options.
     */
    fun delete(
        context: Context,
        fm: FragmentManager,
        scope: CoroutineScope,
        todo: TodoBean,
        temp: TodoTempBean,
        deleteSuccess: (() -> Unit)? = null
    ) {
//		Repeated todos let the user delete all occurrences or only this one and the later ones.
        if (todo.rule != null) {
            val repeatDialog = RepeatDialog()
            repeatDialog.deleteMode = true
            repeatDialog.onRepeatAll = {
                Log.w("_TL_ED_", "Delete all repeated todo: $todo!")
//					Delete all occurrences.
                scope.launch(Dispatchers.IO) {
//						Delete all children items first.
                    TodolistDatabase.getChildrenTodoBeansByParentId(todo.id)?.let {
                        // The child array is spread into varargs. If the lookup returns null, no
                        // children are deleted, but the parent still is.
                        TodolistDatabase.deleteTodoBean(*it)
                    }
//						Delete parent.
                    TodolistDatabase.deleteTodoBean(todo)
                    doDeleteSuccess(context, deleteSuccess)
                }
            }
            repeatDialog.onDateSelected = {
                Log.w("_TL_ED_", "Delete part of repeated todo: $todo!")
//					Delete this occurrence and all later ones.
                scope.launch(Dispatchers.IO) {
//						End the parent series at this occurrence.
                    todo.end = temp.beginForChild
                    TodolistDatabase.updateTodoBean(todo)
                    // The range runs from this occurrence's begin time to Long.MAX_VALUE, so this
                    // occurrence and every later child are deleted, and earlier ones are kept.
                    TodolistDatabase.getTodoBeansByPidInDateRange(
                        todo.id,
                        temp.beginForChild,
                        Long.MAX_VALUE
                    )?.let {
                        TodolistDatabase.deleteTodoBean(*it)
                    }
                    doDeleteSuccess(context, deleteSuccess)
                }
            }
            repeatDialog.show(fm, null)
        } else {
            Log.w("_TL_ED_", "Delete unrepeated todo: $todo!")
            val confirmDialog = TwoButtonDialog()
            confirmDialog.onPositive = {
//					Delete table row.
                scope.launch(Dispatchers.IO) {
                    TodolistDatabase.deleteTodoBean(todo)
                    doDeleteSuccess(context, deleteSuccess)
                }
            }
            confirmDialog.show(fm, null)
        }
    }

}
