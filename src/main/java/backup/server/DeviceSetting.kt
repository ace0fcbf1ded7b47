package backup.server

import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.media.AudioManager
import android.net.ProxyInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Parcel
import android.provider.Settings
import app.settings.FileHelper
import app.settings.Logger
import rs.device.configurator.data.BaseDeviceApi
import java.io.File
import java.io.Serializable
import java.util.BitSet
import java.util.TimeZone

/**
 * The settings one device sends to another when it is cloned: gathered from the sending device
 * by [of], sent serialized over the backup socket and turned into a settings script by
 * BackupClient. A value the device can't give stays null and is left out of the script.
 */
class DeviceSetting : Serializable {
    var wifiEnabled: Boolean? = null
    var wifiSleepPolicy: Boolean? = null
    var wifiNetworks: ArrayList<WifiNetwork>? = null
    var wifiRssiDelta: Int? = null
    var wifiRssiThreshold: Int? = null
    var wifiPowerSave: Boolean? = null
    var wifiChannels1: String? = null
    var wifiChannels2: String? = null
    var wifiCountry: String? = null
    var wifiThrottling: Boolean? = null
    var displayAdaptive: Boolean? = null
    var displayBrightness: Int? = null
    var displaySleep: Float? = null
    var displayAutoRotate: Boolean? = null
    var displayNightLight: Boolean? = null
    var displayDarkTheme: Boolean? = null
    var displayFontSize: String? = null
    var displayDensity: String? = null
    var appsFile: ByteArray? = null
    var disabledApps: List<String>? = null
    var notificationApps: List<String>? = null
    var soundMode: Int? = null
    var soundCall: Int? = null
    var soundMedia: Int? = null
    var soundRing: Int? = null
    var soundAlarm: Int? = null
    var locationEnabled: Boolean? = null
    var locationProviders: String? = null
    var bluetoothEnabled: Boolean? = null
    var nfcEnabled: Boolean? = null
    var adminPackages: List<String>? = null
    var scannerProperty: ByteArray? = null
    var keysFile: ByteArray? = null
    var sdCardEnabled: Boolean? = null
    var statusBarEnabled: Boolean? = null
    var otaSetting: String? = null
    var usbMode: String? = null
    var adbEnabled: Boolean? = null
    var mobileDataEnabled: Boolean? = null
    var navigationEnabled: Boolean? = null
    var safeModeEnabled: Boolean? = null
    var cameraEnabled: Boolean? = null
    var airplaneEnabled: Boolean? = null
    var keyboardChange: String? = null
    var launcherApp: String? = null
    var locale: String? = null
    var syncTime: Boolean? = null
    var syncDate: Boolean? = null
    var hourFormat: Int? = null
    var timezone: String? = null
    var ntp: String? = null
    var unixTime: Long? = null

    /** One saved Wi-Fi network; its enterprise config travels as a marshalled parcel. */
    class WifiNetwork(conf: WifiConfiguration) : Serializable {
        val ssid: String? = conf.SSID
        val bssid: String? = conf.BSSID
        val hiddenSsid: Boolean = conf.hiddenSSID
        val preSharedKey: String? = conf.preSharedKey
        @Suppress("DEPRECATION") val priority: Int = conf.priority
        @Suppress("DEPRECATION") val wepKeys: Array<String?> = conf.wepKeys
        val allowedKeyManagement: BitSet = conf.allowedKeyManagement
        val allowedProtocols: BitSet = conf.allowedProtocols
        val allowedAuthAlgorithms: BitSet = conf.allowedAuthAlgorithms
        val allowedPairwiseCiphers: BitSet = conf.allowedPairwiseCiphers
        val allowedGroupCiphers: BitSet = conf.allowedGroupCiphers
        val enterpriseConfig: ByteArray = Parcel.obtain().let {
            conf.enterpriseConfig.writeToParcel(it, 0)
            it.marshall().also { _ -> it.recycle() }
        }
        private val proxyHost: String? = conf.httpProxy?.host
        private val proxyPort: Int = conf.httpProxy?.port ?: 0
        private val proxyExclusions: List<String> = conf.httpProxy?.exclusionList?.toList() ?: emptyList()
        val httpProxy: ProxyInfo? get() = proxyHost?.let { ProxyInfo.buildDirectProxy(it, proxyPort, proxyExclusions) }
    }

