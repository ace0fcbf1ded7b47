package rs.device.configurator.data

import android.app.ActivityManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.IPackageDataObserver
import android.content.pm.PackageManager
import android.device.DeviceManager
import android.net.wifi.WifiManager
import android.nfc.NfcAdapter
import android.os.DeadObjectException
import android.telephony.TelephonyManager

import com.obrovik.framework.DeviceManagerPlus

import rs.device.configurator.R
import rs.device.configurator.library.Const
import rs.device.configurator.utils.LogHelper

/**
 * Singleton wrapper over system services and the DeviceManager/DeviceManagerPlus APIs. Setters
 * return Const status codes instead of throwing for the cases they check.
 */
class DeviceHelper private constructor(ctx: Context) : DeviceManagerPlus.InitListner {
    companion object {
        private var context: DeviceHelper? = null
        fun getInstance(ctx: Context): DeviceHelper {
            if (context == null) {
                context = DeviceHelper(ctx)
            }
            // Only the context from the first call is kept; the argument of later calls is
            // ignored.
            return context as DeviceHelper
        }
    }

    private val context: Context
    private lateinit var deviceManager: DeviceManager
    private val btManager: BluetoothManager
    private val wifiManager: WifiManager
    private val activityManager: ActivityManager
    private var nfcAdapter: NfcAdapter ?= null
    private val telephonyManager: TelephonyManager
    private val packageManger: PackageManager
    private var deviceManagerState: DeviceManagerPlus.STATUS ?= null
    private val channels5Ghz: IntArray

    init {
        this.context = ctx
        // System services init
        telephonyManager = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        wifiManager = ctx.getSystemService(Context.WIFI_SERVICE) as WifiManager
        btManager = ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        packageManger = context.packageManager
        nfcAdapter = NfcAdapter.getDefaultAdapter(context)
        // The listener is registered only on supported devices. Elsewhere deviceManagerState stays
        // null, and null passes every "!= NO_SERVICE" check below, so those calls still go ahead.
        if (DeviceManagerPlus.isSupportUbx()) DeviceManagerPlus.get(ctx).registerListener(this)
        channels5Ghz = ctx.resources.getIntArray(R.array.channels_5ghz)
    }

