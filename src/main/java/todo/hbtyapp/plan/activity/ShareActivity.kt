package todo.hbtyapp.plan.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import adapter.ShareFragmentAdapter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import permission.PermissionUtil
import share.PlanFragment
import todo.hbtyapp.plan.ImageSaver
import todo.hbtyapp.plan.R
import todo.hbtyapp.plan.SoundEffects
import todo.hbtyapp.plan.activity.fragment.DayFragment
import todo.hbtyapp.plan.database.bean.TodoBean
import id.ActivityShareViewBinding
import tracking.EventTracker

class ShareActivity : BaseActivity<ActivityShareViewBinding>(ShareBindingInflater) {
    /**
     * With two pages, index 0 is the day page and index 1 the plan page; the tab clicks and the
     * currentPage switches rely on that order.
     */
    var fragments: MutableList<Fragment> = ArrayList()
    var dayFragment: DayFragment? = null
    var planFragment: PlanFragment? = null
    var imagePath: String? = null
    /**
     * Mirrors the pager's selected position; only onPageSelected changes it.
     */
    var currentPage =0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b: TodoBean = intent.getParcelableExtra("extra_todo_bean")!!
        // Both fragments are built even when the day page is left out, in which case dayFragment
        // is kept but never shown.
        dayFragment = DayFragment(b)
        planFragment = PlanFragment(b)
        // A begin of 0 leaves the list with just the plan page, which switches the share, save and
        // tab code into single-page mode.
        if (b.begin != 0L) {
            fragments.add(
                dayFragment!!
            )
        }
        fragments.add(planFragment!!)
        binding.viewPager.adapter = ShareFragmentAdapter(supportFragmentManager, this.lifecycle, fragments)
        // Both swipes and tab clicks pass through here, so currentPage and the tab styling follow
        // whichever page is actually shown.
        binding.viewPager.registerOnPageChangeCallback(object : OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPage = position
                updateTabs()
            }
        })

        // With two pages the screen opens on the plan page, index 1.
        if (fragments.size == 2) {
            binding.viewPager.currentItem = 1
        }
        binding.btnClose.setOnClickListener(this::onCloseClick)
        binding.tvDayTab.setOnClickListener(this::onDayTabClick)
        binding.tvPlanTab.setOnClickListener(this::onPlanTabClick)
        binding.btnSave.setOnClickListener(this::onSaveButtonClick)
        binding.btnShare.setOnClickListener(this::onShareButtonClick)
    }

    private fun onCloseClick(view: View?) {
        SoundEffects.playClick()
        finish()
    }

    private fun onDayTabClick(view: View?) {
        // Setting currentItem triggers onPageSelected, which updates currentPage and the tabs.
        binding.viewPager.currentItem = 0
    }

    private fun onPlanTabClick(view: View?) {
        binding.viewPager.currentItem = 1
    }

    private fun onSaveButtonClick(view: View?) {
        checkPermissionAndSave()
    }

    private fun onShareButtonClick(view: View?) {
        // With one page the list holds only the plan fragment, so currentPage is not consulted; a
        // null capture means nothing is shared and no message is shown.
        if (fragments.size == 1) {
            EventTracker.track("shareplan_oneplan_share_touch")
            val bitmap = planFragment?.captureBitmap()
            if (bitmap != null) {
                cacheAndShare(bitmap)
            }
        } else {
            when (currentPage) {
                0 -> {
                    EventTracker.track("shareplan_dayplan_share_touch")
                    val bitmap = dayFragment?.captureBitmap()
                    if (bitmap != null) {
                        cacheAndShare(bitmap)
                    }
                }

                1 -> {
                    EventTracker.track("shareplan_oneplan_share_touch")
                    val bitmap = planFragment?.captureBitmap()
                    if (bitmap != null) {
                        cacheAndShare(bitmap)
                    }
                }
            }
        }
    }

    private fun checkPermissionAndSave() {
        // Without permission, the system dialog is shown and onRequestPermissionsResult resumes
        // the save.
        if (hasStoragePermission(this)) {
            saveImage()
        } else {
            ActivityCompat.requestPermissions(
                this, STORAGE_PERMISSIONS,
                REQUEST_STORAGE_PERMISSION
            )
        }
    }

    /**
     * A null context counts as not granted; both read and write must be granted for true.
     */
    private fun hasStoragePermission(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        return (PermissionUtil.check(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && PermissionUtil.check(
            context,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
                == PackageManager.PERMISSION_GRANTED)
    }

    private fun saveImage() {
        // Page selection matches onShareButtonClick, but the bitmap goes to ImageSaver and a
        // success toast follows.
        if (fragments.size == 1) {
            EventTracker.track("shareplan_oneplan_save_touch")
            val bitmap = planFragment?.captureBitmap()
            if (bitmap != null) {
                ImageSaver.save(this, bitmap)
                Toast.makeText(this, R.string.share_save_ok, Toast.LENGTH_SHORT).show()
            }
        } else {
            when (currentPage) {
                0 -> {
                    EventTracker.track("shareplan_dayplan_save_touch")
                    val bitmap = dayFragment?.captureBitmap()
                    if (bitmap != null) {
                        ImageSaver.save(this, bitmap)
                        Toast.makeText(this, R.string.share_save_ok, Toast.LENGTH_SHORT).show()
                    }
                }

                1 -> {
                    EventTracker.track("shareplan_oneplan_save_touch")
                    val bitmap = planFragment?.captureBitmap()
                    if (bitmap != null) {
                        ImageSaver.save(this, bitmap)
                        Toast.makeText(this, R.string.share_save_ok, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Other request codes are handed to super only and never trigger a save.
        if (requestCode != REQUEST_STORAGE_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            return
        }

        // One denied entry stops with a long toast; an empty grantResults array has no denied
        // entry, so it also reaches saveImage.
        for (result in grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
                Toast.makeText(this, R.string.share_storage_power, Toast.LENGTH_LONG).show()
                return
            }
        }
        saveImage()
    }

    private fun shareImage() {
        // imagePath is set by cacheAndShare just before this call, and the !! depends on that
        // order.
        val file = File(imagePath!!)
        var uri: Uri?
        if (applicationInfo.targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider.getUriForFile throws IllegalArgumentException if no provider uses this
            // authority or the file lies outside its configured paths.
            uri = FileProvider.getUriForFile(
                applicationContext,
                application.packageName + ".fileProvider", file
            )
        } else {
            // Below Android 7 as well: the image lies in the app's private files, which no other app can
            // open by its path, so it goes out through the FileProvider with the read grant below.
            uri = FileProvider.getUriForFile(
                applicationContext,
                application.packageName + ".fileProvider", file
            )
        }
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app open the content URI; without it
        // the target cannot read the image.
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
        intent.type = "image/*"
        startActivity(Intent.createChooser(intent, "Here is the title of Select box"))

    }

    private fun updateTabs() {
        // Both tabs are reset to grey with no drawable first, so only the tab styled below stays
        // highlighted.
        binding.tvDayTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.tvPlanTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        binding.tvDayTab.setTextColor(Color.parseColor("#6D6E72"))
        binding.tvPlanTab.setTextColor(Color.parseColor("#6D6E72"))
        // In single-page mode the day tab is hidden and the plan tab is relabelled and drawn dark
        // with no underline drawable.
        if (fragments.size == 1) {
            binding.tvDayTab.visibility = View.GONE
            binding.tvPlanTab.text = "分享"
            binding.tvPlanTab.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            binding.tvPlanTab.setTextColor(Color.parseColor("#010101"))
        } else {
            // Page 0 marks the day tab and any other page marks the plan tab, using the
            // icon_focus_select bottom drawable.
            if (currentPage == 0) {
                binding.tvDayTab.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.icon_focus_select
                )
                binding.tvDayTab.setTextColor(Color.parseColor("#010101"))
            } else {
                binding.tvPlanTab.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    0,
                    R.drawable.icon_focus_select
                )
                binding.tvPlanTab.setTextColor(Color.parseColor("#010101"))
            }
        }
    }

    fun cacheAndShare(bitmap: Bitmap) {
        // Replace any previous share image with the new bitmap, then share it
        val shareImg = File(this.filesDir, "imgShare.jpg")
        if (shareImg.exists()) shareImg.delete()
        imagePath = shareImg.path
        try {
            shareImg.createNewFile()
            // use closes the stream even if compress throws; 100 is the highest JPEG quality.
            FileOutputStream(shareImg).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
            if (imagePath != null) {
                shareImage()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show()
        }
    }

    companion object {
        /**
         * The same pair that hasStoragePermission checks, requested together in one dialog.
         */
        private val STORAGE_PERMISSIONS = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        /**
         * The code that onRequestPermissionsResult matches to tell this request apart from others.
         */
        private val REQUEST_STORAGE_PERMISSION = 1
    }
}
