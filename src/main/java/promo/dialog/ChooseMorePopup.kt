/*
 * Builds a dropdown with two text options, a quadrant switch and a completed-item toggle, whose
 * labels are picked at construction from the type string and AppHolder's display settings. Clicks
 * are only forwarded to the optional listeners, so the popup changes no setting and does not close
 * by itself. The size properties push each new value straight to the window, and the window takes
 * focus and is dismissible by touching outside it.
 */
package promo.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import util.DimenUtils

class ChooseMorePopup(context : Context, type :String) : PopupWindow(context) {
    val mQuadrantView : TextView
    private val mCompletedView : TextView

    var quadrantListener : (() -> Unit)? = null
    var completedListener : (() -> Unit)? = null

    /**
     * The setter updates the view, but this initial value never reaches it because Kotlin skips
     * setters when initializing a property.
     */
    var completedLabel : String = "隐藏已打卡"
        set(value) {
            field = value
            mCompletedView.text = value
        }

    /**
     * -1 is the MATCH_PARENT layout value, so by default the popup fills the available width.
     */
    var popupWidth : Int = -1
        set(value) {
            field = value
            setWidth(value)
        }

    var popupHeight : Int = DimenUtils.dpToPx(200)
        set(value) {
            field = value
            setHeight(value)
        }

    var isSelected : Boolean = false
        set(value) {
            field = value
            mQuadrantView.setBackgroundResource(0)
        }

    init{
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_choose_more, null)
        mQuadrantView = contentView.findViewById<TextView>(R.id.tv_quadrant)
        mQuadrantView.setOnClickListener(::handleQuadrantClick)
        mCompletedView = contentView.findViewById<TextView>(R.id.tv_completed)
        mCompletedView.setOnClickListener(::handleCompletedClick)
        // Only the types "无日期" and "视图" relabel the options; any other type keeps the layout's
        // texts, as does a display mode other than 1 or 4.
        if (type == "无日期") {
            // Here mode 1 offers "切换四象限" and mode 4 "切换计划", the reverse of the "视图" branch below.
            if (AppHolder.getDateDisplayMode() == 1) {
                mQuadrantView.text = "切换四象限"
            } else if (AppHolder.getDateDisplayMode() == 4) {
                mQuadrantView.text = "切换计划"
            }
            if (AppHolder.isDateCompletedHidden()) {
                mCompletedView.text = "显示已打卡"
            } else {
                mCompletedView.text = "隐藏已打卡"
            }
        }

        if (type == "视图") {
            // Mode 1 shows the four quadrants, so it offers the plan list (as PlanedFragment labels it).
            if (AppHolder.getViewDisplayMode() == 1) {
                mQuadrantView.text = "切换计划"
            }else if (AppHolder.getViewDisplayMode() == 4) {
                mQuadrantView.text = "切换四象限"
            }
            if (AppHolder.isViewCompletedHidden()) {
                mCompletedView.text = "显示已打卡"
            } else {
                mCompletedView.text = "隐藏已打卡"
            }
        }
        // Needed because the property initializers above set the fields without running their
        // setters.
        setWidth(popupWidth)
        setHeight(popupHeight)

        //设置透明背景
        setBackgroundDrawable(ColorDrawable(0))

        //设置pop内部控件的焦点
        setFocusable(true)
        setTouchable(true)

        //设置触摸外部范围
        setOutsideTouchable(true)
    }

    private fun handleQuadrantClick(view : View){
        quadrantListener?.invoke()
    }

    private fun handleCompletedClick(view : View){
        completedListener?.invoke()
    }
}
