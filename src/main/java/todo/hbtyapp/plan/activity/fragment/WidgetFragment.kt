/*
 * Shows a gallery of home-screen widget styles with a live countdown preview, and opens an editor
 * for whichever widget the user taps. onViewCreated wires the click handlers, and each handler
 * opens EditWidgetStyleActivity or EditWidgetToastActivity with a shared-element transition.
 * onResume redraws everything from the shared AppHolder state (widgetTodo, widgetConfig and the
 * loadXxxWidget styles), so changes saved in those editors appear when the user comes back.
 * updateDayNumber reads the database inside runBlocking and writes straight into the view binding.
 */
package todo.hbtyapp.plan.activity.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import zc.ConfigFlags
import app.todo.helpers.DayCounter
import dateutil.DateFormatUtils
import app.dialog.VideoFragment
import java.util.Calendar
import kotlin.math.abs
import kotlinx.coroutines.runBlocking
import launcher.ActionLauncher
import theme.OnBackgroundChangeListener
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.ClickEffect
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.EditWidgetStyleActivity
import todo.hbtyapp.plan.activity.EditWidgetToastActivity
import todo.hbtyapp.plan.database.TodolistDatabase
import id.FragmentWidgetBinding
import model.WidgetConfig

/**
 * 小部件样式编辑 Fragment
 */
