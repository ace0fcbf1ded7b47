package app.devicepolicy;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

/**
 * Connects eagerly. scanManager stays null if the service or the policy binder is unavailable.
 */
public final class ScanManagerClient {
    public IBinder binder;
    public ProfileManager profileManager;
    public ScanManager scanManager;
    public String tag = ScanManagerClient.class.getSimpleName();

    public ScanManagerClient() {
        connect();
    }

    public final void connect() {
        IBinder iBinder = this.binder;
        // The service is looked up again only when the cached root binder is missing or dead.
        if (iBinder == null || !iBinder.isBinderAlive()) {
            this.binder = ServiceManager.getService("MeSdkService");
            if (this.binder == null) {
                Log.e(this.tag, "DeviceManager USDKProfileService is null");
                return;
            }
            this.profileManager = ProfileManager.ProfileStub.asInterface(this.binder);
            if (this.profileManager == null) {
                Log.e(this.tag, "DeviceManager IProfileManager is null");
                return;
            }
        }
        try {
            // A null policy binder leaves scanManager unchanged.
            IBinder binderRes = this.profileManager.getPolicyBinder();
            if (binderRes != null) {
                this.scanManager = ScanManager.Stub.asInterface(binderRes);
            }
        } catch (RemoteException e) {
            Log.e(tag, "IApplicationPolicy::init", e);
        }
    }
}
