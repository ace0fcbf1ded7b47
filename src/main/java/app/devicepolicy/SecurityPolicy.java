/*
 * Declares the Binder interface for a remote security policy, with a Proxy that sends each call as
 * a transaction. Each Proxy method writes the interface token, then its arguments, and transacts
 * with a fixed code. It then calls readException, so a failure reported by the service is rethrown
 * here. Both parcels are recycled in a finally block. The codes and the argument order must match
 * what the service expects, or calls reach the wrong method or read garbage.
 */
package app.devicepolicy;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SecurityPolicy extends IInterface {
    void clearPolicy() throws RemoteException;

    void setDeviceAdmin(ComponentName admin) throws RemoteException;

    void disablePackage(String packageName) throws RemoteException;

    void setPolicyValue(String json, int cmd) throws RemoteException;

    abstract class Stub extends Binder implements SecurityPolicy {
        public static final class Proxy implements SecurityPolicy {
            public IBinder remote;

            /**
             * Keeps the raw binder of the remote object. Every call is forwarded through it.
             */
            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void clearPolicy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.ISecurityPolicy");
                    // a failed transact is not handled; the reply is read anyway
                    this.remote.transact(3, data, reply, 0);
                    // readException throws when the service wrote an exception into the reply, so
                    // service errors surface here as exceptions.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setDeviceAdmin(ComponentName admin) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.ISecurityPolicy");
                    // A null ComponentName is sent as a single 0. Otherwise a 1 flag goes before
                    // the flattened name, so the service can tell the two cases apart.
                    if (admin != null) {
                        data.writeInt(1);
                        admin.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(7, data, reply, 0);
                    reply.readException();
                    // A non-zero flag means the reply carries a ComponentName. It is read to
                    // consume it, but the method returns void and drops the result.
                    if (reply.readInt() != 0) {
                        ComponentName.readFromParcel(reply);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void disablePackage(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.ISecurityPolicy");
                    data.writeString(packageName);
                    this.remote.transact(9, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void setPolicyValue(String json, int cmd) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.quariza.sdk.ISecurityPolicy");
                    // The JSON text is written before the command number, and the service must
                    // read them in that order.
                    data.writeString(json);
                    data.writeInt(cmd);
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
