package permission

import android.content.Context
import androidx.core.content.ContextCompat

object PermissionUtil {
    /** [PackageManager.PERMISSION_GRANTED] or [PackageManager.PERMISSION_DENIED]. */
    fun check(context: Context, permission: String): Int = ContextCompat.checkSelfPermission(context, permission)
}
