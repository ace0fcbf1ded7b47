/*
 * Looks up a system service by name through ServiceManager, wraps it as ProfileManager, and asks
 * it for a second binder, which it stores as ApplicationPolicy in a static field. The lookup runs
 * again only when no binder is cached or the cached one has died.
 */
package app.devicepolicy;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class ApplicationPolicyClient {

    /**
     * Static, so it is shared by all clients; a failed connect leaves the previous value in place.
     */
    public static ApplicationPolicy applicationPolicy;
    public IBinder binder;
    public ProfileManager profileManager;

    public final void connect() {

        if (binder == null || !binder.isBinderAlive()) {
            binder = ServiceManager.getService("MeSdkService");
            // When the service is not registered, connect returns quietly and applicationPolicy
            // stays as it was.
            if (binder == null) return;

            profileManager = ProfileManager.ProfileStub.asInterface(binder);
            if (profileManager == null) return;
        }

        try {
            IBinder keyBinder = profileManager.getKeyBinder();
            if (keyBinder != null) {
                applicationPolicy = ApplicationPolicy.ApplicationPolicyStub.asInterface(keyBinder);
            }
        } catch (RemoteException e) {
            // A remote failure is only logged, so callers must check applicationPolicy for null
            // themselves.
            Log.e("a", "IApplicationPolicy::init", e);
        }
    }

}
