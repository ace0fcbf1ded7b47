package rs.device.configurator.data

import android.annotation.SuppressLint
import android.app.UiModeManager
import android.app.admin.DeviceAdminInfo
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.device.DeviceManager
import android.device.KeyMapManager
import android.hardware.usb.UsbManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.UserHandle
import android.provider.Settings
import com.obrovik.framework.DeviceManagerPlus
import java.io.File
import rs.device.configurator.library.Const.Companion.APPLICATION_NOT_INSTALLED
import rs.device.configurator.library.Const.Companion.EXECUTE_COMPLETE
import rs.device.configurator.library.Const.Companion.FAILED_TO_CONNECT
import rs.device.configurator.library.Const.Companion.FILE_NOT_FOUND
import rs.device.configurator.library.Const.Companion.FUNCTION_NOT_SUPPORTED_ERROR
import rs.device.configurator.library.Const.Companion.INCORRECT_VALUE
import rs.device.configurator.library.Const.Companion.METHOD_NOT_FOUND
import rs.device.configurator.library.Const.Companion.SERVER_ERROR
import rs.device.configurator.library.Const.Companion.USB_MODE_NOT_FOUND
import rs.device.configurator.library.Const.Companion.USER_NOT_FOUND
import rs.device.configurator.library.Const.Companion.VALUE_IS_EMPTY
import rs.device.configurator.utils.LogHelper

class DeviceHelper(private val context: Context) : DeviceManagerPlus.InitListner {

    /**
     * This is lateinit, so any method that reaches deviceManager before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var deviceManager: DeviceManager
    private val externalStorage: String
    /**
     * Order matters: getUsbMode returns the first mode reported enabled, checked in this order.
     */
    private val USB_MODE_LIST = arrayOf("mtp", "ptp", "charging")
    private val ACTION_IMPORT_SCANNER_CONFIG = "com.obrovik.datawedge.IMPORT_CONFIG_FILE"
    private val SCANNER_CONFIG_ACTION = "com.obrovik.datawedge.CONFIG_ACTION"
    private val SCANNER_CONFIG_FILE_PATH = "com.obrovik.datawedge.CONFIG_FILE_PATH"
    private val SCANNER_PROFILE_NAME = "com.obrovik.datawedge.PROFILE_NAME"
    private val keyManager = KeyMapManager(context)
    private val packageManger: PackageManager = context.packageManager
    private val uiManager: UiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
    private val dpm: DevicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
    private val usbManager:UsbManager

