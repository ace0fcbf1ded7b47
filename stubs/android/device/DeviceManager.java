// Stand-in for the device maker's SDK class android.device.DeviceManager (its system device
// service). Keeps the device's state in memory, shared by all instances: a value that is set reads
// back, and an install observer is told the result.
package android.device;

import android.content.ComponentName;
import android.content.pm.IPackageInstallObserver;
import android.os.Build;
import android.os.RemoteException;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceManager {
    /** PackageManager.INSTALL_SUCCEEDED / INSTALL_FAILED_INVALID_URI of the framework. */
    private static final int INSTALL_SUCCEEDED = 1;
    private static final int INSTALL_FAILED_INVALID_URI = -3;

    private static final Map<String, String> settingProperties = new HashMap<>();
    private static final Map<String, Integer> restrictionPolicies = new HashMap<>();
    private static final Map<Integer, String> wifiChannels = new HashMap<>();
    /**
     * Keeps only the mode; setAllowInstallApps also drops its type argument.
     */
    private static final Map<String, Integer> packageInstallers = new HashMap<>();
    private static final Map<String, Integer> allowedInstallApps = new HashMap<>();
    private static final Set<String> whiteList = new HashSet<>();
    private static final List<String> installed = new ArrayList<>();
    private static final Set<String> uninstalled = new HashSet<>();
    private static final List<String[]> apns = new ArrayList<>();
    private static boolean safeMode;
    private static int bluetoothSinglePairing;
    private static String wifiCountryCode = "";
    private static ComponentName defaultLauncher;
    private static String lockPassword;
    private static String deviceOwner;

    public void enableStatusBar(boolean enable) {
        settingProperties.put("System-UROVO_STATUSBAR_ENABLE", enable ? "0" : "1");
    }

    public String getSettingProperty(String key) {
        String value = settingProperties.get(key);
        return value == null ? "" : value;
    }

    public boolean setSettingProperty(String key, String value) {
        settingProperties.put(key, value);
        return true;
    }

    public int getRestrictionPolicy(String key) {
        Integer value = restrictionPolicies.get(key);
        return value == null ? 0 : value;
    }

    public void setRestrictionPolicy(String key, int value) {
        restrictionPolicies.put(key, value);
    }

    public boolean getSafeModeStatus() {
        return safeMode;
    }

    public void setSafeModeStatus(boolean enable) {
        safeMode = enable;
    }

    public int getBluetoothSinglePairingMode() {
        return bluetoothSinglePairing;
    }

    public void setBluetoothSinglePairing(int mode) {
        bluetoothSinglePairing = mode;
    }

    public String getWifiCountryCode() {
        return wifiCountryCode;
    }

    public void setWifiCountryCode(String code) {
        wifiCountryCode = code == null ? "" : code;
    }

    public String getWifiChannel(int band) {
        String value = wifiChannels.get(band);
        return value == null ? "0" : value;
    }

    public void setWifiChannel(int band, String channels) {
        wifiChannels.put(band, channels);
    }

    public void setPackageInstaller(String packageName, int mode) {
        packageInstallers.put(packageName, mode);
    }

    public void setAllowInstallApps(String packageName, int type, int mode) {
        allowedInstallApps.put(packageName, mode);
    }

    public void setDefaultLauncher(ComponentName component) {
        defaultLauncher = component;
    }

    public void removeDefaultLauncher(String packageName) {
        if (defaultLauncher != null && defaultLauncher.getPackageName().equals(packageName)) {
            defaultLauncher = null;
        }
    }

    public void saveLockPassword(String password, int quality) {
        lockPassword = password;
    }

    public void clearLock() {
        lockPassword = null;
    }

    public String getDeviceOwner() {
        return deviceOwner;
    }

    public void setDeviceOwner(ComponentName component) {
        deviceOwner = component == null ? null : component.getPackageName();
    }

    public void cleanDeviceOwner(String packageName) {
        if (packageName != null && packageName.equals(deviceOwner)) {
            deviceOwner = null;
        }
    }

    public String getDeviceId() {
        return Build.SERIAL;
    }

    /** Reports the result to the observer right away: success when the APK file exists. */
    public void installApplication(String path, boolean update, IPackageInstallObserver observer) {
        boolean exists = path != null && new File(path).isFile();
        if (exists) {
            installed.add(path);
        }
        if (observer != null) {
            try {
                observer.packageInstalled(path, exists ? INSTALL_SUCCEEDED : INSTALL_FAILED_INVALID_URI);
            } catch (RemoteException e) {
                LogUtil.e("installApplication: " + e);
            }
        }
    }

    public void uninstallApplication(String packageName) {
        uninstalled.add(packageName);
    }

    public void whiteListsAppInsert(String packageName) {
        whiteList.add(packageName);
    }

    public void whiteListAppRemove(String packageName) {
        whiteList.remove(packageName);
    }

    public void whiteListReset() {
        whiteList.clear();
    }

    public void whiteListResetYde() {
        whiteList.clear();
    }

    public void setAPN(String name, String apn, String proxy, int port, String user, String server,
                       String password, String mmsc, String mcc, String mnc, String mmsProxy,
                       int mmsPort, int authType, String type, String protocol, int bearer,
                       String roamingProtocol, boolean current) {
        // Keeps only name, apn, mcc, mnc and type and drops every other argument, so only those
        // five fields can be queried or deleted.
        apns.add(new String[]{name, apn, mcc, mnc, type});
    }

    /** Counts the stored APNs that the selection picks. */
    public int queryAPN(String selection, String[] selectionArgs) {
        return select(selection, selectionArgs).size();
    }

    /** Deletes the stored APNs that the selection picks. */
    public int deleteAPN(String where, String[] whereArgs) {
        List<String[]> selected = select(where, whereArgs);
        apns.removeAll(selected);
        return selected.size();
    }

    /** The stored APNs that a selection such as "apn=? AND mcc=?" picks; no selection picks all. */
    private static List<String[]> select(String selection, String[] args) {
        List<String> columns = Arrays.asList("name", "apn", "mcc", "mnc", "type");
        String[] terms = selection == null || selection.isEmpty() ? new String[0] : selection.split("(?i) and ");
        List<String[]> selected = new ArrayList<>();
        for (String[] row : apns) {
            boolean match = true;
            for (int i = 0; i < terms.length; i++) {
                int column = columns.indexOf(terms[i].split("=")[0].trim());
                match &= column >= 0 && args[i].equals(row[column]);
            }
            if (match) selected.add(row);
        }
        return selected;
    }

    /** A factory reset of the stand-in: forgets the stored state. */
    public void wipeData() {
        wipeData(0);
    }

    /**
     * Ignores the flags and clears only these maps, the whitelist, the APNs and the lock password.
     * Installs, installer rules, the owner, the launcher, safe mode, pairing and the country code
     * all survive, whereas a real wipe erases the device.
     */
    public void wipeData(int flags) {
        settingProperties.clear();
        restrictionPolicies.clear();
        wifiChannels.clear();
        whiteList.clear();
        apns.clear();
        lockPassword = null;
    }
}
