package todo.hbtyapp.plan.database.bean

import android.os.Parcel
import android.os.Parcelable
import java.util.UUID

/**
 * One row of the "todo" table. Times are epoch seconds; 0 means unset.
 * A repeating todo is a parent with [rule] (RRULE text) and [end] (exclusive; 0 = open); each of its
 * occurrences is a child with [pid] = the parent's id, stored once it is changed or shown in a list.
 */
data class TodoBean(
    var id: String = UUID.randomUUID().toString(),
    var pid: String? = null,
    var cid: String? = null,
    var title: String = "",
    var description: String? = null,
    var type: Int = 0,
    var sort: Long = 0,
    var begin: Long = 0,
    var end: Long = 0,
    var clock: Long = 0,
    var rule: String? = null,
    var finished: Boolean = false,
    var timeFinish: Long = 0,
    var timeUpdate: Long = 0,
    var timeCreate: Long = System.currentTimeMillis() / 1000,
    var calendar: Long = 0,
    var absorbedDuration: Long = 0,
    var absorbedTotal: Int = 0,
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id); dest.writeString(pid); dest.writeString(cid); dest.writeString(title)
        dest.writeString(description); dest.writeInt(type); dest.writeLong(sort); dest.writeLong(begin)
        dest.writeLong(end); dest.writeLong(clock); dest.writeString(rule); dest.writeInt(if (finished) 1 else 0)
        dest.writeLong(timeFinish); dest.writeLong(timeUpdate); dest.writeLong(timeCreate)
        dest.writeLong(calendar); dest.writeLong(absorbedDuration); dest.writeInt(absorbedTotal)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<TodoBean> {
        override fun createFromParcel(p: Parcel) = TodoBean(
            p.readString()!!, p.readString(), p.readString(), p.readString() ?: "", p.readString(), p.readInt(),
            p.readLong(), p.readLong(), p.readLong(), p.readLong(), p.readString(), p.readInt() == 1,
            p.readLong(), p.readLong(), p.readLong(), p.readLong(), p.readLong(), p.readInt()
        )

        override fun newArray(size: Int) = arrayOfNulls<TodoBean>(size)
    }
}
