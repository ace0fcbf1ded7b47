/*
 * Finds the named system service, wraps it as a ProfileManager, and gets from it the user binder
 * that becomes keyRemapManager. This class has no constructor that connects, so callers must run
 * connect before reading keyRemapManager. That field stays null until a call succeeds.
 */
package app.devicepolicy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class KeyRemapClient {
    public IBinder binder;
    public KeyRemapManager keyRemapManager;
    public ProfileManager profileManager;
    public String tag = KeyRemapClient.class.getSimpleName();

    public final void connect() {
        IBinder iBinder = this.binder;
        // The lookup is skipped while the held binder is alive, but the user binder is still
        // fetched on each call.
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
            IBinder binderRes = this.profileManager.getUserBinder();
            if (binderRes != null) {
                // use the local interface when the service lives in this process, else a proxy
                IInterface iin = binderRes.queryLocalInterface("com.quariza.sdk.IKeyRemapManager");
                // The cast happens only when the local object really implements KeyRemapManager.
                // Any other result, including null, gets a proxy.
                this.keyRemapManager = iin != null && iin instanceof KeyRemapManager
                        ? (KeyRemapManager) iin
                        : new KeyRemapManager.KeyRemapStub.Proxy(binderRes);
            }
        } catch (RemoteException e) {
            // The error is logged, and any earlier keyRemapManager stays in place.
            Log.e(tag, "IKeyRemapManager::init", e);
        }
    }
}
