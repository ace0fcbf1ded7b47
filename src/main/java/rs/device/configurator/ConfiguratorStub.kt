/*
 * Implements the RSMasterServiceStub IPC calls that ConfiguratorService returns from onBind,
 * turning each remote call into a call on DeviceApplication.dispatcher.currentDevice. The device
 * is looked up on every call, so whichever device the dispatcher holds at that moment does the
 * work and nothing is kept here. Methods whose device call yields an Int pass that status back;
 * several others return a fixed 0, and calls taking a nullable parcel or list answer
 * Const.INCORRECT_PARAMS when it is null. The calls taking a parcel pick one device operation from
 * which of its fields are filled in.
 */
package rs.device.configurator

import app.device2.DeviceApplication
import configurator.ipc.AppConfig
import configurator.ipc.DataParams
import configurator.ipc.RSMasterServiceStub
import configurator.ipc.WifiConfig
import rs.device.configurator.library.Const
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager

internal class ConfiguratorStub: RSMasterServiceStub() {

    /**
     * Returns the device's status code unchanged, as do the other one-line forwarders with an Int
     * result.
     */
    override fun setDeveloperOptions(enabled: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.setDeveloperOptions(enabled)

    override fun setSafeMode(enabled: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.enableSdCard(enabled)

    override fun setPackageRestricted(packageName: String, permitted: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.setPackageEnabled(packageName, permitted)
    override fun setDnsBlacklist(packages: MutableList<String>?, enabled: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.setApplicationsEnabled(packages, enabled)

    override fun setAppStandby(app: String, enabled: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.addDeviceAdmin(app, enabled)

    override fun getNtpServer(): String =
        DeviceApplication.dispatcher.currentDevice.getGlobalSetting("Global-ntp_server")

    /**
     * Makes only one time change per call, chosen by precedence: an explicit clock value, then a
     * time zone, then the network-time flags; the first field that is set wins and the rest are
     * ignored.
     */
    override fun setAutoTimeConfig(params: AppConfig?): Int {
        // A null parcel is rejected before any field is read.
        if (params == null) return Const.INCORRECT_PARAMS
        params.run {
            // Set date time.
            if (timeMillis != 0L) {
                // A timeMillis of 0 means no explicit time, so only a non-zero value sets the
                // clock and ends the call.
                DeviceApplication.dispatcher.currentDevice.setTimeMillis(timeMillis)
                return 0
            }
            // Set time zone.
            if (timeZone.isNotEmpty()) {
                // Reached only when timeMillis is 0; an empty timeZone falls through to the
                // auto-time flags.
                DeviceApplication.dispatcher.currentDevice.setTimeZone(timeZone)
                return 0
            }
            // Get network time config.
            val settingNetwork: Boolean
            // autoTimeZone is checked before autoTime, and each counts only when it is exactly 0
            // or 1. For example autoTimeZone = 2 and autoTime = 1 select "auto_time" with
            // settingNetwork = true, while values outside 0 and 1 for both return
            // INCORRECT_PARAMS.
            val settingKey: String?
            if (autoTimeZone == 0 || autoTimeZone == 1) {
                // Get network time zone settings.
                settingNetwork = autoTimeZone == 1
                settingKey = "auto_time_zone"
            } else if (autoTime == 0 || autoTime == 1) {
                // Get network time settings.
                settingNetwork = autoTime == 1
                settingKey = "auto_time"
            } else {
                return Const.INCORRECT_PARAMS
            }
            // Get global setting.
            val global = DeviceApplication.dispatcher.currentDevice.readSetting(
                "global",
                "int",
                true,
                settingKey)
            // The chosen key's current global value counts as on only when it reads back as 1; a
            // null read gives false, since null == 1 is false.
            val autoTimeState: Boolean = global?.toInt() == 1
            // Set time config.
            DeviceApplication.dispatcher.currentDevice.setNetworkTime(settingNetwork, autoTimeState)
        }
        // Every path that is not rejected ends with 0, whatever setNetworkTime did.
        return 0
    }

    override fun setSleepMode(enabled: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.setNetworkMode(enabled)

    override fun setAppNetworkAccess(packageName: String?, restricted: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.setNetworkAccess(packageName, restricted)

    override fun setAdbEnabled(adbEnabled: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.enableAdb(adbEnabled)

    override fun setAirplaneMode(locked: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.setDeviceLock(locked)

    override fun setDataRoamingEnabled(enabled: Boolean) =
        DeviceApplication.dispatcher.currentDevice.enableBluetooth(enabled)

    override fun setMobileDataAlwaysOn(enabled: Boolean) =
        DeviceApplication.dispatcher.currentDevice.setAutoTime(
            timeEnabled = enabled
        )

    /**
     * Writes the global int setting auto_time as "1" or "0"; the third argument is false here,
     * while the reads in this class pass true.
     */
    override fun setAutoTime(timeEnabled: Boolean) = DeviceApplication.dispatcher.currentDevice.executeSetting(
        "global",
        "int",
        false,
        "auto_time",
        if (timeEnabled) "1" else "0"
    )

    override fun setVoiceCallEnabled(enabled: Boolean) =
        DeviceApplication.dispatcher.currentDevice.enableNfc(enabled)

    override fun setUsbDataEnabled(enabled: Boolean) {
        DeviceApplication.dispatcher.currentDevice.run {
            // Both branches hand setNightMode the same value as the flag.
            if (enabled) setNightMode(true) else setNightMode(false)
        }
    }

    override fun setHotspotEnabled(locationEnabled: Boolean) =
        DeviceApplication.dispatcher.currentDevice.enableLocation(locationEnabled)

    override fun setBluetoothEnabled(enabled: Boolean) =
        DeviceApplication.dispatcher.currentDevice.setAutoRotate(enabled)

    override fun setGpsEnabled(powerEnabled: Boolean) =
        DeviceApplication.dispatcher.currentDevice.setPowerSaveMode(powerEnabled)

    override fun setAppIdle(app: String, allowWakeLock: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.setPowerSaveWhitelist(app, allowWakeLock)

    /**
     * The device call's outcome is not inspected; the caller always gets 0, as in the other
     * methods below that end with return 0.
     */
    override fun setScreenTimeout(enabled: Boolean): Int {
        DeviceApplication.dispatcher.currentDevice.enableNotificationApp(enabled)
        return 0
    }

    override fun setAppBackgroundRestricted(
        app: String,
        allowBackgroundData: Boolean
    ): Int = DeviceApplication.dispatcher.currentDevice
        .setBackgroundRestriction(app, allowBackgroundData)

    override fun setCameraDisabled(enabled: Boolean) {
        DeviceApplication.dispatcher.currentDevice.enableWifi(enabled)
    }

    override fun setScreenCaptureDisabled(enabled: Boolean) {
        DeviceApplication.dispatcher.currentDevice.enableWifiSleepPolicy(enabled)
    }

    override fun setMicrophoneDisabled(enabled: Boolean) {
        DeviceApplication.dispatcher.currentDevice.enableWifiThrottling(enabled)
    }

    override fun setAirplaneModePermitted(airplaneModePermitted: Boolean): Int {
        DeviceApplication.dispatcher.currentDevice.enableAirplaneMode(airplaneModePermitted)
        return 0
    }

    override fun setUnknownSourcesAllowed(enabled: Boolean): Int {
        DeviceApplication.dispatcher.currentDevice.setNfcMode(enabled)
        return 0
    }

    override fun setLockScreen(on: Boolean): Int {
        DeviceApplication.dispatcher.currentDevice.setScreenOn(on)
        return 0
    }

    /**
     * Adds one network, its kind picked by which fields are filled: identity first, then
     * enterprise options, then password, and otherwise an open network.
     */
    override fun addWifiNetwork(config: WifiConfig?): Int {
        if (config == null) return Const.INCORRECT_PARAMS
        // Only a hidden value of exactly 1 marks the network hidden.
        val isHidden = config.hidden == 1
        val ssid = config.ssid
        val password = config.password
        val identity = config.identity
        // A non-empty identity takes priority over every other field, and the call reports 0
        // whatever addWifi does.
        if (identity.isNotEmpty()) {
            DeviceApplication.dispatcher.currentDevice.addWifi(ssid, password, identity, isHidden)
            return 0
        }
        // Needs both options and extraOptions non-null and non-empty, since isNotEmpty() == true
        // is false for null. Only this branch returns the device's own status; the last five
        // arguments go as null.
        if (config.extraOptions?.isNotEmpty() == true && config.options?.isNotEmpty() == true) {
            return DeviceApplication.dispatcher.currentDevice.addEnterpriseWifi(
                ssid,
                config.options!!,
                config.extraOptions!!,
                password,
                isHidden,
                null,
                null,
                null,
                null,
                null)
        }
        // With no identity and no enterprise options, a non-empty password gives a WPA network and
        // an empty one an open network.
        if (password.isNotEmpty()) {
            DeviceApplication.dispatcher.currentDevice.addWpaWifi(ssid, password, isHidden)
            return 0
        }
        DeviceApplication.dispatcher.currentDevice.addOpenWifi(ssid, isHidden)
        return 0
    }

    /**
     * The value -1 marks an absent option or value, so the fields present choose which
     * applyDataParams overload runs. For example state = 1, option = 0, value = -1 calls
     * applyDataParams(true, false); state counts as true only when it is 1.
     */
    override fun setDataParams(params: DataParams?): Int {
        if (params == null) return Const.INCORRECT_PARAMS
        if (params.option != -1 && params.value != -1) {
            return DeviceApplication.dispatcher.currentDevice.applyDataParams(
                params.state == 1,
                params.option == 1,
                params.value)
        }
        return if (params.option != -1) {
            DeviceApplication.dispatcher.currentDevice.applyDataParams(
                params.state == 1,
                params.option == 1)
        } else {
            // With option absent only the state flag is sent, even when value was given.
            DeviceApplication.dispatcher.currentDevice.applyDataParams(params.state == 1)
        }
    }

    override fun setWifiEnabled(enabled: Boolean) {
        DeviceApplication.dispatcher.currentDevice.setBluetooth(enabled)
    }


    /**
     * A null list is refused; otherwise the list and remove flag go to installApplication, whose
     * status is returned.
     */
    override fun setPackageWhitelist(packages: MutableList<String>?, remove: Boolean): Int =
        if (packages == null) Const.INCORRECT_PARAMS else DeviceApplication.dispatcher.currentDevice.installApplication(packages, remove)

    override fun setStayAwake(stayAwakeMode: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.setStayAwake(stayAwakeMode)

    override fun isDataSaverActive(): Boolean {
        return DeviceApplication.dispatcher.currentDevice.combinedLocationEnabled()
    }

    override fun setWifiScanAlways(enabled: Boolean) {
        DeviceApplication.dispatcher.currentDevice.setMockLocationEnabled(enabled)
    }

    // Get system configuration.
    override fun isBackgroundRestricted(app: String): Boolean =
        DeviceApplication.dispatcher.currentDevice.getBackgroundRestriction(app)

    override fun isBluetoothOn(): Boolean =
        DeviceApplication.dispatcher.currentDevice.isBluetoothEnabled()

    override fun isLocationEnabled(): Boolean =
        DeviceApplication.dispatcher.currentDevice.wifiScanThrottlingEnabled()

    override fun isPowerSaveActive(): Boolean {
        return DeviceApplication.dispatcher.currentDevice.isNetworkTimed()
    }

    override fun isWifiSleepPolicyEnabled(): Boolean {
        return DeviceApplication.dispatcher.currentDevice.isWifiEnabled
    }

    /**
     * Reads the secure string setting default_input_method, passing the same true flag as the
     * global read in setAutoTimeConfig.
     */
    override fun getDefaultInputMethod(): String {
        return DeviceApplication.dispatcher.currentDevice.readSetting(
            "secure",
            "string",
            true,
            "default_input_method")
    }

    override fun getSystemLanguage(): String {
        return DeviceApplication.dispatcher.currentDevice.getLanguage()
    }

    override fun getRadioState(): Int {
        return DeviceApplication.dispatcher.currentDevice.getTimeFormat()
    }

    override fun isAppExempt(app: String): Boolean {
        return DeviceApplication.dispatcher.currentDevice.isNotificationEnabled(app)
    }

    /**
     * Runs inside apply on the current device so its context and telephonyManager are in scope;
     * the return inside apply leaves getActiveSimSlots itself.
     */
    override fun getActiveSimSlots(): IntArray {
        // Initialize variables.
        DeviceApplication.dispatcher.currentDevice.apply {
            val activeSlots: MutableList<Int> = mutableListOf()
            // Get list of installed SIM information.
            val subscriptionManager: SubscriptionManager =
                SubscriptionManager.from(context)
            // A null subscription list is treated as empty, which yields an empty array.
            val infoMutableList: MutableList<SubscriptionInfo> =
                subscriptionManager.activeSubscriptionInfoList ?: mutableListOf()
            // Keeps the slot of each active subscription whose SIM in that slot is
            // SIM_STATE_READY; return@loop skips only that item. With subscriptions in slots 0 and
            // 1 and only slot 1 ready, the result is [1].
            infoMutableList.forEach loop@ { subscription ->
                // If the SIM card is not ready, ignore the current item.
                if (telephonyManager.getSimState(subscription.simSlotIndex) !=
                    TelephonyManager.SIM_STATE_READY
                ) return@loop
                // Get sim card slot.
                val simSlot: Int = subscription.simSlotIndex
                activeSlots.add(simSlot)
            }
            // Slots come out in the order of the subscription list.
            return activeSlots.toIntArray()
        }
    }

    override fun getFullPowerWhitelist(): Array<String> = DeviceApplication.dispatcher.currentDevice.mPowerWhiteList

    override fun setMainUserManualLockdown(enabled: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.setApplicationEnabled(enabled)

    /**
     * Forwards all eighteen fields in the same order and returns the device status; null strings
     * are passed on without checks.
     */
    override fun applyConfiguration(
        name: String?,
        apn: String?,
        proxy: String?,
        port: Int,
        user: String?,
        server: String?,
        password: String?,
        mmsc: String?,
        mcc: String?,
        mnc: String?,
        mmsProxy: String?,
        mmsPort: Int,
        authType: Int,
        type: String?,
        protocol: String?,
        bearer: Int,
        roamingProtocol: String?,
        current: Boolean
    ): Int = DeviceApplication.dispatcher.currentDevice.applyConfiguration(
        name,
        apn,
        proxy,
        port,
        user,
        server,
        password,
        mmsc,
        mcc,
        mnc,
        mmsProxy,
        mmsPort,
        authType,
        type,
        protocol,
        bearer,
        roamingProtocol,
        current
    )

    /**
     * keyCodes may be null and is forwarded unchanged together with the flag.
     */
    override fun setSimSlotsEnabled(keyCodes: IntArray?, disabled: Boolean): Int =
        DeviceApplication.dispatcher.currentDevice.disableKeys(keyCodes, disabled)
}
