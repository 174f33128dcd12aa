/*
 * Constant strings, so each sender and receiver of a MsgEvent can refer to the same value.
 */
package todo.hbtyapp.plan.activity.widget.rxbus

/** The [MsgEvent] messages. */
object RxBusConstant {
    const val MSG_ROOT_WIDGET = "msg_root_widget"
    const val MSG_SET_GONE = "msg_set_gone"
    const val MSG_SET_VISIBLE = "msg_set_visible"
    const val MSG_SINGLE_TOMATO_MINUTE = "msg_single_tomato_minute"
}
