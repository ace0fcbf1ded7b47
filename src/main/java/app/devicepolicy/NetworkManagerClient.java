/*
 * Wraps a named system service for Wi-Fi settings. connect obtains a ProfileManager and uses it to
 * fill three fields: networkManager and roamingManager, both from the admin binder, and
 * restrictionPolicy from the app binder. Each public method calls connect first and then delegates
 * to one of these fields. A missing manager or a RemoteException turns into a default: an empty
 * string, zero, or a silent no-op. Callers therefore cannot tell a real empty or zero value from a
 * failed call.
 */
package app.devicepolicy;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public final class NetworkManagerClient {
    public IBinder binder;
    public NetworkManager networkManager;
    public NetworkManager roamingManager;
    public ProfileManager profileManager;
    public RestrictionPolicy restrictionPolicy;
    public String tag = NetworkManagerClient.class.getSimpleName();

    public final void connect() {
        IBinder iBinder = this.binder;
        // The service is looked up again only when no binder is held or the held one has died. All
        // three sub-binders are fetched on every connect call.
        if (iBinder == null || !iBinder.isBinderAlive()) {
            this.binder = ServiceManager.getService("MeSdkService");
            if (this.binder == null) {
                Log.e(this.tag, "DeviceManager SdkService is null");
                return;
            }
            this.profileManager = ProfileManager.ProfileStub.asInterface(this.binder);
            if (this.profileManager == null) {
                Log.e(this.tag, "DeviceManager IProfileManager is null");
                return;
            }
        }
        try {
            IBinder binderRes = this.profileManager.getAdminBinder();
            if (binderRes != null) {
                this.networkManager = NetworkManager.NetworkStub.asInterface(binderRes);
            }
        } catch (RemoteException e) {
            Log.e(tag, "NetworkManager::init", e);
        }
        try {
            // This fetch asks for the same admin binder as the one above, so roamingManager wraps
            // the same service as networkManager, even though it is a separate field.
            IBinder binderRes = this.profileManager.getAdminBinder();
            if (binderRes != null) {
                this.roamingManager = NetworkManager.NetworkStub.asInterface(binderRes);
            }
        } catch (RemoteException e) {
            Log.e(tag, "INetworkManager::init", e);
        }
        try {
            IBinder binderRes = this.profileManager.getAppBinder();
            // The app binder is logged at error level on every connect, even when it is null.
            Log.e(tag, "binderRes===" + binderRes);
            if (binderRes != null) {
                this.restrictionPolicy = RestrictionPolicy.RestrictionStub.asInterface(binderRes);
            }
        } catch (RemoteException e) {
            Log.e(tag, "RestrictionPolicy::init", e);
        }
    }

    /** The enabled channels of a band group, "" when the service is unavailable. */
    public final String getWifiChannel(int type) {
        connect();
        try {
            return networkManager != null ? networkManager.getWifiChannel(type) : "";
        } catch (RemoteException e) {
            return "";
        }
    }

    /**
     * Returns the Wi-Fi country code, or an empty string when networkManager is null or the call
     * fails.
     */
    public final String getCountryCode() {
        connect();
        try {
            return networkManager != null ? networkManager.getWifiCountryCode() : "";
        } catch (RemoteException e) {
            return "";
        }
    }

    public final int getRoamingThreshold() {
        connect();
        // Copied to a local so that the null check and the call use the same reference.
        NetworkManager manager = this.roamingManager;
        if (manager == null) {
            return 0;
        }
        try {
            return manager.getRoamingThreshold();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public final int getRoamingThresholdDiff() {
        this.connect();
        NetworkManager manager = this.roamingManager;
        if (manager == null) {
            return 0;
        }
        try {
            return manager.getRoamingThresholdDiff();
        } catch (RemoteException e) {
            return 0;
        }
    }


    /**
     * Passes the mode, threshold and difference straight to the service. A missing manager or a
     * RemoteException is swallowed, so the caller gets no sign that the setting was not applied.
     */
    public final void setRoamingConfig(int roamingMode, int threshold, int thresholdDiff) {
        this.connect();
        NetworkManager manager = this.roamingManager;
        if (manager == null) {
            return;
        }
        try {
            manager.setRoamingConfig(roamingMode, threshold, thresholdDiff);
        } catch (RemoteException e) {
        }
    }
}
