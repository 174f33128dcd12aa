package wb

import android.content.Context
import android.content.pm.PackageManager

/** Whether the QQ app is on the phone (QQ sign-in needs it). */
object PackageUtils {
    fun isQqInstalled(context: Context): Boolean = try {
        context.packageManager.getPackageInfo("com.tencent.mobileqq", 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}
