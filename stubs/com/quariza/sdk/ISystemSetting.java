// Stand-in for the device maker's system setting interface of the "MeSdkService" system service (device configuration keys), as the SDK's SystemSetting calls it.
// Only the in-process service (MeSdkService) is served here: no remote proxy.
package com.quariza.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISystemSetting extends IInterface {
    String getSystemCongfig(String key) throws RemoteException;
    void setSystemConfig(String key, String value) throws RemoteException;

    class Stub {
        public static ISystemSetting asInterface(IBinder obj) {
            IInterface iin = obj.queryLocalInterface("com.quariza.sdk.ISystemSetting");
            return iin instanceof ISystemSetting ? (ISystemSetting) iin : null;
        }
    }
}
