/*
 * Declares a Binder interface for a remote application-policy service, plus a client-side proxy
 * that turns each call into a Parcel transaction. asInterface returns the in-process object when
 * the binder has one registered under the descriptor string, and otherwise wraps the binder in
 * ApplicationPolicyProxy. Every proxy method runs the same steps: write the interface token, write
 * the arguments in a fixed order, call transact synchronously with its own code, read any remote
 * exception, decode the result, and recycle both parcels in finally. The service must read
 * arguments in exactly the order they are written.
 */
package app.devicepolicy;

import android.content.ComponentName;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import callback.ApplicationPolicyCallback;
import callback.DeviceControlCallback;

public interface ApplicationPolicy extends IInterface {

    boolean setDefaultLauncher(ComponentName launcher) throws RemoteException;
    int registerDeviceCallback(String packageName, DeviceControlCallback callback) throws RemoteException;
    int registerApplicationCallback(String packageName, ApplicationPolicyCallback callback) throws RemoteException;
    boolean grantRuntimePermission(String packageName, String permissionName) throws RemoteException;
    boolean revokeRuntimePermission(String packageName, String permissionName) throws RemoteException;
    boolean isAppAllowed(String packageName) throws RemoteException;

    abstract class ApplicationPolicyStub extends Binder implements ApplicationPolicy {
        /**
         * Written as an int right after the package name in both register calls, so the service
         * reads a package string, an int and then a binder.
         */
        public static final int FLAG_NONE = 0;

        /**
         * obj must be non-null, because queryLocalInterface is called on it directly.
         */
        public static ApplicationPolicy asInterface(IBinder obj) {
            // A non-null result means the service lives in this process, so calls skip Parcel
            // marshalling; a remote binder returns null here and gets the proxy instead.
            IInterface iInterface = obj.queryLocalInterface("com.quariza.sdk.IApplicationPolicy");
            return iInterface != null && iInterface instanceof ApplicationPolicy ? (ApplicationPolicy)iInterface : new ApplicationPolicyProxy(obj);
        }

        public static final class ApplicationPolicyProxy implements ApplicationPolicy {
            /**
             * Every proxy call goes through this binder; asBinder hands it back so the proxy can
             * itself be sent across processes.
             */
            public IBinder remote;
            public ApplicationPolicyProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public boolean setDefaultLauncher(ComponentName defaultLauncher) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken("com.quariza.sdk.IApplicationPolicy");
                    // The leading 1 or 0 tells the receiver whether a ComponentName follows, so a
                    // null launcher is encoded as just the 0.
                    if (defaultLauncher != null) {
                        data.writeInt(1);
                        defaultLauncher.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Code 3 selects this operation on the service, and flags 0 make the call
                    // block until the reply is filled.
                    this.remote.transact(3, data, reply, 0);

                    // Must come before reading the result: if the service wrote an exception, it
                    // is rethrown here instead of being misread as the int result.
                    reply.readException();
                    // The service answers with an int, and any non-zero value counts as success.
                    result = reply.readInt() != 0;
                } finally {
                    // Runs even when transact or readException throws, so the pooled parcels are
                    // always returned.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int registerDeviceCallback(String packageName, DeviceControlCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;

                try {
                    data.writeInterfaceToken("com.quariza.sdk.IApplicationPolicy");
                    data.writeString(packageName);
                    data.writeInt(ApplicationPolicyStub.FLAG_NONE);
                    // The cast requires the callback to be a DeviceControlCallback.Stub or null;
                    // any other implementation throws ClassCastException before anything is sent.
                    data.writeStrongBinder((DeviceControlCallback.Stub)callback);

                    this.remote.transact(1, data, reply, 0);

                    reply.readException();
                    // The int is returned unchanged, and its meaning is set by the service.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int registerApplicationCallback( String packageName, ApplicationPolicyCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IApplicationPolicy");
                    data.writeString(packageName);
                    data.writeInt(ApplicationPolicyStub.FLAG_NONE);
                    // Takes the binder through asBinder, so any implementation works, and null is
                    // sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);

                    // Code 2; the parcel layout matches registerDeviceCallback apart from how the
                    // callback binder is obtained.
                    this.remote.transact(2, data, reply, 0);

                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean grantRuntimePermission(String packageName, String permissionName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken("com.quariza.sdk.IApplicationPolicy");
                    data.writeString(packageName);
                    // Package name first, then permission name; swapping them would make the
                    // service read the wrong strings.
                    data.writeString(permissionName);
                    // Code 8 is the grant operation; revoke below uses the same layout with code
                    // 9.
                    this.remote.transact(8, data, reply, 0);

                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean revokeRuntimePermission(String packageName, String permissionName)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken("com.quariza.sdk.IApplicationPolicy");
                    data.writeString(packageName);
                    data.writeString(permissionName);
                    this.remote.transact(9, data, reply, 0);

                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean isAppAllowed(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken("com.quariza.sdk.IApplicationPolicy");
                    data.writeString(packageName);
                    // Code 5 with the package name as the only argument, and the reply is decoded
                    // as non-zero meaning allowed.
                    this.remote.transact(5, data, reply, 0);

                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
