/*
 * A dialog for writing today's mood diary entry. On creation it loads today's stored entry from
 * MoodRepository and fills in the text, the counter and the mood tag. Tapping the tag fetches the
 * labels in the background and shows them in a popup. Save and share both go through saveInfo to
 * store the entry. Share also fills a hidden card (binding.include), draws it into a bitmap,
 * writes that bitmap as a JPEG and passes it to a chooser through FileProvider. The handlers share
 * two values: selectedLabel, where id 0 means no mood, and imagePath, which saveBitmap sets before
 * shareImage reads it.
 */
package todo.hbtyapp.plan.activity.fragment.experience

import android.annotation.SuppressLint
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import dateutil.DateFormatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import todo.hbtyapp.plan.HbApp
import todo.hbtyapp.plan.MoodRepository
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.dialog.BaseBindingDialog
import todo.hbtyapp.plan.activity.widget.statistics.extend.loge
import todo.hbtyapp.plan.activity.widget.statistics.extend.setGone
import todo.hbtyapp.plan.activity.widget.statistics.extend.setOnSingleClickListener
import todo.hbtyapp.plan.activity.widget.statistics.extend.setVisible
import id.DialogExperienceBinding
import todo.hbtyapp.plan.network.entities.responses.MoodLabel
import todo.hbtyapp.plan.views.other.action.ActionHandler
import tracking.EventTracker
import util.EventValidator
import util.hasText

