/*
 * Sends device-control requests across a binder to a remote service: the serial number, the camera
 * and USB switches, a policy level and a status. Each proxy method takes two pooled parcels and
 * writes the interface token plus any argument into one. It then calls transact with a fixed code
 * and flag 0, so the call blocks until the reply arrives. The reply is checked for a service
 * exception before any result is read, and both parcels are recycled in finally. The remote binder
 * passed to the constructor is the proxy's only state, and the calls need no set order.
 */
package app.devicepolicy;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Only the proxy is implemented here. DevicePolicyClient.connect builds it after checking for a
 * local object.
 */
public interface DeviceControlPolicy extends IInterface {

    /**
     * The order of these declarations does not match the transaction codes; each method's code is
     * fixed inside its proxy method, so reordering here changes nothing on the wire.
     */
    boolean isUsbDisabled() throws RemoteException;
    void setCameraDisabled(boolean cameraDisabled) throws RemoteException;
    void setUsbDisabled(boolean usbDisabled) throws RemoteException;
    void setPolicyLevel(int level) throws RemoteException;
    String getSerialNumber() throws RemoteException;
    boolean isCameraDisabled() throws RemoteException;
    int getStatus() throws RemoteException;

    abstract class DeviceControlPolicyStub extends Binder implements DeviceControlPolicy {

        /**
         * The token and codes 1 and 27 to 32 must match the service. Arguments go in the order
         * written.
         */
        public static final class DeviceControlPolicyProxy implements DeviceControlPolicy {

            /**
             * Every call goes through this binder. It is set once in the constructor, so a null
             * obj shows up as a NullPointerException at the first transact, not at construction.
             */
            public IBinder remote;

            public DeviceControlPolicyProxy(IBinder obj) {
                this.remote = obj;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder rather than this proxy, so passing the proxy
                // on to another binder call sends the service's own object.
                return this.remote;
            }

            @Override
            public String getSerialNumber() throws RemoteException {
                // Both parcels come from the system pool and are given back in finally, even when
                // transact or readException throws; every method below repeats this pattern.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IDeviceControlPolicy");
                    // Only the token is written, with no arguments, and flag 0 makes transact wait
                    // for the service's reply.
                    this.remote.transact(1, data, reply, 0);

                    reply.readException();
                    // Null when the service wrote a null string.
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean isCameraDisabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken("com.quariza.sdk.IDeviceControlPolicy");
                    // Camera read uses 28 and camera write uses 27. Swapping them calls the other
                    // method.
                    this.remote.transact(28, data, reply, 0);

                    reply.readException();
                    // Any nonzero int reads as true, so the service may answer with 1 or any other
                    // nonzero value to mean disabled.
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void setCameraDisabled(boolean cameraDisabled) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.quariza.sdk.IDeviceControlPolicy");
                    // Booleans are sent as an int, 1 or 0.
                    data.writeInt(cameraDisabled ? 1 : 0);
                    this.remote.transact(27, data, reply, 0);

                    // Even void calls read the reply, so a service-side exception reaches the
                    // caller.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public boolean isUsbDisabled() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;

                try {
                    data.writeInterfaceToken("com.quariza.sdk.IDeviceControlPolicy");
                    // USB read uses 30 and USB write uses 29.
                    this.remote.transact(30, data, reply, 0);

                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void setUsbDisabled(boolean usbDisable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.quariza.sdk.IDeviceControlPolicy");
                    // Example: setUsbDisabled(true) sends the token followed by int 1 under code
                    // 29, and false sends int 0.
                    data.writeInt(usbDisable ? 1 : 0);
                    this.remote.transact(29, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPolicyLevel(int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.quariza.sdk.IDeviceControlPolicy");
                    // level is passed as is, with no range check here.
                    data.writeInt(level);
                    // Example: setPolicyLevel(-5) writes -5 unchanged, so negative or out-of-range
                    // levels reach the service as given.
                    this.remote.transact(31, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.quariza.sdk.IDeviceControlPolicy");
                    // Code 32 is the highest in the 27 to 32 block, and like getSerialNumber this
                    // call sends only the token.
                    this.remote.transact(32, data, reply, 0);

                    reply.readException();
                    // The status int is returned unchanged.
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }

    }

}
