/*
 * A white, full-width dropdown whose rows are rebuilt from CategoryRepository on each show call,
 * with a localized "no category" row first. Callers set the selected id, the listener and the
 * touch and dim options, call show to fill the rows, then call showAsDropDown to display them. The
 * dim only takes effect if setDimBackground ran before showAsDropDown.
 */
package todo.hbtyapp.plan.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.database.bean.TodoCatBean
import util.CategoryRepository
import util.DimenUtils

/** The category dropdown of the todo editor: "no category" ([TodoCatBean.NONE]) and the user's categories. */
class CategoryChooseDialog(private val activity: Activity) : PopupWindow(activity) {
    private val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Compared with each row's id; while it is null, no row is marked.
     */
    private var selectedId: String? = null
    private var dimBackground = false
    private var onCategorySelected: ((TodoCatBean) -> Unit)? = null

    init {
        contentView = ScrollView(activity).apply { addView(list) }
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }

    fun setSelectedId(id: String) {
        selectedId = id
    }

    fun setOnCategorySelected(listener: (TodoCatBean) -> Unit) {
        onCategorySelected = listener
    }

    /**
     * Being focusable also lets the popup take key input, such as back, while it is open.
     */
    fun setDismissOnTouch(dismiss: Boolean) {
        isOutsideTouchable = dismiss
        isFocusable = dismiss
    }

    fun setDimBackground(dim: Boolean) {
        dimBackground = dim
    }

    /** Fills the list with the categories, the selected one marked. */
    fun show(fragmentManager: FragmentManager) {
        // Clears the rows from an earlier call, so calling show again does not add duplicate rows.
        list.removeAllViews()
        // A copy, so the shared NONE keeps its own name. Its id is the value setSelectedId must
        // receive to mark this row.
        val none = TodoCatBean.NONE.copy(name = activity.getString(R.string.category_none))
        (listOf(none) + CategoryRepository.getAll()).forEach { category ->
            list.addView(TextView(activity).apply {
                val selected = category.id == selectedId
                text = if (selected) "${category.name}  ✓" else category.name
                setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
                gravity = Gravity.CENTER_VERTICAL
                textSize = 15f
                setPadding(DimenUtils.dp(20), 0, DimenUtils.dp(20), 0)
                minHeight = DimenUtils.dp(44)
                // The listener receives the row's own category object, which for the first row is
                // the NONE copy.
                setOnClickListener { onCategorySelected?.invoke(category) }
            })
        }
    }

    override fun showAsDropDown(anchor: View) {
        super.showAsDropDown(anchor)
        val root = contentView.rootView
        // The popup's root only carries WindowManager.LayoutParams once it is attached, which is
        // why this runs after super. Without them, nothing is changed.
        val params = root.layoutParams as? WindowManager.LayoutParams ?: return
        if (dimBackground) {
            params.flags = params.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            params.dimAmount = 0.3f
            activity.windowManager.updateViewLayout(root, params)
        }
    }
}
