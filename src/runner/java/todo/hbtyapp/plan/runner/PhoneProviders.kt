package todo.hbtyapp.plan.runner

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.CalendarContract
import android.provider.MediaStore
import java.io.File
import java.util.Date

/**
 * The start runner's phone: its calendar (the provider under CalendarContract.AUTHORITY). It has one calendar; the
 * events and reminders written to it are kept, an event deleted by id goes with its reminders. Each change is printed.
 * SyncCalendarRemindersActivityTest reads [events] from it too.
 */
class PhoneCalendar : ContentProvider() {
    val events = LinkedHashMap<Long, ContentValues>()
    private val reminders = ArrayList<ContentValues>()
    private var nextId = 1L

    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? =
        if (uri.pathSegments.first() == "calendars") MatrixCursor(arrayOf(CalendarContract.Calendars._ID)).apply { addRow(arrayOf(1L)) }
        else null

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        if (uri.pathSegments.first() != "events") {
            reminders += ContentValues(values)
            return ContentUris.withAppendedId(uri, reminders.size.toLong())
        }
        val id = nextId++
        events[id] = ContentValues(values)
        println("  [calendar] event $id written: \"${values?.getAsString(CalendarContract.Events.TITLE)}\" at " +
            "${Date(values?.getAsLong(CalendarContract.Events.DTSTART) ?: 0)}" +
            (values?.getAsString(CalendarContract.Events.RRULE)?.let { ", repeating $it" } ?: ""))
        return ContentUris.withAppendedId(uri, id)
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val id = ContentUris.parseId(uri)
        val gone = events.remove(id) ?: return 0
        reminders.removeAll { it.getAsLong(CalendarContract.Reminders.EVENT_ID) == id }
        println("  [calendar] event $id deleted: \"${gone.getAsString(CalendarContract.Events.TITLE)}\"")
        return 1
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    override fun getType(uri: Uri): String? = null
}

/**
 * The start runner's phone: its pictures (MediaStore's provider). A picture the app stores is kept as a file under
 * target/gallery; once written (no longer pending) it is printed with its title and byte size.
 */
class PhoneGallery : ContentProvider() {
    private val pictures = HashMap<Long, ContentValues>()
    private val folder = File("target/gallery")

    override fun onCreate() = true

    private fun file(uri: Uri) = File(folder, "${ContentUris.parseId(uri)}.jpg")

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val id = (pictures.keys.maxOrNull() ?: 0) + 1
        pictures[id] = ContentValues(values)
        return ContentUris.withAppendedId(uri, id)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        folder.mkdirs()
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        val picture = pictures[ContentUris.parseId(uri)] ?: return 0
        picture.putAll(values)
        if (values?.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 0) {
            println("  [gallery] picture stored: \"${picture.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)}\", ${file(uri).length()} bytes (${file(uri).path})")
        }
        return 1
    }

    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        file(uri).delete()
        return if (pictures.remove(ContentUris.parseId(uri)) != null) 1 else 0
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null
}