    companion object {
        private fun <T> read(name: String, getter: () -> T): T? = try {
            getter()
        } catch (e: Throwable) {
            Logger.writer.warn("[DeviceSetting]: $name not read: $e")
            null
        }

        /** Gathers the settings of [device]. */
        @Suppress("DEPRECATION")
        fun of(device: BaseDeviceApi): DeviceSetting = DeviceSetting().apply {
            val context = device.context
            val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val apps = context.packageManager.getInstalledApplications(0)
            val userApps = apps.filter { it.flags and ApplicationInfo.FLAG_SYSTEM == 0 && it.packageName != context.packageName }
            wifiEnabled = read("wifi") { device.isWifiEnabled }
            wifiSleepPolicy = read("wifi sleep policy") { device.isWifiSleepPolicyEnabled }
            wifiNetworks = read("wifi networks") { wifi.configuredNetworks.mapTo(ArrayList()) { WifiNetwork(it) } }
            wifiRssiDelta = read("rssi delta") { device.getWifiRSSIDifference() }
            wifiRssiThreshold = read("rssi threshold") { device.getWifiRSSIThreshold() }
            wifiPowerSave = read("wifi power save") { device.isWifiPowerSave }
            wifiChannels1 = read("5 GHz channels") { device.getWifiChannels5Ghz() }
            wifiChannels2 = read("2.4 GHz channels") { device.getWifiChannels24Ghz() }
            wifiCountry = read("wifi country") { device.getWifiCountry() }
            wifiThrottling = read("wifi throttling") { device.isWifiThrottlingEnabled() }
            displayAdaptive = read("adaptive display") { device.isAdaptiveDisplayEnable() }
            displayBrightness = read("brightness") { device.getBrightness() }
            displaySleep = read("display sleep") { device.getDisplaySleep() }
            displayAutoRotate = read("auto rotate") { device.isAutoRotateEnable() }
            displayNightLight = read("night light") { device.isNightLightEnable() }
            displayDarkTheme = read("dark theme") { device.isDarkThemeEnable() }
            displayFontSize = read("font size") { device.getFontSize() }
            displayDensity = read("density") { device.getDensitySize() }
            appsFile = read("apps") {
                if (userApps.isEmpty()) null else {
                    val dir = File(Environment.getExternalStorageDirectory(), "RS/backup/send").apply { mkdirs() }
                    // zipFiles deletes what it packs, so it packs copies of the apks
                    val copies = userApps.map { File(it.sourceDir).copyTo(File(dir, "${it.packageName}.apk"), true).path }
                    FileHelper.fileOps.zipFiles(dir, copies.toTypedArray()).readBytes()
                }
            }
            disabledApps = apps.filter { !it.enabled }.map { it.packageName }
            notificationApps = read("notifications") { userApps.map { it.packageName }.filter { !device.getNotificationState(it) } }
            soundMode = audio.ringerMode
            soundCall = read("call volume") { device.getStreamVolume(AudioManager.STREAM_VOICE_CALL) }
            soundMedia = read("media volume") { device.getStreamVolume(AudioManager.STREAM_MUSIC) }
            soundRing = read("ring volume") { device.getStreamVolume(AudioManager.STREAM_RING) }
            soundAlarm = read("alarm volume") { device.getStreamVolume(AudioManager.STREAM_ALARM) }
            locationEnabled = read("location") { device.isLocationEnabled() }
            locationProviders = read("location providers") { device.getLocationProviders() }
            bluetoothEnabled = read("bluetooth") { device.isBluetoothEnabled() }
            nfcEnabled = read("nfc") { device.isNFCEnabled() }
            adminPackages = read("admins") {
                (context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).activeAdmins?.map { it.packageName }
            }
            scannerProperty = read("scanner settings") { device.backupScannerConfig() }
            keysFile = read("keys settings") { device.backupKeysConfig() }
            sdCardEnabled = read("sd card") { device.isSDCardEnabled() }
            statusBarEnabled = read("status bar") { device.isStatusBarEnabled() }
            otaSetting = read("ota") { device.getOTAServer() }
            usbMode = read("usb mode") { device.getUsbMode() }
            adbEnabled = read("adb") { device.isAdbEnabled() }
            mobileDataEnabled = read("mobile data") { device.isMobileDataEnabled }
            navigationEnabled = read("navigation bar") { device.isNavigationBarEnabled() }
            safeModeEnabled = read("safe mode") { device.isSafeModeEnabled() }
            cameraEnabled = read("camera") { device.isCameraApiEnabled() }
            airplaneEnabled = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 1
            keyboardChange = read("keyboard") { device.getCurrentKeyboard() }
            launcherApp = read("launcher") { device.getDefaultLauncher() }
            locale = read("locale") { device.getCurrentLocale() }
            syncTime = read("sync time") { device.getSyncTimeState() }
            syncDate = read("sync date") { device.getSyncDateState() }
            hourFormat = read("hour format") { device.getHourFormat() }
            timezone = TimeZone.getDefault().id
            ntp = read("ntp") { device.getNTPServer() }
            unixTime = System.currentTimeMillis()
        }
    }
}
