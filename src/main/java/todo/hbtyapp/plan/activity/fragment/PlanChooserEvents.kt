package todo.hbtyapp.plan.activity.fragment

import todo.hbtyapp.plan.database.bean.TodoBean

/** The events of a todo chooser. */
class PlanChooserEvents {
    interface ChooserListener {
        fun onCategoryChoice(bean: TodoBean)
        fun onCancel()
        fun onAddClick()
    }
}
