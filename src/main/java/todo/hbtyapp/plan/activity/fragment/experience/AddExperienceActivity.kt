/*
 * Lets the user write or edit a diary entry for one day with an optional mood label, then save it
 * through MoodRepository or share it as an image. initView reads the "date" and "type" extras and
 * loads any stored mood for that date on an IO coroutine. It fills the editor on the main thread
 * and only then attaches the text watcher. The fields label, mood and selectedTime are shared:
 * label picks, date picks and edits change them, and the two submit-state methods compare them
 * with the loaded mood to decide whether the save button is enabled. Sharing draws a hidden layout
 * into a bitmap, writes it as a JPEG in internal storage and sends it through a FileProvider URI.
 */
package todo.hbtyapp.plan.activity.fragment.experience

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider

import id.ActivityExperienceAddBinding

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import promo.dialog.ConfirmDialogFragment

import util.EventValidator
import util.StringUtils
import dateutil.DateFormatUtils
import timeutil.TimeUtils
import tracking.EventTracker

import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.MoodRepository
import todo.hbtyapp.plan.activity.BaseActivity
import todo.hbtyapp.plan.activity.widget.rxbus.MsgEvent
import todo.hbtyapp.plan.activity.widget.rxbus.RxBus
import todo.hbtyapp.plan.activity.widget.statistics.CalendarDialog
import todo.hbtyapp.plan.activity.widget.statistics.extend.loge
import todo.hbtyapp.plan.activity.widget.statistics.extend.setGone
import todo.hbtyapp.plan.activity.widget.statistics.extend.setOnSingleClickListener
import todo.hbtyapp.plan.activity.widget.statistics.extend.setVisible
import todo.hbtyapp.plan.network.entities.responses.Mood
import todo.hbtyapp.plan.network.entities.responses.MoodLabel
import todo.hbtyapp.plan.views.other.action.ActionHandler

class AddExperienceActivity : BaseActivity<ActivityExperienceAddBinding>(ActivityExperienceAddBinding::inflate), ActionHandler {


    /**
     * Date string from the intent. In "add" mode it is replaced by
     * DateFormatUtils.formatDate(selectedTime), and loadMoodDetails parses it with the pattern
     * "yyyy-MM-dd".
     */
    var date: String? = null
    /**
     * "add" selects the new-entry path in initView. Any other value, including null (the nullable
     * String.equals returns false), takes the detail path.
     */
    var type: String? = null
    /**
     * Current label. Id 0 with title "无" is the no-category placeholder. It is set in both
     * branches of loadMoodDetails and by the label picker, and the save button and submit checks
     * read it with label!!, so they expect it to be set first.
     */
    var label: MoodLabel? = null
    /**
     * Entry stored for the date. EventValidator.isValid(mood) decides whether edits are compared
     * against an existing entry or treated as a new one.
     */
    var mood: Mood? = null
    /**
     * Millis of the day being written. It starts at now, then takes the parsed stored date or the
     * calendar choice, and the save button formats it into the day string passed to saveMood.
     */
    private var selectedTime = System.currentTimeMillis()
    var contentEdit:Editable? = null

    companion object {
        /**
         * date defaults to an empty string. Outside "add" mode, an empty date makes initView skip
         * loadMoodDetails, because of its StringUtils.isNotEmpty check.
         */
        fun start(activity: Activity?,date: String? = "",type: String) {
            val intent = Intent(activity, AddExperienceActivity::class.java)
            intent.putExtra("date", date)
            intent.putExtra("type",type)
            activity?.startActivity(intent)
        }
    }

