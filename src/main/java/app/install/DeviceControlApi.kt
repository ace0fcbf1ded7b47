package app.install

import android.app.AppOpsManager
import android.app.admin.DeviceAdminInfo
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.device.ApplicationManagerEx
import android.device.DeviceManager
import android.device.DeviceManagerEx
import android.device.KeyMapManager
import android.device.NetworkManagerEx
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import rs.device.configurator.data.BaseDeviceApi
import rs.device.configurator.data.DeviceInfo
import rs.device.configurator.library.Const
import app.broadcast.ReceiverState
import app.device2.DeviceApplication
import app.settings.Logger
import app.settings.SettingsPrefs
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.regex.Pattern

/**
 * Implementation of device API specifically for urovo handhelds
 * @param ctx Application context
 */
@Suppress("PrivatePropertyName")
class DeviceControlApi(private val ctx: Context) : BaseDeviceApi(ctx) {
    /** Constant for profile name JSON key */
    private val PROFILE_NAME = "profileName"

    /** Constant for config file path JSON key */
    private val CONFIG_FILE_PATH = "configFilepath"

    /** Constant for config function JSON key */
    private val CONFIG_ACTION = "config_action"

    /** Value of allowed rssi */
    private var rssiThreshold = arrayOf(55, 60, 65, 67, 70, 75, 80, 85)

    /** Value of allowed rssi difference */
    private var rssiDifference = arrayOf(2, 5, 8, 10, 15, 20, 25, 30)

    /** Action of DataWedge scanner settings exporting */
    private val EXPORT_SCANNER_CONFIG = "com.obrovik.datawedge.EXPORT_SCANNER_CONFIG"

    /** Action of DataWedge scanner settings importing */
    private val IMPORT_SCANNER_CONFIG = "action.IMPORT_SCANNER_CONFIG"

    /**
     * Initializers run in declaration order, so this block runs before deviceManager, the key map
     * manager and the extended managers below exist. Only the base's members, such as scanManager,
     * may be used here.
     */
    init {
        if (!isKeyboardOutputEnabled()) {
            scanManager.switchOutputMode(0)
        }
    }

    /** Device key map manager */
    private val mHardwareKeyManager: KeyMapManager = KeyMapManager(context)

    /** Network manager extended api */
    private val mNetworkManagerEx: NetworkManagerEx?

    /** Application manager extended api */
    private val mAppManagerEx: ApplicationManagerEx?

    /** Device manager extended api */
    private val mDeviceManagerEx: DeviceManagerEx?

    init {
        // deviceManager has to be set before loadDeviceInfo below, which reads the device id and
        // properties through it.
        deviceManager = DeviceManager()

        mNetworkManagerEx = NetworkManagerEx(context).apply { bindService(ManagerStateListener.NETWORK) }

        mAppManagerEx = ApplicationManagerEx().apply { bindService(context, ManagerStateListener.APP) }

        mDeviceManagerEx = DeviceManagerEx().apply { bindService(context, ManagerStateListener.DEVICE) }

        // Sent on every construction, so the scan profile for this package is requested again each
        // time the API object is created.
        configureScanWedge()

        // The result is also stored in DeviceApplication.deviceInfo. The project-specific branches
        // in this class (SQ48, SQ53S, SQ45T) read projectName from there, not from the instance
        // field.
        val info = loadDeviceInfo()
        deviceInfo = info
        DeviceApplication.deviceInfo = info
    }

    override fun onRelease() {
        super.onRelease()
    }

    /**
     * Update device with specified file checking url and local storage.<br>
     * If url specified, file will be downloaded from server, and updated.
     * @param path Path to the update file
     * @return 0 if the update was started or an error code otherwise
     */
    override fun updateDevice(path: String?): Int {
        if (path == null) {
            return Const.VALUE_IS_EMPTY
        }

        val uri = Uri.parse(path)
        // Only http and https are downloaded. Every other string is treated as a local path under
        // external storage or the SD card.
        val file = if (uri.scheme == "http" || uri.scheme == "https") {
            // Only the parts of this File are used, name "ota.zip" and parent "RS". The download
            // therefore lands at RS/ota.zip under external storage, the same file built a few
            // lines below.
            val filename = File("RS", "ota.zip")
            // Model and vendor build id are sent as query parameters of the download request.
            val query = mutableMapOf<String, String>(
                "model" to Build.MODEL,
                "build" to getVendorBuildId()
            )

            val result = downloadFile(filename.name, filename.parent, path, -1, true, query)

            // Any non-zero download result is logged and reported as 236.
            if (result != 0) {
                Logger.writer.error("[installApplication]: error code: 219 Server request code: $result")
                return Const.FAILED_TO_CONNECT
            }

            File(externalStorage, filename.path)
        } else if (path.contains("/mediacard/")) {
            mediaCardFile(path)
                .takeIf { isInsideFolder(File(mountedCard, ""), it) } ?: return Const.FILE_NOT_FOUND
        } else {
            // Paths that resolve outside external storage, for example through "../" segments,
            // return 223.
            File(externalStorage, path)
                .takeIf { isInsideFolder(File(externalStorage, ""), it) } ?: return Const.FILE_NOT_FOUND
        }

        Logger.writer.info("[updateDevice]: path ${file.absolutePath}")
        // A directory at the path is rejected the same as a missing file.
        if (!file.exists() || !file.isFile) {
            Logger.writer.warn("[updateDevice]: File not found!")
            return Const.FILE_NOT_FOUND
        }

        val intent = Intent("com.android.suc.startupdate").apply {
            putExtra("filePath", file.absolutePath)
            putExtra("isSilence", true)
        }
        // The intent is made explicit with the receiver found in the update package. Android 8 and
        // later do not deliver most implicit broadcasts to manifest-declared receivers.
        val ri = getAppResolveInfo("com.obrovik.update", intent)
        if (ri != null) {
            val ai = ri.activityInfo
            intent.setComponent(ComponentName(ai.applicationInfo.packageName, ai.name))
            context.sendBroadcast(intent)
        }

        return 0
    }

    /**
     * Enables ScanWedge and creates the profile that delivers scan results by intent
     */
    override fun configureScanWedge() {
        val enableIntent = Intent("com.obrovik.datawedge.api.ACTION")
        enableIntent.putExtra("ENABLE_SCANWEDGE", true)
        sendBroadcast(enableIntent)

        val configIntent = Intent("com.obrovik.datawedge.api.ACTION")
        val profile = Bundle()
        // Profile "DC" covers every activity of this package ("*"). CONFIG_MODE is
        // CREATE_IF_NOT_EXIST, so the repeated call on each construction asks for creation only
        // when the profile is absent.
        profile.putString("PROFILE_NAME", "DC")
        profile.putString("PROFILE_ENABLED", "true")
        profile.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST")

        val appList = ArrayList<Bundle>()
        val appConfig = Bundle()
        appConfig.putString("PACKAGE_NAME", context.packageName)
        appConfig.putStringArray("ACTIVITY_LIST", arrayOf("*"))
        appList.add(appConfig)
        profile.putParcelableArrayList("APP_LIST", appList)

        val categoryList = ArrayList<Bundle>()
        val outputConfig = Bundle()
        outputConfig.putString("CATEGORY_NAME", "OUTPUT")
        val outputParams = Bundle()
        // Keyboard output is off here and results are expected as broadcasts with action
        // scanner.intent.ACTION_DECODE and the text under "data_string". Receivers of scan data
        // must use the same action and key.
        outputParams.putInt("WEDGE_KEYBOARD_ENABLE", 0)
        outputParams.putString("WEDGE_INTENT_ACTION_NAME", "scanner.intent.ACTION_DECODE")
        outputParams.putString("INTENT_DATA_STRING_TAG", "data_string")
        outputConfig.putBundle("PARAM_LIST", outputParams)
        categoryList.add(outputConfig)
        profile.putParcelableArrayList("CATEGORY_CONFIG", categoryList)

        configIntent.putExtra("SET_CONFIG", profile)
        configIntent.putExtra("SEND_RESULT", "true")
        context.sendBroadcast(configIntent)
    }

