package todo.hbtyapp.plan.database.bean

/** The edit buffer of the todo editor; [setup] fills it from the todo being edited. */
class TodoTempBean {
    var beginForChild: Long = 0
    var beginForParent: Long = 0
    var isFinished: Boolean = false
    var finishTime: Long = 0
    var createTime: Long = 0
    var title: String? = null
    var description: String? = null
    var rule: String? = null
    var clock: Long = 0
    var end: Long = 0
    var type: Int = 0
    var categoryId: String? = null

    fun setup(todo: TodoBean) {
        beginForParent = todo.begin
        createTime = todo.timeCreate
        title = todo.title
        description = todo.description
        rule = todo.rule
        clock = todo.clock
        end = todo.end
        type = todo.type
        categoryId = todo.cid
    }
}