    init {
        // From Android 15 on, relative paths resolve under the public Downloads directory, e.g.
        // "RS/ota.zip" becomes <Downloads>/RS/ota.zip.
        externalStorage = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            Environment.getExternalStorageDirectory().absolutePath
        }else{
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
        }
        usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
    }

    fun setDefaultLauncher(app: String?): Int{

        if (app == null) return VALUE_IS_EMPTY

        val info: PackageInfo? = appIsInstalled(app)
        if(info != null){
            LogHelper.i("[setDefaultLauncher]: set \"${app}\"")
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)

            val resolveInfo: ResolveInfo? = packageManger.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)

            // The package currently answering HOME is removed as default before the new one is
            // set.
            resolveInfo?.activityInfo?.packageName?.also {
                deviceManager.removeDefaultLauncher(it)
            }

            val launcherIntent = packageManger.getLaunchIntentForPackage(info.packageName)
            // A package without a launch intent passes a null component here.
            deviceManager.setDefaultLauncher(launcherIntent?.component)

            // HOME is restricted to the chosen package so that launcher is the one started.
            intent.`package` = info.packageName
            startActivity(intent)
            return EXECUTE_COMPLETE
        }
        LogHelper.i("[setDefaultLauncher]: Application \"${app}\" not found!")
        return APPLICATION_NOT_INSTALLED
    }

    fun getDefaultLauncher(): String {

        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)

        val resolveInfo: ResolveInfo? = packageManger.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)

        // With no HOME resolver, toString() on the null name gives the text "null", not a Kotlin
        // null, so callers must compare against that string.
        return resolveInfo?.activityInfo?.packageName.toString()
    }

    fun enableDarkTheme(enabled: Boolean): Int{
        LogHelper.i("[enableDarkTheme]: set $enabled")
        val parameter = if(enabled) UiModeManager.MODE_NIGHT_YES else UiModeManager.MODE_NIGHT_NO
        uiManager.setNightMode(parameter)
        return EXECUTE_COMPLETE
    }

    fun enableRemapKey(enabled: Boolean): Int{
        LogHelper.i("[enableRemapKey]: set $enabled")
        try {
            keyManager.disableInterception(enabled)
        }catch (e: Exception){
            LogHelper.i("[enableRemapKey]", e)
            return FUNCTION_NOT_SUPPORTED_ERROR
        }
        return EXECUTE_COMPLETE
    }

    fun isRemapKeyEnabled(): Boolean{
       return keyManager.isInterception
    }

    fun setDeviceAdmin(application: String?, enabled: Boolean): Int{
        if (application.isNullOrEmpty()) return VALUE_IS_EMPTY
        LogHelper.i("[addDeviceAdmin]:  $application $enabled")
        val resolveInfo = getAppResolveInfo(application, Intent(DevicePolicyManager.ACTION_DEVICE_ADMIN_ENABLED))
        // Both admin branches yield a non-null value (Unit), so result is null only when no
        // receiver for ACTION_DEVICE_ADMIN_ENABLED is found in the package.
        val result = if (resolveInfo != null) {
            // DeviceAdminInfo is built from the resolved receiver so its component can be handed
            // to the policy manager.
            val info = DeviceAdminInfo(context, resolveInfo)
            if (enabled) {
                // setActiveAdmin is a hidden API and returns nothing
                dpm::class.java.getMethod("setActiveAdmin", ComponentName::class.java, Boolean::class.javaPrimitiveType).apply {
                    isAccessible = true
                }.invoke(dpm, info.component, true)
                Unit
            } else {
                // This throws SecurityException when the package is not device owner; it is
                // ignored so removeActiveAdmin still runs.
                try {
                    dpm.clearDeviceOwnerApp(resolveInfo.activityInfo.packageName)
                } catch (_: SecurityException) { }
                dpm.removeActiveAdmin(info.component)
            }
        } else null

        return if (result == null) APPLICATION_NOT_INSTALLED else EXECUTE_COMPLETE
    }

    fun setNTPServer(address: String?): Int{
        if (address == null) return VALUE_IS_EMPTY
        LogHelper.i("[setNTPServer]: set $address")
        // Setter and getter must use the same key string.
        updateSettingProperty("Global-ntp_server", address)
        return EXECUTE_COMPLETE
    }

    fun getNTPServer(): String {
        return getSettingProperty("Global-ntp_server")
    }

    fun setOTAServer(address: String?): Int{
        if (address == null) return VALUE_IS_EMPTY
        LogHelper.i("[setOTAServer]: set $address")
        // The URL goes both to the update app by broadcast and into Settings.Global under
        // "FotaServerUrl".
        val intent = Intent("ACTION_UPDATE_OTA_SERVER_URL")
        intent.setPackage("com.obrovik.update")
        intent.putExtra("OTA_SERVER_URL", address)
        context.sendBroadcast(intent)
        Settings.Global.putString(context.contentResolver, "FotaServerUrl", address)
        return EXECUTE_COMPLETE
    }

    fun getOTAServer(): String {
        // This reads a system property, not the Settings.Global value written by setOTAServer.
        return deviceManager.getSettingProperty("persist.sys.setotaserver.url")
    }

    fun startApplication(application: String?): Int{
        LogHelper.i("[openApplication]: open $application")
        if (application == null) return VALUE_IS_EMPTY
        val info: PackageInfo? = appIsInstalled(application)
        if(info != null){
            val intent = packageManger.getLaunchIntentForPackage(info.packageName)
            // A package with no launch intent still returns EXECUTE_COMPLETE without starting
            // anything.
            if (intent != null) {
                context.startActivity(intent)
            }
            return EXECUTE_COMPLETE
        }
        return APPLICATION_NOT_INSTALLED
    }

    fun killApplication(application: String?): Int{
        LogHelper.i("[killApplication]: kill $application")
        if (application == null) return VALUE_IS_EMPTY
        val info: PackageInfo? = appIsInstalled(application)
        val result = if(info != null){
            // The configurator's own package is never force-stopped.
            if (info.packageName != context.packageName){
                Runtime.getRuntime().exec("am force-stop ${info.packageName}")
            }else{
                LogHelper.i("[killApplication]: This app can't be stopped!")
            }
        } else null

        return if (result == null) APPLICATION_NOT_INSTALLED else EXECUTE_COMPLETE
    }

    private fun updateSettingProperty(property: String, param: String): Int{
        try {
            deviceManager.setSettingProperty(property, param)
        } catch (e: NoSuchMethodException) {
            LogHelper.e("No method", e)
            return METHOD_NOT_FOUND
        }
        return EXECUTE_COMPLETE
    }

    private fun getSettingProperty(property: String): String{
        // A missing method yields the text "Unknown" instead of throwing.
        return try {
            deviceManager.getSettingProperty(property)
        } catch (e: NoSuchMethodException) {
            LogHelper.e("No method", e)
            "Unknown"
        }
    }

    fun updateDevice(osPath: String?): Int{
        if(osPath == null) return VALUE_IS_EMPTY

        // Only http and https are downloaded; any other scheme or plain path is treated as a local
        // file.
        val osZip = if(Uri.parse(osPath).scheme == "http" ||
            Uri.parse(osPath).scheme == "https"){
            // Only name and parent are used: the file downloads to "RS" as "ota.zip" and is then
            // read back from externalStorage/RS/ota.zip.
            val fint = File("RS", "ota.zip")
            val postParam: MutableMap<String, String> = LinkedHashMap()
            postParam["model"] = Build.MODEL
            postParam["build"] = getBuildNumber()
            val response = downloadFile(fint.name,fint.parent,osPath,-1,true,postParam)
            if(response != EXECUTE_COMPLETE){
                LogHelper.e("[installApplication]: error code: $SERVER_ERROR Server request code: $response")
                return FAILED_TO_CONNECT
            }
            File(externalStorage, fint.path)
        }else{
            // Paths containing "/mediacard/" resolve against the mounted card instead of
            // externalStorage.
            if(osPath.contains("/mediacard/")){
                File(getMountedCard(), osPath.substring(osPath.indexOf("/"), osPath.length))
            }else{
                File(externalStorage, osPath)
            }
        }

        LogHelper.i("[updateDevice]: path ${osZip.absolutePath}")

        if (osZip.exists() && osZip.isFile) {
            val intent = Intent("com.android.suc.startupdate").apply {
                putExtra("filePath", osZip.absolutePath)
                putExtra("isSilence", true)
            }

            // If no receiver in com.obrovik.update resolves, nothing is sent, yet the method still
            // ends with EXECUTE_COMPLETE.
            val info = getAppResolveInfo("com.obrovik.update", intent)
            if (info != null) {
                // The explicit component means only the resolved receiver gets the broadcast.
                intent.component = ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name)
                context.sendBroadcast(intent)
                return EXECUTE_COMPLETE
            }
        }else{
            LogHelper.w("[updateDevice]: File not found!")
            return FILE_NOT_FOUND
        }

        return EXECUTE_COMPLETE
    }

    fun changeRSSIDifference(value: Int): Int{
        // Valid range is 1 to 20 inclusive; the value goes to the wlan0 driver and is also
        // recorded in global settings.
        if (value !in 1..20) {
            LogHelper.w("[changeRSSIDifference]: The value must be between 1 and 20! Your reading $value")
            return INCORRECT_VALUE
        }
        shell("/system/xbin/iwpriv wlan0 setConfig RoamRssiDiff=${value}")
        executeSetting("global", "string", false, "wifi_signal_delta", "$value")

        return EXECUTE_COMPLETE
    }

    fun changeRSSIThreshold(value: Int): Int{
        // Valid range is 30 to 90 inclusive; it is applied to the driver and recorded in global
        // settings as well.
        if (value !in 30..90) {
            LogHelper.w("[changeRSSIThreshold]: The value must be between 30 and 90! Your reading $value")
            return INCORRECT_VALUE
        }
        shell("/system/xbin/iwpriv wlan0 setConfig gNeighborLookupThreshold=${value}")
        executeSetting("global", "string", false, "wifi_signal_trigger", "$value")

        return EXECUTE_COMPLETE
    }

    fun enablePowerSaveWifi(enabled: Boolean): Int{
        shell("/system/xbin/iwpriv wlan0 setConfig gEnableBmps=${if(enabled) 1 else 0}")
        executeSetting("global", "string", false, "wifi_power_save", "${if(enabled) 1 else 0}")

        return EXECUTE_COMPLETE
    }

    fun changeRoamBand(value: Int): Int{
        // Valid range is 0 to 30 inclusive; out-of-range values return INCORRECT_VALUE without a
        // log.
        if (value !in 0..30) {
            return INCORRECT_VALUE
        }
        shell("/system/xbin/iwpriv wlan0 setConfig gRoamIntraBand=${value}")
        executeSetting("global", "string", false, "wifi_roam_band", "$value")

        return EXECUTE_COMPLETE
    }

    fun enableWifiThrottling(enabled: Boolean): Int{
        LogHelper.i("[enableWifiThrottling]: set $enabled")
        executeSetting("global", "int", false, "wifi_scan_throttle_enabled", "${if(enabled) 1 else 0}")
        return EXECUTE_COMPLETE
    }

    fun isWifiThrottlingEnabled(): Boolean{
        val res = executeSetting("global", "int", true, "wifi_scan_throttle_enabled")

        // Only exactly 1 counts as enabled.
        return res.toInt() == 1
    }

    @SuppressLint("PrivateApi")
    fun switchUsbMode(mode: String?): Int{
        if (mode == null) return VALUE_IS_EMPTY
        LogHelper.i("[switchUsbMode]: switch to $mode")
        // Matching against USB_MODE_LIST ignores case; any other mode returns USB_MODE_NOT_FOUND.
        if(mode.lowercase() in USB_MODE_LIST) {
            val modeMethod = usbManager::class.java.getMethod("setCurrentFunction",
                String::class.java, Boolean::class.javaPrimitiveType)
            modeMethod.isAccessible = true
            modeMethod.invoke(usbManager, mode, true)
            return EXECUTE_COMPLETE
        }

        return USB_MODE_NOT_FOUND
    }

    @SuppressLint("PrivateApi")
    fun getUsbMode(): String{
        val modeMethod = usbManager::class.java.getMethod("isFunctionEnabled", String::class.java)
        modeMethod.isAccessible = true
        for(mode in USB_MODE_LIST){
           val res =  modeMethod.invoke(usbManager, mode) as Boolean
            if(res){
                return mode
            }
        }
        // When none of the listed functions reports enabled, "charging" is returned.
        return "charging"
    }

    fun enableAdb(enabled: Boolean): Int{
        LogHelper.i("[enableAdb]: set $enabled")
        executeSetting("global", "int", false, "adb_enabled", if (enabled) "1" else "0")
        return EXECUTE_COMPLETE
    }

    fun isAdbEnabled(): Boolean{
        val res = executeSetting("global", "int", true, "adb_enabled")
        return res.toInt() == 1
    }

    fun importScannerSettings(
        fileName: String?,
        userHandle: UserHandle,
        profileName: String? = "Default"
    ): Int {
        // Only the calling process's own user is accepted, and this is checked before the null
        // arguments.
        if(userHandle != android.os.Process.myUserHandle()) return USER_NOT_FOUND
        if (fileName == null || profileName == null) return VALUE_IS_EMPTY
        val intent = Intent(ACTION_IMPORT_SCANNER_CONFIG)
        val file =  File(fileName)
        LogHelper.i("[importScannerSettings]: import ${file.absolutePath} : $profileName")
        file.exists()
        intent.putExtra(SCANNER_CONFIG_ACTION, 1)
        intent.putExtra(SCANNER_CONFIG_FILE_PATH, file.absolutePath)
        intent.putExtra(SCANNER_PROFILE_NAME, profileName)
        val info = getAppResolveInfo("com.obrovik.datawedge", intent)
        if (info != null) {
            intent.component = ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name)
            context.sendBroadcast(intent)
            return EXECUTE_COMPLETE
        }
        // Reaching here means no receiver in com.obrovik.datawedge resolved the intent.
        LogHelper.e("[importScannerSettings]: Could not find the file at the specified path! ${file.absolutePath} : $profileName")
        return FILE_NOT_FOUND
    }
}
