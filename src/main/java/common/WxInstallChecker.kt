package common

import android.content.Context
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/** Whether WeChat is on the phone, as the WeChat SDK sees it (WeChat sign-in needs it). */
object WxInstallChecker {
    fun isInstalled(context: Context): Boolean = WXAPIFactory.createWXAPI(context, null).isWXAppInstalled
}
