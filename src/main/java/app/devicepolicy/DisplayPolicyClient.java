/*
 * Finds a system service by name through ServiceManager and wraps it as a ProfileManager. It then
 * asks that manager for two more binders, which fill the restrictionPolicy and scanManager fields.
 * The constructor connects at once, so a new instance already has these fields set, or left null
 * with an error logged.
 */
package app.devicepolicy;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class DisplayPolicyClient {
    public IBinder binder;
    public ProfileManager profileManager;
    public ScanManager scanManager;
    public RestrictionPolicy restrictionPolicy;
    public String tag = DisplayPolicyClient.class.getSimpleName();

    public DisplayPolicyClient() {
        connect();
    }

    public final void connect() {
        IBinder iBinder = this.binder;
        // The service lookup runs again only when no binder is held or the held one has died. The
        // two sub-binders below are fetched on every call.
        if (iBinder == null || !iBinder.isBinderAlive()) {
            this.binder = ServiceManager.getService("MeSdkService");
            if (this.binder == null) {
                Log.e(this.tag, "DisplayManager USDKProfileService is null");
                return;
            }
            this.profileManager = ProfileManager.ProfileStub.asInterface(this.binder);
            if (this.profileManager == null) {
                Log.e(this.tag, "DisplayManager IProfileManager is null");
                return;
            }
        }
        // A RemoteException or a null binder leaves the field's earlier value in place.
        try {
            IBinder binderRes = this.profileManager.getAppBinder();
            if (binderRes != null) {
                this.restrictionPolicy = RestrictionPolicy.RestrictionStub.asInterface(binderRes);
            }
        } catch (RemoteException e) {
            Log.e(tag, "RestrictionPolicy::init", e);
        }
        try {
            IBinder binderRes = this.profileManager.getPolicyBinder();
            if (binderRes != null) {
                // The policy binder is wrapped as a ScanManager.
                this.scanManager = ScanManager.Stub.asInterface(binderRes);
            }
        } catch (RemoteException e) {
            Log.e(tag, "IApplicationPolicy::init", e);
        }
    }
}
