// Stand-in for the device maker's profile service interface: the root binder of the "MeSdkService"
// system service, as the app/devicepolicy clients call it. Each getter hands out one policy binder.
// Only the in-process service (com.quariza.sdk.MeSdkService) is served here: no remote proxy.
package app.devicepolicy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ProfileManager extends IInterface {
    IBinder getKeyBinder() throws RemoteException;     // ApplicationPolicy
    IBinder getPolicyBinder() throws RemoteException;  // ScanManager
    IBinder getAppBinder() throws RemoteException;     // RestrictionPolicy
    IBinder getUserBinder() throws RemoteException;    // KeyRemapManager
    IBinder getSecureBinder() throws RemoteException;  // DeviceControlPolicy
    IBinder getAdminBinder() throws RemoteException;   // NetworkManager
    IBinder getCarrierBinder() throws RemoteException; // SecurityPolicy

    class ProfileStub {
        public static ProfileManager asInterface(IBinder obj) {
            IInterface iin = obj.queryLocalInterface("com.quariza.sdk.IProfileManager");
            return iin instanceof ProfileManager ? (ProfileManager) iin : null;
        }
    }
}
