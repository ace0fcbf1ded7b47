/*
 * Gives callers string get and set access to system configuration entries through a remote
 * system-setting interface fetched from a system service. Both methods call checkServiceAlive
 * first, which looks up the service binder again when none is held or it has died, then fetches
 * the setting interface again. When that interface is still missing, the getter returns null and
 * the setter does nothing. Remote failures are caught and printed.
 */
package com.quariza.sdk;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class SystemSetting {
    private IBinder mIProfileBinder;
    private IProfileManager mIProfileManager;
    private ISystemSetting mISystemSetting;
    private String TAG = "SystemSetting";
    public static int DECODER_HW5703 = 0;
    public static int DECODER_CM60 = 1;
    public static int DECODER_SE4710 = 2;
    public static int DECODER_SE4100 = 3;

    /**
     * A null setting binder or a RemoteException keeps the interface fetched earlier, so once one
     * has been obtained it stays in use.
     */
    private void checkServiceAlive() {
        if (mIProfileBinder == null || !mIProfileBinder.isBinderAlive()) {
            mIProfileBinder = ServiceManager.getService("MeSdkService");
            if (null == mIProfileBinder) {
                Log.e(TAG, "DeviceManager USDKProfileService is null");
                return;
            }
            mIProfileManager = IProfileManager.Stub.asInterface(mIProfileBinder);
            if (null == mIProfileManager) {
                Log.e(TAG, "DeviceManager IProfileManager is null");
                return;
            }
        }
        try {
            IBinder binder = mIProfileManager.getSystemSettingIBinder();
            if (binder != null) {
                mISystemSetting = ISystemSetting.Stub.asInterface(binder);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "IApplicationPolicy::init", e);
        }
    }

    public SystemSetting() {
        checkServiceAlive();
    }

    /**
     * 获取配置信息（设备属性）
     *
     * @param key
     * @return
     * @throws RemoteException
     */
    public String getSystemCongfig(String key) throws RemoteException {
        checkServiceAlive();
        // Stays null when the remote call fails, so a null result can mean unavailable, failed, or
        // a null returned by the service itself.
        String data = null;
        if (mISystemSetting == null) {
            return null;
        }
        try {
            data = mISystemSetting.getSystemCongfig(key);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 配置属性
     *
     * @param key
     * @param value
     * @throws RemoteException
     */
    public void setSystemConfig(String key, String value) throws RemoteException {
        checkServiceAlive();
        if (mISystemSetting == null) {
            return;
        }
        try {
            // key and value are passed through as given; no null or format check is made here.
            mISystemSetting.setSystemConfig(key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
