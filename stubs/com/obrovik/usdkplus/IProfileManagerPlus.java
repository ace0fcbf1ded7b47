// Stand-in for the device maker's service interface com.obrovik.usdkplus.IProfileManagerPlus (host
// SDK) and its service, which android.device.ApplicationManagerEx/DeviceManagerEx bind to: it hands
// out the binders of the device and application managers, whose state is kept in memory.
package com.obrovik.usdkplus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public interface IProfileManagerPlus extends IInterface {

    IBinder getApplicationManagerExIBinder();

    IBinder getApplicationManagerIBinder();

    IBinder getDeviceManagerExIBinder();

    /** The host's service object; the app reaches it only in its own process. */
    class Stub extends Binder implements IProfileManagerPlus {
        private static final String DESCRIPTOR = "com.obrovik.usdkplus.IProfileManagerPlus";

        public final IDeviceManagerEx.Stub deviceManagerEx = new IDeviceManagerEx.Stub();
        public final AppManager applicationManagerEx = new AppManager();
        public final IApplicationManager.Stub applicationManager = new IApplicationManager.Stub();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IProfileManagerPlus asInterface(IBinder binder) {
            return binder == null ? null : (IProfileManagerPlus) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public IBinder getApplicationManagerExIBinder() {
            return applicationManagerEx;
        }

        @Override
        public IBinder getApplicationManagerIBinder() {
            return applicationManager;
        }

        @Override
        public IBinder getDeviceManagerExIBinder() {
            return deviceManagerEx;
        }
    }

    /** The host's application manager: disabled packages, app-op modes and the unknown-sources switch. */
    class AppManager extends IApplicationManagerEx.Stub {
        public boolean installFromUnknownAllowed;
        public final Set<String> disabledPackages = new HashSet<>();
        /** Mode of each app-op, keyed "package/op". */
        public final Map<String, Boolean> modes = new HashMap<>();

        @Override
        public void allowInstallFromUnknown(boolean allowed) {
            installFromUnknownAllowed = allowed;
        }

        @Override
        public void enableAllDisabledApps() {
            disabledPackages.clear();
        }

        @Override
        public boolean getApplicationEnabledSetting(String packageName) {
            return !disabledPackages.contains(packageName);
        }

        @Override
        public void setApplicationEnabledSetting(String packageName, boolean enabled) {
            if (enabled) disabledPackages.remove(packageName); else disabledPackages.add(packageName);
        }

        @Override
        public void setApplicationsEnabledSetting(String[] packageNames, boolean enabled) {
            for (String packageName : packageNames) setApplicationEnabledSetting(packageName, enabled);
        }

        @Override
        public boolean setMode(String packageName, int op, boolean mode) {
            modes.put(packageName + "/" + op, mode);
            return true;
        }
    }
}
