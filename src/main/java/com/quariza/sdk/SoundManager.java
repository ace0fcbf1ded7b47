/*
 * Wraps two remote policy interfaces from a system service so callers can read and change ringing
 * vibration, stream volume, do-not-disturb and several system sound toggles. Every public method
 * first calls checkServiceAlive. That method looks up the service binder when none is held or the
 * held one is dead, then fetches the restriction and device-control interfaces again.
 * Setting-based features go through the restriction interface as string key/value pairs, where "1"
 * means on. Volume and do-not-disturb go through the device-control interface. When the needed
 * interface is missing, setters return quietly and getters return -1 or false, and remote failures
 * are caught and printed rather than passed on.
 */
package com.quariza.sdk;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

public class SoundManager {
    /**
     * Cached service binder; when it is null or its process has died, the next checkServiceAlive
     * looks it up again.
     */
    private IBinder mIProfileBinder;
    private IProfileManager mIProfileManager;
    /**
     * Backs the string-setting features; it stays null until the service hands out its binder, and
     * each method that needs it does nothing useful while it is null.
     */
    private IRestrictionPolicy mRestrictionPolicy;
    /**
     * Backs volume and do-not-disturb, under the same null rule as mRestrictionPolicy.
     */
    private IDeviceControlPolicy mIDeviceControl;
    private String TAG = "SoundManager";
    /**
     * Codes read by setVibrateCallMode; KEY_RAMPING_RINGER is not tested there, so it falls into
     * the branch that turns both settings off.
     */
    static final int KEY_NEVER_VIBRATE = 0;
    static final int KEY_ALWAYS_VIBRATE = 1;
    static final int KEY_RAMPING_RINGER = 2;

