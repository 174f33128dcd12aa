package todo.hbtyapp.plan.activity

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timeutil.TimeUtils
import app.addtodo.TodoUiHelper
import image.CategoryIconLoader
import app.todo.helpers.SaveDialogHelper
import app.todo.helpers.TodoDeleteHelper
import util.DimenUtils
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.activity.widget.rxbus.RxBusConstant
import todo.hbtyapp.plan.activity.widget.rxbus.TodoBusEvent
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.database.bean.TodoBean
import todo.hbtyapp.plan.database.bean.TodoCatBean
import todo.hbtyapp.plan.database.bean.TodoTempBean
import id.ActivityEditTodoBinding
import todo.hbtyapp.plan.dialog.CategoryChooseDialog
import todo.hbtyapp.plan.tmp.TinyCheckView
import todo.hbtyapp.plan.views.other.action.ActionHandler
import todo.hbtyapp.plan.ActionLog
import todo.hbtyapp.plan.SoundEffects
import tracking.EventTracker
import share.ShareHelper
import picker.TypePicker
import picker.RepeatPicker
import picker.ClockPicker
import todo.hbtyapp.plan.R

class EditTodoActivity : BaseActivity<ActivityEditTodoBinding>(ActivityEditTodoBinding::inflate), ActionHandler {

    private lateinit var todo: TodoBean
    private lateinit var todoInto: TodoBean
    private var categoryDialog: CategoryChooseDialog? = null
    private val tempTodo = TodoTempBean()
    /**
     * True while the tab content panel is at full height (88dp), false while collapsed to 0.
     */
    private var expanded = true
    /**
     * Runs the delayed hiding of the mask on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The pickers are created once and reused, and each open re-seeds them from tempTodo.
     */
    private val typePicker = TypePicker()
    private val repeatPicker = RepeatPicker()
    private val clockPicker = ClockPicker()
    /**
     * Kept so a running height animation can be cancelled before a new one starts.
     */
    private var heightAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        var todo = intent.getParcelableExtra<TodoBean>("extra_todo")
        Log.d("_TL_ED_", "Edit todo: ${todo}.")
        if (todo == null) {
            Toast.makeText(this, R.string.edit_todo_none_data_tips, Toast.LENGTH_LONG).show()
            finish()
            return
        }
        todoInto = todo

        binding.title.transitionName = todo.id
        tempTodo.beginForChild = todo.begin
        tempTodo.beginForParent = todo.begin
        tempTodo.isFinished = todo.finished
        tempTodo.finishTime = todo.timeFinish
        val sharingTodo = todo.copy()
        binding.share.setOnClickListener { onShareClick(sharingTodo, it) }
        binding.back.setOnClickListener { onBackClick(it) }
        // Intercept the clicks on the mask.
        binding.mask.setOnClickListener(::onEmptyClick)

        if (todo.pid != null) {
            // Load the parent todo and edit that one instead.
            launch(Dispatchers.Main) {
                todo = withContext(Dispatchers.IO) {
                    TodolistDatabase.getTodoById(todo!!.pid!!)
                }
                // If the parent id no longer resolves, the screen closes instead of editing
                // nothing.
                if (todo == null) {
                    finish()
                    Toast.makeText(this@EditTodoActivity, R.string.edit_todo_none_data_tips, Toast.LENGTH_LONG).show()
                    return@launch
                }
                this@EditTodoActivity.todo = todo!!
                tempTodo.setup(todo!!)
                initViews()
            }
        } else {
            this.todo = todo!!
            tempTodo.setup(todo!!)
            initViews()
        }

