/*
 * Carries a Wi-Fi network's fields across a binder call as a Parcelable: an int, three strings and
 * two int arrays, read back in the order they were written.
 */
package configurator.ipc

import android.os.Parcel
import android.os.Parcelable

/** A Wi-Fi network handed to addWifiNetwork by a bound client. */
class WifiConfig(
    val hidden: Int,
    val ssid: String,
    val password: String,
    val identity: String,
    val options: IntArray?,
    val extraOptions: IntArray?
) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(hidden)
        dest.writeString(ssid)
        dest.writeString(password)
        dest.writeString(identity)
        // A null array is written as a length of -1, which createIntArray reads back as null, so
        // absent option arrays stay null.
        dest.writeIntArray(options)
        dest.writeIntArray(extraOptions)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<WifiConfig> {
            // On the receiving side a null string becomes an empty string.
            override fun createFromParcel(source: Parcel) = WifiConfig(
                source.readInt(), source.readString() ?: "", source.readString() ?: "",
                source.readString() ?: "", source.createIntArray(), source.createIntArray()
            )

            override fun newArray(size: Int) = arrayOfNulls<WifiConfig>(size)
        }
    }
}
