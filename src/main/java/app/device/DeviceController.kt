/*
 * Implements BaseDeviceApi by turning each request into calls on several policy-service clients:
 * device policy, application policy, key remap, network, scanner and restriction. Most methods
 * follow one pattern: call connect() on the client, call the remote method, catch RemoteException,
 * then return 0 or a Const error code. A few operations use reflection on DevicePolicyManager and
 * lockPatternUtils instead. Construction must create every client before initScannerProfile and
 * initDeviceInfo run, and the resulting DeviceInfo is published to DeviceApplication. The export
 * methods write files that the backup methods then poll for.
 */
package app.device

import android.app.admin.DeviceAdminInfo
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.device.KeyMapManager
import android.net.Uri
import android.os.Build
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import rs.device.configurator.data.BaseDeviceApi
import rs.device.configurator.data.DeviceInfo
import rs.device.configurator.library.Const
import app.broadcast.ReceiverState
import app.callback.ApplicationPolicyCallback
import app.device2.DeviceApplication
import app.devicepolicy.ApplicationPolicyClient
import app.devicepolicy.DevicePolicyClient
import app.devicepolicy.DisplayPolicyClient
import app.devicepolicy.KeyEntry
import app.devicepolicy.KeyRemapClient
import app.devicepolicy.NetworkManagerClient
import app.devicepolicy.ScanManagerClient
import app.settings.Logger
import app.settings.SettingsPrefs
import java.io.File
import java.util.LinkedHashSet
import java.util.regex.Pattern
import org.json.JSONObject

/**
 * context, dpm, lockPatternUtils, externalStorage, the channel tables and helpers such as
 * downloadFile, appIsInstalled, mediaCardFile and getAppResolveInfo are used here but are not
 * declared in this class.
 */
class DeviceController(ctx: Context): BaseDeviceApi(ctx) {

    private val keyRemapClient: KeyRemapClient

    private val networkManager: NetworkManagerClient

    private val devicePolicyClient: DevicePolicyClient

    private val applicationPolicyClient: ApplicationPolicyClient

    private val scannerManager: ScanManagerClient

    private val scannerProfileManager: DisplayPolicyClient

    /**
     * The only values setBrightness accepts as the roaming threshold. For example, 67 is written,
     * while 66 returns INCORRECT_VALUE.
     */
    private val roamingThresholds = arrayOf(55, 60, 65, 67, 70, 75, 80, 85)

    /**
     * The only values setSleepTimeout accepts as the roaming threshold difference. For example, 10
     * is written, while 12 returns INCORRECT_VALUE.
     */
    private val roamingThresholdDiffs = arrayOf(2, 5, 8, 10, 15, 20, 25, 30)

    /**
     * Order matters here: initScannerProfile uses scannerProfileManager and initDeviceInfo uses
     * devicePolicyClient, so both must be assigned before those calls run.
     */
    init {
        devicePolicyClient = DevicePolicyClient()
        scannerManager = ScanManagerClient()
        keyRemapClient = KeyRemapClient()
        KeyMapManager(context)
        networkManager = NetworkManagerClient()
        applicationPolicyClient = ApplicationPolicyClient()
        scannerProfileManager = DisplayPolicyClient()
        initScannerProfile()
        deviceInfo = initDeviceInfo()
        // initDeviceInfo either returns the existing value or assigns a new one, so the !! holds
        // here. Other code reads the device info from DeviceApplication.
        DeviceApplication.deviceInfo = deviceInfo!!
    }

    /**
     * Turns the source into a local file and hands it to an updater broadcast receiver. An http or
     * https URL is first downloaded. A path containing /mediacard/ is mapped through
     * mediaCardFile. Anything else is taken relative to externalStorage. The method returns 0 once
     * the file exists, even if no receiver resolves and nothing is sent.
     */
    override fun updateDevice(filePath: String?): Int {
        val filePath = filePath ?: return Const.VALUE_IS_EMPTY
        val uri = Uri.parse(filePath)
        val file = if (uri.scheme == "http" || uri.scheme == "https") {
            // This File only splits the target into the name ota.zip and the parent RS for
            // downloadFile. The downloaded file is then read back as externalStorage/RS/ota.zip.
            val fileName = File("RS", "ota.zip")
            val result = downloadFile(
                fileName = fileName.name,
                dest = fileName.parent,
                url = filePath,
                port = -1,
                replace = true,
                postParam = mutableMapOf(
                    "model" to Build.MODEL,
                    "build" to getSettingProperty("ro.build.display.id")
                )
            )
            // Any nonzero result from downloadFile, such as a server status, is logged and
            // reported as FAILED_TO_CONNECT.
            if (result != 0) {
                Logger.writer.error("[installApplication]: error code: 219 Server request code: $result")
                return Const.FAILED_TO_CONNECT
            }
            File(externalStorage, fileName.path)
        } else if (filePath.contains("/mediacard/")) {
            mediaCardFile(filePath)
        } else {
            File(externalStorage, filePath)
        }
        Logger.writer.info("[updateDevice]: path ${file.absolutePath}")
        // The path must exist and be a regular file. A directory at that path also returns
        // FILE_NOT_FOUND.
        if (file.exists() && file.isFile) {
            val intent = Intent("com.quariza.action.startupdate")
            intent.putExtra("filePath", file.absolutePath)
            intent.putExtra("isSilence", false)
            // Looks up a receiver for this action inside the updater package. When none resolves,
            // the intent is never sent.
            val info = getAppResolveInfo("com.quariza.update", intent)
            if (info != null) {
                val activityInfo = info.activityInfo
                // Setting an explicit component makes the broadcast reach only that one receiver.
                intent.component = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                context.sendBroadcast(intent)
            }
        } else {
            Logger.writer.warn("[updateDevice]: File not found!")
            return Const.FILE_NOT_FOUND
        }
        return 0
    }

    /**
     * WIPE_SILENTLY is passed as the flag. Exceptions from wipeData are not caught, and any call
     * that returns normally reports 0.
     */
    override fun wipeDevice(): Int {
        Logger.writer.info("[wipeDevice]: wipe")
        dpm.wipeData(DevicePolicyManager.WIPE_SILENTLY)
        return 0
    }

    /**
     * For model me10, compared case-insensitively, the service is never queried and the result is
     * always true. On other models a RemoteException reports false.
     */
    override fun isScannerEnabled(): Boolean {
        return if (deviceInfo?.model?.lowercase() != "me10") {
            scannerManager.connect()
            return try {
                scannerManager.scanManager.isScanning()
            } catch (e: RemoteException) {
                e.printStackTrace()
                false
            }
        } else true
    }

