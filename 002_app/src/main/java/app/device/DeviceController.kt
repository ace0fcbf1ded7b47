package app.device

import android.app.admin.DeviceAdminInfo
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
import app.api.BaseDeviceApi
import app.api.DeviceInfo
import app.broadcast.ReceiverState
import app.callback.ApplicationPolicyCallback
import app.device2.DeviceApplication
import app.devicepolicy.ApplicationPolicyClient
import app.devicepolicy.ApplicationPolicyClient2
import app.devicepolicy.DeviceManager2
import app.devicepolicy.DisplayPolicyClient
import app.devicepolicy.KeyEntry
import app.devicepolicy.KeyRemapClient
import app.devicepolicy.NetworkManagerClient
import app.settings.Logger
import app.settings.SettingsPrefs
import java.io.File
import java.util.LinkedHashSet
import java.util.regex.Pattern
import org.json.JSONObject

class DeviceController(ctx: Context): BaseDeviceApi(ctx) {

    private val context = ctx
    private val keyRemapClient: KeyRemapClient

    private val networkManager: NetworkManagerClient

    private val deviceManager: DeviceManager2

    private val packageManager: ApplicationPolicyClient

    private val scannerManager: ApplicationPolicyClient2

    private val scannerProfileManager: DisplayPolicyClient

    private val brightnessLevels = arrayOf(55, 60, 65, 67, 70, 75, 80, 85)

    private val sleepTimeouts = arrayOf(2, 5, 8, 10, 15, 20, 25, 30)

    init {
        deviceManager = DeviceManager2()
        scannerManager = ApplicationPolicyClient2()
        keyRemapClient = KeyRemapClient()
        KeyMapManager(context)
        networkManager = NetworkManagerClient()
        packageManager = ApplicationPolicyClient()
        scannerProfileManager = DisplayPolicyClient()
        initScannerProfile()
        deviceInfo = initDeviceInfo()
        DeviceApplication.deviceInfo = deviceInfo
    }

    override fun updateDevice(filePath: String?): Int {
        val filePath = filePath ?: return 212
        val uri = Uri.parse(filePath)
        val file = if (uri.scheme == "http" || uri.scheme == "https") {
            val fileName = File("RS", "ota.zip")
            val result = downloadFile(
                fileName = fileName.name,
                workDir = fileName.parent,
                strUrl = filePath,
                fileSize = -1,
                headers = mutableMapOf(
                    "model" to Build.MODEL,
                    "build" to getSystemProperty("ro.build.display.id")
                )
            )
            if (result != 0) {
                Logger.writer.error("[installApplication]: error code: 219 Server request code: $result")
                return 236
            }
            File(rootDir, fileName.path)
        } else if (filePath.contains("/mediacard/")) {
            File(
                mediaCardDir,
                filePath.substring(filePath.indexOf("/", 0).coerceAtMost(filePath.length))
                    .replace("/mediacard/", "")
            )
        } else {
            File(rootDir, filePath)
        }
        Logger.writer.info("[updateDevice]: path ${file.absolutePath}")
        if (file.exists() && file.isFile) {
            val intent = Intent("com.quariza.action.startupdate")
            intent.putExtra("filePath", file.absolutePath)
            intent.putExtra("isSilence", false)
            val info = findResolveInfo("com.quariza.update", intent)
            if (info != null) {
                val activityInfo = info.activityInfo
                intent.component = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                context.sendBroadcast(intent)
            }
        } else {
            Logger.writer.warn("[updateDevice]: File not found!")
            return 223
        }
        return 0
    }

    override fun wipeDevice() {
        Logger.writer.info("[wipeDevice]: wipe")
        dpm.wipeData(8)
    }

    override fun isScannerEnabled(): Boolean {
        return if (deviceInfo?.model?.lowercase() != "me10") {
            scannerManager.connect()
            return try {
                scannerManager.scanManager.isScannerEnabled()
            } catch (e: RemoteException) {
                e.printStackTrace()
                false
            }
        } else true
    }

    override fun readKeysConfig(): ByteArray? {
        val file = File(rootDir, "RS/backup/keys_config.txt")
        if (file.exists()) file.delete()
        this.exportKeyRemapSettings("RS/backup")
        for (i in 0..4) {
            if (file.exists()) return file.readBytes()
            Thread.sleep(1000)
        }
        return null
    }

