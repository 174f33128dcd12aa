package todo.hbtyapp.plan

import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore

/** Saves pictures to the device's gallery. */
object ImageSaver {
    /** The saved picture's address, null when it could not be saved. */
    @Suppress("DEPRECATION")
    fun save(context: Context, bitmap: Bitmap): String? =
        MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "plan_${System.currentTimeMillis()}", null)
}
