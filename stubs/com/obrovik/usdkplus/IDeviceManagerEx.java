// Stand-in for the device maker's service interface com.obrovik.usdkplus.IDeviceManagerEx (host
// SDK) and its service: system configs, custom API values, camera/USB/mount switches and granted
// permissions are kept in memory, so what the app sets reads back.
package com.obrovik.usdkplus;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IDeviceManagerEx extends IInterface {

    void controlCamera(boolean enable) throws RemoteException;

    void controlUSBOnlyMtp(boolean onlyMtp) throws RemoteException;

    void enableMount(boolean enable) throws RemoteException;

    Intent getCustomApi(Intent intent) throws RemoteException;

    String getSystemCongfig(String configName) throws RemoteException;

    boolean grantRuntimePermission(String packageName, String permName) throws RemoteException;

    boolean sendSystemBroadcast(Intent intent) throws RemoteException;

    Intent setCustomApi(Intent intent) throws RemoteException;

    void setSystemConfig(String configName, String value) throws RemoteException;

    /** The host's service object; the app reaches it only in its own process. */
    class Stub extends Binder implements IDeviceManagerEx {
        private static final String DESCRIPTOR = "com.obrovik.usdkplus.IDeviceManagerEx";

        public boolean cameraEnabled = true;
        public boolean usbOnlyMtp;
        public boolean mountEnabled = true;
        public final Map<String, String> systemConfig = new HashMap<>();
        public final Set<String> grantedPermissions = new HashSet<>();
        public final List<Intent> broadcasts = new ArrayList<>();
        /** Values of "setX" requests, read back by "getX" requests (per "band" where one is given). */
        private final Map<String, Intent> customValues = new HashMap<>();

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceManagerEx asInterface(IBinder binder) {
            return binder == null ? null : (IDeviceManagerEx) binder.queryLocalInterface(DESCRIPTOR);
        }

        private static String customKey(Intent intent) {
            return String.valueOf(intent.getAction()).replaceFirst("^(get|set)", "") + "/" + intent.getIntExtra("band", -1);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void controlCamera(boolean enable) {
            cameraEnabled = enable;
        }

        @Override
        public void controlUSBOnlyMtp(boolean onlyMtp) {
            usbOnlyMtp = onlyMtp;
        }

        @Override
        public void enableMount(boolean enable) {
            mountEnabled = enable;
        }

        @Override
        public Intent getCustomApi(Intent intent) {
            Intent value = customValues.get(customKey(intent));
            return value == null ? new Intent() : new Intent(value);
        }

        @Override
        public String getSystemCongfig(String configName) {
            String value = systemConfig.get(configName);
            return value == null ? "" : value;
        }

        @Override
        public boolean grantRuntimePermission(String packageName, String permName) {
            grantedPermissions.add(packageName + "/" + permName);
            return true;
        }

        @Override
        public boolean sendSystemBroadcast(Intent intent) {
            broadcasts.add(new Intent(intent));
            return true;
        }

        @Override
        public Intent setCustomApi(Intent intent) {
            customValues.put(customKey(intent), new Intent(intent));
            return new Intent();
        }

        @Override
        public void setSystemConfig(String configName, String value) {
            systemConfig.put(configName, value);
        }
    }
}
