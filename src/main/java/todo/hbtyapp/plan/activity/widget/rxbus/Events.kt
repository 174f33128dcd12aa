package todo.hbtyapp.plan.activity.widget.rxbus

import todo.hbtyapp.plan.database.bean.TodoBean

class MsgEvent(val msg: String)

/** A todo handed to the focus screen. */
class TodoBusEvent(val msg: String, val todo: TodoBean?)

class EverdayEvent(val msg: String)

/** A focus record was changed ([updateId]) or deleted. */
class AbsorbedRecordDeleteEvent(val msg: String, val updateId: String? = null)
