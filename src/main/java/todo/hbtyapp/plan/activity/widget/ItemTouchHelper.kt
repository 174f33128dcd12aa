package todo.hbtyapp.plan.activity.widget

/** The list's touch helper, driven by an [ItemTouchHelperCallback]. */
class ItemTouchHelper(callback: ItemTouchHelperCallback) : androidx.recyclerview.widget.ItemTouchHelper(callback)
