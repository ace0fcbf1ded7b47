// Stand-in for the device maker's SDK class com.obrovik.framework.DeviceManagerPlus (the uSDK
// service client). initialize() reports SUCCESS at once; settings are kept in memory, and setting
// properties are read from the same store as android.device.DeviceManager's.
package com.obrovik.framework;

import android.content.Context;
import android.device.DeviceManager;
import java.util.HashMap;
import java.util.Map;

public class DeviceManagerPlus {

    public enum STATUS { SUCCESS, NO_SERVICE }

    public interface InitListner {
        void onState(STATUS status);
    }

    private static DeviceManagerPlus instance;

    private final Map<String, Integer> roamingIni = new HashMap<>();
    private final Map<String, String> systemConfig = new HashMap<>();
    private final Map<String, Boolean> permissionPolicies = new HashMap<>();
    private InitListner listener;
    private int powerSaveValue;
    private int roamingThreshold;
    private int roamingThresholdDiff;

    public static synchronized DeviceManagerPlus get(Context context) {
        if (instance == null) {
            instance = new DeviceManagerPlus();
        }
        return instance;
    }

    public static void initialize(Context context, InitListner listener) {
        get(context).registerListener(listener);
    }

    public void registerListener(InitListner listener) {
        this.listener = listener;
        listener.onState(STATUS.SUCCESS);
    }

    public String getSettingProperty(String key) {
        return new DeviceManager().getSettingProperty(key);
    }

    public void setAppPermissionPolicy(String packageName, String[] permissions, boolean grant) {
        for (String permission : permissions) {
            permissionPolicies.put(packageName + "/" + permission, grant);
        }
    }

    public int getRoamingIni(String key) {
        Integer value = roamingIni.get(key);
        return value == null ? 0 : value;
    }

    public void setRoamingIni(String key, int value) {
        roamingIni.put(key, value);
    }

    public void setSystemConfig(String key, String value) {
        systemConfig.put(key, value);
    }

    public int getPowerSaveValue() {
        return powerSaveValue;
    }

    public int getRoamingThreshold() {
        return roamingThreshold;
    }

    public int getRoamingThresholdDiff() {
        return roamingThresholdDiff;
    }
}