    override fun setScannerEnabled(state: Boolean) {
        if (deviceInfo?.model?.lowercase() != "me10") {
            scannerManager.connect()
            try {
                scannerManager.scanManager.setScannerEnabled(state)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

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
                id = this.scannerProfileManager.scanManager.getProfileId()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
            if (id == -1) {
                this.scannerProfileManager.connect()
                this.scannerProfileManager.scanManager?.createProfile()
                this.scannerProfileManager.connect()
                try {
                    id = this.scannerProfileManager.scanManager.getProfileId()
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                val pkgName = this.context.packageName
                this.scannerProfileManager.connect()
                try {
                    this.scannerProfileManager.scanManager?.addApplication(pkgName)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                this.scannerProfileManager.connect()
                try {
                    this.scannerProfileManager.scanManager.setActiveProfile(id)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                this.scannerProfileManager.connect()
                try {
                    this.scannerProfileManager.scanManager.setProfileParam(id, 2, "scanner.intent.ACTION_DECODE")
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
                this.scannerProfileManager.connect()
                try {
                    this.scannerProfileManager.scanManager.setProfileParam(id, 3, "data_string")
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            Logger.writer.warn("[Scanner]: The device does not support scan profiles!")
        }
    }

    override fun readScannerSettings(): ByteArray? {
        val file = File(rootDir, "ScannerSettings.json")
        if (file.exists()) file.delete()
        exportScannerSettings("")
        for (i in 0..4) {
            if (file.exists()) return file.readBytes()
            Thread.sleep(1000)
        }
        return null
    }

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

    override fun getSystemProperty(property: String): String {
        return deviceManager.getSettingProperty(property)
    }

    private fun initDeviceInfo(): DeviceInfo {
        if (deviceInfo == null) {
            var sn = Build.SERIAL
            var buildId = Build.ID
            var otaType = Build.TYPE
            var archName = ""
            try {
                deviceManager.connect()
                deviceManager.deviceControl?.also {
                    try {
                        sn = it.serialNumber
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
                buildId = getSystemProperty("ro.build.display.id")
                otaType = getSystemProperty("ro.build.type")
                archName = getSystemProperty("pwv.project")

            } catch (e: RuntimeException) {
                Logger.writer.warn("[Device]: Failed to initialize device manager!")
            }
            deviceInfo = DeviceInfo(
                buildNumber = buildId,
                deviceId = sn,
                osType = otaType,
                project = archName
            )
        }
        return deviceInfo!!
    }

    override fun getPrimaryWifiChannel(): String {
        return networkManager.getWifiChannel(1)
    }

    override fun setRuntimePermissions(
        packageName: String,
        permissions: Array<out String>,
        granted: Boolean
    ) {
        if (granted) permissions.forEach {
            packageManager.connect()
            try {
                ApplicationPolicyClient.applicationPolicy?.grantRuntimePermission(packageName, it)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        else permissions.forEach {
            packageManager.connect()
            try {
                ApplicationPolicyClient.applicationPolicy?.revokeRuntimePermission(packageName, it)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    override fun getSecondaryWifiChannel(): String {
        return networkManager.getWifiChannel(2)
    }

    override fun getCountryCode(): String {
        return networkManager.countryCode
    }

    override fun enableCameraApi(enabled: Boolean) {
        Logger.writer.info("[enableCameraApi]: state is $enabled")
        deviceManager.connect()
        deviceManager.deviceControl?.also {
            try {
                it.setUsbDisabled(enabled)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    override fun setDefaultLauncher(packageName: String?, openApp: Boolean?): Int {
        val packageName = packageName ?: return 212
        val localInfo = findPackageInfo(packageName)
        if (localInfo != null) {
            Logger.writer.info("[setDefaultLauncher]: set \"$packageName\"")
            val intent = Intent("android.intent.action.MAIN")
            intent.addCategory("android.intent.category.HOME")
            var launcher = context.packageManager.resolveActivity(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY
            )
            val home = if (launcher != null && launcher.activityInfo != null) {
                launcher.activityInfo.packageName
            } else null
            if (home != null) {
                deviceManager.connect()
                deviceManager.applicationPolicy?.also {
                    try {
                        it.clearDefaultLauncher(home)
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }
            val component = context.packageManager.getLaunchIntentForPackage(localInfo.packageName)?.component
            deviceManager.connect()
            deviceManager.applicationPolicy?.also {
                try {
                    it.setDefaultLauncher(component)
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            intent.setPackage(localInfo.packageName)
            if (openApp == true) {
                launchIntent(intent)
            }
        } else {
            Logger.writer.info("[setDefaultLauncher]: Application \"$packageName\" not found!")
            return 209
        }
        return 0
    }

    override fun setDeviceOwner(packageName: String?, isActive: Boolean): Int {
        if (packageName.isNullOrEmpty() && isActive) return 212
        Logger.writer.info("[setDeviceOwner]:  ${packageName ?: ""} $isActive")
        val intent = Intent("android.app.action.DEVICE_ADMIN_ENABLED")
        if (packageName != null) {
            val info = findResolveInfo(packageName, intent) ?: return 209
            val adminInfo = DeviceAdminInfo(context, info)
            if (isActive) {
                val getOwnerMethod = dpm.javaClass.getMethod("getDeviceOwner")
                getOwnerMethod.isAccessible = true
                val owner = getOwnerMethod.invoke(dpm)
                Logger.writer.info("[setDeviceOwner]: current owner is \"$owner\"")
                if (owner != null) {
                    val clearMethod = dpm.javaClass.getMethod("clearDeviceOwnerApp", String::class.java)
                    clearMethod.isAccessible = true
                    clearMethod.invoke(dpm, owner)
                }
                Logger.writer.info("[setDeviceOwner]: try to add owner for \"${adminInfo.component}\"")
                try {
                    deviceManager.connect()
                    deviceManager.securityPolicy?.also {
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
                    setAppEnabled(info.activityInfo.packageName, true)
                    setMethod.isAccessible = true
                    setMethod.invoke(dpm, adminInfo.component, 0)
                }
            } else {
                try {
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
                    owner as String
                    deviceManager.connect()
                    Log.e("bds", Log.getStackTraceString(Throwable()))
                    deviceManager.securityPolicy?.also {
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

    override fun importKeyRemapSettings(filePath: String): Int {
        val path = "${rootDir}/$filePath"
        val file = File(path)
        Logger.writer.info("[importKeyRemapSettings]: import from $path")
        if (file.exists()) {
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
                    return 235
                }
            }
        }
        else {
            Logger.writer.warn("[importKeyRemapSettings]: file not found! $path")
            return 223
        }
        return 0
    }

    override fun importScannerProfile(filePath: String): Int {
        Logger.writer.info("[importScannerProfile]: import profiles $filePath")
        val file = File(
            rootDir,
            filePath
        ); val newFile = File(file.parent, "MeWedgeSettings.json")
        file.renameTo(newFile)
        val path = newFile.absolutePath
        scannerProfileManager.connect()
        scannerProfileManager.scanManager?.importProfiles(path)
        return 0
    }

    override fun setLockPattern(pattern: String, password: String?): Int {
        when (pattern) {
            "password" -> {
                if (password == null || password.isEmpty() || password.length < 4) {
                    Logger.writer.warn("[setLockPattern]: The password you specified cannot be empty!")
                } else {
                    deviceManager.resetSecurity()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val credentialClass = Class.forName("com.android.internal.widget.LockscreenCredential")
                        val credentialMethod = credentialClass.getMethod("createPasswordOrNone", CharSequence::class.java)
                        val newPass = credentialMethod.invoke(credentialClass, password)
                        val oldPass = credentialMethod.invoke(credentialClass, "")
                        val setPassMethod = lockManager.javaClass.getMethod("setLockCredential", credentialClass, credentialClass, Int::class.javaPrimitiveType)
                        setPassMethod.invoke(lockManager, newPass, oldPass, 0)
                    } else {
                        deviceManager.connect()
                        try {
                            deviceManager.securityPolicy?.setPolicyValue(password, 393216)
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            "pin" -> {
                if (password.isNullOrEmpty() || password.toIntOrNull() == null || password.length < 4) {
                    Logger.writer.warn("[setLockPattern]: The PIN you entered is empty or filled incorrectly!")
                } else {
                    deviceManager.resetSecurity()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        val credentialClass = Class.forName("com.android.internal.widget.LockscreenCredential")
                        val credentialMethod = credentialClass.getMethod("createPinOrNone", CharSequence::class.java)
                        val newPass = credentialMethod.invoke(credentialClass, password)
                        val oldPass = credentialMethod.invoke(credentialClass, "")
                        val setPassMethod = lockManager.javaClass.getMethod("setLockCredential", credentialClass, credentialClass, Int::class.javaPrimitiveType)
                        setPassMethod.invoke(lockManager, newPass, oldPass, 0)
                    } else {
                        val lockMethod = lockManager.javaClass.getMethod("saveLockPassword", String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        lockMethod.invoke(lockManager, password, "", 196608, 0)
                    }
                }
            }
            "swipe" -> {
                deviceManager.resetSecurity()
                val lockMethod = lockManager.javaClass.getMethod("setLockScreenDisabled", Boolean::class.javaPrimitiveType ?: java.lang.Boolean.TYPE, Int::class.java)
                lockMethod.invoke(lockManager, false, 0)
            }
            "none" -> {
                deviceManager.resetSecurity()
                val lockMethod = lockManager.javaClass.getMethod("setLockScreenDisabled", Boolean::class.javaPrimitiveType ?: java.lang.Boolean.TYPE, Int::class.java)
                lockMethod.invoke(lockManager, true, 0)
            }
            else -> {
                Logger.writer.warn("[setLockPattern]: You have specified an unknown pattern!")
                return 235
            }
        }
        Logger.writer.info("[setLockPattern]: Pattern changed successfully")
        return 0
    }

    override fun importScannerSettings(filePath: String?, fileName: String?): Int {
        val filePath = filePath ?: return 212
        val fileName = fileName ?: return 212
        val file = if (filePath.contains("/mediacard/")) {
            File(
                mediaCardDir,
                filePath.substring(filePath.indexOf("/", 0).coerceAtMost(filePath.length))
            )
        } else File(
            rootDir,
            filePath
        )
        Logger.writer.info("[importScannerSettings]: import ${file.absolutePath} : $fileName")
        val newFile = File(file.parent, "ScannerSettings.json")
        file.renameTo(newFile)
        val path = newFile.absolutePath
        scannerManager.connect()
        try {
            scannerManager.scanManager.importSettings(path)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        if (SettingsPrefs.StorageUtils.shouldDeleteImportedFiles(context)) newFile.delete()
        return 0
    }

    override fun enableRemapKey(enabled: Boolean): Int {
        Logger.writer.info("[enableRemapKey]: set $enabled")
        return try {
            keyRemapClient.connect()
            keyRemapClient.keyRemapManager.isRemapEnabled =
                enabled
            0
        } catch (e: Exception) {
            Logger.writer.log(1, "[enableRemapKey]", e)
            231
        }
    }

    override fun enableKeys(keys: IntArray?, enabled: Boolean): Int {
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
        } ?: return 235
        return 0
    }

    override fun exportKeyRemapSettings(filePath: String): Int {
        val fileName = 	"${rootDir}/$filePath/KeyRemapSettings.json"
        Logger.writer.info("[exportKeyRemapSettings]: export to $fileName")
        keyRemapClient.connect()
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
            if (!file.createNewFile()) return 0
            file.outputStream().use {
                it.write(json.toString().toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    override fun exportProfileSettings(fileName: String, path: String) {
        val file = File(rootDir, path)
        Logger.writer.info("[exportProfileSettings]: export to ${file.absolutePath}")
        scannerProfileManager.connect()
        scannerProfileManager.scanManager?.startScan(file.absolutePath, listOf(fileName))
    }

    override fun setUnknownSourcePermission(packageName: String, isActive: Boolean): Int {
        Logger.writer.info("[setUnknownSourcePermission]: set $packageName unknown source with state $isActive")
        val info = findPackageInfo(packageName)
        if (info != null) {
            val blackList = deviceManager.appUnknownSourceInstall
            Logger.writer.error("IS NULL: ${blackList == null}")
            if (isActive) {
                if (!blackList.contains(info.packageName)) {
                    val packages = arrayListOf(info.packageName)
                    if (blackList.size > 0) packages.addAll(deviceManager.appUnknownSourceInstall)
                    deviceManager.appUnknownSourceInstall = packages
                }
            }
            else {
                val packages = ArrayList<String>()
                if (blackList != null && blackList.isNotEmpty()) packages.addAll(deviceManager.appUnknownSourceInstall)
                packages.remove(info.packageName)
                deviceManager.appUnknownSourceInstall = packages
            }
        } else {
            return 209
        }
        return 0
    }

    override fun exportScannerSettings(path: String) {
        val file = File(rootDir, "$path.json")
        Logger.writer.info("[exportScannerSettings]: export to ${file.absolutePath}")
        scannerManager.connect()
        try {
            scannerManager.scanManager.exportSettings(file.absolutePath)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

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

    override fun changeWifiChannels(group: Int, channels: String?): Int {
        val channels = channels ?: return 212
        val type = when (group) {
            1 -> 2
            2 -> 1
            else -> -1
        }
        Logger.writer.info("[changeWifiChannels]: enable channels $type: $channels")
        if (type == -1) return 235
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
            val regex = Pattern.compile("[\\[\\]\\s]").matcher(channels).replaceAll("")
            val list = if (regex.contains("-", false)) {
                val pattern = Pattern.compile("^(\\d+)-(\\d+)$")
                val matcher = pattern.matcher(regex)
                if (matcher.matches()) {
                    val start = matcher.group(1).toInt()
                    val end = matcher.group(2).toInt()
                    if (start > m1.b_2.N0(channels2g)) {
                        channels5g.copyOfRange(
                            channels5g.indexOf(start), channels5g.indexOf(end) + 1)
                    } else {
                        channels2g.copyOfRange(
                            channels2g.indexOf(start), channels2g.indexOf(end) + 1)
                    }
                } else IntArray(-1)
            } else regex.split(",").map { it.toInt() }.toIntArray()
            var correct = true
            list.forEachIndexed { index, channel ->
                correct = correct && when (type) {
                    1 -> {
                        channels2g.contains(channel)
                    }
                    2 -> {
                        channels5g.contains(channel)
                    }
                    else -> return 235
                }
                if (correct) {
                    if (channel > 13) list[index] = channels5g.indexOf(channel) + 1
                    else list[index] = channels2g.indexOf(channel) + 1
                }
            }
            if (correct) {
                try {
                    val channelsArr = m1.b_2.L0(list)
                    networkManager.connect()
                    networkManager.roamingManager?.also {
                        try {
                            it.setWifiChannel(type, channelsArr)
                        } catch (e: RemoteException) {}
                    }
                } catch (e: NoSuchMethodError) {
                    Logger.writer.error("[changeWifiChannels]: Function not supported")
                    e.printStackTrace()
                    return 231
                }
            }
        } catch (e: Exception) {
            Logger.writer.error("[changeWifiChannels]: Incorrect value in the \"channels\" field!")
            return 235
        }
        return 0
    }

    override fun changeWifiCountry(country: String?): Int {
        Log.e("ZZ", "CURRENT COUNTRY: ${getCountryCode()}")
        Log.e("ZZ", "CHANGE COUNTRY: $country")
        networkManager.connect()
        networkManager.roamingManager?.also {
            try {
                it.setWifiCountryCode(country)
            } catch (e: RemoteException) {}
        }
        return 0
    }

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
            return 235
        }
        return 0
    }

    override fun initDeviceManager() {
        deviceManager.resetSecurity()
    }

    override val unsupportedString: String
        get() = TODO("Not yet implemented")

    override fun setStatusBarPull(enabled: Boolean): Int {
        deviceManager.connect()
        try {
            deviceManager.restrictionPolicy.setRestriction("System-statusbar_pull_enable", if (enabled) "1" else "0")
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    override fun addAppListener(packageName: String, receiverState: ReceiverState) {
        val adapter = CallbackAdapter(receiverState)
        deviceManager.connect()
        try {
            deviceManager.applicationPolicy?.registerApplicationCallback(packageName, adapter)
        } catch (e: RemoteException) {

        }
    }

    override fun executeCommand(command: String, signature: Array<String>): Int {
        TODO("Not yet implemented")
    }

    override fun sendCommand(command: String, param2: Array<String>): Int {
        TODO("Not yet implemented")
    }

    override fun setSystemProperty(name: String, param: String): Int {
        deviceManager.connect()
        try {
            deviceManager.restrictionPolicy?.setRestriction(name, param)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        return 0
    }

    override val otaServerUrl: String
        get() = systemSetting(
            "system",
            "string",
            true,
            "ota_server_url1",
            ""
        )

    override fun setMobileData(enabled: Boolean): Int {
        networkManager.connect()
        try {
            networkManager.roamingManager?.setMobileDataEnabled(enabled)
        } catch (e: RemoteException) {}

        return 0
    }

    override fun setUnsupportedFeature(enabled: Boolean): Int {
        return 231
    }

    override fun setWifiAutoConnect(enabled: Boolean): Int {
        networkManager.connect()
        try {
            networkManager.roamingManager?.setHotspotEnabled(enabled)
        } catch (e: RemoteException) {}
        return 0
    }

    override val wifiBand: Int
        get() {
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

    override fun setScreenState(state: Boolean) {
        deviceManager.connect()
        val deviceState = if (state) 1 else 2
        deviceManager.deviceControl?.also {
            try {
                it.setPolicyLevel(deviceState)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    override fun getPowerSaveLevel(): Int {
        return networkManager.roamingThresholdDiff
    }

    override fun setUnsupportedOption(value: Boolean): Int {
        TODO("Not yet implemented")
    }

    override val wifiPowerMode: Int
        get() = networkManager.roamingThreshold

    override fun setDevicePassword(pass: String) {
        deviceManager.connect()
        try {
            deviceManager.securityPolicy?.setPolicyValue(pass, 131072)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun setInputDispatchEnabled(enabled: Boolean) {
        deviceManager.connect()
        try {
            deviceManager.restrictionPolicy?.setRestriction("persist.sys.dispatchinput.disable", if (enabled) "0" else "1")
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    override fun addPackageObserver(packageName: String, receiverState: ReceiverState) {
        val deviceCallback: ApplicationPolicyCallback.Stub = DeviceCallbackAdapter(receiverState)
        packageManager.connect()
        try {
            ApplicationPolicyClient.applicationPolicy?.registerDeviceCallback(packageName, deviceCallback)
        } catch (e: RemoteException) {

        }
    }

    override fun setUnsupportedTimeout(beforeLock: Long): Int {
        return 231
    }

    override fun clearAppWhiteList(): Int {
        Logger.writer.info("[appWhiteListAppsClear]: clear white app list")
        deviceManager.blockedApps = arrayListOf()
        return 0
    }

    override fun setWifiPowerSave(mode: Int): Int {
        Logger.writer.info("[enablePowerSaveWifi]: try to change to $mode. Current: ${getWifiSleepTimeout()}")
        if (mode in 0..2) {
            val threshold = networkManager.roamingThreshold
            val thresholdDiff = networkManager.roamingThresholdDiff
            networkManager.setRoamingConfig(threshold, thresholdDiff, mode)
        } else {
            Logger.writer.info("[enablePowerSaveWifi]: Incorrect value!")
            return 235
        }
        return 0
    }

    override fun setOtaServerUrl(url: String): Int {
        systemSetting(
            "system",
            "string",
            false,
            "ota_server_url1",
            url
        )
        return 0
    }

    override fun removeAppWhiteList(packages: List<String>?): Int {
        if (!packages.isNullOrEmpty()) {
            Logger.writer.info("[appWhiteListAppsRemove]: clear packages")
            val blackApps = deviceManager.blockedApps
            val newList = arrayListOf<String>()
            if (blackApps != null && blackApps.isNotEmpty()) {
                blackApps.forEach {
                    if (!packages.contains(it)) newList.add(it)
                }
            }
            deviceManager.blockedApps = newList
        }
        return 0
    }

    override fun setPackageInstaller(packageName: String, enabled: Boolean): Int {
        Logger.writer.info("[setPackageInstaller]: set source $packageName with state $enabled")
        val allowedApps = ArrayList<String>()
        if (deviceManager.appUnknownSourceInstall != null) allowedApps.addAll(deviceManager.appUnknownSourceInstall)
        if (enabled) allowedApps.add(packageName)
        else allowedApps.remove(packageName)
        deviceManager.appUnknownSourceInstall = allowedApps
        return 231
    }

    override fun addAppWhiteList(list: List<String>?): Int {
        Logger.writer.info("[whiteListAppsInsert]: packages $list")
        Logger.writer.error("WHITE: ${deviceManager.blockedApps}")
        if (!list.isNullOrEmpty()) {
            val whiteList = LinkedHashSet<String>()
            deviceManager.blockedApps?.also { whiteList.addAll(it) }
            whiteList.addAll(list)
            deviceManager.blockedApps = whiteList.toList()
        }
        else return 211
        return 0
    }

    override fun setDeveloperMode(enabled: Boolean) {
        deviceManager.connect()
        deviceManager.restrictionPolicy?.also {
            try {
                deviceManager.deviceControl.setCameraDisabled(enabled)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    override val isRemoteModeActive: Boolean
        get() {
            deviceManager.connect()
            return (deviceManager.deviceControl?.let {
                try {
                    it.getStatus()
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    -1
                }
            } ?: -1) == 2
        }

    override val isScreenOn: Boolean
        get() {
            deviceManager.connect()
            return deviceManager.deviceControl?.let {
                try {
                    it.isUsbDisabled
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    true
                }
            } ?: true
        }

    override fun setSleepTimeout(timeout: Int): Int {
        return if (sleepTimeouts.contains(timeout)) {
            val threshold = networkManager.roamingThreshold
            val current = getWifiSleepTimeout()
            networkManager.setRoamingConfig(threshold, timeout, current)
            0
        } else 235
    }

    override val isInputDispatchEnabled: Boolean
        get() {
            deviceManager.connect()
            return deviceManager.restrictionPolicy?.let {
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

    override fun setBrightness(bright: Int): Int {
        return if (brightnessLevels.contains(bright)) {
            val thresholdDiff = networkManager.roamingThresholdDiff
            val timer = getWifiSleepTimeout()
            networkManager.setRoamingConfig(bright, thresholdDiff, timer)
            0
        } else 235
    }

    override fun setWifiBand(group: Int): Int {
        networkManager.connect()
        networkManager.roamingManager?.also {
            try {
                it.setWifiBand(group)
            } catch (e: RemoteException) {}
        }
        return 0
    }

    override val isKeyRemapEnabled: Boolean
        get() {
            keyRemapClient.connect()
            return keyRemapClient.keyRemapManager.isRemapEnabled()
        }

    override fun setUnsupportedValue(state: String): Int {
        TODO("Not yet implemented")
    }

    override val isWifiSleepEnabled: Boolean
        get() {
            deviceManager.connect()
            return deviceManager.restrictionPolicy?.let {
                try {
                    deviceManager.deviceControl.isCameraDisabled
                } catch (e: RemoteException) {
                    e.printStackTrace()
                    true
                }
            } ?: true
        }

    override val isStatusBarPullEnabled: Boolean
        get() {
            var res = -1
            deviceManager.connect()
            deviceManager.restrictionPolicy?.also {
                try {
                    val pull = Integer.valueOf(it.getPolicyValue("System-statusbar_pull_enable"))
                    val st = Integer.valueOf(deviceManager.restrictionPolicy.getPolicyValue("System-statusbar_enable"))
                    if (st == 1 && pull == 1) res = 1
                    else if (st == 0) res = 0
                    else if (st == 1 && pull == 0) res = 2
                } catch (e: RemoteException) {
                    e.printStackTrace()
                }
            }
            return res == 1
        }

    override val isWifiAutoConnect: Boolean
        get() {
            networkManager.connect()
            return try {
                networkManager.roamingManager?.isWifiEnabled ?: false
            } catch (e: RemoteException) {
                false
            }
        }

    override val isWifiHotspotEnabled: Boolean
        get() {
            networkManager.connect()
            return try {
                networkManager.roamingManager?.isHotspotEnabled ?: false
            } catch (e: RemoteException) {
                false
            }
        }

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
