package app.devicepolicy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Client side of a binder interface. Every call may throw RemoteException when the remote process
 * dies or the transaction cannot be delivered.
 */
public interface ScanManager extends IInterface {
    boolean isScannerAvailable(String deviceName) throws RemoteException;

    void setScanEnabled(boolean enable) throws RemoteException;

    int getScanType() throws RemoteException;

    boolean isScanning() throws RemoteException;

    int startScan(String deviceName, List<String> scanTypes) throws RemoteException;

    boolean setScanFlag(int flag) throws RemoteException;

    int getScanStatus() throws RemoteException;

    void setScanConfig(String config) throws RemoteException;

    boolean isScanSupported(String deviceName) throws RemoteException;

    int getScanResult(String scanType) throws RemoteException;

    boolean setScanRange(int startX, int startY, String uri) throws RemoteException;

    /**
     * Here Stub only provides asInterface and the Proxy, so it serves as the calling half of the
     * interface.
     */
    abstract class Stub extends Binder implements ScanManager {
        /**
         * Returns the object itself when the binder lives in this process and answers to this
         * descriptor; otherwise it wraps the binder in a Proxy. obj must be non-null, because the
         * descriptor is queried on it directly.
         */
        public static ScanManager asInterface(IBinder obj) {
            IInterface iin = obj.queryLocalInterface("com.quariza.sdk.IScanManager");
            if (((iin != null) && (iin instanceof ScanManager))) {
                return (ScanManager) iin;
            }
            return new ScanManager.Stub.Proxy(obj);
        }

        /**
         * Each method writes the interface token, then its arguments in a fixed order, then sends
         * a fixed transaction code. The service reads the arguments by position, so reordering the
         * writes or changing a code breaks the call without a compile error.
         */
        public static final class Proxy implements ScanManager {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean isScannerAvailable(String deviceName) throws RemoteException {
                boolean result = false;
                // Both parcels come from the shared pool and are recycled in finally, so they are
                // returned even when readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    data.writeString(deviceName);
                    // a failed transact is not handled; the reply is read anyway
                    this.remote.transact(60, data, reply, 0);
                    // readException must run before the result is read: it consumes the reply's
                    // exception header and rethrows any exception the service reported.
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setScanEnabled(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    data.writeInt(enable ? 1 : 0);
                    this.remote.transact(27, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getScanType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    // This method takes no argument, yet it still sends the fixed string "DC" as
                    // its only payload, which the service reads as its first string.
                    data.writeString("DC");
                    this.remote.transact(99, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isScanning() throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    this.remote.transact(28, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int startScan(String deviceName, List<String> scanTypes) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    data.writeString(deviceName);
                    // writeStringList writes a count and then each string; a null list is written
                    // as a count of -1.
                    data.writeStringList(scanTypes);
                    this.remote.transact(96, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean setScanFlag(int flag) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    data.writeInt(flag);
                    // flag is followed by the fixed ints 44 and 2. The service reads all three by
                    // position, so they must stay in this order.
                    data.writeInt(44);
                    data.writeInt(2);
                    this.remote.transact(68, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getScanStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    // The same fixed "DC" payload as in getScanType, sent under a different
                    // transaction code.
                    data.writeString("DC");
                    this.remote.transact(88, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setScanConfig(String config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    // "DC" is written before config, so config arrives as the second string.
                    data.writeString("DC");
                    data.writeString(config);
                    this.remote.transact(93, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isScanSupported(String deviceName) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    data.writeString(deviceName);
                    this.remote.transact(61, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getScanResult(String scanType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    data.writeString(scanType);
                    this.remote.transact(97, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean setScanRange(int startX, int startY, String uri) throws RemoteException {
                boolean result = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IScanManager");
                    // Both coordinates go first as ints and the uri string follows; the service
                    // expects exactly this order.
                    data.writeInt(startX);
                    data.writeInt(startY);
                    data.writeString(uri);
                    this.remote.transact(66, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0) {
                        result = true;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
