/*
 * Carries three int settings across a binder call as a Parcelable, written and read in the same
 * order: option, value, state.
 */
package configurator.ipc

import android.os.Parcel
import android.os.Parcelable

/** Night display settings handed to setDataParams by a bound client; -1 leaves a value out. */
class DataParams(val option: Int, val value: Int, val state: Int) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(option)
        dest.writeInt(value)
        dest.writeInt(state)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<DataParams> {
            // The reads must keep writeToParcel's order; since all three values are ints, swapping
            // two reads would swap the values without any error.
            override fun createFromParcel(source: Parcel) =
                DataParams(source.readInt(), source.readInt(), source.readInt())

            override fun newArray(size: Int) = arrayOfNulls<DataParams>(size)
        }
    }
}
