package todo.hbtyapp.plan.activity

import android.content.Context
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import timeutil.TimeUtils

import dateutil.DateFormatUtils

import app.addtodo.AddTodoDialogHelper
import app.todo.helpers.DayCounter

import id.WidgetEditTimeBinding

import java.util.Calendar

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.AppHolder
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.fragment.PlanChooserEvents
import todo.hbtyapp.plan.activity.widget.AlphaRenderLevelBar
import todo.hbtyapp.plan.activity.widget.statistics.CalendarDialog
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean

import tracking.EventTracker

import model.WidgetConfig

class EditWidgetToastActivity : BaseActivity<WidgetEditTimeBinding>(WidgetEditTimeBinding::inflate),
    AlphaRenderLevelBar.LevelObserver,
    ActionLog.FragmentHelperListener {
    val todoList: MutableList<TodoBean> = mutableListOf()
    /**
     * Maps a color resource key to its background drawable; mapOf keeps insertion order, so this
     * order is also the order and the indices of the color list.
     */
    var colorMap: Map<Int, Int> = mapOf(
        R.color.widget_bg0 to R.drawable.bg_white_black_corner13,
        R.color.widget_bg1 to R.drawable.widget_white_bg,
        R.color.widget_bg2 to R.drawable.widget_purple_bg,
        R.color.widget_bg3 to R.drawable.widget_yellow_bg,
        R.color.widget_bg4 to R.drawable.widget_blue_bg,
        R.color.widget_bg5 to R.drawable.widget_orange_bg,
        R.color.widget_bg6 to R.drawable.widget_pink_bg,
        R.color.widget_bg7 to R.drawable.widget_green_bg
    )
    /**
     * Read from AppHolder when the activity is constructed, before onCreate runs.
     */
    var selectedTodo: TodoBean? = AppHolder.widgetTodo
    /**
     * Target date in epoch seconds; starts at now and is multiplied by 1000 wherever milliseconds
     * are needed.
     */
    var timeSeconds: Long = TimeUtils.nowSeconds()

    /**
     * When false, onBackPressed ignores the back press entirely.
     */
    var backEnabled = true

    var repeatEnabled = false
    var widgetConfig = WidgetConfig()
    var selectedPid = ""


    /**
     * The level is truncated to an Int and used as a percentage of transparency, so a level of 30
     * stores alphaLevel 30 and gives the preview alpha 1 - 0.3 = 0.7.
     */
    override fun onLevelChanged(level: Float, fromUser: Boolean, finished: Boolean) {
        widgetConfig.alphaLevel = level.toInt()
        binding.widgetPreview.alpha = 1 - level.toInt() / 100f
    }

    /**
     * Horizontal list of color swatches that marks one selected index with a frame and reports the
     * tapped color key through onColorSelected.
     */
    class ColorAdapter(
        val context: Context?,
        val colorMap: Map<Int, Int>?,
        val onColorSelected: (Int) -> Unit,
        private val inflater: LayoutInflater = LayoutInflater.from(context)
    ) :
        RecyclerView.Adapter<ColorAdapter.ColorViewHolder>() {
        /**
         * Position of the framed swatch; onCreate sets it with indexOf, which gives -1 for an
         * unknown colorKey, so then no swatch shows the frame.
         */
        var selectedIndex = 0


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
            val itemView: View =
                inflater.inflate(R.layout.edit_widget_color_item, parent, false)
            return ColorViewHolder(itemView)
        }

        override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
            if (position == 0) {
                holder.image.setImageResource(R.drawable.bg_white_black_corner13)
            } else {
                // Positions after 0 show the color resource key itself as the image; position 0
                // shows the bordered drawable instead.
                holder.image.setImageResource(colorMap?.keys!!.toList()[position])
            }
            holder.frame.visibility = if (selectedIndex == position) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener { view -> onItemClick(position, view) }
        }

        /**
         * Redraws the old index before moving selectedIndex and then redraws the new one, so
         * exactly the old and new rows rebind and the frame moves.
         */
        private fun onItemClick(position: Int, view: View) {
            onColorSelected(colorMap!!.keys.toList()[position])
            notifyItemChanged(selectedIndex)
            selectedIndex = position
            notifyItemChanged(selectedIndex)
        }

        override fun getItemCount(): Int {
            return colorMap!!.size
        }

        /**
         * Looks up the swatch image and its selection frame once per inflated row through the
         * default constructor arguments.
         */
        class ColorViewHolder(
            view: View,
            image: ImageView = view.findViewById<ImageView>(R.id.image),
            frame: ImageView = view.findViewById<ImageView>(R.id.frame)
        ) : RecyclerView.ViewHolder(view) {
            val frame: ImageView
            val image: ImageView

            init {
                this.image = image
                this.frame = frame
            }
        }
    }

    override fun onPlanChanged() {
        loadTodoList()
        if (todoList.size > 0) {
            selectedTodo = todoList[0]
            if (todoList[0].pid != null) {
                selectedPid = todoList[0].pid!!
                binding.repeatLayout.visibility = View.VISIBLE
            } else {
                selectedPid = todoList[0].id
                binding.repeatLayout.visibility = View.GONE
            }

            binding.chooser.bindTodos(todoList, selectedPid)
        }
        refreshDayNum()
    }

    private fun onCloseClicked(view: View) {
        SoundEffects.playClick()
        onBackPressed()
    }

    private fun onHelpClicked(view: View) {
        ActionLog.addListener(this)
        AddTodoDialogHelper.show(
            this,
            binding.root,
            4,
            timeSeconds * 1000,
            2
        )
    }

    fun refreshDayNum() {
        val current = selectedTodo
        if (current != null) {
            if (!repeatEnabled) {
                showDayCount(DayCounter.daysUntilTime(timeSeconds))
            } else {


                // The parent is loaded inside a coroutine, so the count appears after the lookup;
                // a missing parent shows 0 days, which reads as today.
                if (current.pid != null) {
                    launch {
                        val plan = TodolistDatabase.getTodoById(current.pid!!)
                        var days = 0
                        if (plan != null) {
                            days = DayCounter.daysUntilTodo(plan)
                        }
                        showDayCount(days)
                    }
                    binding.repeatLayout.visibility = View.VISIBLE
                } else {
                    binding.repeatLayout.visibility = View.GONE
                    showDayCount(DayCounter.daysUntilTodo(current))
                }
            }

        }
    }

    /**
     * Zero hides prefix and unit and shows today's date; otherwise the absolute count is shown
     * with the target date set to today plus days, so -3 shows 3 with the date three days ago and
     * 5 shows 5 with the date five days ahead.
     */
    fun showDayCount(days: Int) {
        if (days == 0) {
            binding.dayCount.text = "就是今天"
            binding.dayPrefix.visibility = View.GONE
            binding.dayUnit.visibility = View.GONE
            binding.targetDate.text = DateFormatUtils.formatDate()
        } else if (days < 0) {
            binding.dayPrefix.visibility = View.VISIBLE
            binding.dayUnit.visibility = View.VISIBLE
            binding.dayPrefix.text = "已过去"
            binding.dayCount.text = Math.abs(days).toString()
            // days is negative here, so adding it moves the calendar back.
            val cal: Calendar = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_MONTH, days)
            binding.targetDate.text =
                DateFormatUtils.formatDate(cal.getTime().time)
        } else {
            binding.dayPrefix.visibility = View.VISIBLE
            binding.dayUnit.visibility = View.VISIBLE
            binding.dayPrefix.text = "还有"
            binding.dayCount.text = Math.abs(days).toString()
            val cal: Calendar = Calendar.getInstance()
            cal.add(Calendar.DAY_OF_MONTH, Math.abs(days))
            binding.targetDate.text =
                DateFormatUtils.formatDate(cal.getTime().time)

        }
    }

    /**
     * Opens the calendar scrolled to the current target date, given in milliseconds.
     */
    private fun onCalendarClicked(view: View) {
        val calendarDialog =
            CalendarDialog(
                this,
                true
            ) { date, endDate -> onDatePicked(date, endDate) }
        calendarDialog.show()
        calendarDialog.scrollToCurrent(timeSeconds * 1000)
    }

    /**
     * Only the start date is used; it is converted to seconds and becomes the new target date.
     */
    private fun onDatePicked(date: Long?, endDate: Long?) {
        timeSeconds = TimeUtils.toSeconds(date!!)
        binding.selectedDate.text = DateFormatUtils.format(timeSeconds * 1000, "yyyy年MM月dd日")
        repeatEnabled = false
        loadTodoList(true)
        if (todoList.size > 0) {
            if (todoList[0].pid != null) {
                binding.repeatLayout.visibility = View.VISIBLE
                selectedPid = todoList[0].pid!!
            } else {
                binding.repeatLayout.visibility = View.GONE
                selectedPid = todoList[0].id
            }
            binding.chooser.bindTodos(todoList, selectedPid)
        }
        binding.targetDate.text = DateFormatUtils.formatDate(timeSeconds * 1000)
        refreshDayNum()
        // Kept in widgetConfig now, and written again on confirm.
        widgetConfig.countdownTime = timeSeconds
    }

    fun loadTodoList(
        autoSelect: Boolean = false
    ) {
        println("checkTime=$timeSeconds")
        todoList.clear()
        // A null result from the database is treated as an empty day.
        val list = TodolistDatabase.getWidgetPlanedTodosByDate(timeSeconds)
        if (list != null) {
            todoList.addAll(list)
        }

        if (todoList.size == 0) {
            binding.chooser.visibility = View.GONE
            binding.emptyLayout.visibility = View.VISIBLE
            binding.repeatLayout.visibility = View.INVISIBLE
        } else {
            // selectedTodo is set before refreshDayNum runs, since refreshDayNum reads it.
            if (autoSelect) {
                val first: TodoBean = todoList[0]
                if (first.pid != null) {
                    // the loaded parent plan is not used here
                    launch {
                        TodolistDatabase.getTodoById(first.pid!!)
                    }
                }
                selectedTodo = first
                if (todoList[0].pid != null) {
                    binding.repeatLayout.visibility = View.VISIBLE
                    launch {
                        refreshDayNum()
                    }
                } else {
                    repeatEnabled = false
                    binding.repeatLayout.visibility = View.INVISIBLE
                    refreshDayNum()
                    updateRepeatIcons()
                }
            }

            if (AppHolder.widgetTodo != null) {
                val items =
                    todoList.filter { bean ->
                        bean.id == AppHolder.widgetTodo!!.id || bean.pid == AppHolder.widgetTodo!!.id ||
                            (AppHolder.widgetTodo?.pid == bean.pid && bean.pid != null)
                    }
                if (items.isNotEmpty()) {
                    binding.todoTitle.text = items[0].title
                } else {
                    binding.todoTitle.text = todoList[0].title
                }
            } else {
                binding.todoTitle.text = todoList[0].title
            }
            binding.chooser.visibility = View.VISIBLE
            binding.emptyLayout.visibility = View.GONE
        }
        // Runs on both branches so the confirm button follows the list size.
        updateConfirmButton()
    }

    private fun onRepeatOnClicked(view: View) {
        repeatEnabled = true
        updateRepeatIcons()
        refreshDayNum()
    }

    private fun onRepeatOffClicked(view: View) {
        repeatEnabled = false
        updateRepeatIcons()
        refreshDayNum()
    }

    private fun onConfirmClicked(view: View) {
        SoundEffects.playClick()
        widgetConfig.repeat = repeatEnabled
        widgetConfig.countdownTime = timeSeconds
        if (selectedTodo == null) {
            if (todoList.size != 0) {
                selectedTodo = todoList[0]
            }
        }
        println("checkTime=$selectedTodo")
        AppHolder.widgetTodo = selectedTodo
        AppHolder.widgetConfig = widgetConfig
        finish()
    }

    fun updateConfirmButton() {
        if (todoList.size == 0) {
            binding.confirmButton.isEnabled = false
            binding.confirmButton.setBackgroundResource(R.drawable.login_code_btn_not_bg)
        } else {
            binding.confirmButton.isEnabled = true
            binding.confirmButton.setBackgroundResource(R.drawable.login_btn_backgroung)
        }
    }

    private fun initSelectedTodo() {
        if (AppHolder.widgetTodo == null) {
            AppHolder.widgetTodo = AppHolder.pendingTodo
            selectedTodo = AppHolder.widgetTodo
            AppHolder.pendingTodo = null
        }
        AppHolder.widgetConfig?.let {
            repeatEnabled = it.repeat
            updateRepeatIcons()

            AppHolder.widgetTodo?.let {
                var dayCount = 0
                // Blocks the calling thread until the database lookups inside finish, so the view
                // is filled in before onCreate continues.
                runBlocking {
                    val plan = AppHolder.widgetTodo
                    if (plan != null) {
                        if (plan.pid != null) {
                            // the loaded parent plan is not used here
                            TodolistDatabase.getTodoById(AppHolder.widgetTodo!!.pid!!)
                        }
                    }
                    if (plan == null) {
                        binding.targetDate.text = DateFormatUtils.formatDate()
                        selectedTodo = null
                        return@runBlocking
                    } else if (AppHolder.widgetConfig!!.repeat) {
                        binding.repeatLayout.visibility = View.VISIBLE
                        plan.let {
                            dayCount = if (it.pid == null) DayCounter.daysUntilTodo(plan) else {
                                TodolistDatabase.getTodoById(plan.pid!!)
                                    ?.let {
                                        return@let DayCounter.daysUntilTodo(it)
                                    }
                                        ?: 0
                            }
                        }
                    } else {
                        // An end of 0 means no end, so Long.MAX_VALUE keeps any saved time below
                        // it.
                        val planEnd = if (plan.end != 0L) {
                            plan.end
                        } else {
                            Long.MAX_VALUE
                        }
                        // A saved time at or past the end shows as today; otherwise the count runs
                        // to the saved time.
                        if (AppHolder.widgetConfig!!.countdownTime >= planEnd) {
                            dayCount = 0
                        } else {
                            if (AppHolder.widgetTodo!!.pid != null) {
                                binding.repeatLayout.visibility = View.VISIBLE
                            } else {
                                binding.repeatLayout.visibility = View.GONE
                            }
                            dayCount =
                                DayCounter.daysUntilTime(AppHolder.widgetConfig!!.countdownTime)
                        }
                    }

                    // Draws the count like showDayCount and also moves timeSeconds to match the
                    // shown date.
                    if (dayCount == 0) {
                        binding.dayCount.text = "就是今天"
                        binding.dayPrefix.visibility = View.GONE
                        binding.dayUnit.visibility = View.GONE
                        binding.targetDate.text = DateFormatUtils.formatDate()
                    } else if (dayCount < 0) {
                        binding.dayCount.text = Math.abs(dayCount).toString()
                        binding.dayPrefix.visibility = View.VISIBLE
                        binding.dayUnit.visibility = View.VISIBLE
                        binding.dayPrefix.text = "已过去"
                        val cal: Calendar = Calendar.getInstance()
                        cal.add(Calendar.DAY_OF_MONTH, dayCount)
                        binding.targetDate.text = DateFormatUtils.formatDate(cal.getTime().time)
                        // For dayCount -2 this sets timeSeconds to now minus 172800 seconds.
                        timeSeconds = TimeUtils.nowSeconds() - Math.abs(dayCount * 3600 * 24)
                    } else {
                        binding.dayCount.text = Math.abs(dayCount).toString()
                        binding.dayPrefix.visibility = View.VISIBLE
                        binding.dayUnit.visibility = View.VISIBLE
                        binding.dayPrefix.text = "还有"
                        val cal: Calendar = Calendar.getInstance()
                        cal.add(Calendar.DAY_OF_MONTH, Math.abs(dayCount))
                        binding.targetDate.text = DateFormatUtils.formatDate(cal.getTime().time)
                        // For dayCount 5 this sets timeSeconds to now plus 432000 seconds.
                        timeSeconds = TimeUtils.nowSeconds() + dayCount * 3600 * 24

                    }
                }
            } ?: run {
                binding.targetDate.text = DateFormatUtils.formatDate()
            }
        } ?: run {
            binding.targetDate.text = DateFormatUtils.formatDate()
        }
    }


    /**
     * Resets both buttons to unchecked, then checks only the one that matches repeatEnabled.
     */
    fun updateRepeatIcons() {
        binding.repeatOff.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.repeat_uncheck_button,
            0,
            0,
            0
        )
        binding.repeatOn.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.repeat_uncheck_button,
            0,
            0,
            0
        )
        if (repeatEnabled) {
            binding.repeatOn.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.repeat_check_button,
                0,
                0,
                0
            )
        } else {
            binding.repeatOff.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.repeat_check_button,
                0,
                0,
                0
            )
        }
    }

    /**
     * Without a saved config the fresh default widgetConfig and the layout's own preview style
     * stay in place.
     */
    fun applyWidgetStyle() {
        AppHolder.widgetConfig?.let {
            // This assigns the same object, so later edits to widgetConfig change the instance
            // held in AppHolder.widgetConfig.
            widgetConfig = it
            // The bordered white drawable shows as a transparent preview, the known color
            // drawables are used as they are, and anything else falls back to white.
            if (it.background == R.drawable.bg_white_black_corner13) {
                binding.widgetPreview.setBackgroundResource(R.drawable.widget_transparent)
            } else {
                when (widgetConfig.background) {
                    R.drawable.widget_white_bg, R.drawable.widget_blue_bg, R.drawable.widget_purple_bg,
                    R.drawable.widget_yellow_bg, R.drawable.widget_green_bg, R.drawable.widget_orange_bg, R.drawable.widget_pink_bg -> {
                        binding.widgetPreview.setBackgroundResource(widgetConfig.background)
                    }

                    else -> {
                        binding.widgetPreview.setBackgroundResource(R.drawable.widget_white_bg)
                    }

                }

            }
            // alphaLevel 40 sets the bar to 0.4 and the preview alpha to 0.6.
            binding.levelBar.setLevel(widgetConfig.alphaLevel / 100f)
            binding.widgetPreview.alpha = 1 - widgetConfig.alphaLevel / 100f
        }
    }

    override fun onBackPressed() {
        if (backEnabled) {
            if (AddTodoDialogHelper.dismissPendingDialog(this)) {
                return
            }
            super.onBackPressed()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (AppHolder.widgetTodo?.id == null) {
            AppHolder.widgetTodo = null

            selectedTodo = null
        }

        binding.closeButton.setOnClickListener{ this.onCloseClicked(it) }
        binding.levelBar.setLevelObserver(this)

        // Must run before the adapter is built so widgetConfig.colorKey holds the saved key when
        // selectedIndex is computed.
        applyWidgetStyle()


        binding.colorList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Maps the tapped key to its drawable, shows the bordered white one as transparent, and
        // saves both the drawable and the key.
        val adapter = ColorAdapter(this, colorMap, { color ->
            colorMap[color]?.let {
                if (it == R.drawable.bg_white_black_corner13) {
                    binding.widgetPreview.setBackgroundResource(R.drawable.widget_transparent)
                } else {
                    binding.widgetPreview.setBackgroundResource(it)
                }
                widgetConfig.background = it
            }
            widgetConfig.colorKey = color
        })
        adapter.apply {
            selectedIndex = colorMap?.keys!!.toList().indexOf(widgetConfig.colorKey)
        }
        binding.colorList.adapter = adapter

        // Must run before loadTodoList, which uses AppHolder.widgetTodo to choose the title.
        initSelectedTodo()

        loadTodoList()

        runBlocking {
            val plan = AppHolder.widgetTodo
            val found = if (plan == null) {
                null
            } else if (plan.pid == null) {
                TodolistDatabase.getTodoById(AppHolder.widgetTodo!!.id)
            } else {
                TodolistDatabase.getTodoById(plan.pid!!)
            }
            if (found != null) {
                if (AppHolder.widgetTodo!!.pid != null) {
                    selectedPid = AppHolder.widgetTodo!!.pid!!
                } else {
                    selectedPid = AppHolder.widgetTodo!!.id
                }
            } else if (todoList.size > 0) {
                // Only this fallback sets the repeat layout here; in the found case it keeps
                // whatever initSelectedTodo set.
                if (todoList[0].pid != null) {
                    binding.repeatLayout.visibility = View.VISIBLE
                    selectedPid = todoList[0].pid!!
                } else {
                    binding.repeatLayout.visibility = View.INVISIBLE
                    selectedPid = todoList[0].id
                }
                selectedTodo = todoList[0]
            }
        }
        binding.chooser.bindTodos(todoList, selectedPid)
        binding.chooser.setMCategoryChooseListener(object : PlanChooserEvents.ChooserListener {
            override fun onCategoryChoice(bean: TodoBean) {
                if (bean.pid != null) {
                    binding.repeatLayout.visibility = (View.VISIBLE)
                    binding.chooser.setDateSource(bean.pid!!)
                    this@EditWidgetToastActivity.launch {
                        selectedTodo = bean
                        refreshDayNum()
                    }
                } else {
                    // Repeat is switched off here before refreshDayNum, so the count goes to
                    // timeSeconds.
                    repeatEnabled = false
                    binding.chooser.setDateSource(bean.id)
                    binding.repeatLayout.visibility = View.INVISIBLE
                    selectedTodo = bean
                    refreshDayNum()
                }
                binding.todoTitle.text = bean.title
            }

            override fun onCancel() {}

            override fun onAddClick() {
                binding.emptyLayout.performClick()
            }
        }
        )
        // Shows the starting target date, which initSelectedTodo may have moved away from now.
        binding.selectedDate.text = DateFormatUtils.format(timeSeconds * 1000, "yyyy年MM月dd日")
        binding.dateLayout.setOnClickListener{this.onCalendarClicked(it)}
        binding.repeatOn.setOnClickListener { this.onRepeatOnClicked(it) }
        binding.repeatOff.setOnClickListener { this.onRepeatOffClicked(it) }
        binding.emptyLayout.setOnClickListener{this.onHelpClicked(it)}
        binding.confirmButton.setOnClickListener { this.onConfirmClicked(it) }

        EventTracker.track("widgets_2x2_countdown_show")

    }

    /**
     * Clears the observer so the level bar stops calling into this activity once it is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.levelBar.setLevelObserver(null)
    }

    /**
     * While the chooser list is open, any key only closes it and returns without passing the event
     * to the superclass.
     */
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent?): Boolean {

        if (binding.chooser.isListShowing()) {
            binding.chooser.hideList()
            return false
        }
        return super.onKeyDown(keyCode, keyEvent)
    }
}
