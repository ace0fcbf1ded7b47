/*
 * Carries four time settings across a binder call as a Parcelable. createFromParcel must read a
 * long, a string, an int and an int in exactly the order writeToParcel writes them, or every later
 * field is misread.
 */
package configurator.ipc

import android.os.Parcel
import android.os.Parcelable

/** Time settings handed to setAutoTimeConfig by a bound client. */
class AppConfig(
    val timeMillis: Long,
    val timeZone: String,
    val autoTimeZone: Int,
    val autoTime: Int
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(timeMillis)
        dest.writeString(timeZone)
        dest.writeInt(autoTimeZone)
        dest.writeInt(autoTime)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AppConfig> {
            // A null time zone comes back as an empty string.
            override fun createFromParcel(source: Parcel) =
                AppConfig(source.readLong(), source.readString() ?: "", source.readInt(), source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<AppConfig>(size)
        }
    }
}
