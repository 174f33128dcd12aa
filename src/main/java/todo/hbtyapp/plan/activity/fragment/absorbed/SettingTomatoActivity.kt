/*
 * Lets the user view and change the pomodoro settings that AppHolder stores. These are four
 * numbers (work length, short rest, long rest, and tomatoes before a long rest) and four on/off
 * flags. onCreate reads every stored value once to fill the labels and then wires each row to a
 * handler. Number rows open showNumberInputDialog, whose confirm button passes the EditText to
 * applyNumberInput; that method checks the text, writes it to AppHolder and refreshes the matching
 * label. The two auto-start rows ask through showSwitchDialog, while the first and second switch
 * rows flip their flag directly.
 */
package todo.hbtyapp.plan.activity.fragment.absorbed

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import hc.DialogHelper
import id.SettingTomatoBinding
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.BaseActivity
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.activity.widget.rxbus.RxBusConstant
import todo.hbtyapp.plan.activity.widget.statistics.extend.toast
import app.config.SdkConfig

/**
 * The binding property used by every handler comes from BaseActivity, which is given
 * SettingTomatoBinding::inflate.
 */
class SettingTomatoActivity : BaseActivity<SettingTomatoBinding>(SettingTomatoBinding::inflate) {
    val dialogHelper = DialogHelper()

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.back.setOnClickListener(this::onBackClick)