class WidgetFragment :
    BaseBindingFragment<FragmentWidgetBinding>(FragmentWidgetBinding::inflate),
    OnBackgroundChangeListener {

    /**
     * Guards the one-time widget action so it is posted at most once for this fragment instance,
     * even if onViewCreated runs again when the view is recreated.
     */
    private var isShowDialog = false

    private fun updateDayNumber() {
        // An expired todo hides these views below; any other state shows them again.
        binding.titleText.visibility = View.VISIBLE
        binding.progressView.visibility = View.VISIBLE
        binding.dateText.visibility = View.VISIBLE
        binding.finishedView.visibility = View.GONE
        // 获取最后一次选择的待办
        if (AppHolder.widgetTodo == null) {
            AppHolder.widgetTodo = AppHolder.pendingTodo
            AppHolder.selectedPid = null
        }
        // 刷新顶部小部件效果
        if (AppHolder.widgetConfig != null) {
            // widgetConfig is dereferenced with !! further down, so this outer null check must
            // stay in place.
            val todo = AppHolder.widgetTodo
            if (todo != null) {
                // 显示待办的倒数日实时效果
                // 获取待办数据
                runBlocking {
                    // 判断是否选择了重复待办
                    val parentTodo = if (AppHolder.widgetTodo == null)
                        null
                    else if (AppHolder.widgetTodo!!.pid == null)
                        TodolistDatabase.getTodoById(AppHolder.widgetTodo!!.id)
                    else
                    // 设置parentTodo为父待办
                        TodolistDatabase.getTodoById(AppHolder.widgetTodo!!.pid!!)
                    if (parentTodo == null) {
                        binding.titleText.text = "创建一个倒数日待办"
                        binding.dayNumText.text = "就是今天"
                        binding.statusText.visibility = View.GONE
                        binding.statusView.visibility = View.GONE
                        binding.dateText.text = DateFormatUtils.formatDate()
                        // Returns only from the runBlocking lambda, which skips the day-count
                        // rendering that follows.
                        return@runBlocking
                    }
                    binding.titleText.text = parentTodo.title
                    var dayNum = 0
                    if (AppHolder.widgetConfig!!.repeat) {
                        if (parentTodo.pid == null) {
                            dayNum = DayCounter.daysUntilTodo(parentTodo)
                        } else {
                            val grandParentTodo =
                                TodolistDatabase.getTodoById(parentTodo.pid!!)
                            if (grandParentTodo != null) {
                                dayNum = DayCounter.daysUntilTodo(grandParentTodo)
                            }
                        }
                    } else {
                        // 判断小部件设置的时间是否已过待办的结束时间，如果过了，则过期
                        val end = if (parentTodo.end == 0L) Long.MAX_VALUE else parentTodo.end
                        // An end of 0 is treated as "no end" and mapped to Long.MAX_VALUE, so a
                        // countdownTime below that never expires. On expiry dayNum stays 0, and
                        // the zero branch below still sets texts on views hidden here.
                        if (AppHolder.widgetConfig!!.countdownTime >= end) {
                            // 过期处理
                            // 显示过期图标
                            binding.titleText.visibility = View.GONE
                            binding.progressView.visibility = View.GONE
                            binding.dateText.visibility = View.GONE
                            binding.finishedView.visibility = View.VISIBLE
                        } else {
                            // 没过期的计算方法
                            dayNum =
                                DayCounter.daysUntilTime(AppHolder.widgetConfig!!.countdownTime)
                        }
                    }
                    // 显示倒数日
                    if (dayNum == 0) {
                        // Zero means today: the status views are hidden and the date shows the
                        // current day.
                        binding.dayNumText.text = "就是今天"
                        binding.statusText.visibility = View.GONE
                        binding.statusView.visibility = View.GONE
                        binding.dateText.text = DateFormatUtils.formatDate()
                    } else if (dayNum < 0) {
                        // Negative counts show their magnitude under "已过去". The date is today
                        // shifted back by the count, so dayNum = -3 shows "3" and the date three
                        // days ago.
                        binding.dayNumText.text = abs(dayNum).toString()
                        binding.statusText.visibility = View.VISIBLE
                        binding.statusView.visibility = View.VISIBLE
                        binding.statusText.text = "已过去"
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.DAY_OF_MONTH, dayNum)
                        binding.dateText.text = DateFormatUtils.formatDate(calendar.time.time)
                    } else {
                        // Positive counts show under "还有" with the date moved forward, so dayNum =
                        // 5 shows "5" and the date five days ahead.
                        binding.dayNumText.text = abs(dayNum).toString()
                        binding.statusText.visibility = View.VISIBLE
                        binding.statusView.visibility = View.VISIBLE
                        binding.statusText.text = "还有"
                        val calendar = Calendar.getInstance()
                        calendar.add(Calendar.DAY_OF_MONTH, abs(dayNum))
                        binding.dateText.text = DateFormatUtils.formatDate(calendar.time.time)
                    }
                }
            } else {
                binding.titleText.text = "创建一个倒数日待办"
                binding.dayNumText.text = "就是今天"
                binding.statusText.visibility = View.GONE
                binding.statusView.visibility = View.GONE
                binding.dateText.text = DateFormatUtils.formatDate()
            }
        } else {
            binding.titleText.text = "创建一个倒数日待办"
            binding.dayNumText.text = "就是今天"
            binding.statusText.visibility = View.GONE
            binding.statusView.visibility = View.GONE
            binding.dateText.text = DateFormatUtils.formatDate()
        }
    }

    /**
     * Pairs the anchor view with the transition name "test" for a scene transition. The widget
     * type string is passed as the intent's data Uri, which is how the editor is told which widget
     * size to edit.
     */
    private fun openStyleEditor(anchor: View, type: String) {
        val pair = Pair.create(anchor, "test")
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            requireActivity(), pair
        )
        val intent = Intent(context, EditWidgetStyleActivity::class.java)
        intent.data = Uri.parse(type)
        startActivity(intent, options.toBundle())
    }

    /**
     * Each widget click plays the click sound and the press animation, then opens the editor. The
     * anchor is the preview image that matches the type.
     */
    private fun onSmallClick(view: View) {
        SoundEffects.playClick()
        ClickEffect.play(view)
        openStyleEditor(binding.smallImg, EditWidgetStyleActivity.SMALL_TYPE)
    }

    private fun onSmallTwoClick(view: View) {
        SoundEffects.playClick()
        ClickEffect.play(view)
        openStyleEditor(binding.smallImgTwo, EditWidgetStyleActivity.SMALL_TWO_TYPE)
    }

    private fun onMiddleClick(view: View) {
        SoundEffects.playClick()
        ClickEffect.play(view)
        openStyleEditor(binding.middImg, EditWidgetStyleActivity.MIDDLE_TYPE)
    }

    private fun onMiddleTwoClick(view: View) {
        SoundEffects.playClick()
        ClickEffect.play(view)
        // The middle-two widget uses middViewWeek as both the clicked view and the transition
        // anchor.
        openStyleEditor(binding.middViewWeek, EditWidgetStyleActivity.MIDDLE_TWO_TYPE)
    }

    private fun onBigClick(view: View) {
        SoundEffects.playClick()
        ClickEffect.play(view)
        openStyleEditor(binding.bigImg, EditWidgetStyleActivity.BIG_TYPE)
    }

    private fun onBigTwoClick(view: View) {
        SoundEffects.playClick()
        ClickEffect.play(view)
        openStyleEditor(binding.bigImgTwo, EditWidgetStyleActivity.BIG_TWO_TYPE)
    }

    private fun onToastClick(view: View) {
        SoundEffects.playClick()
        ClickEffect.play(view)
        // The toast editor gets the same transition but no data Uri, since it has only one type.
        val pair = Pair.create<View, String>(binding.toastView, "test")
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            requireActivity(), pair
        )
        startActivity(Intent(context, EditWidgetToastActivity::class.java), options.toBundle())
    }

    private fun onAddClick(view: View) {
        SoundEffects.playClick()
        ClickEffect.play(view)
        val dialog = VideoFragment()
        // The dialog is shown with a null tag, so it cannot be found again by tag through
        // childFragmentManager.
        dialog.show(childFragmentManager, null)
    }

    private fun sendWidgetAction() {
        // Hands the action string to ActionLauncher, using the host context; requireContext throws
        // if the fragment is detached.
        ActionLauncher.launch(requireContext(), "ACTION_WIDGET")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Only the whitelisted background drawables are applied as they are. widget0 becomes the
     * transparent drawable and any other id falls back to white. alphaLevel is read as a percent
     * of transparency, so alphaLevel 30 gives alpha 0.7.
     */
    private fun applyItemStyle(style: WidgetConfig, view: View) {
        // 根据样式设置背景，未知的背景使用白色
        val bg = style.background
        when (bg) {
            R.drawable.widget0 -> {
                view.setBackgroundResource(R.drawable.widget_transparent)
            }

            R.drawable.widget_white_bg, R.drawable.widget_pink_bg, R.drawable.widget_purple_bg,
            R.drawable.widget_blue_bg, R.drawable.widget_orange_bg, R.drawable.widget_yellow_bg,
            R.drawable.widget_green_bg -> {
                view.setBackgroundResource(bg)
            }

            else -> {
                view.setBackgroundResource(R.drawable.widget_white_bg)
            }
        }
        view.alpha = 1.0f - style.alphaLevel / 100.0f
    }


    /**
     * Works like applyItemStyle but also maps bg_white_black_corner13 to transparent. It is used
     * only for the top preview background.
     */
    private fun applyStyle(config: WidgetConfig, view: View) {
        val bg = config.background
        when (bg) {
            R.drawable.widget0, R.drawable.bg_white_black_corner13 -> view.setBackgroundResource(R.drawable.widget_transparent)
            R.drawable.widget_white_bg, R.drawable.widget_pink_bg, R.drawable.widget_purple_bg,
            R.drawable.widget_blue_bg, R.drawable.widget_orange_bg, R.drawable.widget_yellow_bg,
            R.drawable.widget_green_bg -> view.setBackgroundResource(bg)
            else -> view.setBackgroundResource(R.drawable.widget_white_bg)
        }
        view.alpha = 1.0f - config.alphaLevel / 100.0f
    }


    /**
     * A null or blank string restores the default white window background. Any other value goes
     * through Color.parseColor, which throws IllegalArgumentException for strings it cannot parse.
     */
    override fun applyBackgroundColor(colorString: String?) {
        if (colorString == null || colorString.isBlank()) {
            binding.root.setBackgroundResource(R.drawable.window_background_white)
        } else {
            binding.root.background = ColorDrawable(Color.parseColor(colorString))
        }
    }

    /**
     * Runs on every resume so that edits saved in the editor activities show here right away.
     */
    override fun onResume() {
        super.onResume()
        updateDayNumber()
        // Styles from AppHolder
        if (AppHolder.widgetConfig != null) {
            // The top preview is restyled only when a config exists; otherwise it keeps its
            // current background.
            applyStyle(AppHolder.widgetConfig!!, binding.styleTypeBg)
        }
        applyItemStyle(AppHolder.loadSmallWidget(), binding.smallView)
        // Styles 1 and 2 set the same image. Any other style value leaves the image unchanged.
        // Each loadXxxWidget call is made twice per widget, once for the background and once for
        // the image.
        when (AppHolder.loadSmallWidget().style) {
            1 -> binding.smallImg.setImageResource(R.mipmap.bg_small_img_one)
            2 -> binding.smallImg.setImageResource(R.mipmap.bg_small_img_one)
        }

        applyItemStyle(AppHolder.loadSmallTwoWidget(), binding.smallViewTwo)
        when (AppHolder.loadSmallTwoWidget().style) {
            1 -> binding.smallImgTwo.setImageResource(R.mipmap.bg_small_img_two)
            2 -> binding.smallImgTwo.setImageResource(R.mipmap.bg_small_img_two)
        }

        applyItemStyle(AppHolder.loadMiddleWidget(), binding.middView)
        when (AppHolder.loadMiddleWidget().style) {
            1 -> binding.middImg.setImageResource(R.mipmap.bg_midd_img_one)
            2 -> binding.middImg.setImageResource(R.mipmap.bg_midd_img_one)
        }

        applyItemStyle(AppHolder.loadMiddleTwoWidget(), binding.middViewWeek)
        when (AppHolder.loadMiddleTwoWidget().style) {
            1 -> binding.middViewWeekImg.setImageResource(R.mipmap.bg_middle_img_two)
            2 -> binding.middViewWeekImg.setImageResource(R.mipmap.bg_middle_img_two)
        }

        applyItemStyle(AppHolder.loadBigWidget(), binding.bigView)
        when (AppHolder.loadBigWidget().style) {
            1 -> binding.bigImg.setImageResource(R.mipmap.bg_big_img_one)
            2 -> binding.bigImg.setImageResource(R.mipmap.bg_big_img_one)
        }

        applyItemStyle(AppHolder.loadBigTwoWidget(), binding.bigViewTwo)
        when (AppHolder.loadBigTwoWidget().style) {
            1 -> binding.bigImgTwo.setImageResource(R.mipmap.bg_big_img_two)
            2 -> binding.bigImgTwo.setImageResource(R.mipmap.bg_big_img_two)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            // Each preview container forwards its click to the handler for its widget size; the
            // add button opens the video dialog.
            smallView.setOnClickListener{onSmallClick(it)}
            smallViewTwo.setOnClickListener{onSmallTwoClick(it)}
            middView.setOnClickListener{onMiddleClick(it)}
            middViewWeek.setOnClickListener{onMiddleTwoClick(it)}
            bigView.setOnClickListener{onBigClick(it)}
            bigViewTwo.setOnClickListener{onBigTwoClick(it)}
            toastView.setOnClickListener{onToastClick(it)}
            addButton.setOnClickListener{onAddClick(it)}
        }
        // Runs only when ConfigFlags reports this is not the first run and the action has not been
        // posted yet from this instance.
        if (!ConfigFlags.isFirstRun() && !isShowDialog) {
            isShowDialog = true
            // Posting to the add button defers the launch until the view's message queue runs,
            // after the current view setup has finished.
            binding.addButton.post { sendWidgetAction() }
        }
    }
}
