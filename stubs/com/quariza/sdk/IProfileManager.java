// Stand-in for the device maker's root binder of the "MeSdkService" system service, as the SDK's SoundManager and SystemSetting call it.
// Only the in-process service (MeSdkService) is served here: no remote proxy.
package com.quariza.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IProfileManager extends IInterface {
    IBinder getRestrictionIBinder() throws RemoteException;
    IBinder getDeviceControlIBinder() throws RemoteException;
    IBinder getSystemSettingIBinder() throws RemoteException;

    class Stub {
        public static IProfileManager asInterface(IBinder obj) {
            IInterface iin = obj.queryLocalInterface("com.quariza.sdk.IProfileManager");
            return iin instanceof IProfileManager ? (IProfileManager) iin : null;
        }
    }
}