    /**
     * Writes the device information to the log
     */
    override fun logDeviceInfo() {
        Logger.writer.info("============================================================")
        Logger.writer.info("[INFO]: Device ID: ${deviceInfo?.deviceId}")
        Logger.writer.info("[INFO]: Manufacturer: ${deviceInfo?.manufacturer}")
        Logger.writer.info("[INFO]: Software version: " + ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName)
        Logger.writer.info("[INFO]: Brand: ${deviceInfo?.brand}")
        Logger.writer.info("[INFO]: Hardware: ${deviceInfo?.hardware}")
        Logger.writer.info("[INFO]: Model: ${deviceInfo?.model}")
        Logger.writer.info("[INFO]: Build number: ${deviceInfo?.buildNumber}")
        Logger.writer.info("[INFO]: OS Version: ${deviceInfo?.osVersion}")
        Logger.writer.info("[INFO]: OS Type: ${deviceInfo?.osType}")
        Logger.writer.info("============================================================")
    }

    /**
     * Writes the Wi-Fi band system properties and settings
     */
    private fun applyWifiBand(band5: String, band24: String, bandAll: String, apBand: Int) {
        // systemProperty (SystemProperties.set) is invoked with a null receiver, as a static method.
        systemProperty.invoke(null, "persist.sys.is_24g", band24)
        systemProperty.invoke(null, "persist.sys.is_5g", band5)
        // The per-band settings are skipped when bandAll is "1", which is band 3 in
        // changeWifiFrequency.
        if (bandAll != "1") {
            executeSetting("system", "int", false, "wifi_5.config", if (band5 == "1") "66" else "0")
            executeSetting("system", "int", false, "wifi_24.config", if (band24 == "1") "66" else "0")
        }
        systemProperty.invoke(null, "persist.vendor.sys.channel_24g_wifi", band24)
        systemProperty.invoke(null, "persist.vendor.sys.channel_5g_wifi", band5)
        systemProperty.invoke(null, "persist.vendor.sys.channel_all_w130Gifi", bandAll)
        executeSetting("global", "int", false, "ap_frequency_band", apBand.toString())
    }

    /**
     * Collects the device information once and caches it
     * @return Device information
     */
    fun loadDeviceInfo(): DeviceInfo {
        // Built once; later calls return the cached object even if the properties have changed.
        if (deviceInfo == null) {
            // Build values are the fallback. A RuntimeException part way keeps the values already
            // read, uses Build values for the rest and leaves projectName empty, so no
            // project-specific branch matches afterwards.
            var deviceSerial = Build.SERIAL
            var buildNumber = Build.ID
            var osType = Build.TYPE
            var projectName: String
            try {
                deviceSerial = deviceManager.deviceId
                buildNumber = getVendorBuildId()
                osType = deviceManager.getSettingProperty("ro.build.type")
                projectName = deviceManager.getSettingProperty("pwv.project")
            } catch (e: RuntimeException) {
                Logger.writer.warn("[Device]: Failed to initialize device manager!")
                projectName = ""
            }

            deviceInfo = DeviceInfo(
                Build.MODEL,
                Build.MANUFACTURER,
                buildNumber,
                deviceSerial,
                Build.VERSION.RELEASE,
                osType,
                Build.BRAND,
                Build.HARDWARE,
                projectName
            )
        }

        return deviceInfo!!
    }

    override fun uninstallApplication(pkg: String, receiverState: ReceiverState) {
        deviceManager.uninstallApplication(pkg)
    }

    override fun installApplication(pkg: String, receiverState: ReceiverState) {
        deviceManager.installApplication(pkg, false, PackageInstallCallback(receiverState))
    }

    /**
     * Setting default launcher
     * @param packageName Package name of launcher
     * @param restart Set to `true` to start the launcher after the change
     * @return 0 if operation success or an error code otherwise
     */
    override fun setDefaultLauncher(packageName: String?, restart: Boolean?): Int {
        if (packageName == null) {
            return Const.VALUE_IS_EMPTY
        }

        val pi = appIsInstalled(packageName)
        if (pi != null) {
            Logger.writer.info("[setDefaultLauncher]: set \"$packageName\"")
            val mainIntent = Intent(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_HOME) }
            val ri = ctx.packageManager.resolveActivity(mainIntent, PackageManager.MATCH_DEFAULT_ONLY)
            val currentLauncher = ri?.activityInfo?.packageName

            // When the package is already the default, nothing is changed, restart is ignored and
            // 0 is returned.
            if (pi.packageName != currentLauncher) {
                if (currentLauncher != null) {
                    // The current default is removed before the new one is set.
                    deviceManager.removeDefaultLauncher(currentLauncher)
                }
                val launchIntent = ctx.packageManager.getLaunchIntentForPackage(pi.packageName)
                deviceManager.setDefaultLauncher(launchIntent?.component)

                // Restricting the HOME intent to the new package starts it directly instead of
                // resolving among all home apps.
                mainIntent.setPackage(pi.packageName)
                if (restart == true) {
                    startActivity(mainIntent)
                }
            }
        } else {
            Logger.writer.info("[setDefaultLauncher]: Application \"$packageName\" not found!")
            return Const.APPLICATION_NOT_INSTALLED
        }

