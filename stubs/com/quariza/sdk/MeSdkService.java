// Stand-in for the device maker's "MeSdkService" system service, which the system registers on a
// quariza device. One in-process binder: each policy binder answers queryLocalInterface with its
// local object, so the app's clients (app/devicepolicy, com.quariza.sdk.SoundManager/SystemSetting)
// call it directly. The policies keep plain in-memory state; nothing is applied to a real device.
// Nothing in the app registers it: the host does, e.g. under Robolectric
//   ShadowServiceManager.addBinderService("MeSdkService", IProfileManager.class, new MeSdkService());
package com.quariza.sdk;

import android.content.ComponentName;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.SystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.devicepolicy.ApplicationPolicy;
import app.devicepolicy.DeviceControlPolicy;
import app.devicepolicy.KeyEntry;
import app.devicepolicy.KeyRemapManager;
import app.devicepolicy.NetworkManager;
import app.devicepolicy.ProfileManager;
import app.devicepolicy.RestrictionPolicy;
import app.devicepolicy.ScanManager;
import app.devicepolicy.SecurityPolicy;
import callback.ApplicationPolicyCallback;
import callback.DeviceControlCallback;

public class MeSdkService extends Binder implements IProfileManager, ProfileManager {

    public final Applications applications = new Applications();
    public final Scanner scanner = new Scanner();
    public final Restrictions restrictions = new Restrictions();
    public final KeyRemap keyRemap = new KeyRemap();
    public final DeviceControl deviceControl = new DeviceControl();
    public final Network network = new Network();
    public final Security security = new Security();
    public final Settings settings = new Settings();

    public MeSdkService() {
        attachInterface(this, "com.quariza.sdk.IProfileManager");
    }

    @Override public IBinder asBinder() { return this; }
    @Override public IBinder getKeyBinder() { return applications; }
    @Override public IBinder getPolicyBinder() { return scanner; }
    @Override public IBinder getAppBinder() { return restrictions; }
    @Override public IBinder getUserBinder() { return keyRemap; }
    @Override public IBinder getSecureBinder() { return deviceControl; }
    @Override public IBinder getAdminBinder() { return network; }
    @Override public IBinder getCarrierBinder() { return security; }
    @Override public IBinder getRestrictionIBinder() { return restrictions; }
    @Override public IBinder getDeviceControlIBinder() { return deviceControl; }
    @Override public IBinder getSystemSettingIBinder() { return settings; }

    /** A policy binder that hands out itself as the local interface for its descriptor. */
    abstract static class Policy extends Binder implements IInterface {
        Policy(String descriptor) { attachInterface(this, descriptor); }
        @Override public IBinder asBinder() { return this; }
    }

    public final class Applications extends Policy implements ApplicationPolicy {
        public ComponentName defaultLauncher;
        public final Map<String, DeviceControlCallback> packageCallbacks = new HashMap<>();
        public final Map<String, ApplicationPolicyCallback> appCallbacks = new HashMap<>();
        public final Set<String> grantedPermissions = new HashSet<>();
        private int requests;

        Applications() { super("com.quariza.sdk.IApplicationPolicy"); }

        @Override public boolean setDefaultLauncher(ComponentName launcher) { defaultLauncher = launcher; return true; }
        @Override public int registerDeviceCallback(String packageName, DeviceControlCallback callback) {
            packageCallbacks.put(packageName, callback);
            return 0;
        }
        @Override public int registerApplicationCallback(String packageName, ApplicationPolicyCallback callback) {
            appCallbacks.put(packageName, callback);
            return 0;
        }
        @Override public boolean grantRuntimePermission(String packageName, String permission) {
            return grantedPermissions.add(packageName + "/" + permission);
        }
        @Override public boolean revokeRuntimePermission(String packageName, String permission) {
            return grantedPermissions.remove(packageName + "/" + permission);
        }
        @Override public boolean isAppAllowed(String packageName) {
            return restrictions.restricted.isEmpty() || restrictions.restricted.contains(packageName);
        }