    /**
     * Reuses the manager while the binder is alive, but asks it for both policy binders on every
     * call, so each public method works on the latest ones. A failed lookup returns before the
     * manager is used. A null policy binder or a RemoteException leaves that field holding
     * whatever it held before.
     */
    private void checkServiceAlive() {
        if (mIProfileBinder == null || !mIProfileBinder.isBinderAlive()) {
            // The result is stored even when null, so the null test above retries the lookup on
            // the next call.
            mIProfileBinder = ServiceManager.getService("MeSdkService");
            if (null == mIProfileBinder) {
                Log.e(TAG, "DisplayManager USDKProfileService is null");
                return;
            }
            mIProfileManager = IProfileManager.Stub.asInterface(mIProfileBinder);
            if (null == mIProfileManager) {
                Log.e(TAG, "DisplayManager IProfileManager is null");
                return;
            }
        }
        try {
            // Each policy is fetched in its own try block, so a failure on the restriction side
            // still lets the device-control binder be fetched.
            IBinder binder = mIProfileManager.getRestrictionIBinder();
            if (binder != null) {
                mRestrictionPolicy = IRestrictionPolicy.Stub.asInterface(binder);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RestrictionPolicy::init", e);
        }
        try {
            IBinder binder = mIProfileManager.getDeviceControlIBinder();
            if (binder != null) {
                mIDeviceControl = IDeviceControlPolicy.Stub.asInterface(binder);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RestrictionPolicy::init", e);
        }
    }

    public SoundManager() {
        // Connecting here is only a first attempt; every method repeats the check, so an instance
        // built before the service is up can still work later.
        checkServiceAlive();
    }

    /**
     * 设置来电时的震动模式：0 为响铃时震动，1 为渐进铃声，其他值两者都关闭
     *
     * @param vibrateCallState
     * @throws RemoteException
     */
    public void setVibrateCallMode(int vibrateCallState) throws RemoteException {
        checkServiceAlive();
        if (mRestrictionPolicy == null) {
            return;
        }
        // Each mode writes both settings. 0 gives vibrate_when_ringing=1 and
        // apply_ramping_ringer=0, and 1 gives 0 and 1. Any other value, 2 included, gives 0 and 0.
        // getVibrateCallMode reads these pairs back as 0, 1 and 2.
        if (vibrateCallState == KEY_NEVER_VIBRATE) {
            try {
                mRestrictionPolicy.setSettingProperty("System-vibrate_when_ringing", "1");
                mRestrictionPolicy.setSettingProperty("Global-apply_ramping_ringer", "0");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else if (vibrateCallState == KEY_ALWAYS_VIBRATE) {
            try {
                mRestrictionPolicy.setSettingProperty("System-vibrate_when_ringing", "0");
                mRestrictionPolicy.setSettingProperty("Global-apply_ramping_ringer", "1");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mRestrictionPolicy.setSettingProperty("System-vibrate_when_ringing", "0");
                mRestrictionPolicy.setSettingProperty("Global-apply_ramping_ringer", "0");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取来电时的震动模式：1 为渐进铃声，0 为响铃时震动，2 为两者都关闭，服务不可用或出错时为 -1
     *
     * @return
     */
    public int getVibrateCallMode() {
        checkServiceAlive();
        if (mRestrictionPolicy == null) {
            return -1;
        }
        // -1 survives only when a RemoteException interrupts the reads or a setting is unset.
        int type = -1;
        try {
            // Ramping is checked first and wins: with apply_ramping_ringer=1 the result is 1
            // whatever vibrate_when_ringing holds. Only otherwise is the second setting read,
            // giving 0 when it is 1 and 2 for any other number.
            int value = Integer.valueOf(mRestrictionPolicy.getSettingProperty("Global-apply_ramping_ringer"));
            if (value == 1) {
                type = 1;
            } else {
                value = Integer.valueOf(mRestrictionPolicy.getSettingProperty("System-vibrate_when_ringing"));
                if (value == 1) {
                    type = 0;
                } else {
                    type = 2;
                }
            }
        } catch (RemoteException | NumberFormatException e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * stream  铃声的类型
     * volume  设定的音量 相对音量值
     *
     * @param stream
     * @param volume
     * @throws RemoteException
     */
    public void setStreamVolume(int stream, int volume) throws RemoteException {
        checkServiceAlive();
        if (mIDeviceControl == null) {
            return;
        }
        try {
            // Stream and volume are passed through as given, with no range check here; a
            // RemoteException is caught and printed, not thrown to the caller.
            mIDeviceControl.setStreamVolume(stream, volume);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * stream  获取铃声的类型
     * 返回当前音量 相对音量值
     *
     * @param stream
     */
    public int getStreamVolume(int stream) {
        checkServiceAlive();
        if (mIDeviceControl == null) {
            // -1 marks both a missing interface and a failed call, so callers cannot tell the two
            // apart from the value.
            return -1;
        }
        try {
            return mIDeviceControl.getStreamVolume(stream);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 设置系统勿扰模式
     *
     * @param allow
     * @throws RemoteException
     */
    public void setDontDisturbEnable(boolean allow) throws RemoteException {
        checkServiceAlive();
        if (mIDeviceControl == null) {
            return;
        }
        try {
            mIDeviceControl.setDontDisturbEnable(allow);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取系统勿扰模式
     *
     * @return
     */
    public boolean getDontDisturbEnable() {
        checkServiceAlive();
        if (mIDeviceControl == null) {
            // false here also means the service was unreachable, which looks the same as
            // do-not-disturb being off.
            return false;
        }
        try {
            return mIDeviceControl.getDontDisturbEnable();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置系统充电提示音
     *
     * @param allow
     * @throws RemoteException
     */
    public void setChargingSound(boolean allow) throws RemoteException {
        checkServiceAlive();
        if (mRestrictionPolicy == null) {
            return;
        }
        try {
            // Booleans are stored as "1" or "0", the form the matching getter compares against.
            mRestrictionPolicy.setSettingProperty("Global-charging_sounds_enabled", allow?"1":"0");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取系统充电提示音状态
     *
     * @return
     */
    public boolean getChargingSoundEnable() {
        checkServiceAlive();
        if (mRestrictionPolicy == null) {
            return false;
        }
        try {
            // Only the exact string "1" counts as enabled; null, "0" or any other value gives
            // false.
            return "1".equals(mRestrictionPolicy.getSettingProperty("Global-charging_sounds_enabled"));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置点击拨号盘的声音
     *
     * @param allow
     * @throws RemoteException
     */
    public void setDialPadTones(boolean allow) throws RemoteException {
        checkServiceAlive();
        if (mRestrictionPolicy == null) {
            return;
        }
        try {
            mRestrictionPolicy.setSettingProperty("System-dtmf_tone", allow?"1":"0");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设置点击拨号盘的声音状态
     *
     * @return
     */
    public boolean getDialPadTones() {
        checkServiceAlive();
        if (mRestrictionPolicy == null) {
            return false;
        }
        try {
            // Same exact "1" test as getChargingSoundEnable, so an unset dtmf_tone reads as off.
            return "1".equals(mRestrictionPolicy.getSettingProperty("System-dtmf_tone"));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置解锁屏的声音
     *
     * @param allow
     * @throws RemoteException
     */
    public void setLockScreenEnable(boolean allow) throws RemoteException {
        checkServiceAlive();
        if (mRestrictionPolicy == null) {
            return;
        }
        try {
            // Written as "1"/"0" under lockscreen_sounds_enabled and read back by
            // getLockScreenEnable with the same exact "1" test.
            mRestrictionPolicy.setSettingProperty("System-lockscreen_sounds_enabled", allow?"1":"0");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设置解锁屏声音状态
     *
     * @return
     */
    public boolean getLockScreenEnable() {
        checkServiceAlive();
        if (mRestrictionPolicy == null) {
            return false;
        }
        try {
            return "1".equals(mRestrictionPolicy.getSettingProperty("System-lockscreen_sounds_enabled"));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 设置触摸操作的声音
     *
     * @param allow
     * @throws RemoteException
     */
    public void setTounchSoundEnable(boolean allow) throws RemoteException {
        checkServiceAlive();
        if (mRestrictionPolicy == null) {
            return;
        }
        try {
            // Written as "1"/"0" under sound_effects_enabled; getTounchSoundEnable treats anything
            // but "1" as off.
            mRestrictionPolicy.setSettingProperty("System-sound_effects_enabled", allow?"1":"0");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设置触摸操作声音状态
     *
     * @return
     */
    public boolean getTounchSoundEnable() {
        checkServiceAlive();
        if (mRestrictionPolicy == null) {
            return false;
        }
        try {
            return "1".equals(mRestrictionPolicy.getSettingProperty("System-sound_effects_enabled"));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

}