        return 0
    }

    /**
     * Setting device lock
     * @param pattern Type of pattern for the device lock
     * @param pin A value pattern to device lock:<br>
     * [Type:None, Swipe] - Ignored<br>
     * [Type:Password, PIN] - A key of at least 4 characters
     * @return 0 if setting was successful
     */
    override fun setLockPattern(pattern: String, pin: String?): Int {
        Logger.writer.info("[setLockPattern]: set lock pattern to \"$pattern\"")
        // Matching ignores case, so "PIN" and "Pin" both select the PIN branch.
        when (pattern.lowercase()) {
            "swipe" -> {
                deviceManager.clearLock()
                // LockPatternUtils is reached by reflection for user 0. Swipe and none differ only
                // in the flag: false for swipe, true for none.
                lockPatternUtils.javaClass
                    .getMethod("setLockScreenDisabled", Boolean::class.java, Int::class.java)
                    .invoke(lockPatternUtils, false, 0)
            }
            "none"  -> {
                deviceManager.clearLock()
                lockPatternUtils.javaClass
                    .getMethod("setLockScreenDisabled", Boolean::class.java, Int::class.java)
                    .invoke(lockPatternUtils, true, 0)
            }
            "pin" -> {
                // A PIN must be at least 4 characters and parse as an Int. Digit strings above
                // 2147483647, such as "99999999999", are therefore rejected, and the lock stays.
                if (pin == null || pin.isEmpty() || pin.toIntOrNull() == null || pin.length < 4) {
                    Logger.writer.warn("[setLockPattern]: The PIN you entered is empty or filled incorrectly!")
                    return Const.INCORRECT_VALUE
                } else {
                    deviceManager.clearLock()
                    // Android 10 (Q) and earlier take the PIN as a string with an empty saved
                    // password. Later releases take LockscreenCredential objects instead.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                        lockPatternUtils.javaClass
                            .getMethod("saveLockPassword", String::class.java, String::class.java, Int::class.java, Int::class.java)
                            .invoke(lockPatternUtils, pin, "", DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX, 0)
                    } else {
                        val lockCredential = Class.forName("com.android.internal.widget.LockscreenCredential")
                        // createPinOrNone is static, so the class passed as receiver is ignored.
                        // The old credential is built from "", matching the lock cleared just
                        // above.
                        val createPinOrNone = lockCredential.getMethod("createPinOrNone", CharSequence::class.java)
                        @Suppress("KotlinConstantConditions")
                        lockPatternUtils.javaClass
                            .getMethod("setLockCredential", lockCredential, lockCredential, Int::class.java)
                            .invoke(lockPatternUtils, createPinOrNone.invoke(lockCredential, pin), createPinOrNone.invoke(lockCredential, ""), 0)
                    }
                }
            }
            "password" -> {
                // A password only needs 4 or more characters; its content is not checked here.
                if (pin == null || pin.isEmpty() || pin.length < 4) {
                    Logger.writer.warn("[setLockPattern]: The password you specified cannot be empty!")
                    return Const.INCORRECT_VALUE
                } else {
                    deviceManager.clearLock()
                    deviceManager.saveLockPassword(pin, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX)
                }
            }
            else -> {
                // Unknown names return 235 before any lock is cleared.
                Logger.writer.warn("[setLockPattern]: You have specified an unknown pattern!")
                return Const.INCORRECT_VALUE
            }
        }

        Logger.writer.info("[setLockPattern]: Pattern changed successfully")
        return 0
    }

    /**
     * Removes the current device lock
     */
    override fun clearDeviceLock() {
        deviceManager.clearLock()
    }

    /**
     * Sets a numeric lock password
     * @param pass New password
     */
    override fun setLockPassword(pass: String) {
        deviceManager.saveLockPassword(pass, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC)
    }

    /**
     * Set settings property string (only with system signature)
     * @param name Name of setting
     * @param param Value for specified setting
     * @return 0 if success or 255 if failed
     */
    override fun setSettingProperty(name: String?, param: String): Int {
        // Only NoSuchMethodException becomes 255; other exceptions reach the caller.
        try {
            deviceManager.setSettingProperty(name, param)
        } catch (e: NoSuchMethodException) {
            Logger.writer.log(4, "No method", e)
            return Const.METHOD_NOT_FOUND
        }

        return 0
    }

    /**
     * Retrieves the value string of the incoming property name
     * @param name Name of setting
     * @return Value of setting or empty string if failed
     */
    override fun getSettingProperty(name: String?): String {
        // Any exception, and a null result, yield "" rather than an error.
        try {
            val value = deviceManager.getSettingProperty(name)
            if (value != null) {
                return value
            }
        } catch (e: Exception) {
            Logger.writer.log(4, "No method", e)
        }

        return ""
    }

    /**
     * Add specified applications to white list
     * @param pkg List of packages to affect
     * @return 0 on success or 211 if the list is empty
     */
    override fun whiteListAppsInsert(pkg: List<String>?): Int {
        Logger.writer.info("[whiteListAppsInsert]: packages $pkg")

        // Null and empty lists both return 211.
        if (pkg == null || pkg.isEmpty()) {
            return Const.LIST_IS_EMPTY
        }

        pkg.forEach {
            // The third argument selects the operation: 1 adds here, 2 in whiteListAppsRemove, 0
            // in clearWhiteListApps.
            deviceManager.setAllowInstallApps(it, 0, 1)
        }

        return 0
    }

    /**
     * Remove specified applications from white list
     * @param pkg List of packages to affect
     * @return 0 on success or 211 if the list is empty
     */
    override fun whiteListAppsRemove(pkg: List<String>?): Int {
        Logger.writer.error("[whiteListAppsRemove]: packages $pkg")
        if (pkg == null || pkg.isEmpty()) {
            return Const.LIST_IS_EMPTY
        }

        pkg.forEach {
            deviceManager.setAllowInstallApps(it, 0, 2)
        }

        return 0
    }

    /**
     * Clear all applications from whitelist
     * @return 0 on success or 231 if not supported
     */
    override fun clearWhiteListApps(): Int {
        Logger.writer.info("[clearWhiteListApps]: clear")
        try {
            // An empty package name with operation 0 is the clear request.
            deviceManager.setAllowInstallApps("", 0, 0)
        } catch (e: NoSuchMethodError) {
            // When the call is missing at runtime, a no-argument reset method is tried by
            // reflection.
            try {
                val appMethod = deviceManager.javaClass.getMethod("whiteListResetYde")
                appMethod.invoke(deviceManager)
            } catch (ex: NoSuchMethodException) {
                Logger.writer.error("[clearWhiteListApps]: Function not supported! ${ex.message}")
                return Const.FUNCTION_NOT_SUPPORTED_ERROR
            }
        }

        return 0
    }

    /**
     * Enable/disable Device Owner Mode.
     * @param pkg The name of the package to apply this command to
     * @param enable Set to `true` to enable DeviceOwner mode or `false` to disable
     * @return 0 on success or 230 if failed
     */
    override fun setDeviceOwner(pkg: String?, enable: Boolean): Int {
        try {
            // A null package becomes "" for the lookup. When enabling, a missing package makes the
            // non-null assertion below throw, and the catch turns that into 230.
            val pi = appIsInstalled(pkg ?: "")
            val currentOwner = deviceManager.deviceOwner
            Logger.writer.info("[setDeviceOwner]: current owner is `$currentOwner`")

            if (enable) {
                Logger.writer.info("[setDeviceOwner]: set new owner `${pi?.packageName}`")
                val targetBroadcastReceiver = getAppResolveInfo(pi?.packageName!!, Intent("android.app.action.DEVICE_ADMIN_ENABLED"))
                // DeviceAdminInfo reads the receiver's admin metadata and throws when it is
                // missing or unreadable; that also ends in 230.
                val adminInfo = DeviceAdminInfo(context, targetBroadcastReceiver)
                deviceManager.setDeviceOwner(adminInfo.component)
            } else if (currentOwner != null && currentOwner.isNotEmpty()) {
                Logger.writer.info("[setDeviceOwner]: clear owner")
                deviceManager.cleanDeviceOwner(currentOwner)
            }

        } catch (e: Exception) {
            Logger.writer.info("[setDeviceOwner]: ${e.message}")
            return Const.UNKNOWN_ERROR
        }

        return 0
    }

    /**
     * Grants or revokes runtime permissions of an application
     * @param packageName Package of the application
     * @param permissions Permissions to affect
     * @param grant Set to `true` to grant or `false` to revoke
     */
    override fun setAppPermissionPolicy(packageName: String?, permissions: Array<String>, grant: Boolean) {
        if (mAppManagerEx != null) {
            // From API 29 the app-op for the package's uid is set to 1 (MODE_IGNORED) when
            // revoking and 0 (MODE_ALLOWED) when granting. getPackageUid throws
            // NameNotFoundException for an unknown package, and that exception leaves this method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val packageUid = context.packageManager.getPackageUid(packageName, 0)
                for (method in appOpsManager::class.java.methods) {
                    Logger.writer.error("S: $method")
                }
                appOpsManager.javaClass
                    .getMethod("setUidMode", Int::class.java, Int::class.java, Int::class.java)
                    .invoke(appOpsManager, appOpCode, packageUid, if (!grant) AppOpsManager.MODE_IGNORED else AppOpsManager.MODE_ALLOWED)
            }
            if (!grant) {
                Logger.writer.info("[setAppPermissionPolicy]: revoke for $packageName")
                // One intent is reused and permName is overwritten on each pass, so every
                // setCustomApi call carries exactly one permission.
                val intent = Intent("revokeRuntimePermission")
                intent.putExtra("packageName", packageName)
                for (permission in permissions) {
                    intent.putExtra("permName", permission)
                    mDeviceManagerEx!!.setCustomApi(intent)
                }
            } else {
                for (permission in permissions) {
                    // Granting goes through the application manager; revoking goes through the
                    // device manager's custom API.
                    mAppManagerEx.grantRuntimePermission(packageName, permission)
                }
            }
        } else {
            Logger.writer.warn("[setAppPermissionPolicy]: Feature not supported")
        }
    }

    /**
     * Sets the network policy of an application (handled here only on SQ48)
     * @param app Package of the application
     * @param enable Set to `true` to allow or `false` to restrict
     * @return 0 on success or an error code otherwise
     */
    override fun setAppNetworkPolicy(app: String, enable: Boolean): Int {
        // Only SQ48 is handled here; other projects use the base implementation.
        if (DeviceApplication.deviceInfo.projectName == "SQ48") {
            var result = 0
            try {
                // An unknown package returns 209, and any reflection failure returns 231.
                val pi = appIsInstalled(app) ?: return Const.APPLICATION_NOT_INSTALLED
                val uid = pi.applicationInfo.uid
                // The uid policy is 1 when restricting and 0 when allowing.
                val policy = if (enable) 0 else 1
                networkPolicyManager!!.javaClass
                    .getMethod("setUidPolicy", Int::class.java, Int::class.java)
                    .invoke(networkPolicyManager, uid, policy)
            } catch (e: Exception) {
                result = Const.FUNCTION_NOT_SUPPORTED_ERROR
            }
            return result
        }

        return super.setAppNetworkPolicy(app, enable)
    }

    /**
     * Set Safe Mode work status
     * @param enable Set to `true` for enable safe mode or `false` to disable
     */
    override fun setSafeModeStatus(enable: Boolean): Int {
        Logger.writer.info("[setSafeModeStatus]: set status $enable")
        // isSafeModeEnabled reads the same key; the value is stored as "true" or "false".
        deviceManager.setSettingProperty("persist-persist.sys.urv.safemode.enable", enable.toString())
        return 0
    }

    /**
     * Retrieves the state of the safe mode
     * @return Set to `true` is safe mode enabled or `false` otherwise
     */
    override fun isSafeModeEnabled(): Boolean {
        return try {
            // Only "true", in any case, counts as enabled; a dead service reports enabled.
            deviceManager.getSettingProperty("persist-persist.sys.urv.safemode.enable").toBoolean()
        } catch (e: DeadObjectException) {
            Logger.writer.error("[safeModeStatus]: Function not supported!")
            true
        }
    }

    override fun enablePowerSaveWifi(mode: Int): Int {
        try {
            // Valid modes are 0 to 2; others return 235 before anything is written.
            if (mode < 0 || mode > 2) {
                Logger.writer.warn("[enablePowerSaveWifi]: The selected value is out of range!")
                return Const.INCORRECT_VALUE
            }

            if (mNetworkManagerEx == null) {
                Logger.writer.error("[enablePowerSaveWifi]: Function not supported")
                return Const.FUNCTION_NOT_SUPPORTED_ERROR
            }

            Logger.writer.info("[enablePowerSaveWifi]: change to $mode")
            // SQ48 keeps power save under a different ini key than other projects.
            val ini = if (DeviceApplication.deviceInfo.projectName == "SQ48") {
                "gParamPowerMode"
            } else {
                "QCOM_PowerSave"
            }

            mNetworkManagerEx.putIni(ini, mode.toString())
        } catch (e: IllegalArgumentException) {
            // When putIni throws IllegalArgumentException, the mode is written through iwpriv and
            // the wifi_power_save global setting instead. That path's result is not checked and 0
            // is returned.
            shell("/system/xbin/iwpriv wlan0 setConfig gEnableBmps=$mode")
            executeSetting("global", "string", false, "wifi_power_save", mode.toString())
        }

        return 0
    }

    /**
     * Retrieve Wi-Fi bandwidth mode
     * @return Current wifi bandwidth value
     */
    override fun getWifiBand(): Int {
        if (DeviceApplication.deviceInfo.projectName == "SQ53S") {
            // On SQ53S update() serves as a read: with the "get" selection, the returned count is
            // taken as the band.
            val uri = Uri.parse("content://com.android.settings.wifi.wlaniniprivider/wifi_scan_band")
            return context.contentResolver.update(uri, ContentValues(), "get", null)
        }

        if (DeviceApplication.deviceInfo.projectName == "SQ48") {
            // SQ48 returns the raw ini value, which follows the SQ48 mapping in
            // changeWifiFrequency (2, 1 or 0), not the 1 to 3 scale. It returns -1 when there is
            // no network manager.
            return mNetworkManagerEx?.getIni("gWifiBandType")?.toInt() ?: -1
        }

        // Other projects map ap_frequency_band back to the band numbers of changeWifiFrequency: 1
        // → 1, 6 → 2, 7 → 3, the apBand values passed to applyWifiBand. Any other stored value is
        // returned unchanged, and a non-numeric one throws NumberFormatException.
        return when (val apBand = executeSetting("global", "int", true, "ap_frequency_band").toInt()) {
            1    -> 1
            6    -> 2
            7    -> 3
            else -> apBand
        }
    }

    /**
     * Change the Wi-Fi frequency band and reconnect Wi-Fi
     * @param band 1, 2 or 3 depending on the device
     * @return 0 on success or an error code otherwise
     */
    override fun changeWifiFrequency(band: Int): Int {
        Logger.writer.info("[changeWifiFrequency]: change $band")
        val iniKey = "gWifiBandType"
        when (DeviceApplication.deviceInfo.projectName) {
            "SQ53S" -> {
                // SQ53S accepts 0 to 2. Other values write nothing, but Wi-Fi is still restarted
                // and 0 returned.
                if (band in 0 until 3) {
                    try {
                        val uri = Uri.parse("content://com.android.settings.wifi.wlaniniprivider/wifi_scan_band")
                        val values = ContentValues()
                        values.put("val", band)
                        context.contentResolver.update(uri, values, "set", null)
                    } catch (e: Exception) {
                        return Const.UNKNOWN_ERROR
                    }
                }
            }
            "SQ45T" -> {
                try {
                    // SQ45T maps 1 → 1, 2 → 2, 3 → 0 and writes QCOM_WifiBand. Any other band
                    // rewrites the value from getWifiBand.
                    val value = when (band) {
                        1    -> 1
                        2    -> 2
                        3    -> 0
                        else -> getWifiBand()
                    }
                    mNetworkManagerEx?.putIni(
                        if (DeviceApplication.deviceInfo.projectName != "SQ48") "QCOM_WifiBand" else iniKey,
                        value.toString()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    return Const.FUNCTION_NOT_SUPPORTED_ERROR
                }
            }
            "SQ48" -> {
                try {
                    // SQ48 swaps 1 and 2 (1 → 2, 2 → 1, 3 → 0) and writes gWifiBandType, since the
                    // key expression in this branch always picks that key. Any other band rewrites
                    // the value from getWifiBand.
                    val value = when (band) {
                        1    -> 2
                        2    -> 1
                        3    -> 0
                        else -> getWifiBand()
                    }
                    mNetworkManagerEx?.putIni(
                        if (DeviceApplication.deviceInfo.projectName != "SQ48") "QCOM_WifiBand" else iniKey,
                        value.toString()
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    return Const.FUNCTION_NOT_SUPPORTED_ERROR
                }
            }
            else -> when (band) {
                // Other projects: 1 sets the 2.4 GHz flags with apBand 1, 2 the 5 GHz flags with
                // apBand 6, and 3 the all-bands flag with apBand 7. Anything else returns 235
                // without restarting Wi-Fi.
                1    -> applyWifiBand("0", "1", "0", 1)
                2    -> applyWifiBand("1", "0", "0", 6)
                3    -> applyWifiBand("0", "0", "1", 7)
                else -> return Const.INCORRECT_VALUE
            }
        }

        // Wi-Fi is switched off now and back on 2 seconds later on the main looper, so the method
        // returns before Wi-Fi is up again.
        Logger.writer.info("[reconnectWifi]: reconnect")
        wifiManager.setWifiEnabled(false)
        Handler(Looper.getMainLooper()).postDelayed({ wifiManager.setWifiEnabled(true) }, 2000L)
        return 0
    }

    /**
     *  Wi-Fi 802.11D configuration
     *  @param enable Set to `true` for enable 802.11d mode or `false` to disable
     */
    override fun enable80211d(enable: Boolean): Int {
        Logger.writer.info("[enable80211d]: change to $enable")
        if (mNetworkManagerEx != null) {
            // The ini value is "1" or "0".
            mNetworkManagerEx.putIni("g11dSupportEnabled", if (enable) "1" else "0")
            return 0
        }

        Logger.writer.warn("[enable80211d]: function not supported!")
        return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    /**
     *  Wi-Fi 802.11K configuration (allow neighbors checking)
     *  @param enable Set to `true` for enable 802.11k mode or `false` to disable
     */
    override fun enable80211k(enable: Boolean): Int {
        Logger.writer.info("[enable80211k]: change to $enable")
        if (mNetworkManagerEx != null) {
            mNetworkManagerEx.putIni("gRrmEnable", if (enable) "1" else "0")
            return 0
        }

        Logger.writer.warn("[enable80211k]: function not supported!")
        return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    /**
     * Retrieves the current `802.11D` status
     * @return Set to `true` if device is working with `802.11D` or `false` otherwise
     */
    override val isWifi80211dEnabled: Boolean get() {
        // Only an ini value of 1 counts as enabled; a non-numeric value throws
        // NumberFormatException.
        mNetworkManagerEx?.let { return mNetworkManagerEx.getIni("g11dSupportEnabled").toInt() == 1 }
        return false
    }

    /**
     * Enable or disable ethernet interface
     * @return 0 on success or 231 if not supported
     **/
    override fun enableEthernet(enable: Boolean): Int {
        if (mDeviceManagerEx != null) {
            Logger.writer.error("[enableEthernet]: state $enable")
            mDeviceManagerEx.setSystemConfig("ethernet", if (enable) "1" else "0")
            return 0
        } else {
            Logger.writer.error("[enableEthernet]: Function not supported")
            return Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
    }

    /**
     * Hiding system status bar
     * @param enable Set to `true` for enable or `false` to disable
     * @return 0 on success or 255 if failed
     */
    override fun statusBarState(enable: Boolean): Int {
        Logger.writer.info("[statusBarState]: $enable")
        try {
            deviceManager.enableStatusBar(enable)
        } catch (e: NoSuchMethodException) {
            Logger.writer.e("statusBarState", e)
            return Const.METHOD_NOT_FOUND
        }

        return 0
    }

    /**
     * Retrieves the state of the status bar
     * @return Set to `true` if the status bar is enabled
     */
    override fun isStatusBarEnabled(): Boolean {
        return try {
            // Reports enabled when the property reads 0, and also when it cannot be read or
            // parsed.
            deviceManager.getSettingProperty("System-UROVO_STATUSBAR_ENABLE").toInt() == 0
        } catch (e: Exception) {
            Logger.writer.warn("[isStatusBarEnabled]: function not supported!")
            true
        }
    }

    /**
     * Hiding Android navigation-bar
     * @param enable Set to `true` for enable or `false` to disable
     */
    override fun hideNavigationBar(enable: Boolean): Int {
        Logger.writer.info("[hideNavigationBar]: navigation $enable")
        val intent = Intent("android.intent.action.HIDE_NAVIGATION").apply {
            // The extra means hide, so it is the inverse of enable.
            putExtra("hide_navigation_bar", !enable)
        }

        context.sendBroadcast(intent)
        return 0
    }

    /**
     * Set Wi-Fi 802.11R status
     * @param enable Set to `true` for enable 802.11r mode or `false` to disable
     */
    override fun enable80211r(enable: Boolean): Int {
        Logger.writer.info("[enable80211r]: change to $enable")
        if (mNetworkManagerEx != null) {
            mNetworkManagerEx.putIni("FastTransitionEnabled", if (enable) "1" else "0")
            return 0
        }

        Logger.writer.warn("[enable80211r]: function not supported!")
        return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    /**
     * Retrieves the current `802.11R` status
     * @return Set to `true` if device is working with `802.11R` or `false` otherwise
     */
    override val isWifi80211rEnabled: Boolean get() {
        mNetworkManagerEx?.let { return mNetworkManagerEx.getIni("FastTransitionEnabled").toInt() == 1 }
        return false
    }

    /**
     * Retrieves the current `Wi-Fi` power save value
     * @return Share current value of Wi-Fi power save
     */
    override fun getWifiPowerSave(): Int {
        mNetworkManagerEx?.let { return mNetworkManagerEx.getIni("QCOM_PowerSave").toInt() }
        Logger.writer.error("[isWifiPowerSave]: Function not supported")
        return -1
    }

    /**
     * Change the roaming RSSI difference
     * @param value One of the allowed values
     * @return 0 on success or an error code otherwise
     */
    override fun changeRSSIDifference(value: Int): Int {
        // The value must be one of rssiDifference, so 10 is accepted and 12 returns 235. This
        // check runs before the support check, so an invalid value gets 235 even without a network
        // manager.
        if (rssiDifference.contains(value)) {
            if (mNetworkManagerEx != null) {
                Logger.writer.info("[changeRSSIDifference]: change to $value")
                mNetworkManagerEx.putIni("RoamRssiDiff", value.toString())
                return 0
            }
            Logger.writer.error("[changeRSSIDifference]: Function not supported")
            return Const.FUNCTION_NOT_SUPPORTED_ERROR
        }

        Logger.writer.warn("[changeRSSIDifference]: The value must be one of \"${rssiDifference.joinToString(", ")}\"! Your reading \"$value\"")
        return Const.INCORRECT_VALUE
    }

    /**
     * Change the roaming RSSI threshold
     * @param value One of the allowed values
     * @return 0 on success or an error code otherwise
     */
    override fun changeRSSIThreshold(value: Int): Int {
        // Same rules against rssiThreshold, so 67 is accepted and 66 returns 235.
        if (rssiThreshold.contains(value)) {
            if (mNetworkManagerEx != null) {
                Logger.writer.info("[changeRSSIThreshold]: change to $value")
                mNetworkManagerEx.putIni("gNeighborLookupThreshold", value.toString())
                return 0
            }
            Logger.writer.error("[changeRSSIThreshold]: Function not supported")
            return Const.FUNCTION_NOT_SUPPORTED_ERROR
        }

        Logger.writer.warn("[changeRSSIThreshold]: The value must be one of \"${rssiThreshold.joinToString(", ")}\"! Your reading \"$value\"")
        return Const.INCORRECT_VALUE
    }

    /**
     * Retrieves the roaming RSSI difference
     * @return Current value or -1 if not supported
     */
    override fun getWifiRSSIDifference(): Int {
        val networkManager = mNetworkManagerEx
        return if (networkManager != null) {
            networkManager.getIni("RoamRssiDiff").toInt()
        } else {
            Logger.writer.error("[getWifiRSSIDifference]: Function not supported")
            -1
        }
    }

    /**
     * Retrieves the roaming RSSI threshold
     * @return Current value or -1 if not supported
     */
    override fun getWifiRSSIThreshold(): Int {
        val networkManager = mNetworkManagerEx
        return if (networkManager != null) {
            networkManager.getIni("gNeighborLookupThreshold").toInt()
        } else {
            Logger.writer.error("[getWifiRSSIThreshold]: Function not supported")
            -1
        }
    }

    /**
     * Change the intra band roaming value
     * @param band Value from 0 to 30
     * @return 0 on success or 235 if out of range
     */
    override fun changeRoamBand(band: Int): Int {
        // 0 to 30 inclusive; 31 returns 235.
        if (band !in 0 until 31) {
            return Const.INCORRECT_VALUE
        }

        // Written both to the driver and to the wifi_roam_band global setting; neither result is
        // checked.
        shell("/system/xbin/iwpriv wlan0 setConfig gRoamIntraBand=$band")
        executeSetting("global", "string", false, "wifi_roam_band", band.toString())
        return 0
    }

    /**
     * Enables the given Wi-Fi channels
     * @param band 1 for 5 GHz or 2 for 2.4 GHz
     * @param channels "all", a range like "1-13" or a comma separated list
     * @return 0 on success or an error code otherwise
     */
    override fun changeWifiChannels(band: Int, channels: String?): Int {
        if (channels == null) {
            return Const.VALUE_IS_EMPTY
        }

        Logger.writer.info("[changeWifiChannels]: enable channels $band: $channels")
        if (mDeviceManagerEx != null) {
            val intent = Intent("setWifiChannel")
            intent.putExtra("band", band)
            // Any string containing "all" sends "0" without checking band.
            if (channels.contains("all")) {
                intent.putExtra("value", "0")
            } else {
                try {
                    // Brackets and whitespace are stripped first, so "[1, 6, 11]" becomes
                    // "1,6,11".
                    val cleaned = Regex("[\\[\\]\\s]").replace(channels, "")
                    val channelList: IntArray = if (cleaned.contains("-")) {
                        // A range must be "first-last" with both ends in the same table. The table
                        // is chosen by whether first is at most the last 2.4 GHz channel. An end
                        // missing from the table makes indexOf return -1, which either throws
                        // (caught below as 235) or yields an empty list.
                        val matcher = Pattern.compile("^(\\d+)-(\\d+)$").matcher(cleaned)
                        if (matcher.matches()) {
                            val first = matcher.group(1).toInt()
                            val last = matcher.group(2).toInt()
                            if (first <= channels2Ghz.last()) {
                                channels2Ghz.copyOfRange(channels2Ghz.indexOf(first), channels2Ghz.indexOf(last) + 1)
                            } else {
                                channels5Ghz.copyOfRange(channels5Ghz.indexOf(first), channels5Ghz.indexOf(last) + 1)
                            }
                        } else {
                            // Anything with "-" that is not a plain range, such as "1-", gives an
                            // empty list and 235.
                            IntArray(0)
                        }
                    } else {
                        val channelsFormatted = cleaned.split(",").toTypedArray()
                        // Every comma-separated part must be an integer. An empty part, as in
                        // "1,,6", throws and returns 235.
                        Arrays.stream(channelsFormatted).mapToInt(Integer::parseInt).toArray()
                    }

                    var valid: Boolean
                    if (channelList.isNotEmpty()) {
                        valid = true
                        for (index in channelList.indices) {
                            val channel = channelList[index]
                            // A band other than 1 or 2 returns 235, but only once the list is
                            // non-empty.
                            valid = when (band) {
                                1    -> channels5Ghz.contains(channel)
                                2    -> channels2Ghz.contains(channel)
                                else -> return Const.INCORRECT_VALUE
                            }
                            // The device expects 1-based positions in the channel tables
                            if (valid && channel <= 13) {
                                channelList[index] = channels2Ghz.indexOf(channel) + 1
                            } else if (valid && channel > 13) {
                                channelList[index] = channels5Ghz.indexOf(channel) + 1
                            } else {
                                Logger.writer.warn("[changeWifiChannels]: Channel \"$channel\" not found!")
                                // The loop stops at the first unknown channel with valid still
                                // false, so nothing is sent.
                                break
                            }
                        }
                    } else {
                        valid = false
                    }

                    if (!valid) {
                        return Const.INCORRECT_VALUE
                    }

                    try {
                        intent.putExtra("value", channelList.joinToString(","))
                    } catch (e: NoSuchMethodError) {
                        Logger.writer.error("[changeWifiChannels]: Function not supported")
                        e.printStackTrace()
                        return Const.FUNCTION_NOT_SUPPORTED_ERROR
                    }
                } catch (e: Exception) {
                    Logger.writer.error("[changeWifiChannels]: Incorrect value in the \"channels\" field! ${e.message}")
                    return Const.INCORRECT_VALUE
                }
            }

            // The "all" case also reaches this call.
            mDeviceManagerEx.setCustomApi(intent)
            return 0
        }

        Logger.writer.warn("[changeWifiChannels]: Function not supported")
        return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    /**
     * Retrieves the enabled 2.4 GHz channels
     * @return Channels or "-1" if unavailable
     */
    override fun getWifiChannels24Ghz(): String {
        var channels = "-1"
        if (mDeviceManagerEx != null) {
            val intent = Intent("getWifiChannel")
            // Band 2 is 2.4 GHz and band 1 is 5 GHz, the same numbering changeWifiChannels uses.
            intent.putExtra("band", 2)
            val value = mDeviceManagerEx.getCustomApi(intent).getStringExtra("value")
            if (value != null) {
                channels = value
            }
        } else {
            Logger.writer.warn("[getWifiChannels24Ghz]: Function not supported")
        }

        return channels
    }

    /**
     * Retrieves the enabled 5 GHz channels
     * @return Channels or "-1" if unavailable
     */
    override fun getWifiChannels5Ghz(): String {
        var channels = "-1"
        if (mDeviceManagerEx != null) {
            val intent = Intent("getWifiChannel")
            intent.putExtra("band", 1)
            val value = mDeviceManagerEx.getCustomApi(intent).getStringExtra("value")
            if (value != null) {
                // The device keeps 1-based positions in the 5 GHz table, as changeWifiChannels
                // writes them; "0" (all channels) is passed through.
                channels = if (value == "0") value else value.split(",").joinToString(",") { channels5Ghz[it.toInt() - 1].toString() }
            }
        } else {
            Logger.writer.warn("[getWifiChannels5Ghz]: Function not supported")
        }

        return channels
    }

    /**
     * Retrieves the default country code
     * @return Current country code
     */
    override fun getWifiCountry(): String {
        var countryCode = "Unknown"

        try {
            // "Unknown" stays when there is no manager, the code is null or the call throws. An
            // empty code is reported as "Not specified".
            mNetworkManagerEx?.wifiCountryCode?.let {
                countryCode = when {
                    it.isEmpty() -> "Not specified"
                    else         -> it
                }
            }
        } catch (ignored: Exception) {
        }

        return countryCode
    }

    /**
     * Change default country code
     * @param countryCode The new country code
     */
    override fun changeWifiCountry(countryCode: String?): Int {
        Logger.writer.info("[changeWifiCountry]: change to $countryCode")
        if (mNetworkManagerEx != null) {
            mNetworkManagerEx.setWifiCountryCode(countryCode)
            return 0
        }
        Logger.writer.warn("[changeWifiCountry]: function not supported!")
        return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    /**
     * Retrieves the ROM build id
     * @return ROM build id
     */
    private fun getVendorBuildId(): String {
        return deviceManager.getSettingProperty("ro.vendor.build.id")
    }

    /**
     * Checks whether a file resolves to a location inside the given folder
     * @param base Folder the file has to stay in
     * @param file File to check
     * @return `true` if the file lies inside the folder
     */
    private fun isInsideFolder(base: File, file: File): Boolean {
        // Canonical paths resolve ".." and symbolic links before the walk, so
        // "<storage>/RS/../../x" resolves outside and is rejected. The base folder itself counts
        // as inside, and an IOException counts as outside.
        return try {
            val root = base.canonicalFile
            var current: File? = file.canonicalFile
            while (current != null && current != root) {
                current = current.parentFile
            }
            current != null
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Backup keys configuration
     * @see [importKeyRemapSettings]
     * @see [exportKeyRemapSettings]
     * @return Settings data array
     */
    override fun backupKeysConfig(): ByteArray? {
        val backupPath = "RS/backup"
        val backupFile = File(externalStorage, "$backupPath/keys_config.txt")
        // The old file is removed first so a stale copy is never returned as the new backup.
        if (backupFile.exists()) {
            backupFile.delete()
        }

        exportKeyRemapSettings(backupPath)
        // The export runs in a service on its own. This polls up to 5 times, one second apart,
        // blocking the caller for about 5 seconds before returning null.
        var attemptCount = 5
        while (attemptCount > 0) {
            if (backupFile.exists()) {
                return backupFile.readBytes()
            }
            attemptCount -= 1
            Thread.sleep(1000)
        }

        return null
    }

    /**
     * Backup the default scanner profile
     * @return Settings data array
     */
    override fun backupScannerConfig(): ByteArray? {
        // Same scheme for the scanner: the "Default" profile is expected at
        // Default_scanner_property.xml in the storage root.
        val configFile = File(externalStorage, "Default_scanner_property.xml")
        if (configFile.exists()) {
            configFile.delete()
        }

        exportScannerSettings("Default")
        var attemptCount = 5
        while (attemptCount > 0) {
            if (configFile.exists()) {
                return configFile.readBytes()
            }
            attemptCount -= 1
            Thread.sleep(1000)
        }

        return null
    }

    /**
     * Import keys configuration
     * @see [backupKeysConfig]
     * @see [exportKeyRemapSettings]
     * @param path Settings path include filename
     * @return 0 on success, 212 if the path is missing or 223 if it lies outside the storage folder
     */
    override fun importKeyRemapSettings(path: String?): Int {
        if (path == null) {
            return Const.VALUE_IS_EMPTY
        }

        val pi = appIsInstalled("Key Remap")
        // When the package lookup fails, the fixed package name is used.
        val intent = Intent("action.PROGRAMMABLE_KEY_SERVICE").setPackage(pi?.packageName ?: "com.obrovik.keyremap")
        // Paths that resolve outside the SD card or external storage folder return 223.
        val file = if (path.contains("/mediacard/")) {
            mediaCardFile(path)
                .takeIf { isInsideFolder(File(mountedCard, ""), it) } ?: return Const.FILE_NOT_FOUND
        } else {
            File(externalStorage, path)
                .takeIf { isInsideFolder(File(externalStorage, ""), it) } ?: return Const.FILE_NOT_FOUND
        }

        Logger.writer.info("[importKeyRemapSettings]: import ${file.absolutePath}")
        file.exists()

        // programmable 1 imports; exportKeyRemapSettings sends 2.
        intent.putExtra("programmable", 1)
        intent.putExtra("filepath", file.absolutePath)
        context.startService(intent)

        return 0
    }

    /**
     * Export keys configuration
     * @see [importKeyRemapSettings]
     * @see [backupKeysConfig]
     * @param path Destination path for settings file
     * @return 0 on success or 212 if the path is missing or lies outside the storage folder
     */
    override fun exportKeyRemapSettings(path: String?): Int {
        if (path == null) {
            return Const.VALUE_IS_EMPTY
        }

        val pi = appIsInstalled("Key Remap")
        val intent = Intent("action.PROGRAMMABLE_KEY_SERVICE").setPackage(pi?.packageName ?: "com.obrovik.keyremap")
        // Here a path outside the folder returns 212, not 223.
        val file = if (path.contains("/mediacard/")) {
            mediaCardFile(path)
                .takeIf { isInsideFolder(File(mountedCard, ""), it) } ?: return 212
        } else {
            File(externalStorage, path)
                .takeIf { isInsideFolder(File(externalStorage, ""), it) } ?: return 212
        }

        Logger.writer.info("[exportKeyRemapSettings]: export ${file.absolutePath}")
        // The path is treated as a folder: it is created and passed on with a trailing separator.
        file.mkdirs()
        intent.putExtra("programmable", 2)
        intent.putExtra("filepath", file.absolutePath + File.separator)
        context.startService(intent)

        return 0
    }

    /**
     * Import scanner settings into a DataWedge profile.
     * A file with the "scan" extension is renamed to ".xml" first.
     * @param path Settings path include filename
     * @param profile Target profile name
     * @return 0 on success or an error code otherwise
     */
    override fun importScannerSettings(path: String?, profile: String?): Int {
        if (path == null || profile == null) {
            return Const.VALUE_IS_EMPTY
        }

        val intent = Intent(IMPORT_SCANNER_CONFIG)
        var config = if (path.contains("/mediacard/")) {
            mediaCardFile(path)
                .takeIf { isInsideFolder(File(mountedCard, ""), it) } ?: return Const.FILE_NOT_FOUND
        } else if (path.contains(context.cacheDir.path)) {
            File(path)
                .takeIf { isInsideFolder(context.cacheDir, it) } ?: return Const.FILE_NOT_FOUND
        } else {
            File(externalStorage, path)
                .takeIf { isInsideFolder(File(externalStorage, ""), it) } ?: return Const.FILE_NOT_FOUND
        }

        // Takes the text after the last dot, so "cfg.scan" gives "scan" and the file is renamed to
        // "cfg.xml" in the same folder.
        val extensionStart = config.name.lastIndexOf('.', config.name.lastIndex, true)
        val extension = config.name.substring(extensionStart + 1, config.name.lastIndex + 1)
        if (extension == "scan") {
            val renamed = File(config.parent, config.name.substring(0, extensionStart) + ".xml")
            config.renameTo(renamed)
            config = renamed
        }

        Logger.writer.info("[importScannerSettings]: import ${config.absolutePath} profile \"$profile\" exist: ${config.exists()}")
        if (config.exists()) {
            // CONFIG_ACTION 1 imports; exportScannerSettings sends 2.
            intent.putExtra(CONFIG_ACTION, 1)
            intent.putExtra(CONFIG_FILE_PATH, config.absolutePath)
            intent.putExtra(PROFILE_NAME, profile)
            val ri = getAppResolveInfo("com.obrovik.datawedge", intent)
            if (ri != null) {
                val ai = ri.activityInfo
                intent.setComponent(ComponentName(ai.applicationInfo.packageName, ai.name))
                context.sendBroadcast(intent)

                var received = false
                val deadline = System.currentTimeMillis() + 30000
                val receiver = object : BroadcastReceiver() {
                    override fun onReceive(ctx: Context, intent: Intent?) {
                        received = true
                        // When cleanup is enabled, the imported file is deleted on the sync reply,
                        // and the receiver unregisters itself after its first call.
                        if (SettingsPrefs.isDeleteTempFiles(context)) {
                            config.delete()
                        }
                        context.unregisterReceiver(this)
                    }
                }
                context.registerReceiver(receiver, IntentFilter("com.obrovik.SYNC_IMPORT_SCANNER_CONFIG"), Context.RECEIVER_EXPORTED)
                while (received && System.currentTimeMillis() < deadline) {
                    Thread.sleep(1500L)
                }
            }
            // 0 is returned whenever the file exists, whether or not a receiver was found.
            return 0
        }

        Logger.writer.warn("[importScannerSettings]: scanner file not found!")
        return Const.FILE_NOT_FOUND
    }

    /**
     * Import scanner settings into the default profile
     * @param path Settings path include filename
     */
    override fun importScannerConfig(path: String?): Int {
        return importScannerSettings(path)
    }

    /**
     * Export scanner settings of a DataWedge profile
     * @param profileName Profile to export
     */
    override fun exportScannerSettings(profileName: String): Int {
        val intent = Intent(EXPORT_SCANNER_CONFIG)
        Logger.writer.info("[exportScannerSettings]: export")
        intent.putExtra(CONFIG_ACTION, 2)
        intent.putExtra(PROFILE_NAME, profileName)
        val ri = getAppResolveInfo("com.obrovik.datawedge", intent)
        if (ri != null) {
            val ai = ri.activityInfo
            intent.setComponent(ComponentName(ai.applicationInfo.packageName, ai.name))
            sendBroadcast(intent)
        }
        return 0
    }

    override fun exportScannerSettings(profileName: String?, path: String?): Int {
        return exportScannerSettings(profileName ?: "Default")
    }

    /**
     * Passes a scanner configuration file to the scanner
     * @param path Path of the configuration file
     * @return 0 on success or 223 if the file is missing
     */
    override fun applyScannerConfigFile(path: String?): Int {
        // The file must exist and resolve inside external storage; otherwise 223 is returned.
        val file = File(externalStorage, path)
        if (file.exists() && isInsideFolder(File(externalStorage, ""), file)) {
            scanManager.setParameterString(intArrayOf(35), arrayOf(file.absolutePath))
            return 0
        }

        return Const.FILE_NOT_FOUND
    }

    /**
     * Retrieves current scanner state
     * @return Trigger lock state of the scanner
     */
    override fun isScannerLocked(): Boolean {
        return scanManager.triggerLockState
    }

    override fun setScannerLock(lock: Boolean) {
        Logger.writer.info("[Scanner]: lock is \"${if (lock) "unlock" else "lock"}\"")
        if (lock) {
            scanManager.unlockTrigger()
        } else {
            scanManager.lockTrigger()
        }
    }

    /**
     * Sets whether a key wakes the device
     * @param keyCode Key code
     * @param enable Set to `true` to wake the device with the key
     */
    override fun setWakeKey(keyCode: Int, enable: Boolean) {
        Logger.writer.info("[setWakeKey]: key \"$keyCode\" is $enable for wake lock")
        try {
            // Called by reflection, so a missing method ends up in the catch below.
            mHardwareKeyManager.javaClass
                .getMethod("setWakeKey", Int::class.java, Boolean::class.java)
                .invoke(mHardwareKeyManager, keyCode, enable)
        } catch (e: Exception) {
            // The fallback ignores keyCode and writes KEYCODE_SCAN_1 to KEYCODE_SCAN_3 alike.
            for (i in 1 until 4) {
                executeSetting("system", "string", false, "KEYCODE_SCAN_$i", if (enable) "true" else "false")
            }
        }
    }

    /**
     * Enable/disable key remapping
     * @return 0 on success or 231 if failed
     */
    override fun enableRemapKey(enable: Boolean): Int {
        Logger.writer.info("[enableRemapKey]: set $enable")
        return try {
            mHardwareKeyManager.disableInterception(enable)
            0
        } catch (e: Exception) {
            Logger.writer.log(1, "[enableRemapKey]", e)
            Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
    }

    /**
     * Retrieves the key interception state
     */
    override fun isRemapKeyEnabled(): Boolean {
        return mHardwareKeyManager.isInterception
    }

    /**
     * Retrieves the disabled key codes
     * @return Disabled key codes or "No blocked"
     */
    override fun getDisabledKeys(): String {
        var disabled = deviceManager.getSettingProperty("System-UROVO_DISALLOWED_KEYCODES")
        // A null or empty property reads as "No blocked".
        if (disabled.isNullOrEmpty()) {
            disabled = "No blocked"
        }

        return disabled
    }

    /**
     * Retrieves whether dynamic keys are enabled
     */
    override fun isNavigationBarEnabled(): Boolean {
        // Only "1" counts as enabled.
        return deviceManager.getSettingProperty("persist.sys.dynamickeys") == "1"
    }

    /**
     * Set the OTA server address
     * @param url Server address
     * @return 0 or 212 if the address is missing
     */
    override fun setOTAServer(url: String?): Int {
        if (url == null) {
            return Const.VALUE_IS_EMPTY
        }

        val ubxUpdate = appIsInstalled("com.obrovik.update")
        val qualcommUpdate = appIsInstalled("com.qualcomm.update")
        // The first installed update package wins. With neither installed, nothing is sent and 0
        // is still returned.
        if (ubxUpdate != null) {
            Logger.writer.info("[setOTAServer]: set $url")
            val intent = Intent("ACTION_UPDATE_OTA_SERVER_URL")
            intent.setPackage("com.obrovik.update")
            intent.putExtra("OTA_SERVER_URL", url)
            context.sendBroadcast(intent)
            // Also stored in the FotaServerUrl global setting, which getOTAServer reads when the
            // property is empty.
            executeSetting("global", "string", false, "FotaServerUrl", url)
        } else if (qualcommUpdate != null) {
            val intent = Intent("com.osupdate.setting.changeurl").setPackage(qualcommUpdate.packageName)
            intent.putExtra("address", url)
            sendBroadcast(intent)
        }

        return 0
    }

    /**
     * Retrieves the OTA server address
     */
    override fun getOTAServer(): String {
        // The property is checked first, and the global setting only when it is null or empty.
        var ota = deviceManager.getSettingProperty("persist.sys.setotaserver.url")
        if (ota.isNullOrEmpty()) {
            ota = executeSetting("global", "string", true, "FotaServerUrl")
        }

        return ota
    }

    /**
     * Set Bluetooth single pairing mode
     */
    override fun setBluetoothSinglePairing(enable: Boolean): Int {
        Logger.writer.info("[setBluetoothSinglePairing]: set $enable")
        if (mDeviceManagerEx != null) {
            val intent = Intent("setBluetoothSinglePairing")
            intent.putExtra("mode", if (enable) "2" else "1")
            mDeviceManagerEx.setCustomApi(intent)
        }
        return 0
    }

    /**
     * Retrieves the Bluetooth single pairing mode
     */
    override fun isBluetoothSinglePairing(): Boolean {
        var enabled = false
        if (mDeviceManagerEx != null) {
            val intent = Intent("getBluetoothSinglePairingMode")
            if (mDeviceManagerEx.getCustomApi(intent).getIntExtra("mode", 0) == 1) {
                enabled = true
            }
        }

        return enabled
    }

    /**
     * Enable/disable the camera
     */
    override fun enableCameraApi(enable: Boolean): Int {
        Logger.writer.info("[enableCameraApi]: set status $enable")
        if (mDeviceManagerEx != null) {
            mDeviceManagerEx.controlCamera(enable)
        } else {
            Logger.writer.warn("[enableCameraApi]: Function not supported")
        }
        return 0
    }

    /**
     * Retrieves whether the camera is allowed
     */
    override fun isCameraApiEnabled(): Boolean {
        // An empty or non-numeric property throws NumberFormatException to the caller.
        return deviceManager.getSettingProperty("persist-persist.sys.allow.camera").toInt() == 1
    }

    override fun queryApn(selection: String?, selectionArgs: Array<String>?): Int {
        Logger.writer.info("[queryApn]: query $selection and ${selectionArgs.contentToString()}")
        deviceManager.queryAPN(selection, selectionArgs)
        return 0
    }

    override fun deleteApn(selection: String?, selectionArgs: Array<String>?): Int {
        Logger.writer.error("[deleteApn]: delete $selection and ${selectionArgs.contentToString()}")
        deviceManager.deleteAPN(selection, selectionArgs)
        return 0
    }

    override fun setApn(
        name: String?, apn: String?, proxy: String?, port: Int, user: String?, server: String?,
        password: String?, mmsc: String?, mcc: String?, mnc: String?, mmsProxy: String?,
        mmsPort: Int, authType: Int, type: String?, protocol: String?, bearer: Int,
        roamingProtocol: String?, current: Boolean
    ): Int {
        Logger.writer.error(
            "[setApn]: set $name, $apn, $proxy, $port, $user, $server, $password, $mmsc, $mcc, $mnc, " +
                "$mmsProxy, $mmsPort, $authType, $type, $protocol, $bearer, $roamingProtocol, $current"
        )
        deviceManager.setAPN(
            name, apn, proxy, port, user, server, password, mmsc, mcc, mnc,
            mmsProxy, mmsPort, authType, type, protocol, bearer, roamingProtocol, current
        )
        return 0
    }

    override fun wipeDevice(): Int {
        Logger.writer.info("[wipeDevice]: wipe")
        deviceManager.wipeData(0)
        return 0
    }

    override fun setNtpInterval(interval: Long): Int {
        Logger.writer.info("[setNtpInterval]: set interval \"$interval\" ms")
        // Any interval, including zero or a negative value, is written as given.
        deviceManager.setSettingProperty("persist-persist.sys.urv.ntppollingInterval", interval.toString())
        return 0
    }

    override fun setPackageInstaller(packageName: String, enable: Boolean): Int {
        Logger.writer.info("[setPackageInstaller]: package $packageName set status $enable")
        // The flag is inverted: 1 when disabling, 0 when enabling.
        deviceManager.setPackageInstaller(packageName, if (!enable) 1 else 0)
        return 0
    }

    override fun setUnknownSourcePermission(packageName: String, enable: Boolean): Int {
        Logger.writer.info("[setUnknownSourcePermission]: package $packageName set status $enable")
        // Without an application manager this does nothing and still returns 0.
        mAppManagerEx?.setMode(packageName, 66, enable)
        return 0
    }
}
