/*
 * Base for activities that inflate a view binding in onCreate, lock portrait orientation and light
 * mode, and report resume and pause to the Umeng analytics agent. It is also a coroutine scope
 * whose context is the constructor's job on the main dispatcher. That job is cancelled in
 * onDestroy, which ends coroutines launched from the activity. Subclasses must call super.onCreate
 * before reading binding, because it is lateinit until then.
 */
package todo.hbtyapp.plan.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewbinding.ViewBinding
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

abstract class BaseActivity<VB : ViewBinding>(
    private val bind: (LayoutInflater) -> VB,
    private val job: Job = SupervisorJob(),
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main
) : AppCompatActivity(), CoroutineScope by MainScope() {

    lateinit var binding: VB

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // 强制关闭夜间模式
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        binding = bind(layoutInflater).also { setContentView(it.root) }
    }

    override fun onDestroy() {
        if (!this.job.isCancelled) {
            this.job.cancel()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    /**
     * 设置沉浸式的状态栏
     *
     * @param statusBarColor 状态栏的颜色, 可以预定义的颜色，也可以不传
     */
    fun setImmersiveStatusBar(@ColorInt statusBarColor: Int = Color.TRANSPARENT) {
        with(window) {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // LAYOUT_FULLSCREEN lets content draw under the status bar. The added system-bar flag
            // and the cleared translucent flag are what let statusBarColor take effect.
            decorView.systemUiVisibility = (
                    // 防止系统栏隐藏时内容区域大小发生变化
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            this.statusBarColor = statusBarColor
        }
        // Each direct child of the content frame that is a ViewGroup gets fitsSystemWindows, which
        // pads it below the bar. If this runs before setContentView, the frame has no children and
        // nothing is padded.
        listOf<ViewGroup>(findViewById(android.R.id.content)).forEach { singleViewGroup ->
            for (index in 0 until singleViewGroup.childCount) {
                val viewGroup: View = singleViewGroup.getChildAt(index)
                if (viewGroup is ViewGroup) {
                    viewGroup.fitsSystemWindows = true
                    viewGroup.clipToPadding = true
                }
            }
        }
    }
}
