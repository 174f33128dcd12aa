/*
 * Both reads ask the package manager about this app's own package with flags 0; versionCode goes
 * through PackageInfoCompat to get a long.
 */
package util

import android.content.Context
import androidx.core.content.pm.PackageInfoCompat

/** The installed app's version, from the package manager. */
object AppInfo {
    fun versionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    fun versionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
}