class ExperienceDialog :
    BaseBindingDialog<DialogExperienceBinding>(DialogExperienceBinding::inflate), ActionHandler {
    var dismissCallback: (() -> Unit)? = null
    /**
     * Invoked by onConfirmClick just before the dialog closes.
     */
    var confirmCallback: (() -> Unit)? = null
    var moodLabels: List<MoodLabel>? = null
    /**
     * The mood the entry is stored with. It is set by loadMoodDetails and by the popup, and is
     * reset to an id-0 label titled 无 by the save and share handlers when no mood is shown.
     */
    var selectedLabel: MoodLabel? = null
    /**
     * Must be set by the caller before a share, because shareImage dereferences it with !! to get
     * the context and package name for the FileProvider authority.
     */
    var mainActivity: FragmentActivity? = null
    var imagePath: String? = null

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventTracker.track("todo_diary_show")
        binding.btnConfirm.setOnClickListener(this::onConfirmClick)
        binding.tvDate.text = DateFormatUtils.formatDate(System.currentTimeMillis(), "MM月dd日")
        binding.tvTime.text = DateFormatUtils.formatTime()
        binding.btnSave.setOnClickListener(this::onSaveClick)
        binding.tvMood.setOnClickListener(this::onMoodClick)
        // Checks the same cases as onSaveClick but saves with isShow false, so the dialog stays
        // open until shareImage has started the chooser and closes it.
        binding.tvShare.setOnSingleClickListener {
            SoundEffects.playSave()
            val des = binding.description.text?.trim().toString()
            val letter = binding.tvMood.text.trim().toString()
            val date = DateFormatUtils.toDateString(System.currentTimeMillis())
            // The tag reads 添加心情 whenever no real mood is chosen, because showMood and the popup
            // callback both put that text back for 无. That text alone therefore counts as no mood,
            // even when selectedLabel is set.
            if (letter == "添加心情" || selectedLabel == null) {
                selectedLabel = MoodLabel(0, "无", "#fffff")
            }
            // With no text and no mood, nothing is saved or shared and the dialog just closes.
            if (des.isEmpty() && letter == "添加心情") {
                dismiss()
            } else {
                saveInfo(selectedLabel!!.id, date!!, des, false)
                EventTracker.track("todo_diary_finishshare_touch")
                // The card is filled on the main thread because it writes to views.
                GlobalScope.launch(Dispatchers.Main) {
                    binding.include.tvDate.text =
                        DateFormatUtils.formatDateTime(System.currentTimeMillis())
                    binding.include.tvContent.text = binding.description.text.toString().trim()
                    // The card's mood tag shows only for a real label: a non-blank color, a title
                    // other than 无 and an id other than 0. Otherwise it is hidden so no empty tag
                    // is drawn.
                    if (hasText(selectedLabel?.color) && selectedLabel?.title != "无" && selectedLabel?.id != 0) {
                        binding.include.tvMood.background = GradientDrawable().apply {
                            setColor(
                                Color.parseColor(selectedLabel?.color)
                            )
                            // Eight values give an x and a y radius for each of the four corners,
                            // so every corner is rounded by 10 px.
                            cornerRadii = floatArrayOf(10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f)
                        }
                        binding.include.tvMood.text = selectedLabel?.title
                        binding.include.tvMood.setVisible()
                    } else {
                        binding.include.tvMood.setGone()
                    }
                    // There are two 500 ms steps. The card is drawn only after it has had time to
                    // lay out its new text, because captureView sizes the bitmap from the view's
                    // current width and height. The file is written and shared 500 ms later.
                    postDelayed({
                        val bitmap = captureView(binding.include.rlShare)
                        postDelayed({
                            saveBitmap(bitmap)
                        }, 500)
                    }, 500)
                }
            }
        }
        binding.description.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Shows the typed length against 250. For example, 12 characters give "12/250".
            override fun afterTextChanged(s: Editable?) {
                binding.tvCount.text = "${s!!.length}/250"
            }
        })
        // Today's entry is shown, so a save edits it rather than replacing it with an empty one.
        loadMoodDetails(DateFormatUtils.toDateString(System.currentTimeMillis()))
    }


    /**
     * Renders the view at its present size onto a new ARGB_8888 bitmap. The view must already be
     * laid out, since Bitmap.createBitmap rejects a width or height of 0.
     */
    fun captureView(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    fun saveBitmap(bitmap: Bitmap) {
        // The millisecond timestamp gives each share a new name, so the delete below only matters
        // when two shares land in the same millisecond.
        val fileName = "imgShare" + System.currentTimeMillis() + ".jpg"
        val file = File(requireActivity().filesDir, fileName)
        if (file.exists()) {
            file.delete()
        }
        // Set before writing because shareImage reads the path from this field. On IOException the
        // share is skipped and a toast says so.
        imagePath = file.path
        try {
            file.createNewFile()
            FileOutputStream(file).use { fileOutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)
                fileOutputStream.flush()
            }
            if (imagePath != null) {
                shareImage()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(requireContext(), "分享图片保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Turns the file in imagePath into a content URI and sends it with ACTION_SEND. It is called
     * only from saveBitmap after the JPEG has been written.
     */
    private fun shareImage() {
        val file = File(imagePath!!)

        // HbApp.appInfo must already be set, or this !! throws before any intent is built.
        val appInfo = HbApp.appInfo!!
        val uri: Uri =
            if (appInfo.targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // FileProvider.getUriForFile needs a provider declared under the authority
                // packageName + ".fileProvider" whose paths cover filesDir. Otherwise it throws
                // IllegalArgumentException.
                FileProvider.getUriForFile(
                    mainActivity!!.applicationContext,
                    mainActivity!!.packageName + ".fileProvider",
                    file
                )
            } else {
                // Below Android 7 too: the image lies in the app's private files, which no other app can read by path.
                FileProvider.getUriForFile(
                    mainActivity!!.applicationContext,
                    mainActivity!!.packageName + ".fileProvider",
                    file
                )
            }
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        // FLAG_GRANT_READ_URI_PERMISSION is what lets the receiving app open the content URI.
        shareIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
        shareIntent.type = "image/*"
        val intent = Intent.createChooser(shareIntent, "Here is the title of Select box")
        startActivity(intent)
        // Closes without an exception even if the host's state has already been saved while the
        // chooser starts.
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        // A 保存并分享 still waiting to draw and share its card has no views left once closed.
        removeAllCallbacks()
        super.onDestroyView()
    }

    @SuppressLint("SetTextI18n")
    private fun loadMoodDetails(date: String?) {
        GlobalScope.launch(Dispatchers.IO) {
            val bean = MoodRepository.getMoodByDate(requireActivity(), date!!)
            withContext(Dispatchers.Main) {
                // Closed while the entry was fetched: no view is left to show it in.
                if (view == null) return@withContext
                // With no valid entry, the text is cleared and the mood becomes the grey 无 label,
                // so the tag keeps its 添加心情 text.
                if (!EventValidator.isValid(bean)) {
                    selectedLabel = MoodLabel(0, "无", "#969699")
                    binding.description.setText("")
                } else {
                    bean?.let {
                        // A stored entry with an empty title has text but no mood, so it is mapped
                        // to the same grey 无 label.
                        if (it.title.isEmpty()) {
                            selectedLabel = MoodLabel(0, "无", "#969699")
                        } else {
                            selectedLabel = MoodLabel(
                                it.label, it.title, it.color
                            )
                        }
                        binding.tvTime.text = DateFormatUtils.formatTime()
                        binding.description.setText(it.content)
                        // A valid entry is expected to carry non-null content, because the counter
                        // dereferences it.
                        binding.tvCount.text = "${it.content!!.length}/250"
                        showMood(selectedLabel)
                    }
                }
            }
        }
    }

    private fun onConfirmClick(view: View) {
        confirmCallback?.invoke()
        dismiss()
    }

    /**
     * Returns the time in milliseconds parsed with the pattern. If parsing fails, date keeps the
     * Date() it started with, so the current time is returned instead.
     */
    fun parseDate(dateString: String?, pattern: String?): Long {// 定义格式化器
        val formatter = SimpleDateFormat(pattern)
        var date = Date()
        // 解析日期字符串
        try {
            date = formatter.parse(dateString)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // 获取时间戳
        return date.time
    }

    private fun onSaveClick(view: View) {//保存接口
        SoundEffects.playSave()
        val des = binding.description.text?.trim().toString()

        val letter = binding.tvMood.text.trim().toString()
        val date = DateFormatUtils.toDateString(System.currentTimeMillis())
        if (letter == "添加心情" || selectedLabel == null) {
            selectedLabel = MoodLabel(0, "无", "#fffff")
        }
        if (des.isEmpty() && letter == "添加心情") {
            dismiss()
        } else {
            // isShow true makes saveInfo close the dialog once the store has finished.
            saveInfo(selectedLabel!!.id, date!!, des, true)
        }
    }

    /**
     * Fetches the labels off the main thread. If they are not valid, no popup is shown and the tag
     * is unchanged.
     */
    private fun onMoodClick(view: View) {//添加心情 - popWindos -
        GlobalScope.launch(Dispatchers.IO) {
            val labels = MoodRepository.getMoodLabels()
            if (EventValidator.isValid(labels)) {
                withContext(Dispatchers.Main) {//主线程
                    // Closed while the labels were fetched: no view is left to hang the popup on.
                    if (view?.isAttachedToWindow != true) return@withContext
                    showLabelPopup(labels, object : LabelSelectCallback {
                        override fun onLabelSelected(label: MoodLabel) {
                            // The tag takes the label's title and color. A 无 pick keeps its color
                            // but shows 添加心情 again, while selectedLabel still becomes that 无
                            // label.
                            binding.tvMood.text = label.title
                            binding.tvMood.background = GradientDrawable().apply {
                                setColor(
                                    Color.parseColor(label.color)
                                )
                                cornerRadius = 25f
                            }
                            if (label.title == "无") {
                                binding.tvMood.text = "添加心情"
                            }
                            selectedLabel = label
                        }
                    })
                }
            }
        }
    }

    fun interface LabelSelectCallback {
        fun onLabelSelected(label: MoodLabel)
    }

    /**
     * Logs a tracking event whose params say whether a mood and text were given. For example, id 3
     * with empty text gives mood "1" and word "0". It then stores the entry on IO and, for isShow,
     * closes the dialog only after the store has returned.
     */
    private fun saveInfo(id: Int, date: String, des: String, isShow: Boolean) {
        val mood = if (id != 0) "1" else "0"
        val word = if (des.isEmpty()) "0" else "1"
        EventTracker.track("todo_diary_finish_touch", params = mapOf("mood" to mood, "word" to word))
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO){
               val bean= MoodRepository.saveMood(requireActivity(), id, date, des)
                loge("savedInfo:$bean")
            }

            if (isShow) {
                dismiss()
            }
        }
    }

    /**
     * Draws the tag in the label's color with 30 px corners and maps 无 back to the 添加心情 text.
     * Color.parseColor needs a parseable color string, so label and its color must be non-null
     * here.
     */
    private fun showMood(label: MoodLabel?) {
        binding.tvMood.text = label?.title
        binding.tvMood.background = GradientDrawable().apply {
            setColor(
                Color.parseColor(label?.color)
            )
            cornerRadii = floatArrayOf(30f, 30f, 30f, 30f, 30f, 30f, 30f, 30f)
        }
        if (label?.title == "无") {
            binding.tvMood.text = "添加心情"
        }
    }

    /**
     * Builds a new popup on each call. Each label becomes a tag in its own color, and tapping it
     * passes the label to the callback and closes the popup. labels must not be null because of
     * the !!.
     */
    private fun showLabelPopup(labels: List<MoodLabel>?, callback: LabelSelectCallback) {
        val popupWindow = PopupWindow(context)
        val view = LayoutInflater.from(context).inflate(R.layout.popup_experience_dialog, null)
        // 获取 LinearLayout 视图
        val firstRow = view.findViewById<LinearLayout>(R.id.ll1)
        val secondRow = view.findViewById<LinearLayout>(R.id.ll2)
        // Labels fill two rows of four: row one takes indices 0–3, row two 4–7; labels past index 7
        // are never shown.
        if (labels!!.isNotEmpty()) {
            for (i in 0 until minOf(4, labels.size)) {
                val inflate = LayoutInflater.from(context)
                    .inflate(R.layout.item_experience_text, null)
                val title = inflate.findViewById<TextView>(R.id.title)
                title.background = GradientDrawable().apply {
                    this.setColor(Color.parseColor(labels[i].color))
                    this.cornerRadius = 25f
                }
                title.setOnSingleClickListener {
                    callback.onLabelSelected(labels[i])
                    popupWindow.dismiss()
                }
                title.text = labels[i].title
                firstRow.addView(inflate)
            }
        }
        // Row two is filled only when there are more than four labels, and it stops at index 7.
        if (labels.size > 4) {
            for (i in 4 until minOf(8, labels.size)) {
                val inflate = LayoutInflater.from(context)
                    .inflate(R.layout.item_experience_text, null)
                val title = inflate.findViewById<TextView>(R.id.title)
                title.background = GradientDrawable().apply {
                    this.setColor(Color.parseColor(labels[i].color))
                    this.cornerRadius = 25f
                }
                title.text = labels[i].title
                title.setOnSingleClickListener {
                    callback.onLabelSelected(labels[i])
                    popupWindow.dismiss()
                }
                secondRow.addView(inflate)
            }
        }
        popupWindow.contentView = view
        // The popup spans the full width, is as tall as its two rows, and closes when the user
        // touches outside it.
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.color.widget_bg0))
        // The popup drops down directly below the mood tag, with no offset and gravity 0.
        popupWindow.showAsDropDown(binding.tvMood, 0, 0, 0)
    }
}
