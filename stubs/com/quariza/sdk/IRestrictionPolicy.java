// Stand-in for the device maker's restriction policy of the "MeSdkService" system service (named settings), as the SDK's SoundManager calls it.
// Only the in-process service (MeSdkService) is served here: no remote proxy.
package com.quariza.sdk;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRestrictionPolicy extends IInterface {
    void setSettingProperty(String name, String value) throws RemoteException;
    String getSettingProperty(String name) throws RemoteException;

    class Stub {
        public static IRestrictionPolicy asInterface(IBinder obj) {
            IInterface iin = obj.queryLocalInterface("com.quariza.sdk.IRestrictionPolicy");
            return iin instanceof IRestrictionPolicy ? (IRestrictionPolicy) iin : null;
        }
    }
}