        /** What the device does when an install of packageName ends: tells the callback registered for it. */
        public void packageInstalled(String packageName, int errCode) {
            DeviceControlCallback callback = packageCallbacks.get(packageName);
            if (callback != null) callback.onAppInstallEnd(++requests, errCode);
        }
    }

    /** Scanner service: on/off state, one scan profile ("DC") and the imported settings file. */
    public static final class Scanner extends Policy implements ScanManager {
        public boolean enabled = true;
        public int profileId = -1;
        public int activeProfile = -1;
        public final List<String> profileApps = new ArrayList<>();
        public final Map<Integer, String> profileParams = new HashMap<>();
        public String settings = "{}";
        public String importedProfiles;

        Scanner() { super("com.quariza.sdk.IScanManager"); }

        @Override public void setScanEnabled(boolean enable) { enabled = enable; }
        @Override public boolean isScanning() { return enabled; }
        @Override public int getScanType() { return profileId; }
        @Override public int getScanStatus() { return profileId = 1; }
        @Override public void setScanConfig(String packageName) { profileApps.add(packageName); }
        @Override public boolean setScanFlag(int id) { activeProfile = id; return id == profileId; }
        @Override public boolean setScanRange(int id, int param, String value) {
            profileParams.put(param, value);
            return id == profileId;
        }
        @Override public int getScanResult(String path) { importedProfiles = path; return 0; }
        @Override public int startScan(String path, List<String> profiles) { return write(new File(path, "MeWedgeSettings.json"), "{}") ? 0 : -1; }
        @Override public boolean isScannerAvailable(String path) {
            try {
                settings = new String(Files.readAllBytes(new File(path).toPath()));
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        @Override public boolean isScanSupported(String path) { return write(new File(path), settings); }

        private static boolean write(File file, String text) {
            try {
                Files.write(file.toPath(), text.getBytes());
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /** Named settings (unset names read the system property) and the app white/allow lists. */
    public static final class Restrictions extends Policy implements RestrictionPolicy, IRestrictionPolicy {
        public final Map<String, String> values = new HashMap<>();
        public List<String> restricted = new ArrayList<>();
        public List<String> allowed = new ArrayList<>();

        Restrictions() { super("com.quariza.sdk.IRestrictionPolicy"); }

        @Override public void setRestriction(String name, String value) { values.put(name, value); }
        @Override public String getPolicyValue(String name) {
            String value = values.get(name);
            return value != null ? value : SystemProperties.get(name);
        }
        @Override public void setSettingProperty(String name, String value) { setRestriction(name, value); }
        @Override public String getSettingProperty(String name) { return getPolicyValue(name); }
        @Override public List<String> getRestrictedPackages() { return new ArrayList<>(restricted); }
        @Override public boolean removeRestrictedPackages(List<String> packages) { restricted = new ArrayList<>(packages); return true; }
        @Override public List<String> getAllowedPackages() { return new ArrayList<>(allowed); }
        @Override public boolean addRestrictedPackages(List<String> packages) { allowed = new ArrayList<>(packages); return true; }
    }

    public static final class KeyRemap extends Policy implements KeyRemapManager {
        public boolean remapEnabled;
        public final List<KeyEntry> mappings = new ArrayList<>();
        public final Set<Integer> disabledKeys = new HashSet<>();
        public final Set<Integer> wakeKeys = new HashSet<>();

        KeyRemap() { super("com.quariza.sdk.IKeyRemapManager"); }

        @Override public void addKeyMapping(KeyEntry entry) { mappings.add(entry); }
        @Override public List<KeyEntry> getKeyMappings() { return new ArrayList<>(mappings); }
        @Override public boolean isRemapEnabled() { return remapEnabled; }
        @Override public void setRemapEnabled(boolean enabled) { remapEnabled = enabled; }
        @Override public void setKeyRemapMode(int keyCode) { disabledKeys.remove(keyCode); }
        @Override public void setKeyRemapFlags(int keyCode) { disabledKeys.add(keyCode); }
        @Override public void resetKeyMappings(int keyCode) { wakeKeys.add(keyCode); }
        @Override public void removeKeyMapping(int keyCode) { wakeKeys.remove(keyCode); }
    }

    public static final class DeviceControl extends Policy implements DeviceControlPolicy, IDeviceControlPolicy {
        public boolean cameraDisabled;
        public boolean usbDisabled;
        public int policyLevel;
        public boolean dontDisturb;
        public final Map<Integer, Integer> volumes = new HashMap<>();

        DeviceControl() { super("com.quariza.sdk.IDeviceControlPolicy"); }

        @Override public String getSerialNumber() { return Build.SERIAL; }
        @Override public boolean isCameraDisabled() { return cameraDisabled; }
        @Override public void setCameraDisabled(boolean disabled) { cameraDisabled = disabled; }
        @Override public boolean isUsbDisabled() { return usbDisabled; }
        @Override public void setUsbDisabled(boolean disabled) { usbDisabled = disabled; }
        @Override public void setPolicyLevel(int level) { policyLevel = level; }
        @Override public int getStatus() { return policyLevel; }
        @Override public void setStreamVolume(int stream, int volume) { volumes.put(stream, volume); }
        @Override public int getStreamVolume(int stream) { Integer v = volumes.get(stream); return v != null ? v : -1; }
        @Override public void setDontDisturbEnable(boolean allow) { dontDisturb = allow; }
        @Override public boolean getDontDisturbEnable() { return dontDisturb; }
    }

    public static final class Network extends Policy implements NetworkManager {
        public int threshold;
        public int thresholdDiff;
        public int timeout;
        public final Map<Integer, String> channels = new HashMap<>();
        public String countryCode = "";
        public int band;
        public boolean mobileData = true;
        public boolean wifiEnabled = true;
        public boolean hotspot;

        Network() { super("com.quariza.sdk.INetworkManager"); }

        @Override public int getRoamingThreshold() { return threshold; }
        @Override public int getRoamingThresholdDiff() { return thresholdDiff; }
        @Override public int getRoamingTimeout() { return timeout; }
        @Override public void setRoamingConfig(int threshold, int thresholdDiff, int timeout) {
            this.threshold = threshold;
            this.thresholdDiff = thresholdDiff;
            this.timeout = timeout;
        }
        @Override public String getWifiChannel(int type) { String c = channels.get(type); return c != null ? c : "0"; }
        @Override public void setWifiChannel(int type, String value) { channels.put(type, value); }
        @Override public String getWifiCountryCode() { return countryCode; }
        @Override public void setWifiCountryCode(String country) { countryCode = country; }
        @Override public int getWifiBand() { return band; }
        @Override public void setWifiBand(int band) { this.band = band; }
        @Override public void setMobileDataEnabled(boolean enabled) { mobileData = enabled; }
        @Override public boolean isWifiEnabled() { return wifiEnabled; }
        @Override public boolean isHotspotEnabled() { return hotspot; }
        @Override public void setHotspotEnabled(boolean enabled) { hotspot = enabled; }
    }

    public static final class Security extends Policy implements SecurityPolicy {
        public ComponentName deviceAdmin;
        public final Set<String> disabledPackages = new HashSet<>();
        public final Map<Integer, String> policyValues = new HashMap<>();

        Security() { super("com.quariza.sdk.ISecurityPolicy"); }

        @Override public void clearPolicy() { policyValues.clear(); }
        @Override public void setDeviceAdmin(ComponentName admin) { deviceAdmin = admin; }
        @Override public void disablePackage(String packageName) { disabledPackages.add(packageName); }
        @Override public void setPolicyValue(String value, int cmd) { policyValues.put(cmd, value); }
    }

    public static final class Settings extends Policy implements ISystemSetting {
        public final Map<String, String> config = new HashMap<>();

        Settings() { super("com.quariza.sdk.ISystemSetting"); }

        @Override public String getSystemCongfig(String key) { return config.get(key); }
        @Override public void setSystemConfig(String key, String value) { config.put(key, value); }
    }
}