        // 初始化时更新按钮内容
        if (AppHolder.isTomatoAutoStart()) {
            // Each flag uses the same display pair. On is 当前已开启 in #ea373e and off is 当前已关闭 in
            // #666666. This pair is repeated in onCreate, in both toggle handlers and in
            // applySwitchOn/Off, so a change to the look has to be made in every one of those
            // places.
            binding.tomatoAutoStartState.text = "当前已开启"
            binding.tomatoAutoStartState.setTextColor(Color.parseColor("#ea373e"))
        } else {
            binding.tomatoAutoStartState.text = "当前已关闭"
            binding.tomatoAutoStartState.setTextColor(Color.parseColor("#666666"))
        }
        if (AppHolder.isRestAutoStart()) {
            binding.restAutoStartState.text = "当前已开启"
            binding.restAutoStartState.setTextColor(Color.parseColor("#ea373e"))
        } else {
            binding.restAutoStartState.text = "当前已关闭"
            binding.restAutoStartState.setTextColor(Color.parseColor("#666666"))
        }
        if (AppHolder.isFirstSwitchOn()) {
            binding.firstSwitchState.text = "当前已开启"
            binding.firstSwitchState.setTextColor(Color.parseColor("#ea373e"))
        } else {
            binding.firstSwitchState.text = "当前已关闭"
            binding.firstSwitchState.setTextColor(Color.parseColor("#666666"))
        }
        if (AppHolder.isSecondSwitchOn()) {
            binding.secondSwitchState.text = "当前已开启"
            binding.secondSwitchState.setTextColor(Color.parseColor("#ea373e"))
        } else {
            binding.secondSwitchState.text = "当前已关闭"
            binding.secondSwitchState.setTextColor(Color.parseColor("#666666"))
        }
        // 获取初始时长，并显示
        binding.singleTomatoMinuteText.text = "${AppHolder.singleTomatoMinute()}分钟"
        binding.shortRestMinuteText.text = "${AppHolder.shortRestMinute()}分钟"
        binding.longRestMinuteText.text = "${AppHolder.longRestMinute()}分钟"
        // The interval is a count, so its label ends in 个 rather than 分钟. This matches the type
        // "4" branch in applyNumberInput.
        binding.tomatoesBeforeLongRestText.text = "${AppHolder.tomatoesBeforeLongRest()}个"
        binding.singleTomatoLayout.setOnClickListener(this::onSingleTomatoClick)
        binding.shortRestLayout.setOnClickListener(this::onShortRestClick)
        binding.longRestLayout.setOnClickListener(this::onLongRestClick)
        binding.tomatoesBeforeLongRestLayout.setOnClickListener(this::onLongRestIntervalClick)
        binding.tomatoAutoStartLayout.setOnClickListener(this:: onTomatoAutoStartClick)
        binding.restAutoStartLayout.setOnClickListener(this:: onRestAutoStartClick)
        binding.firstSwitchLayout.setOnClickListener(this:: onFirstSwitchClick)
        binding.secondSwitchLayout.setOnClickListener(this:: onSecondSwitchClick)
    }

    /**
     * Nothing needs saving on exit, because every change is written to AppHolder as soon as it is
     * made.
     */
    private fun onBackClick(view: View) {
        SoundEffects.playClick()
        finish()
    }

    /**
     * Each number row passes a type code ("1" work, "2" short rest, "3" long rest, "4" interval)
     * and the current stored value as the prefilled text. The code later chooses both the length
     * limit and the AppHolder setter.
     */
    private fun onSingleTomatoClick(view: View) {
        showNumberInputDialog("单个番茄时长", "1", AppHolder.singleTomatoMinute().toString())
    }

    private fun onShortRestClick(view: View) {
        showNumberInputDialog("短休息时长", "2", AppHolder.shortRestMinute().toString())
    }

    private fun onLongRestClick(view: View) {
        showNumberInputDialog("长休息时长", "3", AppHolder.longRestMinute().toString())
    }

    private fun onLongRestIntervalClick(view: View) {
        showNumberInputDialog("多少个番茄后进入长休息", "4", AppHolder.tomatoesBeforeLongRest().toString())
    }

    /**
     * The auto-start rows ask for an explicit choice instead of flipping. The key "tomato" or
     * "rest" tells applySwitchOn/Off which flag to write.
     */
    private fun onTomatoAutoStartClick(view: View) {
        showSwitchDialog("休息结束后，是否自动进入下一轮番茄钟", "tomato")
    }

    private fun onRestAutoStartClick(view: View) {
        showSwitchDialog("番茄钟结束后，是否自动进入休息", "rest")
    }

    /**
     * The label is chosen from the old value, and only then is the stored flag inverted, so both
     * end up in the new state. For example, false shows 当前已开启 and then calls
     * setFirstSwitchOn(true).
     */
    private fun onFirstSwitchClick(view: View) {
        // 切换第一个开关的内容
        if (!AppHolder.isFirstSwitchOn()) {
            binding.firstSwitchState.text = "当前已开启"
            binding.firstSwitchState.setTextColor(Color.parseColor("#ea373e"))
        } else {
            binding.firstSwitchState.text = "当前已关闭"
            binding.firstSwitchState.setTextColor(Color.parseColor("#666666"))
        }
        AppHolder.setFirstSwitchOn(!AppHolder.isFirstSwitchOn()) // 切换开关状态
    }

    /**
     * This works the same way as onFirstSwitchClick, except it plays the click sound first.
     */
    private fun onSecondSwitchClick(view: View) {
        SoundEffects.playClick()
        // 切换第二个开关的内容
        if (!AppHolder.isSecondSwitchOn()) {
            binding.secondSwitchState.text = "当前已开启"
            binding.secondSwitchState.setTextColor(Color.parseColor("#ea373e"))
        } else {
            binding.secondSwitchState.text = "当前已关闭"
            binding.secondSwitchState.setTextColor(Color.parseColor("#666666"))
        }
        AppHolder.setSecondSwitchOn(!AppHolder.isSecondSwitchOn()) // 切换开关状态
    }


    /**
     * The positive button (开启) goes to applySwitchOn and the negative button (关闭) goes to
     * applySwitchOff, both with the same key. Closing the dialog any other way calls neither, so
     * the flag stays as it was.
     */
    private fun showSwitchDialog(message: String, type: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("提示")
        builder.setMessage(message)
        builder.setPositiveButton("开启") { dialog, which -> applySwitchOn(type, dialog, which) }
        builder.setNegativeButton("关闭") { dialog, which -> applySwitchOff(type, dialog, which) }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Any key other than "tomato" or "rest" changes nothing. Setting true again when the flag is
     * already on gives the same result.
     */
    private fun applySwitchOn(type: String, dialog: DialogInterface, which: Int) {
        if (type == "tomato") {
            AppHolder.setTomatoAutoStart(true)
            binding.tomatoAutoStartState.text = "当前已开启"
            binding.tomatoAutoStartState.setTextColor(Color.parseColor("#ea373e"))
        }
        if (type == "rest") {
            AppHolder.setRestAutoStart(true)
            binding.restAutoStartState.text = "当前已开启"
            binding.restAutoStartState.setTextColor(Color.parseColor("#ea373e"))
        }
    }

    /**
     * This mirrors applySwitchOn, writing false and the off text and colour for the matching key.
     */
    private fun applySwitchOff(type: String, dialog: DialogInterface, which: Int) {
        if (type == "tomato") {
            AppHolder.setTomatoAutoStart(false)
            binding.tomatoAutoStartState.text = "当前已关闭"
            binding.tomatoAutoStartState.setTextColor(Color.parseColor("#666666"))
        }
        if (type == "rest") {
            AppHolder.setRestAutoStart(false)
            binding.restAutoStartState.text = "当前已关闭"
            binding.restAutoStartState.setTextColor(Color.parseColor("#666666"))
        }
    }


    /**
     * Builds a vertical layout with the EditText on top and, below it, a right-aligned counter
     * showing typed characters against the limit. Type "1" allows 3 digits, up to 999 minutes;
     * every other type allows 2 digits, up to 99.
     */
    private fun showNumberInputDialog(title: String, type: String, text: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(title)
        val layout = LinearLayout(SdkConfig.getApplication())
        layout.orientation = LinearLayout.VERTICAL
        val input = EditText(SdkConfig.getApplication())
        input.setText(text)
        input.inputType = InputType.TYPE_CLASS_NUMBER
        if (type == "1") {
            // Because of the length cap, the toInt calls in applyNumberInput can never overflow an
            // Int.
            input.filters = arrayOf(InputFilter.LengthFilter(3))
        } else {
            input.filters = arrayOf(InputFilter.LengthFilter(2))
        }
        layout.addView(input)
        val spaceLayout = RelativeLayout(SdkConfig.getApplication())
        val infotext = TextView(SdkConfig.getApplication())
        if (type == "1") {
            infotext.text = "0/3"
        } else {
            infotext.text = "0/2"
        }
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
        infotext.layoutParams = layoutParams
        // setPadding takes pixels, not dp.
        infotext.setPadding(0, 16, 16, 0)
        spaceLayout.addView(infotext)
        layout.addView(spaceLayout)
        builder.setView(layout)

        // 添加输入框文本变化监听器
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // The counter is recalculated after each edit, and a null Editable counts as 0. For
            // example, typing "25" under type "2" shows 2/2.
            override fun afterTextChanged(s: Editable?) {
                // 计算输入框中的字符数量
                val length = s?.length ?: 0
                // 更新 TextView 的内容
                if (type == "1") {
                    infotext.text = "$length/3"
                } else {
                    infotext.text = "$length/2"
                }
            }
        })


        // Only a confirm button is added. applyNumberInput reads the EditText's text at the moment
        // of the click, not the prefilled value.
        builder.setPositiveButton("确定") { dialog, which -> applyNumberInput(input, type, dialog, which) }
        builder.show()
    }

    private fun applyNumberInput(editText: EditText, type: String, dialog: DialogInterface, which: Int) {
        // Blank text is rejected before any parsing, so the toInt calls below never see empty
        // text.
        if (editText.text.toString().isNullOrBlank()) {
            toast("输入不能为空")
            return
        }
        // For example, "0" or "00" parses to 0 and is rejected with a toast, while "5" passes.
        if (editText.text.toString().toInt() < 1) {
            toast("时长不能少于1分钟")
            dialog.dismiss()
            return
        }
        // Each branch parses the text again for the stored value but shows the raw text on the
        // label. So "05" is stored as 5 and displayed as 05分钟.
        when (type) {
            "1" -> {
                AppHolder.setSingleTomatoMinute(editText.text.toString().toInt())
                binding.singleTomatoMinuteText.text = "${editText.text}分钟"
                // Only a change to the work length is announced, via MSG_SINGLE_TOMATO_MINUTE on
                // RxBus. The other three values are only written to AppHolder.
                RxBus.getInstance().post(MsgEvent(RxBusConstant.MSG_SINGLE_TOMATO_MINUTE))
            }

            "2" -> {
                AppHolder.setShortRestMinute(editText.text.toString().toInt())
                binding.shortRestMinuteText.text = "${editText.text}分钟"
            }

            "3" -> {
                AppHolder.setLongRestMinute(editText.text.toString().toInt())
                binding.longRestMinuteText.text = "${editText.text}分钟"
            }

            "4" -> {
                AppHolder.setTomatoesBeforeLongRest(editText.text.toString().toInt())
                binding.tomatoesBeforeLongRestText.text = "${editText.text}个"
            }
        }
        // This line is reached only after a value has passed both checks and been stored.
        dialog.dismiss()
    }


}
