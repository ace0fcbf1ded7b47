/*
 * A Parcelable record of a key, holding a type, a key code and a free-form meta string, that can
 * travel in Binder parcels. writeToParcel writes type, keyCode and meta in that order, and the
 * Parcel constructor reads them back in the same order, so the two must always change together.
 */
package app.devicepolicy;

import android.os.Parcel;
import android.os.Parcelable;

public final class KeyEntry
        implements Parcelable {
    /**
     * Android looks up this static CREATOR field to rebuild KeyEntry objects from a parcel. It
     * hands each parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<KeyEntry> CREATOR = new Parcelable.Creator() {

        @Override
        public final Object createFromParcel(Parcel in) {
            return new KeyEntry(in);
        }

        @Override
        public final Object[] newArray(int size) {
            return new KeyEntry[size];
        }
    };
    public String meta;
    public int type;
    public int keyCode;

    public KeyEntry() {
        this.keyCode = 0;
        this.type = 0;
    }

    public KeyEntry(Parcel parcel) {
        this.keyCode = 0;
        this.type = 0;
        this.type = parcel.readInt();
        this.keyCode = parcel.readInt();
        this.meta = parcel.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeInt(this.keyCode);
        dest.writeString(this.meta);
    }

    @Override
    public final String toString() {
        // Example: keyCode 4, type 1 and meta "back" give KeyEntry{keycode=4, type=1,
        // meta='back'}. A null meta prints as null.
        StringBuilder stringBuilder = new StringBuilder("KeyEntry{keycode=");
        stringBuilder.append(this.keyCode);
        stringBuilder.append(", type=");
        stringBuilder.append(this.type);
        stringBuilder.append(", meta='");
        stringBuilder.append(this.meta);
        stringBuilder.append('\'');
        stringBuilder.append('}');
        return stringBuilder.toString();
    }
}