    /**
     * The old file is deleted first, so a stale copy is never returned. exportKeyRemapSettings
     * then writes externalStorage/RS/backup/KeyRemapSettings.json, the same path checked here.
     */
    override fun backupKeysConfig(): ByteArray? {
        val file = File(externalStorage, "RS/backup/KeyRemapSettings.json")
        if (file.exists()) file.delete()
        this.exportKeyRemapSettings("RS/backup")
        // Checks five times, one second apart, blocking the calling thread for up to about five
        // seconds before giving up with null.
        for (i in 0..4) {
            if (file.exists()) return file.readBytes()
            Thread.sleep(1000)
        }
        return null
    }

    /**
     * Does nothing for model me10. On other models a RemoteException is printed and dropped.
     */
    override fun setScannerEnabled(state: Boolean) {
        if (deviceInfo?.model?.lowercase() != "me10") {
            scannerManager.connect()
            try {
                scannerManager.scanManager.setScanEnabled(state)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Enables a scanner restriction, then configures a scan profile for this package only when
     * getScanType yields no id. Each remote call reconnects first and catches RemoteException on
     * its own, so one failed step does not stop the next. Because this runs from init, any other
     * exception is caught by the outer handler and only logged.
     */
    override fun initScannerProfile() {
        this.scannerProfileManager.connect()
        try {
            this.scannerProfileManager.restrictionPolicy.setRestriction("System-mewedge_enable", "1")
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        try {
            var id = -1
            this.scannerProfileManager.connect()
            try {
                id = this.scannerProfileManager.scanManager.getScanType()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            // id stays -1 both when getScanType throws and when it returns -1. In either case the
            // profile is configured below.
            if (id == -1) {
                this.scannerProfileManager.connect()
                this.scannerProfileManager.scanManager?.getScanStatus()
                this.scannerProfileManager.connect()
                try {
                    // The id is read again after getScanStatus. If this read also fails, the -1 is
                    // passed unchanged to setScanFlag and setScanRange.
                    id = this.scannerProfileManager.scanManager.getScanType()
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                // The profile is tied to this app's own package name.
                val pkgName = this.context.packageName
                this.scannerProfileManager.connect()
                try {
                    this.scannerProfileManager.scanManager?.setScanConfig(pkgName)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                this.scannerProfileManager.connect()
                try {
                    this.scannerProfileManager.scanManager.setScanFlag(id)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                this.scannerProfileManager.connect()
                try {
                    // Together, the two setScanRange calls store a broadcast action string and a
                    // data extra name under the same id.
                    this.scannerProfileManager.scanManager.setScanRange(id, 2, "scanner.intent.ACTION_DECODE")
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                this.scannerProfileManager.connect()
                try {
                    this.scannerProfileManager.scanManager.setScanRange(id, 3, "data_string")
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            Logger.writer.warn("[Scanner]: The device does not support scan profiles!")
        }
    }

    /**
     * Follows the same delete, export and poll cycle as backupKeysConfig. exportScannerSettings
     * appends .json, so it writes externalStorage/ScannerSettings.json, the file checked here.
     */
    override fun backupScannerConfig(): ByteArray? {
        val file = File(externalStorage, "ScannerSettings.json")
        if (file.exists()) file.delete()
        exportScannerSettings("ScannerSettings")
        for (i in 0..4) {
            if (file.exists()) return file.readBytes()
            Thread.sleep(1000)
        }
        return null
    }

    /**
     * A null deviceInfo or field is printed as null, not skipped. The app version comes from the
     * PackageManager entry for this package.
     */
    override fun logDeviceInfo() {
        val logWriter = Logger.writer
        logWriter.info("============================================================")
        val deviceInfo = this.deviceInfo
        logWriter.info("[INFO]: Device ID: ${deviceInfo?.deviceId}")
        logWriter.info("[INFO]: Manufacturer: ${deviceInfo?.manufacturer}")
        logWriter.info("[INFO]: Software version: ${context.packageManager.getPackageInfo(context.packageName, 0).versionName}")
        logWriter.info("[INFO]: Brand: ${deviceInfo?.brand}")
        logWriter.info("[INFO]: Hardware: ${deviceInfo?.hardware}")
        logWriter.info("[INFO]: Model: ${deviceInfo?.model}")
        logWriter.info("[INFO]: Build number: ${deviceInfo?.buildNumber}")
        logWriter.info("[INFO]: OS Version: ${deviceInfo?.osVersion}")
        logWriter.info("[INFO]: OS Type: ${deviceInfo?.osType}")
        logWriter.info("============================================================")
    }

    /**
     * Reads through devicePolicyClient. setSettingProperty writes through restrictionPolicy
     * instead.
     */
    override fun getSettingProperty(property: String?): String {
        return devicePolicyClient.getSettingProperty(property)
    }

    /**
     * Builds DeviceInfo only once. The serial, build id and OS type start from the Build constants
     * and are then overwritten by service values. A RuntimeException partway through keeps
     * whatever was gathered so far. For example, if reading the serial succeeds but
     * getSettingProperty throws, buildNumber stays Build.ID and projectName stays empty.
     */
    private fun initDeviceInfo(): DeviceInfo {
        if (deviceInfo == null) {
            var serialNumber = Build.SERIAL
            var buildId = Build.ID
            var osType = Build.TYPE
            var projectName = ""
            try {
                devicePolicyClient.connect()
                // A null deviceControl leaves serialNumber as Build.SERIAL.
                devicePolicyClient.deviceControl?.also {
                    try {
                        serialNumber = it.serialNumber
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                buildId = getSettingProperty("ro.build.display.id")
                osType = getSettingProperty("ro.build.type")
                projectName = getSettingProperty("pwv.project")

            } catch (e: RuntimeException) {
                Logger.writer.warn("[Device]: Failed to initialize device manager!")
            }
            deviceInfo = DeviceInfo(
                buildNumber = buildId,
                deviceId = serialNumber,
                osType = osType,
                projectName = projectName
            )
        }
        // deviceInfo was either already set or was assigned just above.
        return deviceInfo!!
    }

    override fun getWifiChannels24Ghz(): String {
        return networkManager.getWifiChannel(1)
    }

    /**
     * Each permission is handled separately, with a reconnect before it. A RemoteException on one
     * permission is printed and the loop moves on to the rest. The static
     * ApplicationPolicyClient.applicationPolicy is used, and when it is null nothing happens.
     */
    override fun setAppPermissionPolicy(
        packageName: String?,
        permissions: Array<String>,
        granted: Boolean
    ) {
        if (granted) permissions.forEach {
            applicationPolicyClient.connect()
            try {
                ApplicationPolicyClient.applicationPolicy?.grantRuntimePermission(packageName, it)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        else permissions.forEach {
            applicationPolicyClient.connect()
            try {
                ApplicationPolicyClient.applicationPolicy?.revokeRuntimePermission(packageName, it)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    override fun getWifiChannels5Ghz(): String {
        return networkManager.getWifiChannel(2)
    }

    override fun getWifiCountry(): String {
        return networkManager.countryCode
    }

    /**
     * Forwards enabled unchanged to deviceControl.setUsbDisabled. It returns 0 even when
     * deviceControl is null or the call fails. isScreenOn reads the same flag back.
     */
    override fun enableCameraApi(enabled: Boolean): Int {
        Logger.writer.info("[enableCameraApi]: state is $enabled")
        devicePolicyClient.connect()
        devicePolicyClient.deviceControl?.also {
            try {
                it.setUsbDisabled(enabled)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        return 0
    }

    /**
     * Returns APPLICATION_NOT_INSTALLED when appIsInstalled finds nothing. Otherwise, if any HOME
     * activity currently resolves, the default launcher is first set to null. It is then set to
     * the target's launch component, and the target can optionally be opened.
     */
    override fun setDefaultLauncher(packageName: String?, openApp: Boolean?): Int {
        val packageName = packageName ?: return Const.VALUE_IS_EMPTY
        val packageInfo = appIsInstalled(packageName)
        if (packageInfo != null) {
            Logger.writer.info("[setDefaultLauncher]: set \"$packageName\"")
            val intent = Intent("android.intent.action.MAIN")
            intent.addCategory("android.intent.category.HOME")
            var launcher = context.packageManager.resolveActivity(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            // MATCH_DEFAULT_ONLY limits the lookup to activities that take default intents. home
            // is null when nothing resolves.
            val home = if (launcher != null && launcher.activityInfo != null) {
                launcher.activityInfo.packageName
            } else null
            if (home != null) {
                devicePolicyClient.connect()
                devicePolicyClient.applicationPolicy?.also {
                    try {
                        it.setDefaultLauncher(null)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }
            // getLaunchIntentForPackage returns null for a package with no launcher activity, so
            // component is null in that case.
            val component = context.packageManager.getLaunchIntentForPackage(packageInfo.packageName)?.component
            devicePolicyClient.connect()
            devicePolicyClient.applicationPolicy?.also {
                try {
                    it.setDefaultLauncher(component)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            // intent is still the MAIN/HOME intent. Limiting it to the package makes startActivity
            // open the new launcher's home screen.
            intent.setPackage(packageInfo.packageName)
            if (openApp == true) {
                startActivity(intent)
            }
        } else {
            Logger.writer.info("[setDefaultLauncher]: Application \"$packageName\" not found!")
            return Const.APPLICATION_NOT_INSTALLED
        }
        return 0
    }

    /**
     * A non-null package with isActive true replaces the current owner with this package's admin
     * receiver. A non-null package with isActive false clears this package as owner and removes it
     * as admin. A null package with isActive false removes whatever owner is current. Returns 0
     * except for the two early errors.
     */
    override fun setDeviceOwner(packageName: String?, isActive: Boolean): Int {
        // The empty check blocks activation only. A null package with isActive false goes on to
        // the owner-removal branch.
        if (packageName.isNullOrEmpty() && isActive) return Const.VALUE_IS_EMPTY
        Logger.writer.info("[setDeviceOwner]:  ${packageName ?: ""} $isActive")
        val intent = Intent("android.app.action.DEVICE_ADMIN_ENABLED")
        if (packageName != null) {
            // Finds the package's receiver for the DEVICE_ADMIN_ENABLED action. Exceptions thrown
            // while building DeviceAdminInfo are not caught here.
            val info = getAppResolveInfo(packageName, intent) ?: return Const.APPLICATION_NOT_INSTALLED
            val adminInfo = DeviceAdminInfo(context, info)
            if (isActive) {
                // getDeviceOwner is looked up by name. A missing method throws
                // NoSuchMethodException, which is not caught in this branch.
                val getOwnerMethod = dpm.javaClass.getMethod("getDeviceOwner")
                getOwnerMethod.isAccessible = true
                val owner = getOwnerMethod.invoke(dpm)
                Logger.writer.info("[setDeviceOwner]: current owner is \"$owner\"")
                // The existing owner is cleared first, passing the returned value as the String
                // argument of clearDeviceOwnerApp.
                if (owner != null) {
                    val clearMethod = dpm.javaClass.getMethod("clearDeviceOwnerApp", String::class.java)
                    clearMethod.isAccessible = true
                    clearMethod.invoke(dpm, owner)
                }
                Logger.writer.info("[setDeviceOwner]: try to add owner for \"${adminInfo.component}\"")
                try {
                    devicePolicyClient.connect()
                    devicePolicyClient.securityPolicy?.also {
                        try {
                            it.setDeviceAdmin(adminInfo.component)
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    val setMethod = dpm.javaClass.getMethod(
                        "setDeviceOwner",
                        ComponentName::class.java,
                        Int::class.java
                    )
                    // The admin's package is enabled before the reflective setDeviceOwner, which
                    // receives the component and 0.
                    enableApplication(listOf(info.activityInfo.packageName), true)
                    setMethod.isAccessible = true
                    setMethod.invoke(dpm, adminInfo.component, 0)
                }
            } else {
                try {
                    // A SecurityException is swallowed, so removeActiveAdmin still runs when the
                    // caller cannot clear the owner.
                    dpm.clearDeviceOwnerApp(info.activityInfo.packageName)
                } catch (e: SecurityException) {}
                dpm.removeActiveAdmin(adminInfo.component)
            }
        } else {
            val getOwnerMethod = dpm.javaClass.getMethod("getDeviceOwner")
            getOwnerMethod.isAccessible = true
            val owner = getOwnerMethod.invoke(dpm)
            Logger.writer.info("[setDeviceOwner]: current owner \"$owner\"")
            if (owner != null) {
                try {
                    // A non-String owner fails this cast. The catch below then tries the
                    // reflective clear instead.
                    owner as String
                    devicePolicyClient.connect()
                    Log.e("bds", Log.getStackTraceString(Throwable()))
                    devicePolicyClient.securityPolicy?.also {
                        try {
                            it.disablePackage(owner)
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                } catch (e: Exception) {
                    try {
                        val clearMethod = dpm.javaClass.getMethod("clearDeviceOwnerApp", String::class.java)
                        clearMethod.isAccessible = true
                        clearMethod.invoke(dpm, owner)
                    } catch (e: Exception) {
                        Logger.writer.error("[setDeviceOwner]: Failed to revoke device owner!")
                        e.printStackTrace()
                    }
                }
            }
        }
        return 0
    }

    /**
     * Reads a JSON object in the format exportKeyRemapSettings writes: key names mapped to objects
     * with keycode, type and meta. Each entry is added as a mapping. The first bad entry returns
     * INCORRECT_VALUE, and mappings added before it stay in place. Malformed JSON throws from the
     * JSONObject constructor, which is outside the try.
     */
    override fun importKeyRemapSettings(filePath: String?): Int {
        // A null filePath produces the literal path segment null.
        val path = "${externalStorage}/$filePath"
        val file = File(path)
        Logger.writer.info("[importKeyRemapSettings]: import from $path")
        if (file.exists()) {
            // The String constructor decodes the bytes with the platform default charset.
            val json = JSONObject(String(file.readBytes()))
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                try {
                    val jsonEntry = json.getJSONObject(key)
                    val keyRemapEntry = KeyEntry().apply {
                        keyCode = jsonEntry.getInt("keycode")
                        type = jsonEntry.getInt("type")
                        meta = jsonEntry.getString("meta")
                    }
                    keyRemapClient.connect()
                    keyRemapClient.keyRemapManager.addKeyMapping(keyRemapEntry)
                } catch (e: Exception) {
                    return Const.INCORRECT_VALUE
                }
            }
        }
        else {
            Logger.writer.warn("[importKeyRemapSettings]: file not found! $path")
            return Const.FILE_NOT_FOUND
        }
        return 0
    }

    /**
     * Moves the file to a fixed name in its own directory and gives that absolute path to
     * getScanResult. The path uses the fixed name whether or not renameTo succeeded. Always
     * returns 0. A null scanManager skips the call.
     */
    override fun importScannerProfile(filePath: String): Int {
        Logger.writer.info("[importScannerProfile]: import profiles $filePath")
        val file = File(
            externalStorage,
            filePath
        ); val newFile = File(file.parent, "MeWedgeSettings.json")
        file.renameTo(newFile)
        val path = newFile.absolutePath
        scannerProfileManager.connect()
        scannerProfileManager.scanManager?.getScanResult(path)
        return 0
    }

    /**
     * Every accepted pattern first calls resetSecurity. On API 31 (S) and later, password and pin
     * build a LockscreenCredential through reflection and call setLockCredential. Older versions
     * use the policy service for password and saveLockPassword for pin. swipe and none only toggle
     * setLockScreenDisabled. Reflection failures are not caught and propagate to the caller.
     */
    override fun setLockPattern(pattern: String, password: String?): Int {
        when (pattern) {
            "password" -> {
                // The length check alone covers null and empty too. For example, abc is rejected
                // and abcd is accepted.
                if (password == null || password.isEmpty() || password.length < 4) {
                    Logger.writer.warn("[setLockPattern]: The password you specified cannot be empty!")
                    return Const.INCORRECT_VALUE
                } else {
                    devicePolicyClient.resetSecurity()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // LockscreenCredential is loaded by name. A missing class or method throws
                        // here.
                        val credentialClass = Class.forName("com.android.internal.widget.LockscreenCredential")
                        val credentialMethod = credentialClass.getMethod("createPasswordOrNone", CharSequence::class.java)
                        // The factory method is invoked with the class as receiver. For a static
                        // method, Java reflection ignores the receiver.
                        val newPass = credentialMethod.invoke(credentialClass, password)
                        // The old-credential argument is always built from an empty string.
                        val oldPass = credentialMethod.invoke(credentialClass, "")
                        val setPassMethod = lockPatternUtils.javaClass.getMethod("setLockCredential", credentialClass, credentialClass, Int::class.javaPrimitiveType)
                        setPassMethod.invoke(lockPatternUtils, newPass, oldPass, 0)
                    } else {
                        devicePolicyClient.connect()
                        try {
                            devicePolicyClient.securityPolicy?.setPolicyValue(password, DevicePolicyManager.PASSWORD_QUALITY_COMPLEX)
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            "pin" -> {
                // The PIN must parse as an Int and be at least four characters long. 0123 passes,
                // because toIntOrNull accepts leading zeros. 12a4 fails. 12345678901 also fails,
                // because it overflows Int and toIntOrNull returns null.
                if (password.isNullOrEmpty() || password.toIntOrNull() == null || password.length < 4) {
                    Logger.writer.warn("[setLockPattern]: The PIN you entered is empty or filled incorrectly!")
                    return Const.INCORRECT_VALUE
                } else {
                    devicePolicyClient.resetSecurity()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val credentialClass = Class.forName("com.android.internal.widget.LockscreenCredential")
                        val credentialMethod = credentialClass.getMethod("createPinOrNone", CharSequence::class.java)
                        val newPass = credentialMethod.invoke(credentialClass, password)
                        val oldPass = credentialMethod.invoke(credentialClass, "")
                        val setPassMethod = lockPatternUtils.javaClass.getMethod("setLockCredential", credentialClass, credentialClass, Int::class.javaPrimitiveType)
                        setPassMethod.invoke(lockPatternUtils, newPass, oldPass, 0)
                    } else {
                        // Int::class.javaPrimitiveType matches the primitive int parameters of
                        // saveLockPassword.
                        val lockMethod = lockPatternUtils.javaClass.getMethod("saveLockPassword", String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        lockMethod.invoke(lockPatternUtils, password, "", DevicePolicyManager.PASSWORD_QUALITY_NUMERIC_COMPLEX, 0)
                    }
                }
            }
            "swipe" -> {
                devicePolicyClient.resetSecurity()
                // In Kotlin, Int::class.java is the primitive int class, so this lookup matches a
                // method taking a boolean and an int.
                val lockMethod = lockPatternUtils.javaClass.getMethod("setLockScreenDisabled", Boolean::class.javaPrimitiveType ?: java.lang.Boolean.TYPE, Int::class.java)
                lockMethod.invoke(lockPatternUtils, false, 0)
            }
            "none" -> {
                devicePolicyClient.resetSecurity()
                val lockMethod = lockPatternUtils.javaClass.getMethod("setLockScreenDisabled", Boolean::class.javaPrimitiveType ?: java.lang.Boolean.TYPE, Int::class.java)
                lockMethod.invoke(lockPatternUtils, true, 0)
            }
            else -> {
                Logger.writer.warn("[setLockPattern]: You have specified an unknown pattern!")
                return Const.INCORRECT_VALUE
            }
        }
        Logger.writer.info("[setLockPattern]: Pattern changed successfully")
        return 0
    }

    /**
     * fileName is null-checked and logged but does not affect the path. The source is renamed to
     * ScannerSettings.json in its own directory and passed to isScannerAvailable. If the
     * preferences ask for it, the renamed file is deleted afterwards, so the original input is
     * gone either way.
     */
    override fun importScannerSettings(filePath: String?, fileName: String?): Int {
        val filePath = filePath ?: return Const.VALUE_IS_EMPTY
        val fileName = fileName ?: return Const.VALUE_IS_EMPTY
        val file = if (filePath.contains("/mediacard/")) {
            mediaCardFile(filePath)
        } else File(
            externalStorage,
            filePath
        )
        Logger.writer.info("[importScannerSettings]: import ${file.absolutePath} : $fileName")
        val newFile = File(file.parent, "ScannerSettings.json")
        file.renameTo(newFile)
        val path = newFile.absolutePath
        scannerManager.connect()
        try {
            scannerManager.scanManager.isScannerAvailable(path)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        if (SettingsPrefs.prefs.isDeleteTempFiles(context)) newFile.delete()
        return 0
    }

    /**
     * Any exception, such as a missing remap service, is logged and turned into
     * FUNCTION_NOT_SUPPORTED_ERROR instead of being thrown.
     */
    override fun enableRemapKey(enabled: Boolean): Int {
        Logger.writer.info("[enableRemapKey]: set $enabled")
        return try {
            keyRemapClient.connect()
            keyRemapClient.keyRemapManager.isRemapEnabled =
                enabled
            0
        } catch (e: Exception) {
            Logger.writer.log(1, "[enableRemapKey]", e)
            Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
    }

    /**
     * With null keys, the safe-call forEach yields null and the elvis returns INCORRECT_VALUE. An
     * empty array yields Unit and returns 0. For each code, enabled true calls setKeyRemapMode and
     * false calls setKeyRemapFlags, reconnecting every time.
     */
    override fun enabledKeys(keys: IntArray?, enabled: Boolean): Int {
        Logger.writer.info("[enabledKeys]: set $enabled")
        keys?.forEach {
            if (enabled) {
                keyRemapClient.connect()
                try {
                    keyRemapClient.keyRemapManager?.setKeyRemapMode(it)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            } else {
                keyRemapClient.connect()
                try {
                    keyRemapClient.keyRemapManager?.setKeyRemapFlags(it)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        } ?: return Const.INCORRECT_VALUE
        return 0
    }

    /**
     * Writes the current mappings as a JSON object keyed by KeyEvent.keyCodeToString. For example,
     * keycode 131 is stored under KEYCODE_F1. Two mappings with the same keycode collapse to the
     * last one. The parent directory is never created, so createNewFile throws when it is missing.
     * That error is only printed, 0 is still returned, and backupKeysConfig then times out.
     */
    override fun exportKeyRemapSettings(filePath: String?): Int {
        val fileName = 	"${externalStorage}/$filePath/KeyRemapSettings.json"
        Logger.writer.info("[exportKeyRemapSettings]: export to $fileName")
        keyRemapClient.connect()
        // Failures while connecting or reading keyMappings are not caught here.
        val keysMap = keyRemapClient.keyRemapManager.keyMappings
        val json = JSONObject()
        keysMap.forEach {
            val jsonEntry = JSONObject()
            jsonEntry.put("keycode", it.keyCode)
            jsonEntry.put("meta", it.meta)
            jsonEntry.put("type", it.type)
            json.put(KeyEvent.keyCodeToString(it.keyCode), jsonEntry)
        }
        val file = File(fileName)
        try {
            if (file.exists()) file.delete()
            // If createNewFile reports false, the method returns 0 without writing anything.
            if (!file.createNewFile()) return 0
            file.outputStream().use {
                it.write(json.toString().toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * The path is resolved against externalStorage and passed with a one-element list holding
     * fileName.
     */
    override fun exportProfileSettings(fileName: String, path: String) {
        val file = File(externalStorage, path)
        Logger.writer.info("[exportProfileSettings]: export to ${file.absolutePath}")
        scannerProfileManager.connect()
        scannerProfileManager.scanManager?.startScan(file.absolutePath, listOf(fileName))
    }

    /**
     * Returns APPLICATION_NOT_INSTALLED when appIsInstalled finds nothing. Activating puts the
     * package at the front of allowedApps, ahead of the existing entries. Deactivating copies the
     * list, removes the package and writes the list back, even when the package was never in it.
     */
    override fun setUnknownSourcePermission(packageName: String, isActive: Boolean): Int {
        Logger.writer.info("[setUnknownSourcePermission]: set $packageName unknown source with state $isActive")
        val info = appIsInstalled(packageName)
        if (info != null) {
            val allowedApps = devicePolicyClient.allowedApps
            Logger.writer.error("IS NULL: ${allowedApps == null}")
            if (isActive) {
                if (!allowedApps.contains(info.packageName)) {
                    // For example, an allowedApps of [b, c] plus a becomes [a, b, c]. A package
                    // already present is not added twice.
                    val packages = arrayListOf(info.packageName)
                    if (allowedApps.size > 0) packages.addAll(devicePolicyClient.allowedApps)
                    devicePolicyClient.allowedApps = packages
                }
            }
            else {
                val packages = ArrayList<String>()
                if (allowedApps != null && allowedApps.isNotEmpty()) packages.addAll(devicePolicyClient.allowedApps)
                packages.remove(info.packageName)
                devicePolicyClient.allowedApps = packages
            }
        } else {
            return Const.APPLICATION_NOT_INSTALLED
        }
        return 0
    }

    /**
     * .json is appended to path. For example, ScannerSettings becomes
     * externalStorage/ScannerSettings.json, the file backupScannerConfig polls for.
     */
    override fun exportScannerSettings(path: String): Int {
        val file = File(externalStorage, "$path.json")
        Logger.writer.info("[exportScannerSettings]: export to ${file.absolutePath}")
        scannerManager.connect()
        try {
            scannerManager.scanManager.isScanSupported(file.absolutePath)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * tryToAdd true calls resetKeyMappings and false calls removeKeyMapping. Every exception is
     * printed and swallowed.
     */
    override fun setWakeKey(keyCode: Int, tryToAdd: Boolean) {
        Logger.writer.info("[setWakeKey]: key \"$keyCode\" is $tryToAdd for wake lock")
        try {
            if (tryToAdd) {
                keyRemapClient.connect()
                keyRemapClient.keyRemapManager.resetKeyMappings(keyCode)
            } else {
                keyRemapClient.connect()
                keyRemapClient.keyRemapManager.removeKeyMapping(keyCode)
            }
        } catch (e: Exception) { e.printStackTrace() }
    }

    /**
     * group 1 selects type 2 and group 2 selects type 1. Any other group returns INCORRECT_VALUE
     * after logging. Any string containing all sends "0" for the type. Otherwise channel numbers
     * are checked against the table for the type and sent as their 1-based positions in the table.
     * Parse and range errors become INCORRECT_VALUE.
     */
    override fun changeWifiChannels(group: Int, channels: String?): Int {
        val channels = channels ?: return Const.VALUE_IS_EMPTY
        val type = when (group) {
            1 -> 2
            2 -> 1
            else -> -1
        }
        Logger.writer.info("[changeWifiChannels]: enable channels $type: $channels")
        if (type == -1) return Const.INCORRECT_VALUE
        if (channels.contains("all")) {
            networkManager.connect()
            networkManager.roamingManager?.also {
                try {
                    it.setWifiChannel(type, "0")
                } catch (e: RemoteException) {}
            }
            return 0
        }
        try {
            // Strips brackets and whitespace, so [36, 40] becomes 36,40.
            val cleaned = Pattern.compile("[\\[\\]\\s]").matcher(channels).replaceAll("")
            // A range picks the 5 GHz table when its start is past the last 2.4 GHz channel and
            // slices it from start to end inclusive. A start missing from the table gives indexOf
            // -1, and copyOfRange then throws. A malformed range such as 1- reaches IntArray(-1),
            // which throws NegativeArraySizeException. Both end in INCORRECT_VALUE.
            val list = if (cleaned.contains("-", false)) {
                val pattern = Pattern.compile("^(\\d+)-(\\d+)$")
                val matcher = pattern.matcher(cleaned)
                if (matcher.matches()) {
                    val start = matcher.group(1).toInt()
                    val end = matcher.group(2).toInt()
                    if (start > channels2Ghz.last()) {
                        channels5Ghz.copyOfRange(
                            channels5Ghz.indexOf(start), channels5Ghz.indexOf(end) + 1)
                    } else {
                        channels2Ghz.copyOfRange(
                            channels2Ghz.indexOf(start), channels2Ghz.indexOf(end) + 1)
                    }
                } else IntArray(-1)
            } else cleaned.split(",").map { it.toInt() }.toIntArray()
            var correct = true
            // Type 1 is checked against channels2Ghz and type 2 against channels5Ghz. Once one
            // channel fails, correct stays false and no later entry is converted.
            list.forEachIndexed { index, channel ->
                correct = correct && when (type) {
                    1 -> {
                        channels2Ghz.contains(channel)
                    }
                    2 -> {
                        channels5Ghz.contains(channel)
                    }
                    else -> return Const.INCORRECT_VALUE
                }
                if (correct) {
                    // Conversion depends on the channel value, not the type: above 13 uses the 5
                    // GHz table. For example, if channels5Ghz begins 36, 40, 44, then 36,44 is
                    // sent as 1,3.
                    if (channel > 13) list[index] = channels5Ghz.indexOf(channel) + 1
                    else list[index] = channels2Ghz.indexOf(channel) + 1
                }
            }
            if (correct) {
                try {
                    val channelsArr = list.joinToString(",")
                    networkManager.connect()
                    networkManager.roamingManager?.also {
                        try {
                            it.setWifiChannel(type, channelsArr)
                        } catch (e: RemoteException) {}
                    }
                } catch (e: NoSuchMethodError) {
                    Logger.writer.error("[changeWifiChannels]: Function not supported")
                    e.printStackTrace()
                    return Const.FUNCTION_NOT_SUPPORTED_ERROR
                }
            }
        } catch (e: Exception) {
            Logger.writer.error("[changeWifiChannels]: Incorrect value in the \"channels\" field!")
            return Const.INCORRECT_VALUE
        }
        return 0
    }

    /**
     * The current code is logged before the change. A null country is passed through unchanged,
     * and 0 is always returned.
     */
    override fun changeWifiCountry(country: String?): Int {
        Log.e("ZZ", "CURRENT COUNTRY: ${getWifiCountry()}")
        Log.e("ZZ", "CHANGE COUNTRY: $country")
        networkManager.connect()
        networkManager.roamingManager?.also {
            try {
                it.setWifiCountryCode(country)
            } catch (e: RemoteException) {}
        }
        return 0
    }

    /**
     * frequency 1 maps to band 1, 2 to band 2 and 3 to band 0. Anything else returns
     * INCORRECT_VALUE without a write. The current band is read only for the log line.
     */
    override fun changeWifiFrequency(frequency: Int): Int {
        val group = when (frequency) {
            1 -> 1
            2 -> 2
            3 -> 0
            else -> -1
        }
        networkManager.connect()
        val current = try {
            networkManager.roamingManager?.wifiBand ?: 0
        } catch (e: RemoteException) { 0 }
        Logger.writer.info("[changeWifiFrequency]: try to change wifi group to $group, current: $current")
        if (group != -1) {
            networkManager.connect()
            networkManager.roamingManager?.also {
                try {
                    it.setWifiBand(group)
                } catch (e: RemoteException) {}
            }
        } else {
            Logger.writer.warn("[changeWifiFrequency]: Incorrect value!")
            return Const.INCORRECT_VALUE
        }
        return 0
    }

    /**
     * Only resets the security state through devicePolicyClient.
     */
    override fun initDeviceManager() {
        devicePolicyClient.resetSecurity()
    }

    override val unsupportedString: String
        get() = TODO("Not yet implemented")

    /**
     * Writes 1 or 0 to the pull restriction. isStatusBarEnabled reads this value together with the
     * main status bar flag.
     */
    override fun statusBarState(enabled: Boolean): Int {
        devicePolicyClient.connect()
        try {
            devicePolicyClient.restrictionPolicy.setRestriction("System-statusbar_pull_enable", if (enabled) "1" else "0")
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Registers through devicePolicyClient's applicationPolicy using CallbackAdapter.
     * addPackageObserver instead uses the forwarding DeviceCallbackAdapter. A RemoteException is
     * ignored.
     */
    override fun addAppListener(packageName: String, receiverState: ReceiverState) {
        val adapter = CallbackAdapter(receiverState)
        devicePolicyClient.connect()
        try {
            devicePolicyClient.applicationPolicy?.registerApplicationCallback(packageName, adapter)
        } catch (e: RemoteException) {

        }
    }

    override fun executeCommand(command: String, signature: Array<String>): Int {
        TODO("Not yet implemented")
    }

    override fun sendCommand(command: String, param2: Array<String>): Int {
        TODO("Not yet implemented")
    }

    /**
     * A null name is passed straight to setRestriction. Always returns 0.
     */
    override fun setSettingProperty(name: String?, param: String): Int {
        devicePolicyClient.connect()
        try {
            devicePolicyClient.restrictionPolicy?.setRestriction(name, param)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Reads ota_server_url1 from the system string settings, with an empty default. setOTAServer
     * writes the same key, passing false as the third argument.
     */
    override fun getOTAServer(): String = executeSetting(
            "system",
            "string",
            true,
            "ota_server_url1",
            ""
        )

    /**
     * A RemoteException or a null roamingManager is ignored. Always returns 0.
     */
    override fun enableMobileData(enabled: Boolean): Int {
        networkManager.connect()
        try {
            networkManager.roamingManager?.setMobileDataEnabled(enabled)
        } catch (e: RemoteException) {}

        return 0
    }

    override fun setUnsupportedFeature(enabled: Boolean): Int {
        return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    /**
     * The flag is written through roamingManager.setHotspotEnabled.
     */
    override fun setWifiAutoConnect(enabled: Boolean): Int {
        networkManager.connect()
        try {
            networkManager.roamingManager?.setHotspotEnabled(enabled)
        } catch (e: RemoteException) {}
        return 0
    }

    /**
     * Returns 0 when roamingManager is null or the call fails.
     */
    override fun getWifiBand(): Int {
            networkManager.connect()
            return try {
                networkManager.roamingManager?.wifiBand ?: 0
            } catch (e: RemoteException) {
                0
            }
        }

    override fun configureNetwork(
        interfaceName: String?,
        mode: String?,
        address: String?,
        flag: Int,
        dns1: String?,
        dns2: String?,
        gateway: String?,
        localProxy: String?,
        proxyUserName: String?,
        proxyPassword: String?,
        proxyHost: String?,
        proxyPort: Int,
        filter: Int,
        proxyPacUrl: String?,
        identity: String?,
        wifiEapMethod: Int,
        wifiPhase2Method: String?,
        disableConfiguredHotspot: Boolean
    ): Int {
        TODO("Not yet implemented")
    }

    /**
     * true is sent as level 1 and false as level 2.
     */
    override fun setScreenState(state: Boolean) {
        devicePolicyClient.connect()
        val deviceState = if (state) 1 else 2
        devicePolicyClient.deviceControl?.also {
            try {
                it.setPolicyLevel(deviceState)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reads roamingThresholdDiff, the value setSleepTimeout writes.
     */
    override fun getPowerSaveLevel(): Int {
        return networkManager.roamingThresholdDiff
    }

    override fun setUnsupportedOption(value: Boolean): Int {
        TODO("Not yet implemented")
    }

    /**
     * Reads roamingThreshold, the value setBrightness writes.
     */
    override val wifiPowerMode: Int
        get() = networkManager.roamingThreshold

    /**
     * Sets the value with PASSWORD_QUALITY_NUMERIC. A null pass is forwarded.
     */
    override fun setDevicePassword(pass: String?): Int {
        devicePolicyClient.connect()
        try {
            devicePolicyClient.securityPolicy?.setPolicyValue(pass, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * The restriction is inverted: enabled writes 0 to the disable key, and disabled writes 1.
     */
    override fun setInputDispatchEnabled(enabled: Boolean) {
        devicePolicyClient.connect()
        try {
            devicePolicyClient.restrictionPolicy?.setRestriction("persist.sys.dispatchinput.disable", if (enabled) "0" else "1")
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    /**
     * DeviceCallbackAdapter forwards install, uninstall, start and stop results to receiverState.
     * Registration uses the static ApplicationPolicyClient.applicationPolicy.
     */
    override fun addPackageObserver(packageName: String, receiverState: ReceiverState) {
        val deviceCallback: ApplicationPolicyCallback.Stub = DeviceCallbackAdapter(receiverState)
        applicationPolicyClient.connect()
        try {
            ApplicationPolicyClient.applicationPolicy?.registerDeviceCallback(packageName, deviceCallback)
        } catch (e: RemoteException) {

        }
    }

    override fun setUnsupportedTimeout(beforeLock: Long): Int {
        return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    /**
     * The white list is kept in devicePolicyClient.blockedApps. whiteListAppsInsert and
     * whiteListAppsRemove edit the same list.
     */
    override fun clearWhiteListApps(): Int {
        Logger.writer.info("[appWhiteListAppsClear]: clear white app list")
        devicePolicyClient.blockedApps = arrayListOf()
        return 0
    }

    /**
     * Only modes 0, 1 and 2 are accepted. The current threshold and difference are kept and the
     * mode goes in the third position of setRoamingConfig. setSleepTimeout and setBrightness fill
     * that same position from getWifiSleepTimeout, so each of the three setters changes one value
     * and keeps the other two.
     */
    override fun enablePowerSaveWifi(mode: Int): Int {
        Logger.writer.info("[enablePowerSaveWifi]: try to change to $mode. Current: ${getWifiSleepTimeout()}")
        if (mode in 0..2) {
            val threshold = networkManager.roamingThreshold
            val thresholdDiff = networkManager.roamingThresholdDiff
            networkManager.setRoamingConfig(threshold, thresholdDiff, mode)
        } else {
            Logger.writer.info("[enablePowerSaveWifi]: Incorrect value!")
            return Const.INCORRECT_VALUE
        }
        return 0
    }

    /**
     * A null url is stored as an empty string. Always returns 0.
     */
    override fun setOTAServer(url: String?): Int {
        executeSetting(
            "system",
            "string",
            false,
            "ota_server_url1",
            url ?: ""
        )
        return 0
    }

    /**
     * A null or empty packages list changes nothing and returns 0. Otherwise the remaining entries
     * keep their order. For example, [a, b, c] minus [b] becomes [a, c].
     */
    override fun whiteListAppsRemove(packages: List<String>?): Int {
        if (!packages.isNullOrEmpty()) {
            Logger.writer.info("[appWhiteListAppsRemove]: clear packages")
            val blackApps = devicePolicyClient.blockedApps
            val newList = arrayListOf<String>()
            if (blackApps != null && blackApps.isNotEmpty()) {
                blackApps.forEach {
                    if (!packages.contains(it)) newList.add(it)
                }
            }
            devicePolicyClient.blockedApps = newList
        }
        return 0
    }

    /**
     * Rebuilds allowedApps from a copy. ArrayList.add does not check for duplicates, unlike
     * setUnknownSourcePermission, and remove drops only the first occurrence.
     */
    override fun setPackageInstaller(packageName: String, enabled: Boolean): Int {
        Logger.writer.info("[setPackageInstaller]: set source $packageName with state $enabled")
        val allowedApps = ArrayList<String>()
        if (devicePolicyClient.allowedApps != null) allowedApps.addAll(devicePolicyClient.allowedApps)
        if (enabled) allowedApps.add(packageName)
        else allowedApps.remove(packageName)
        devicePolicyClient.allowedApps = allowedApps
        return 0
    }

    /**
     * A LinkedHashSet merges the existing and new entries without duplicates, keeping first-seen
     * order. For example, [a, b] plus [b, c] becomes [a, b, c]. A null or empty list returns
     * LIST_IS_EMPTY.
     */
    override fun whiteListAppsInsert(list: List<String>?): Int {
        Logger.writer.info("[whiteListAppsInsert]: packages $list")
        Logger.writer.error("WHITE: ${devicePolicyClient.blockedApps}")
        if (!list.isNullOrEmpty()) {
            val whiteList = LinkedHashSet<String>()
            devicePolicyClient.blockedApps?.also { whiteList.addAll(it) }
            whiteList.addAll(list)
            devicePolicyClient.blockedApps = whiteList.toList()
        }
        else return Const.LIST_IS_EMPTY
        return 0
    }

    /**
     * Runs only when restrictionPolicy is non-null. The flag goes to
     * deviceControl.setCameraDisabled, which isWifiSleepEnabled reads back.
     */
    override fun setDeveloperMode(enabled: Boolean) {
        devicePolicyClient.connect()
        devicePolicyClient.restrictionPolicy?.also {
            try {
                devicePolicyClient.deviceControl.setCameraDisabled(enabled)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * true only when getStatus returns 2. A null deviceControl or a RemoteException maps to -1,
     * which gives false.
     */
    override val isRemoteModeActive: Boolean
        get() {
            devicePolicyClient.connect()
            return (devicePolicyClient.deviceControl?.let {
                try {
                    it.getStatus()
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    -1
                }
            } ?: -1) == 2
        }

    /**
     * Returns deviceControl.isUsbDisabled, the flag enableCameraApi writes. Defaults to true when
     * unavailable.
     */
    override val isScreenOn: Boolean
        get() {
            devicePolicyClient.connect()
            return devicePolicyClient.deviceControl?.let {
                try {
                    it.isUsbDisabled
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    true
                }
            } ?: true
        }

    /**
     * timeout must be one of roamingThresholdDiffs. The threshold and the current third value are
     * read back and written again unchanged.
     */
    override fun setSleepTimeout(timeout: Int): Int {
        return if (roamingThresholdDiffs.contains(timeout)) {
            val threshold = networkManager.roamingThreshold
            val current = getWifiSleepTimeout()
            networkManager.setRoamingConfig(threshold, timeout, current)
            0
        } else Const.INCORRECT_VALUE
    }

    /**
     * An empty value counts as enabled. Only 1 disables it. Defaults to true on failure or a null
     * restrictionPolicy.
     */
    override val isInputDispatchEnabled: Boolean
        get() {
            devicePolicyClient.connect()
            return devicePolicyClient.restrictionPolicy?.let {
                try {
                    val value = it.getPolicyValue("persist.sys.dispatchinput.disable")
                    if (!TextUtils.isEmpty(value)) {
                        value != "1"
                    } else true
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    true
                }
            } ?: true
        }

    /**
     * bright must be one of roamingThresholds. It replaces the threshold while the difference and
     * third value are kept.
     */
    override fun setBrightness(bright: Int): Int {
        return if (roamingThresholds.contains(bright)) {
            val thresholdDiff = networkManager.roamingThresholdDiff
            val timer = getWifiSleepTimeout()
            networkManager.setRoamingConfig(bright, thresholdDiff, timer)
            0
        } else Const.INCORRECT_VALUE
    }

    /**
     * Passes group straight through with no range check, unlike changeWifiFrequency. Always
     * returns 0.
     */
    override fun setWifiBand(group: Int): Int {
        networkManager.connect()
        networkManager.roamingManager?.also {
            try {
                it.setWifiBand(group)
            } catch (e: RemoteException) {}
        }
        return 0
    }

    /**
     * Unlike enableRemapKey, exceptions here are not caught.
     */
    override fun isRemapKeyEnabled(): Boolean {
            keyRemapClient.connect()
            return keyRemapClient.keyRemapManager.isRemapEnabled()
        }

    override fun setUnsupportedValue(state: String): Int {
        TODO("Not yet implemented")
    }

    /**
     * Returns deviceControl.isCameraDisabled, the flag setDeveloperMode writes. Defaults to true
     * when unavailable.
     */
    override val isWifiSleepEnabled: Boolean
        get() {
            devicePolicyClient.connect()
            return devicePolicyClient.restrictionPolicy?.let {
                try {
                    devicePolicyClient.deviceControl.isCameraDisabled
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    true
                }
            } ?: true
        }

    /**
     * true only when both the status bar flag and the pull flag read 1. The values 0 and 2
     * computed for res both end up as false. A missing or non-numeric value makes Integer.valueOf
     * throw NumberFormatException, which is not caught here.
     */
    override fun isStatusBarEnabled(): Boolean {
            var res = -1
            devicePolicyClient.connect()
            devicePolicyClient.restrictionPolicy?.also {
                try {
                    val pull = Integer.valueOf(it.getPolicyValue("System-statusbar_pull_enable"))
                    val st = Integer.valueOf(devicePolicyClient.restrictionPolicy.getPolicyValue("System-statusbar_enable"))
                    if (st == 1 && pull == 1) res = 1
                    else if (st == 0) res = 0
                    else if (st == 1 && pull == 0) res = 2
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            return res == 1
        }

    /**
     * Reads roamingManager.isWifiEnabled. Returns false on failure or when roamingManager is null.
     */
    override val isWifiAutoConnect: Boolean
        get() {
            networkManager.connect()
            return try {
                networkManager.roamingManager?.isWifiEnabled ?: false
            } catch (e: RemoteException) {
                false
            }
        }

    /**
     * Returns false on failure or when roamingManager is null.
     */
    override val isWifiHotspotEnabled: Boolean
        get() {
            networkManager.connect()
            return try {
                networkManager.roamingManager?.isHotspotEnabled ?: false
            } catch (e: RemoteException) {
                false
            }
        }

    /**
     * Returns -1 when unavailable. setBrightness and setSleepTimeout pass this result straight
     * into setRoamingConfig.
     */
    override fun getWifiSleepTimeout(): Int {
        networkManager.connect()
        return try {
            networkManager.roamingManager?.roamingTimeout ?: -1
        } catch (e: RemoteException) {
            -1
        }
    }

    // Application policy callback that keeps the receiver passed to addAppListener.
    class CallbackAdapter(val receiverState: ReceiverState) : ApplicationPolicyCallback.Stub()
}