    // Custom settings ================================================================================================================
    fun clearWifiList(wifiList: List<String>?) : Int {
        LogHelper.i("[wifiList]: clear ${wifiList?.toTypedArray().contentToString()}")
        // Delete a list of Wi-Fi networks
        if (wifiList != null && wifiList[0] != "all") wifiList.forEach { ssid ->
            wifiManager.configuredNetworks.forEach {
                // Configured SSIDs are stored in double quotes, so the plain name is quoted before
                // comparing.
                if ("\"$ssid\"" == it.SSID) wifiManager.removeNetwork(it.networkId)
            }
        }
        // Delete all Wi-Fi networks
        else wifiManager.configuredNetworks.forEach {
            wifiManager.removeNetwork(it.networkId)
        }
        return Const.EXECUTE_COMPLETE
    }
    fun changeWifiCountry(country: String): Int {
        LogHelper.i("[changeWifiCountry]: change to $country")
        deviceManager.setWifiCountryCode(country)
        return Const.EXECUTE_COMPLETE
    }
    fun enable80211r(enabled: Boolean) : Int {
        LogHelper.i("[enable80211r]: change to $enabled")
        if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            DeviceManagerPlus.get(context).setRoamingIni("FastRoamEnabled", if (enabled) 1 else 0)
            return Const.EXECUTE_COMPLETE
        } else return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }
    fun enable80211d(enabled: Boolean) : Int {
        LogHelper.i("[enable80211d]: change to $enabled")
        if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            DeviceManagerPlus.get(context).setRoamingIni("g11dSupportEnabled", if (enabled) 1 else 0)
            return Const.EXECUTE_COMPLETE
        } else return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    val isWifiEnabled: Boolean get() { return wifiManager.isWifiEnabled }
    /**
     * Reads as enabled only for 0, the value enableWifiSleepPolicy writes for true.
     */
    val isWifiSleepPolicyEnabled: Boolean get() { return executeSetting("global", "int", true, "wifi_sleep_policy").toInt() == 0 }
    val isWifiPowerSave: Boolean get() { if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) return (DeviceManagerPlus.get(context).powerSaveValue == 1)
        else LogHelper.e("[getWifiRSSIDifference]: Function not supported")
        return false
    }
    /**
     * Unlike the other roaming getters, these two do not check deviceManagerState.
     */
    val isWifi80211rEnabled: Boolean get() { return DeviceManagerPlus.get(context).getRoamingIni("FastRoamEnabled") == 1 }
    val isWifi80211dEnabled: Boolean get() { return DeviceManagerPlus.get(context).getRoamingIni("g11dSupportEnabled") == 1 }
    fun getWifiRSSIDifference() : Int {
        return if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) DeviceManagerPlus.get(context).roamingThresholdDiff
        else {
            LogHelper.e("[getWifiRSSIDifference]: Function not supported")
            Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
    }
    fun getWifiRSSIThreshold() : Int {
        return if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) DeviceManagerPlus.get(context).roamingThreshold
        else {
            LogHelper.e("[getWifiRSSIDifference]: Function not supported")
            Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
    }
    fun getWifiBand() : Int {
        val res = executeSetting("global", "int", true, "ap_frequency_band")
        // Stored values 1, 6 and 7 become 1, 2 and 3; any other value is returned unchanged.
        return when (res.toInt()) {
            1-> 1
            6-> 2
            7-> 3
            else-> res.toInt()
        }
    }
    fun getWifiChannels24Ghz() : String {
        return if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            // Argument 2 selects the list reported here as 2.4 GHz; getWifiChannels5Ghz passes 1.
            deviceManager.javaClass.getMethod("getWifiChannel", Int::class.java).invoke(deviceManager, 2) as String
        }
        else {
            LogHelper.e("[getWifiChannels24Ghz]: Function not supported")
            "Unknown"
        }
    }
    fun getWifiChannels5Ghz() : String {
        return if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            val channels = deviceManager.javaClass.getMethod("getWifiChannel", Int::class.java).invoke(deviceManager, 1) as String
            // "0" is passed through unchanged rather than mapped.
            if (channels != "0") {
                // Map channel indexes to 5 GHz channel numbers
                val bandChannelsList = ArrayList<Int>()
                channels.split(",").forEach {
                    // Entries are 1-based indexes into channels_5ghz, so "1,3" yields items 0 and
                    // 2 of that array, then sorted. An index outside the array throws.
                    bandChannelsList.add(channels5Ghz[it.toInt() - 1])
                }
                bandChannelsList.sort()
                bandChannelsList.joinToString(",")
            }
            else channels
        }
        else {
            LogHelper.e("[getWifiChannels5Ghz]: Function not supported")
            "Unknown"
        }
    }
    fun getWifiCountry() : String {
        return try {
            // An empty code is reported as "Not specified"; any exception gives "Unknown".
            deviceManager.wifiCountryCode.ifEmpty { "Not specified" }
        }
        catch (e: Exception) { "Unknown" }
    }
    fun setSafeModeStatus(enabled: Boolean): Int {
        LogHelper.i("[setSafeModeStatus]: set status $enabled")
        deviceManager.safeModeStatus = enabled
        return Const.EXECUTE_COMPLETE
    }
    fun isSafeModeEnabled(): Boolean {
        return try { deviceManager.safeModeStatus }
        catch (e: DeadObjectException) {
            LogHelper.e("[safeModeStatus]: Function not supported!")
            // A dead service is reported as safe mode enabled.
            true
        }
    }
    fun enableCameraApi(enabled: Boolean): Int {
        LogHelper.i("[enableCameraApi]: set status $enabled")
        deviceManager.setRestrictionPolicy("camera_enable", if (enabled) 1 else 0)
        return Const.EXECUTE_COMPLETE
    }
    fun isCameraApiEnabled(): Boolean { return deviceManager.getRestrictionPolicy("camera_enable") == 1 }
    fun setPackageInstaller(packageName: String, enabled: Boolean): Int {
        LogHelper.i("[setPackageInstaller]: package $packageName set status $enabled")
        // The flag is inverted here: enabled sends 0, disabled sends 1.
        deviceManager.setPackageInstaller(packageName, if (enabled) 0 else 1)
        return Const.EXECUTE_COMPLETE
    }
    fun enableBluetooth(enabled: Boolean) : Int {
        LogHelper.i("[enableBluetooth]: set $enabled")
        if (enabled) btManager.adapter.enable()
        else btManager.adapter.disable()
        return Const.EXECUTE_COMPLETE
    }
    fun setBluetoothSinglePairing(enabled: Boolean) : Int {
        LogHelper.i("[setBluetoothSinglePairing]: set $enabled")
        deviceManager.setBluetoothSinglePairing(if (enabled) 1 else 0)
        return Const.EXECUTE_COMPLETE
    }
    fun isBluetoothEnabled(): Boolean { return btManager.adapter.isEnabled }
    fun isBluetoothSinglePairing(): Boolean { return deviceManager.bluetoothSinglePairingMode == 1 }

    fun enableNFC(enabled: Boolean) : Int {
        LogHelper.i("[enableNFC]: set $enabled")
        // result stays null only when the device has no NFC adapter. The enable/disable methods
        // are looked up with getDeclaredMethod and made accessible before they are invoked.
        val result : Any ?= when (nfcAdapter) {
            null-> null
            else -> {
                val enableMethod = nfcAdapter!!.javaClass.getDeclaredMethod("enable")
                val disableMethod = nfcAdapter!!.javaClass.getDeclaredMethod("disable")
                enableMethod.isAccessible = true
                disableMethod.isAccessible = true
                if (enabled) enableMethod.invoke(nfcAdapter)
                else disableMethod.invoke(nfcAdapter)
            }
        }
        // The boxed Boolean from invoke is never null, so a refused toggle still reports
        // EXECUTE_COMPLETE.
        return if (result == null) {
            LogHelper.w("[enableNFC]: Missing NFC module")
            Const.MODULE_NOT_SUPPORTED
        }
        else Const.EXECUTE_COMPLETE
    }
    fun isNFCEnabled() : Boolean { return nfcAdapter?.isEnabled ?: false }

    fun enableAirplane(enabled: Boolean) : Int {
        LogHelper.i("[enableAirplane]: set $enabled")
        // The setting is written before the broadcast, so receivers that read it see the new
        // value.
        executeSetting("global", "int", false, "airplane_mode_on", if (enabled) "1" else "0")
        context.sendBroadcast(Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).apply { this.putExtra("state", if (enabled) 1 else 0)
        })
        return Const.EXECUTE_COMPLETE
    }
    fun enableWifiSleepPolicy(enabled: Boolean) : Int {
        LogHelper.i("[enableWifiSleepPolicy]: set $enabled")
        // 0 means enabled and 2 means disabled, matching the check in isWifiSleepPolicyEnabled.
        executeSetting("global", "int", false, "wifi_sleep_policy", if (enabled) "0" else "2")
        return Const.EXECUTE_COMPLETE
    }
    fun enableAutoRotateScreen(enabled: Boolean) : Int {
        LogHelper.i("[enableAutoRotateScreen]: set $enabled")
        executeSetting("system", "int", false, "accelerometer_rotation", if (enabled) "1" else "0")
        return Const.EXECUTE_COMPLETE
    }
    fun enableMobileData(enabled: Boolean) : Int {
        LogHelper.i("[enableMobileData]: set $enabled")
        val setDataEnabled = telephonyManager.javaClass.getMethod("setDataEnabled", Boolean::class.java)
        setDataEnabled.isAccessible = true
        setDataEnabled.invoke(telephonyManager, enabled)
        return Const.EXECUTE_COMPLETE
    }
    val isMobileDataEnabled: Boolean get() { return telephonyManager.isDataEnabled }

    fun enableNightMode(enabled: Boolean, autoMode: Boolean = false, intensity: Int = 20) : Int {
        LogHelper.i("[enableNightMode]: set $enabled")
        // Out-of-range intensity writes nothing and returns INCORRECT_VALUE.
        if (intensity in 0..100) {
            // Integer math: intensity 0 gives 4082, 100 gives 2596, and the default 20 gives 4082
            // - 297 = 3785.
            val colorTemperature = 4082 - (1486 * intensity / 100)
            executeSetting("secure", "int", false, "night_display_activated", if (enabled) "1" else "0")
            executeSetting("secure", "int", false, "night_display_color_temperature", colorTemperature.toString())
            executeSetting("secure", "int", false, "night_display_auto_mode", if (autoMode) "1" else "0")
            return Const.EXECUTE_COMPLETE
        }
        else return Const.INCORRECT_VALUE
    }
    fun enableApplication(applications: List<String>?, enabled: Boolean) : Int {
        // Null or empty lists are rejected up front. Names that are not installed are skipped
        // silently.
        if (applications == null || applications.isEmpty()) return Const.LIST_IS_EMPTY
        else {
            applications.forEach { app ->
                val packages = appIsInstalled(app)
                if (packages != null) {
                    // This app is never disabled; it is logged, and the method still returns
                    // EXECUTE_COMPLETE.
                    if (packages.packageName != context.packageName) {
                        LogHelper.i("[enableApplication]: enable $enabled $app")
                        packageManger.setApplicationEnabledSetting(
                            packages.packageName,
                            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            2
                        )
                    } else LogHelper.e("[enableApplication]: The application cannot be stopped!")
                }
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    fun appCacheDelete(app: String?) : Int {
        if (app == null) return Const.VALUE_IS_EMPTY
        else {
            val packages = appIsInstalled(app)
            if (packages != null) {
                // This app's own cache is never cleared, yet the call still returns
                // EXECUTE_COMPLETE.
                if (packages.packageName != context.packageName) {
                    LogHelper.i("[appCacheDelete]: clear the cache of the \"$app\" application")
                    // A null observer means no completion result is received; success is reported
                    // once the call is made.
                    packageManger.javaClass.getMethod("deleteApplicationCacheFiles", String::class.java, IPackageDataObserver::class.java)
                        .invoke(packageManger, packages.packageName, null)
                } else LogHelper.e("[appCacheDelete]: Application cache cannot be cleared!")
            } else {
                LogHelper.i("[appCacheDelete]: Application \"$app\" not found!")
                return Const.APPLICATION_NOT_INSTALLED
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    fun appStorageDelete(app: String?) : Int {
        if (app == null) return Const.VALUE_IS_EMPTY
        else {
            val packages = appIsInstalled(app)
            if (packages != null) {
                // This app's own data is never cleared, yet the call still returns
                // EXECUTE_COMPLETE.
                if (packages.packageName != context.packageName) {
                    LogHelper.i("[appStorageDelete]: clear the storage of the \"$app\" application")
                    activityManager.javaClass.getMethod("clearApplicationUserData", String::class.java, IPackageDataObserver::class.java)
                        .invoke(activityManager, packages.packageName, null)
                } else LogHelper.i("[appStorageDelete]: This app's data cannot be deleted!")
            } else {
                LogHelper.i("[appStorageDelete]: Application \"$app\" not found!")
                return Const.APPLICATION_NOT_INSTALLED
            }
        }
        return Const.EXECUTE_COMPLETE
    }
}
