package app.devicepolicy;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import java.util.List;

/**
 * Holds proxies to several policy interfaces, all taken from one service binder. Every public call
 * reconnects first so a dead binder gets replaced.
 */
public final class DevicePolicyClient {

    public DevicePolicyClient() {
        // Connects at once. The fields stay null if the service is not registered.
        connect();
    }

    public IBinder binder;
    public ProfileManager profileManager;
    public ApplicationPolicy applicationPolicy;
    public DeviceControlPolicy deviceControl;
    public NetworkManager networkManager;
    public RestrictionPolicy restrictionPolicy;
    public SecurityPolicy securityPolicy;

    public void connect() {
        // Re-lookup happens only for a missing or dead binder. A live one keeps its
        // profileManager.
        if (binder == null || !binder.isBinderAlive()) {
            binder = ServiceManager.getService("MeSdkService");
            if (binder == null) {
                Log.e("DeviceManager", "DeviceManager USDKProfileService is null");
                return;
            }

            profileManager = ProfileManager.ProfileStub.asInterface(binder);
            if (profileManager == null) {
                Log.e("DeviceManager", "DeviceManager IProfileManager is null");
                return;
            }
        }

        // ApplicationPolicy
        try {
            IBinder keyBinder = profileManager.getKeyBinder();
            if (keyBinder != null) {
                applicationPolicy = ApplicationPolicy.ApplicationPolicyStub.asInterface(keyBinder);
            }
        } catch (RemoteException e) {
            Log.e("DeviceManager", "IApplicationPolicy::init", e);
        }

        // DeviceControlPolicy
        try {
            IBinder secureBinder = profileManager.getSecureBinder();
            if (secureBinder != null) {
                IInterface iInterface = secureBinder.queryLocalInterface("com.quariza.sdk.IDeviceControlPolicy");
                // Uses the local object when the binder lives in this process. Otherwise calls go
                // through the proxy, the same rule as asInterface.
                deviceControl = iInterface != null && iInterface instanceof DeviceControlPolicy ? (DeviceControlPolicy) iInterface : new DeviceControlPolicy.DeviceControlPolicyStub.DeviceControlPolicyProxy(secureBinder);
            }
        } catch (RemoteException e) {
            Log.e("DeviceManager", "IDeviceControl::init", e);
        }

        // NetworkManager
        try {
            IBinder adminBinder = profileManager.getAdminBinder();
            if (adminBinder != null) {
                networkManager = NetworkManager.NetworkStub.asInterface(adminBinder);
            }
        } catch (RemoteException e) {
            Log.e("DeviceManager", "INetworkManager::init", e);
        }

        // Restriction
        try {
            IBinder appBinder = profileManager.getAppBinder();
            if (appBinder != null) {
                restrictionPolicy = RestrictionPolicy.RestrictionStub.asInterface(appBinder);
            }
        } catch (RemoteException e) {
            Log.e("DeviceManager", "RestrictionPolicy::init", e);
        }

        // SecurePolicy
        try {
            IBinder carrierBinder = profileManager.getCarrierBinder();
            if (carrierBinder != null) {
                IInterface iInterface = carrierBinder.queryLocalInterface("com.quariza.sdk.ISecurityPolicy");
                securityPolicy = iInterface != null && iInterface instanceof SecurityPolicy ? (SecurityPolicy) iInterface : new SecurityPolicy.Stub.Proxy(carrierBinder);
            }
        } catch (RemoteException e) {
            Log.e("DeviceManager", "ISecurityPolicy::init", e);
        }

    }

    public void resetSecurity() {
        connect();
        // Null when the service or its binder was unavailable, and then nothing is cleared.
        if (securityPolicy == null) return;

        try {
            securityPolicy.clearPolicy();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** A named setting or system property of the device, "" when unavailable. */
    public String getSettingProperty(String name) {
        connect();
        if (restrictionPolicy != null) {
            try {
                return restrictionPolicy.getPolicyValue(name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public List<String> getBlockedApps () {
        connect();

        // A null result means either no connection or a failed remote call, and callers can't tell
        // which.
        if (restrictionPolicy != null) {
            try {
                return restrictionPolicy.getRestrictedPackages();
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public List<String> getAllowedApps () {
        connect();

        if (restrictionPolicy != null) {
            try {
                return restrictionPolicy.getAllowedPackages();
            } catch (RemoteException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns false on no connection or a remote failure, and otherwise whatever the service
     * returns.
     */
    public boolean setBlockedApps (List<String> list) {
        connect();

        if (restrictionPolicy != null) {
            try {
                return restrictionPolicy.removeRestrictedPackages(list);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public boolean setAllowedApps (List<String> list) {
        connect();

        if (restrictionPolicy != null) {
            try {
                return restrictionPolicy.addRestrictedPackages(list);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }
}
