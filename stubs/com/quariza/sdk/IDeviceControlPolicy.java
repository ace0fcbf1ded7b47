// Stand-in for the device maker's device control policy of the "MeSdkService" system service (sound), as the SDK's SoundManager calls it.
// Only the in-process service (MeSdkService) is served here: no remote proxy.
package com.quariza.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDeviceControlPolicy extends IInterface {
    void setStreamVolume(int stream, int volume) throws RemoteException;
    int getStreamVolume(int stream) throws RemoteException;
    void setDontDisturbEnable(boolean allow) throws RemoteException;
    boolean getDontDisturbEnable() throws RemoteException;

    class Stub {
        public static IDeviceControlPolicy asInterface(IBinder obj) {
            IInterface iin = obj.queryLocalInterface("com.quariza.sdk.IDeviceControlPolicy");
            return iin instanceof IDeviceControlPolicy ? (IDeviceControlPolicy) iin : null;
        }
    }
}