        // The finish-time text is written here as well, since with a parent initViews runs later.
        TodoUiHelper.updateTime(binding.finishtime, tempTodo.finishTime)
        // The button state is derived from the label text rather than from tempTodo.isFinished:
        // the placeholder means unchecked, and any other text is wrapped in parentheses inside the
        // cancel label.
        val completeTextStr = binding.finishtime.text.toString()
        if (completeTextStr == "暂无") {
            TodoUiHelper.updateCompleteButton(binding.complete, false)
            binding.complete.text = "打卡"
        } else {
            TodoUiHelper.updateCompleteButton(binding.complete, true)
            binding.complete.text = "取消($completeTextStr)"
        }
        binding.complete.setOnClickListener(::onCompleteClick)
        // absorbedDuration is divided by 60 for the minute figure shown with the "m" suffix.
        binding.absorbedInfo.text = "专注 累计时长${todo!!.absorbedDuration / 60}m  累计${todo!!.absorbedTotal}次  "
        binding.sendTodo.setOnClickListener {
            finish()
            val msgEvent = MsgEvent(RxBusConstant.MSG_ROOT_WIDGET)
            RxBus.getInstance().post(msgEvent)
            postDelayed({
                RxBus.getInstance().post(TodoBusEvent("把todo传过去", todo!!))
            }, 400)
        }
    }

    private fun initViews() {
        // 设置分类。
        initCategory()

        // 初始化Tab和Tab内容。
        val halfFullTabLayout = binding.tabRoot
        TodoUiHelper.initTabs(
            this,
            tempTodo,
            todo,
            halfFullTabLayout.tab,
            halfFullTabLayout.interceptor,
            this::onTabInit,
            this::onTabSelected)

        // 初始化打卡。
        initCheck()
        // 初始化日记。
        binding.description.setText(tempTodo.description)
        // Attached after setText, so filling the field does not toggle the save button.
        binding.description.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                // Blank text counts as null, so with a null description, typing only spaces keeps
                // saving disabled.
                TodoUiHelper.setSaveEnabled(binding.save,
                    s.toString().ifBlank { null } != tempTodo.description)
            }
        })
        // 初始化待办类型。
        initType()
        // 初始化重复。
        initRepeat()
        // 初始化提醒时间。
        initClock()
        // 初始化时间统计文本。
        initTime()
        // 设置监听器。
        initListeners()
    }

    private fun initListeners() {
        binding.save.setOnClickListener { onSaveClick(it) }
        binding.more.setOnClickListener { onMoreClick(it) }
    }

    private fun onMoreClick(v: View) {
        TodoDeleteHelper.delete(this, supportFragmentManager, this, todo, tempTodo) {
            finish()
        }
    }

    private fun onSaveClick(v: View) {
        tempTodo.title = binding.title.text.toString()
        tempTodo.description = binding.description.text.toString().ifBlank { null }
        // Without a begin time for the child, the repeat rule and reminder clock are cleared
        // before saving, and the save button is refreshed to match.
        if (tempTodo.beginForChild == 0L) {
            tempTodo.rule = null
            tempTodo.clock = 0L
            TodoUiHelper.updateSaveButton(binding.save, todo, tempTodo)
        }
        // The activity finishes only from the helper's completion callback, so a cancelled dialog
        // leaves the edits in place.
        SaveDialogHelper.save(this, supportFragmentManager, this, todo, tempTodo) {
            finish()
        }
    }

    /**
     * Repeats the onSaveClick steps but is public and needs no view, so code outside the click
     * handler can start a save.
     */
    fun saveTodo() {
        tempTodo.title = binding.title.text.toString()
        tempTodo.description = binding.description.text.toString().ifBlank { null }
        if (tempTodo.beginForChild == 0L) {
            tempTodo.rule = null
            tempTodo.clock = 0L
            TodoUiHelper.updateSaveButton(binding.save, todo, tempTodo)
        }
        SaveDialogHelper.save(this, supportFragmentManager, this, todo, tempTodo) {
            finish()
        }
    }

    private fun initTime() {
        TodoUiHelper.updateTime(binding.createtime, tempTodo.createTime)
        TodoUiHelper.updateTime(binding.finishtime, tempTodo.finishTime)
    }

    private fun initClock() {
        TodoUiHelper.updateClockView(binding.clock, binding.save, binding.clockaction, tempTodo, todo)
        binding.clockLayout.setOnClickListener { onClockClick(it) }
    }

    /**
     * The picker is seeded with the current clock, and the listener is set again on every open;
     * choosing a value updates tempTodo, the save button and the clock row, then dismisses the
     * picker.
     */
    private fun onClockClick(v: View) {
        SoundEffects.playClick()
        val picker = clockPicker
        picker.setClock(tempTodo.clock)
        picker.setOnClockSelected { clock ->
            tempTodo.clock = clock
            TodoUiHelper.updateSaveButton(binding.save, todo, tempTodo)
            TodoUiHelper.updateClockView(binding.clock, binding.save, binding.clockaction, tempTodo, todo)
            picker.dismiss()
        }
        picker.show(supportFragmentManager, null)
    }

    private fun initRepeat() {
        TodoUiHelper.updateRepeat(binding.repeat, tempTodo.rule)
        binding.repeatLayout.setOnClickListener { onRepeatClick(it) }
    }

    /**
     * The begin time for the parent is passed so the picker can relate the rule and end time to
     * it; the returned rule and end go straight into tempTodo.
     */
    private fun onRepeatClick(v: View) {
        SoundEffects.playClick()
        val picker = repeatPicker
        picker.setRule(tempTodo.rule)
        picker.setEnd(tempTodo.end)
        picker.setBeginForParent(tempTodo.beginForParent)
        picker.setOnRepeatSelected { rule: String?, end: Long ->
            tempTodo.rule = rule
            tempTodo.end = end
            TodoUiHelper.updateSaveButton(binding.save, todo, tempTodo)
            TodoUiHelper.updateRepeat(binding.repeat, tempTodo.rule)
            picker.dismiss()
        }
        picker.show(supportFragmentManager, null)
    }

    private fun initType() {
        TodoUiHelper.updateType(binding.type, tempTodo.type)
        binding.typeLayout.setOnClickListener { onTypeClick(it) }
    }

    private fun onTypeClick(v: View) {
        val picker = typePicker
        picker.setType(tempTodo.type)
        // Unlike the clock and repeat callbacks, this one does not dismiss the picker itself.
        picker.setOnTypeSelected { type ->
            tempTodo.type = type
            TodoUiHelper.updateSaveButton(binding.save, todo, tempTodo)
            TodoUiHelper.updateType(binding.type, tempTodo.type)
        }
        picker.show(supportFragmentManager, null)
    }

    private fun initCheck() {
        binding.check.isChecked = tempTodo.isFinished
        binding.check.setOnCheckChangeListener(object : TinyCheckView.OnCheckChangeListener {
            override fun onCheckChanged(view: TinyCheckView, isChecked: Boolean) {
                tempTodo.isFinished = isChecked
                // Checking stamps the current time as finishTime, and unchecking resets it to 0.
                tempTodo.finishTime = if (isChecked) TimeUtils.now() else 0L
                // Store the finish state right away.
                launch {
                    withContext(Dispatchers.IO) {
                        TodolistDatabase.updateTodoFinishStatus(todoInto, isChecked)
                    }
                    ActionLog.logCheck()
                }
                // The finish-time label is rewritten first, because the checked branch copies its
                // text into the complete button.
                TodoUiHelper.updateTime(binding.finishtime, tempTodo.finishTime)
                if (binding.check.isChecked) {
                    val completeTextStr = binding.finishtime.text.toString()
                    binding.complete.text = "取消($completeTextStr)"
                    TodoUiHelper.updateCompleteButton(binding.complete, true)
                } else {
                    binding.complete.text = "完成打卡"
                    TodoUiHelper.updateCompleteButton(binding.complete, false)
                }
            }
        })

        // Filled before the watcher is attached, for the same reason as the description.
        binding.title.setText(tempTodo.title)
        binding.title.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

            override fun afterTextChanged(s: Editable?) {
                TodoUiHelper.setSaveEnabled(binding.save,
                    s.toString().ifBlank { null } != tempTodo.title)
            }
        })
    }

    private fun onCompleteClick(v: View) {
        SoundEffects.playClick()
        // Toggling goes through the check view's own click handling, so its change listener
        // updates tempTodo and the database; the label is then set from the resulting isChecked.
        binding.check.callOnClick()
        if (binding.check.isChecked) {
            val completeTextStr = binding.finishtime.text.toString()
            binding.complete.text = "取消($completeTextStr)"
            TodoUiHelper.updateCompleteButton(binding.complete, true)
        } else {
            binding.complete.text = "打卡"
            TodoUiHelper.updateCompleteButton(binding.complete, false)
        }
    }

    private fun initCategory() {
        if (tempTodo.categoryId != null) {
            // The category is looked up synchronously; a missing id or an unknown category both
            // fall back to the none label, with no icon loaded.
            val category = TodolistDatabase.getCategoryById(tempTodo.categoryId!!)
            if (category != null) {
                binding.category.text = category.name
                CategoryIconLoader.load(binding.categoryicon, category.url)
            } else {
                binding.category.setText(R.string.category_none)
            }
        } else {
            binding.category.setText(R.string.category_none)
        }
        binding.category.setOnClickListener(::onCategoryClick)
    }

    private fun onCategoryClick(v: View) {
        val categoryDialog = CategoryChooseDialog(this)
        // With no category set, the NONE entry is marked as selected.
        categoryDialog.setSelectedId(tempTodo.categoryId ?: TodoCatBean.NONE.id)
        categoryDialog.show(supportFragmentManager)
        categoryDialog.setDimBackground(true)
        categoryDialog.setDismissOnTouch(true)
        categoryDialog.setOnCategorySelected { catBean ->
            tempTodo.categoryId = catBean.id
            TodoUiHelper.updateSaveButton(binding.save, todo, tempTodo)
            binding.category.setText(catBean.name)
            CategoryIconLoader.load(binding.categoryicon, catBean.url)
            Log.i("_TL_ED_", "Select category ${catBean.name}.")
            categoryDialog.dismiss()
        }
        categoryDialog.setOnDismissListener(::onCategoryDismiss)
        // Kept so onBackPressed can dismiss the open dropdown.
        this.categoryDialog = categoryDialog

        categoryDialog.showAsDropDown(binding.categoryAnchor)
        binding.mask.visibility = View.VISIBLE
        // The mask fades to 0.7 alpha over 250 ms, and its empty click listener keeps touches from
        // reaching the views beneath.
        binding.mask.animate().alpha(0.7f).setDuration(250).start()
    }

    private fun onCategoryDismiss() {
        binding.mask.animate().alpha(0.0f).setDuration(250).start()
        // The delay matches the 250 ms fade, so the mask is set to GONE only once it is fully
        // transparent.
        handler.postDelayed(::hideCategoryMask, 250)
    }

    private fun hideCategoryMask() {
        binding.mask.visibility = View.GONE
    }

    private fun onBackClick(view: View) {
        SoundEffects.playClick()
        onBackPressed()
    }

    private fun onEmptyClick(v: View) {
        // Do nothing.
    }

    private fun onShareClick(todoCopy: TodoBean, v: View) {
        Log.d("_TL_ED_", "Share by todo: ${todoCopy}.")
        EventTracker.track("editplan_share_touch")
        ShareHelper.share(this, todoCopy)
    }

    /**
     * The back action closes an open category dropdown first, and only leaves the screen when no
     * dropdown is showing.
     */
    override fun onBackPressed() {
        val categoryDialog = categoryDialog
        if (categoryDialog != null && categoryDialog.isShowing) {
            categoryDialog.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    private fun onTabInit(position: Int) {
        val lp = binding.tabContent.layoutParams
        // Tab 3 starts with the content collapsed to 0; any other tab starts at 88dp, with no
        // animation.
        if (position == 3) {
            expanded = false
            lp.height = 0
        } else {
            expanded = true
            lp.height = DimenUtils.dp2px(88)
        }
        binding.tabContent.layoutParams = lp
    }

    private fun onTabSelected(position: Int) {
        TodoUiHelper.updateSaveButton(binding.save, todo, tempTodo)
        // Animation happens only when moving between tab 3 and another tab: from expanded,
        // choosing 3 runs 88dp to 0; from collapsed, choosing 1 runs 0 to 88dp; switching between
        // two other tabs changes nothing.
        if (expanded && position == 3) {
            // Cancelling first stops two animators from writing the height at the same time.
            heightAnimator?.cancel()
            heightAnimator = ValueAnimator.ofInt(DimenUtils.dp2px(88), 0)
            animateHeight(heightAnimator!!)
            expanded = false
        } else if (!expanded && position != 3) {
            heightAnimator?.cancel()
            heightAnimator = ValueAnimator.ofInt(0, DimenUtils.dp2px(88))
            animateHeight(heightAnimator!!)
            expanded = true
        }
    }

    private fun animateHeight(animator: ValueAnimator) {
        animator.addUpdateListener { animation -> onHeightAnimationUpdate(animation) }
        animator.start()
    }

    /**
     * Each frame writes the animated pixel height back through layoutParams, and reassigning them
     * makes the view lay out again at that height.
     */
    private fun onHeightAnimationUpdate(animation: ValueAnimator) {
        val v = binding.tabContent
        val lp = v.layoutParams
        lp.height = animation.animatedValue as Int
        v.layoutParams = lp
    }
}
