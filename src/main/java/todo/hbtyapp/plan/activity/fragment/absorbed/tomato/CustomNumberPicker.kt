/*
 * A NumberPicker for choosing a number of minutes, from 1 to 180, with a wrapping wheel that
 * starts at AppHolder.defaultMinutes. All three addView overloads pass each newly attached child
 * to styleEditText, which gives only an EditText dark, bold, 26sp text. Subclasses can override
 * styleEditText to restyle that field. selectedMinutes exposes the raw value.
 */
package todo.hbtyapp.plan.activity.fragment.absorbed.tomato

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import androidx.annotation.RequiresApi
import todo.hbtyapp.plan.AppHolder

@RequiresApi(Build.VERSION_CODES.Q)
open class CustomNumberPicker(context: Context, attrs: AttributeSet) : NumberPicker(context, attrs) {

    init {
        val minutes = AppHolder.defaultMinutes
        this.minValue = 1
        this.maxValue = 180
        // 显示为 "1 分钟" ... "180 分钟"
        this.displayedValues = (minValue..maxValue).map { "$it 分钟" }.toTypedArray()
        this.value = minutes
        this.wrapSelectorWheel = true
    }

    /**
     * Checks only the picker's direct children, so an EditText nested deeper is not reached. The
     * size is given in sp, because the size setter is used.
     */
    private fun setEditTextSize(picker: NumberPicker, sizeSp: Float) {
        for (i in 0 until picker.childCount) {
            val child = picker.getChildAt(i)
            if (child is EditText) {
                child.textSize = sizeSp
            }
        }
    }

    /**
     * 重写 addView 方法，在视图添加时设置输入框的文字样式。
     */
    override fun addView(child: View?) {
        super.addView(child)
        styleEditText(child)
    }

    /**
     * 我们使用动态创建的方式来设置 NumberPicker 的文本字体颜色。
     * 设置字体颜色为黑色
     * 设置字体粗体
     * 设置字体大小
     */
    open fun styleEditText(child: View?) {
        if (child is EditText) {
            // 设置字体颜色为黑色
            child.setTextColor(Color.parseColor("#010101"))

            // 设置字体粗体
            child.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)

            // 设置字体大小为 26sp
            child.textSize = 26F
        }
    }

    /**
     * Because minValue is 1 and each label maps one-to-one onto its value, this is the minute
     * count itself and not an index into displayedValues.
     */
    val selectedMinutes: Int
        get() = this.value

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        styleEditText(child)
    }

    override fun addView(child: View?, params: ViewGroup.LayoutParams?) {
        super.addView(child, params)

        styleEditText(child)
    }


}
