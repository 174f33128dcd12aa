package app.config

import android.app.Application
import com.umeng.commonsdk.UMConfigure
import todo.hbtyapp.plan.HbApp

/** The app's SDK settings: the distribution channel, the Application, the analytics start and the non-VIP todo limit. */
object SdkConfig {
    /** The same object, for the `SdkConfig.instance.x` call form. */
    val instance get() = this

    lateinit var application: Application

    /** Distribution channel, from the manifest's UMENG_CHANNEL meta-data. */
    var channelName: String = DEFAULT_CHANNEL
        private set

    /** Most todos a non-VIP user may have. */
    val maxTries: Int? = 5

    @JvmName("application")
    fun getApplication(): Application = application

    @JvmName("channel")
    fun getChannelName(): String = channelName

    /** Reads the channel from HbApp.appInfo, which HbApp sets first. */
    fun detectChannel() {
        channelName = HbApp.appInfo?.metaData?.getString("UMENG_CHANNEL") ?: DEFAULT_CHANNEL
    }

    /** Starts analytics; the caller runs it once the user has allowed it. */
    fun init(application: Application) {
        UMConfigure.init(application, UMENG_APP_KEY, channelName, UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    private const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"
    private const val DEFAULT_CHANNEL = "official"
}
