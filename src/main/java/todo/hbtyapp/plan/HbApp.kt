/*
 * Sets up the application process when it starts. onCreate configures logging, analytics, MMKV
 * storage, app-wide holders, the media service, sounds, networking and the database, in that
 * order. It then either handles authorization immediately or waits for a local ACTION_AUTHORIZED
 * broadcast. Finally, it registers callbacks that update the launcher icon when the app goes to
 * the background.
 */
package todo.hbtyapp.plan

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.tencent.mmkv.MMKV
import com.umeng.commonsdk.UMConfigure
import ac.LauncherHelper
import todo.hbtyapp.plan.activity.fragment.absorbed.whitenoise.MediaPlayerService
import todo.hbtyapp.plan.database.TodolistDatabase
import todo.hbtyapp.plan.network.TodolistNetwork
import todo.hbtyapp.plan.views.ViewRegistry
import app.config.SdkConfig
import timber.log.Timber
import wb.AppVisibilityCallbacks
import zc.ConfigFlags

class HbApp : Application() {

    private val receiver = AuthorizedReceiver()

    override fun onCreate() {
        super.onCreate()
        // Timber's lines go to android.util.Log.
        Timber.plant(Timber.DebugTree())
        // appInfo is exposed through the companion and stays null until this line runs.
        appInfo = applicationInfo
        // The channel is detected first, because its name is passed to UMConfigure.preInit on the
        // next line.
        SdkConfig.detectChannel()
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", SdkConfig.channelName)
        UMConfigure.setLogEnabled(false)
        UMConfigure.setProcessEvent(true)
        MMKV.initialize(this)
        SdkConfig.application = this
        AppHolder.attach(this)
        // The background music service starts only when the saved music flag is on.
        if (AppHolder.isMusicEnabled) startService(Intent(this, MediaPlayerService::class.java))
        ConfigFlags.load(this)
        // 从 assets 加载所有音效文件
        SoundEffects.loadSounds(this)
        // 初始化网络组件
        TodolistNetwork.setup(this, false, false)
        TodolistDatabase.init(this, null)
        // 检查一下授权状态
        if (AppHolder.isAuthorized()) {
            onAuthorized()
        } else {
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(ACTION_AUTHORIZED))
        }
        // AppVisibilityCallbacks turns activity lifecycle events into app-level foreground and
        // background calls; going to the background refreshes the launcher icon.
        registerActivityLifecycleCallbacks(AppVisibilityCallbacks(object : AppVisibilityCallbacks.Listener {
            @RequiresApi(Build.VERSION_CODES.S)
            override fun onBackground() {
                Log.e("LifecycleCallbacks","后台")
                LauncherHelper.updateLauncherIcon(this@HbApp)
            }
            override fun onForeground() {
                Log.e("LifecycleCallbacks","前台")
            }
        }))
        ViewRegistry.init()
    }

    companion object Companion {

        /**
         * A local broadcast action; a receiver is registered for it only when the app is not
         * authorized at startup.
         */
        const val ACTION_AUTHORIZED = "todo.hbtyapp.plan.action.ACTION_AUTHORIZED"
        const val KEY_PREFIX = "_HB_"
        const val KEYWORDS_EXTRA = "keywords"

        var appInfo: ApplicationInfo? = null

    }

    /**
     * Declared inner so onReceive can call this application instance's onAuthorized.
     */
    private inner class AuthorizedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            onAuthorized()
        }
    }

    private fun onAuthorized() {
    }

}