    interface OnMoodLabelListener {
        fun onMoodLabelSelected(label: MoodLabel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    /**
     * Fetches the entry on Dispatchers.IO and switches to Main before touching any views;
     * todayDate!! requires a non-null date. With no valid entry, it shows the gray placeholder
     * label and an empty editor. With one, selectedTime becomes local midnight of todayDate, and
     * the label is rebuilt from the mood, or falls back to the placeholder when its title is
     * empty. The count, header date and text are filled in as well.
     */
    @SuppressLint("SetTextI18n")
    private fun loadMoodDetails(todayDate: String?) {
        contentEdit = binding.etContent.editableText
        launch(Dispatchers.IO) {
            mood = MoodRepository.getMoodByDate(this@AddExperienceActivity, todayDate!!)
            withContext(Dispatchers.Main){
                if (!EventValidator.isValid(mood)) {
                    // 0为未设置分类的id
                    label = MoodLabel(0,"无","#969699")
                    updateLabelView(label)
                    binding.etContent.setText("")
                } else {
                    mood?.let { mood ->
                        selectedTime = parseDateMillis(todayDate,"yyyy-MM-dd")
                        if (mood.title.isEmpty()){
                            label = MoodLabel(0,"无","#969699")
                        }else{
                            label = MoodLabel(mood.label,mood.title,mood.color)
                        }
                        val len1 = mood.content.length
                        binding.tvCount.text = "共${len1}字"
                        binding.category.text = DateFormatUtils.formatDate(parseDateMillis(todayDate,"yyyy-MM-dd"), "yyyy年MM月dd日")
                        binding.etContent.setText(mood.content)
                        updateLabelView(label)
                    }
                }

                // The watcher is attached after setText, so the initial fill does not run
                // updateSubmitState. The button therefore stays disabled, as initView set it,
                // until the user edits.
                binding.etContent.addTextChangedListener(object : TextWatcher {

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                    // Every edit recomputes the character count and the button state from the new
                    // text.
                    override fun afterTextChanged(s: Editable?) {
                        contentEdit = s
                        updateSubmitState(s)
                    }

                })
            }
        }
    }

    /**
     * Fetches labels on IO, then on Main shows the first one only if date is null or empty at that
     * moment; get(0) takes the list's first element.
     */
    private fun loadMoodLabels() {
        launch(Dispatchers.IO) {
            val moodLabels = MoodRepository.getMoodLabels()
            withContext(Dispatchers.Main){
                if (date.isNullOrEmpty()) {
                    updateLabelView(moodLabels?.get(0))
                }
            }
        }

    }

    /**
     * The save button starts disabled with the gray background. Add mode fetches labels, sets date
     * to the formatted selectedTime and loads any entry already stored for that day. Other modes
     * record a detail-view event and load only when a date was passed.
     */
    @SuppressLint("SetTextI18n")
    private fun initView() {
        date = intent.getStringExtra("date")
        type = intent.getStringExtra("type")
        binding.button.isEnabled = false
        binding.button.background = getDrawable(R.drawable.bg_btn_hs_mood)
        if (type.equals("add")) {
            // 添加新的心情
            loadMoodLabels()
            date = DateFormatUtils.formatDate(selectedTime)
            loadMoodDetails(date)
        } else {
            EventTracker.track("my_diary_detail_show")
            if (StringUtils.isNotEmpty(date)) loadMoodDetails(date)
        }
        binding.back.setOnClickListener {
            confirmExit()
        }


        // Defaults the header to today; loadMoodDetails overwrites it on Main once a stored entry
        // is found.
        binding.category.text = DateFormatUtils.formatDate(System.currentTimeMillis(), "yyyy年MM月dd日")
        binding.category.setOnSingleClickListener{
            // The picked date is converted with TimeUtils.toSeconds(selectedDate) * 1000 and must
            // be strictly earlier than the current instant; otherwise a toast is shown and
            // selectedTime keeps its value.
            val dialog = CalendarDialog(
                this,
                true
            ) { selectedDate, selectedT0 ->
                    val currentCal = Calendar.getInstance()

                    if (TimeUtils.toSeconds(selectedDate) * 1000 >= currentCal.getTime().time) {
                        Toast.makeText(this, "选择日期需小于当前日期", Toast.LENGTH_LONG).show()
                    } else {
                        if (TimeUtils.toSeconds(selectedDate) * 1000 < currentCal.getTime().time) {
                            selectedTime = TimeUtils.toSeconds(selectedDate) * 1000
                            var day = ""
                            // For selectedDate -1L the header shows today's date, while
                            // selectedTime still takes the converted value.
                            if (selectedDate == -1L) {
                                day = DateFormatUtils.formatDate(System.currentTimeMillis(), "yyyy年MM月dd日")
                                binding.category.text = day
                            } else {
                                day = DateFormatUtils.formatDate(selectedTime, "yyyy年MM月dd日")
                                binding.category.text = day
                            }

                        }
                    }

                }
            dialog.show()
            // Called after show so the calendar opens at the currently selected day.
            dialog.scrollToCurrent(selectedTime)

        }

        binding.button.setOnSingleClickListener {
            val day = DateFormatUtils.formatDate(selectedTime)
            val content = binding.etContent.text.toString()
            // A placeholder label with empty text closes without saving. For example, id 0 with ""
            // finishes, while id 0 with "hi" is saved with label 0.
            if (label!!.id == 0 && content.isEmpty()) {
                finish()
            } else {
                saveExperience(label!!.id, day, content)
            }

        }

        binding.tvLabel.setOnClickListener {
            openLabelPicker()
        }

        // Fills the hidden share layout with the date, the trimmed text and a label chip. The chip
        // appears only when the label has a color, is not titled "无" and has an id other than 0.
        // Capture waits 500 ms, and saving another 500 ms; captureView uses the view's current
        // width and height, and Bitmap.createBitmap rejects a size of 0.
        binding.ivShare?.setOnSingleClickListener{
            EventTracker.track("my_diary_detail_share_touch")
            binding.include.tvDate.text = DateFormatUtils.formatDate(selectedTime, "yyyy年MM月dd日")
            val content = binding.etContent?.text.toString().trim()
            binding.include.tvContent.text = content
            if (StringUtils.isNotEmpty(label?.color) && label?.title != "无" && !(label?.id == 0)){
                val windowGd = GradientDrawable()
                windowGd.setColor(Color.parseColor(label?.color))
                // cornerRadii holds four x/y radius pairs (top-left, top-right, bottom-right,
                // bottom-left); all values at 10 round every corner equally.
                windowGd.cornerRadii = floatArrayOf(10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f)
                binding.include.tvLabel.background = windowGd
                binding.include.tvLabel.text = label?.title
                binding.include.tvLabel?.setVisible()
            }else{binding.include.tvLabel?.setGone() }
            // 延迟截图，再延迟保存并分享
            postDelayed({
                val viewBitmap = captureView(binding.include.rlShare)

                postDelayed({
                    saveBitmap(viewBitmap)
                }, 500)
            }, 500)
        }

    }

    /**
     * The current-millis file name gives each share its own file. imagePath is assigned before
     * writing so that shareImage can open it. The image is written as a JPEG at quality 100, and
     * an IOException shows a toast and skips sharing.
     */
    fun saveBitmap(bitmap: Bitmap) {
        val file = File(filesDir, "imgShare${System.currentTimeMillis()}.jpg")
        if (file.exists()) {
           file.delete()
        }
        imagePath = file.path    //图片路径
        try {
            file.createNewFile()
            FileOutputStream(file).use { outputStream ->
                //保存图片
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.flush()
            }
            if (imagePath != null){
                shareImage()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "分享图片保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Draws the view at its laid-out size into an ARGB_8888 bitmap at 4 bytes per pixel, so a
     * 1080×1500 view takes about 6.5 MB.
     */
    fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    /**
     * An enabled button means the text or label differs from what was loaded. Confirming triggers
     * the save click and then finishes after 500 ms whatever the save returns; cancelling finishes
     * without saving.
     */
    fun confirmExit() {
        if (binding.button.isEnabled){
            val dialog = ConfirmDialogFragment()
            dialog.message = getString(R.string.n_save_diary_before_exit)
            dialog.confirmCallback = {
                binding.button.callOnClick()
                postDelayed({
                    finish()
                }, 500)
            }
            dialog.cancelCallback = {
                finish()
            }
            dialog.show(supportFragmentManager, null)
        }else{finish()}

    }

     /**
      * Path of the latest share JPEG, set by saveBitmap and read with !! in shareImage.
      */
     var imagePath: String? = null

    private fun openLabelPicker() {
        launch(Dispatchers.IO) {
            val labels = MoodRepository.getMoodLabels()
            withContext(Dispatchers.Main){
                 showLabelPicker(
                     labels,
                     object : ExperienceDialog.LabelSelectCallback {
                        override fun onLabelSelected(label: MoodLabel) {
                            // label is assigned before updateSubmitStateFromView, because that
                            // method compares label!!.id with mood.label.
                            this@AddExperienceActivity.label = MoodLabel(label.id, label.title, label.color)
                            updateSubmitStateFromView(binding.etContent)
                            updateLabelView(label)
                        }
                    }
                )
            }

        }


    }

    /**
     * Tracks "1"/"0" flags for a non-zero label and non-empty text. It saves on IO, and on a valid
     * result posts "experience_list" on RxBus and finishes. Otherwise the screen stays open, and
     * the result is logged either way.
     */
    private fun saveExperience(label: Int, day: String, content: String) {
        // 保存操作
        val hasMood = if (label != 0) "1" else "0"
        val hasWord = if (content.length > 0) "1" else "0"
        EventTracker.track("my_diary_detail_finish_touch", params = mapOf("mood" to hasMood, "word" to hasWord))
        CoroutineScope(Dispatchers.IO).launch {
            val savedInfo = MoodRepository.saveMood(this@AddExperienceActivity, label, day, content)
            withContext(Dispatchers.Main){
                if (EventValidator.isValid(savedInfo)) {
                    RxBus.getInstance().post(MsgEvent("experience_list"))
                    finish()
                }
                loge("savedInfo:$savedInfo")
            }

        }
    }

    /**
     * label.color must be a string Color.parseColor accepts, such as the placeholder's "#969699".
     */
    private fun updateLabelView(label: MoodLabel?) {
        // 更新显示标签
        binding.tvLabel.text = label?.title
        val windowGd = GradientDrawable()
        windowGd.setColor(Color.parseColor(label?.color))
        // Pairs (0,0), (30,30), (0,0), (0,0) round only the top-right corner.
        windowGd.cornerRadii = floatArrayOf(0f, 0f, 30f, 30f, 0f, 0f, 0f, 0f)
        binding.tvLabel.background = windowGd
        // For the placeholder, the chip shows the "添加心情" prompt, and pairs (0,0), (10,10),
        // (10,10), (0,0) round both right-hand corners.
        if (label?.title == "无"){
            val windowGd1 = GradientDrawable()
            windowGd1.setColor(Color.parseColor(label?.color))
            windowGd1.cornerRadii = floatArrayOf(0f, 0f, 10f, 10f, 10f, 10f, 0f, 0f)
            binding.tvLabel.background = windowGd1
            binding.tvLabel.text = "添加心情"

        }

    }

    /**
     * Builds one text cell per label with a color from Color.parseColor and radius 25. With 6
     * labels, the first row gets indices 0–3 and the second 4–5. Each cell passes its label to the
     * listener and dismisses the popup.
     */
    private fun showLabelPicker(
        labels: List<MoodLabel>?,
        listener: ExperienceDialog.LabelSelectCallback
    ) {
        val popupWindow = PopupWindow(this)
         val view =  LayoutInflater.from(this).inflate(R.layout.popup_experience_dialog2, null)
        val firstRow = view.findViewById<LinearLayout>(R.id.ll1)
        val secondRow = view.findViewById<LinearLayout>(R.id.ll2)
        // The first row shows labels 0–3, the second 4–7; at most 8 are ever shown.
        for (item in 0 until minOf(4, labels!!.size)) {
            val cellView = LayoutInflater.from(this).inflate(R.layout.item_experience_text, null)
            val title = cellView.findViewById<TextView>(R.id.title)
            val windowGd = GradientDrawable()
            windowGd.setColor(Color.parseColor(labels[item].color))
            windowGd.cornerRadius = 25f
            title.background = windowGd
            title.setOnSingleClickListener {
                listener.onLabelSelected(labels[item])
                popupWindow.dismiss()
            }

            title.text = labels[item].title

            firstRow.addView(cellView)
        }
        for (item in 4 until minOf(8, labels.size)) {
            val cellView = LayoutInflater.from(this).inflate(R.layout.item_experience_text, null)
            val title = cellView.findViewById<TextView>(R.id.title)
            val windowGd = GradientDrawable()
            windowGd.setColor(Color.parseColor(labels[item].color))
            windowGd.cornerRadius = 25f
            title.background = windowGd
            title.text = labels[item].title
            title.setOnSingleClickListener {
                listener.onLabelSelected(labels[item])
                popupWindow.dismiss()
            }
            secondRow.addView(cellView)
        }

        // 设置 PopupWindow 的内容
        popupWindow.contentView = view
        // 设置 PopupWindow 的宽度和高度
        popupWindow.width = LinearLayout.LayoutParams.MATCH_PARENT
        // The popup spans the full width, takes its content's height, closes on outside touches
        // and is anchored directly below tvLabel.
        popupWindow.height = LinearLayout.LayoutParams.WRAP_CONTENT
        popupWindow.isOutsideTouchable = true
        // 设置背景 Drawable
        val backgroundDrawable = resources.getDrawable(R.color.widget_bg0)
        popupWindow.setBackgroundDrawable(backgroundDrawable)
        popupWindow.showAsDropDown(binding.tvLabel, 0, 0, 0)

    }

    /**
     * The URI authority is the package name plus ".fileProvider", so the manifest must declare a
     * FileProvider with that authority whose paths cover filesDir.
     */
    private fun shareImage() {
        // 创建图片的文件路径
        val file = File(imagePath!!)

        var uri: Uri? = null

        // 检查应用程序的目标 SDK 版本，以便适应不同版本的 Android 系统
        if (applicationInfo.targetSdkVersion >= Build.VERSION_CODES.N
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        ) {
            // 使用 FileProvider 将文件路径转换为内容提供者路径
            uri = FileProvider.getUriForFile(
                applicationContext,
                application.packageName + ".fileProvider",
                file
            )
        } else {
            // 较低版本同样经 FileProvider 分享：图片在应用私有目录中，其他应用无法按路径读取
            uri = FileProvider.getUriForFile(
                applicationContext,
                application.packageName + ".fileProvider",
                file
            )
        }

        // 创建分享意图
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        // 将文件的 Uri 添加到意图的数据流中
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URI.
        intent.flags =
            ( Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // 设置意图的 MIME 类型为所有类型的图片
        intent.type = "image/*"

        // 获取分享选择器的意图
        val localIntent = Intent.createChooser(intent, "Here is the title of Select box")
        // 启动分享选择器的意图，将用户导向分享选择界面
        startActivity(localIntent)

    }

    /**
     * SimpleDateFormat uses the default locale and time zone, so a "yyyy-MM-dd" string becomes
     * local midnight. On ParseException the method returns the current time, because date starts
     * as Date().
     */
    fun parseDateMillis(dateString: String?, pattern: String?): Long {
        val sdf = SimpleDateFormat(pattern)
        var date = Date()
        try {
            date = sdf.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return date.time
    }

    /**
     * Applies the same rules as updateSubmitState, but reads the text from the given EditText; it
     * is called after a label change. For example, with stored content "abc" and label 2, picking
     * label 2 while the text is "abc" disables the button, and picking label 3 enables it.
     */
    private fun updateSubmitStateFromView(text: EditText?) {
        val len = binding.etContent.text.toString().length
        binding.tvCount.text = "共${len}字"

        if (EventValidator.isValid(mood)){
            if (text?.text.toString() == mood?.content){
                if (mood?.label == label!!.id){
                    binding.button.isEnabled = false
                    binding.button.background = getDrawable(R.drawable.bg_btn_hs_mood)
                }else{
                    binding.button.isEnabled = true
                    binding.button.background = getDrawable(R.drawable.edit_plan_btn_black)
                }
            }else{
                binding.button.isEnabled = true
                binding.button.background = getDrawable(R.drawable.edit_plan_btn_black)
            }
            // For an existing entry, empty text with the placeholder label overrides the earlier
            // result and disables the button, even though it differs from what is stored.
            if (binding.etContent.text.toString() == ""){
                if (label!!.id == 0){
                    binding.button.isEnabled = false
                    binding.button.background = getDrawable(R.drawable.bg_btn_hs_mood)
                }
            }
        }
        // For a new entry, the button is disabled only when the text is empty and the label id is
        // 0.
        if (!EventValidator.isValid(mood)){
            if (text?.text.toString() == ""){
                if (label!!.id == 0){
                    binding.button.isEnabled = false
                    binding.button.background = getDrawable(R.drawable.bg_btn_hs_mood)
                }else{
                    binding.button.isEnabled = true
                    binding.button.background = getDrawable(R.drawable.edit_plan_btn_black)
                }
            }else{
                binding.button.isEnabled = true
                binding.button.background = getDrawable(R.drawable.edit_plan_btn_black)
            }
        }
    }

    /**
     * String.length counts UTF-16 units, so an emoji outside the basic plane adds 2 to the count.
     * The button is enabled only when the text or label differs from a valid loaded mood, and it
     * is never enabled for empty text with label id 0.
     */
    private fun updateSubmitState(text: Editable?) {
        val len = text.toString().length
        binding.tvCount.text = "共${len}字"
        if (EventValidator.isValid(mood)){
            if (text.toString() == mood?.content){
                if (mood?.label == label!!.id){
                    binding.button.isEnabled = false
                    binding.button.background = getDrawable(R.drawable.bg_btn_hs_mood)
                }else{
                    binding.button.isEnabled = true
                    binding.button.background = getDrawable(R.drawable.edit_plan_btn_black)
                }
            }else{
                binding.button.isEnabled = true
                binding.button.background = getDrawable(R.drawable.edit_plan_btn_black)
            }
            if (binding.etContent.text.toString() == ""){
                if (label!!.id == 0){
                    binding.button.isEnabled = false
                    binding.button.background = getDrawable(R.drawable.bg_btn_hs_mood)
                }
            }
        }
        if (!EventValidator.isValid(mood)){
            if (text.toString() == ""){
                if (label!!.id == 0){
                    binding.button.isEnabled = false
                    binding.button.background = getDrawable(R.drawable.bg_btn_hs_mood)
                }else{
                    binding.button.isEnabled = true
                    binding.button.background = getDrawable(R.drawable.edit_plan_btn_black)
                }
            }else{
                binding.button.isEnabled = true
                binding.button.background = getDrawable(R.drawable.edit_plan_btn_black)
            }
        }
    }


    /**
     * For the back key, super.onKeyDown is not called, so the activity closes only through
     * confirmExit's paths.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 拦截返回键，不执行返回操作
        return if(keyCode == KeyEvent.KEYCODE_BACK){
            confirmExit()
            false
        }else super.onKeyDown(keyCode, event)
    }
}
