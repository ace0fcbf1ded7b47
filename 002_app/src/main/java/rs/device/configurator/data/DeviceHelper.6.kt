package rs.device.configurator.data

import android.annotation.SuppressLint
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import com.obrovik.framework.DeviceManagerPlus
import java.io.File
import rs.device.configurator.library.Const.Companion.EXECUTE_COMPLETE
import rs.device.configurator.library.Const.Companion.FILE_NOT_FOUND
import rs.device.configurator.library.Const.Companion.INCORRECT_VALUE
import rs.device.configurator.library.Const.Companion.KEYBOARD_NOT_FOUND
import rs.device.configurator.library.Const.Companion.VALUE_IS_EMPTY
import rs.device.configurator.utils.LogHelper

// Device helper: scanner profile, file, key remap, display, keyboard, lock and power operations.
@SuppressLint("PrivateApi", "SdCardPath")
class DeviceHelper(private val context: Context, reader: ParamReader) : DeviceManagerPlus.InitListner {

    /**
     * Import scanner settings.
     *
     * @param configPath file. A scan config file
     * @param profileName String. A profile name
     *
     * @return A int of result.
     */
    fun importScannerSettings(configPath: String?, profileName: String?): Int {
        if (configPath == null || profileName == null) return VALUE_IS_EMPTY

        val intent = Intent(ACTION_IMPORT_SCANNER_CONFIG)
        var file = if (configPath.contains("/mediacard/")) {
            File(getMountedCard(), configPath.substring(configPath.indexOf("/")))
        } else {
            File(externalStorage, configPath)
        }
        if (file.name.substring(file.name.lastIndexOf('.', file.name.lastIndex, true) + 1, file.name.lastIndex + 1) == "scan") {
            val newFile = File(
                file.parent,
                "${file.name.substring(0, file.name.lastIndexOf('.', file.name.lastIndex, true))}.xml"
            )
            file.renameTo(newFile)
            file = newFile
        }
        LogHelper.i("[importScannerSettings]: import ${file.absolutePath} : $profileName")
        file.exists()
        intent.putExtra(SCANNER_CONFIG_ACTION, 1)
        intent.putExtra(SCANNER_CONFIG_FILE_PATH, file.absolutePath)
        intent.putExtra(SCANNER_PROFILE_NAME, profileName)

        val info = getAppResolveInfo("com.obrovik.datawedge", intent) ?: return FILE_NOT_FOUND
        intent.component = ComponentName(
            info.activityInfo.applicationInfo.packageName,
            info.activityInfo.name
        )

        context.sendBroadcast(intent)

        var waiting = false
        val tmp = System.currentTimeMillis() + 30000 //30 sec
        val syncReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (intent?.getStringExtra("CONFIG") == file.absolutePath) {
                    waiting = false
                }
            }
        }
        context.registerReceiver(
            syncReceiver,
            IntentFilter("com.obrovik.SYNC_IMPORT_SCANNER_CONFIG")
        )
        while (waiting && System.currentTimeMillis() < tmp) {
            Thread.sleep(1500) // Wait while scanner config imports.
        }
        return EXECUTE_COMPLETE
    }

    /**
     * Export scanner settings.
     *
     * @param profileName String. A profile name
     *
     * @return A int of result.
     */
    fun exportScannerSettings(profileName: String = "Default"): Int {
        val intent = Intent(ACTION_EXPORT_SCANNER_CONFIG)
        LogHelper.i("[exportScannerSettings]: export")
        intent.putExtra(SCANNER_CONFIG_ACTION, 2)
        intent.putExtra(SCANNER_PROFILE_NAME, profileName)

        val info = getAppResolveInfo("com.obrovik.datawedge", intent)
        if (info != null) {
            intent.component = ComponentName(
                info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name
            )
            context.sendBroadcast(intent)
        }

        return EXECUTE_COMPLETE
    }

    fun exportScannerSettings(profileName: String? = "Default", path: String?): Int {
        if (path == null || profileName == null) return VALUE_IS_EMPTY

        val file = File(path, profileName)
        val fileToExport = File(externalStorage, file.path)

        val intent = Intent(ACTION_EXPORT_SCANNER_CONFIG)
        LogHelper.i("[exportScannerSettings]: export to $profileName ${fileToExport.absolutePath}")
        intent.putExtra(SCANNER_CONFIG_ACTION, 2)
        intent.putExtra(SCANNER_PROFILE_NAME, profileName)
        intent.putExtra(SCANNER_CONFIG_FILE_PATH, fileToExport.path)

        val info = getAppResolveInfo("com.obrovik.datawedge", intent)
        if (info != null) {
            intent.component = ComponentName(
                info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name
            )
            context.sendBroadcast(intent)
        }

        return EXECUTE_COMPLETE
    }

    /**
     * Move file.
     *
     * @param oldPath A old path.
     * @param newPath A new path.
     *
     * @return A int of result.
     */
    fun moveFile(oldPath: String?, newPath: String?): Int {
        if (oldPath == null || newPath == null) return VALUE_IS_EMPTY

        val old = if (oldPath.contains("/mediacard/")) {
            File(getMountedCard(), oldPath.substring(oldPath.indexOf("/")))
        } else {
            File(externalStorage, oldPath)
        }
        LogHelper.i("[moveFile]: move \"${old.absolutePath}\" to \"${externalStorage}/$newPath")
        if (old.exists()) {
            val new = if (newPath.contains("/mediacard/")) {
                File(getMountedCard(), newPath.substring(newPath.indexOf("/")))
            } else {
                File(externalStorage, "$newPath")
            }
            new.parentFile.mkdirs()
            old.renameTo(new)
        } else return FILE_NOT_FOUND
        return EXECUTE_COMPLETE
    }

    /**
     * Copy file.
     *
     * @param oldPath A old path.
     * @param newPath A new path.
     *
     * @return A int of result.
     */
    fun copyFile(oldPath: String?, newPath: String?): Int {
        if (oldPath == null || newPath == null) return VALUE_IS_EMPTY
        val old = File(externalStorage, oldPath)
        LogHelper.i("[moveFile]: move \"${old.absolutePath}\" to \"${externalStorage}/$newPath")
        if (old.exists()) {
            val new = File(externalStorage, "$newPath")
            new.parentFile.mkdirs()
            old.copyTo(new, true)
        } else return FILE_NOT_FOUND
        return EXECUTE_COMPLETE
    }

    /**
     * Remove file.
     *
     * @param path A path.
     *
     * @return A int of result.
     */
    fun removeFile(path: String?): Int {
        if (path == null) return VALUE_IS_EMPTY

        LogHelper.i("[removeFile]: $externalStorage/$path")
        val file = if (path.contains("/mediacard/")) {
            File(getMountedCard(), path.substring(path.indexOf("/")))
        } else {
            File(externalStorage, path)
        }
        if (file.exists()) file.delete() else return FILE_NOT_FOUND
        return EXECUTE_COMPLETE
    }

    /**
     * Import keys remap file.
     *
     * @param configFile A keys config file.
     *
     * @return A int of result.
     */
    fun importKeyRemapSettings(configFile: String?): Int {
        if (configFile == null) return VALUE_IS_EMPTY

        val intent = Intent("action.PROGRAMMABLE_KEY_SERVICE").setPackage("com.obrovik.keyremap")
        val file = if (configFile.contains("/mediacard/")) {
            File(getMountedCard(), configFile.substring(configFile.indexOf("/")))
        } else {
            File(externalStorage, configFile)
        }
        LogHelper.i("[importKeyRemapSettings]: import ${file.absolutePath}")
        file.exists()
        intent.putExtra("programmable", 1)
        intent.putExtra("filepath", file.absolutePath)

        context.sendBroadcast(intent)

        return EXECUTE_COMPLETE
    }

    /**
     * Export key remap settings.
     *
     * @param path A path.
     *
     * @return A int of result.
     */
    fun exportKeyRemapSettings(path: String?): Int {
        if (path == null) return VALUE_IS_EMPTY

        val intent = Intent("action.PROGRAMMABLE_KEY_SERVICE").setPackage("com.obrovik.keyremap")
        val file = if (path.contains("/mediacard/")) {
            File(getMountedCard(), path.substring(path.indexOf("/")))
        } else {
            File(externalStorage, path)
        }
        LogHelper.i("[exportKeyRemapSettings]: export ${file.absolutePath}")
        file.exists()
        intent.putExtra("programmable", 2)
        intent.putExtra("filepath", "${file.absolutePath}${File.separator}")

        context.sendBroadcast(intent)
        return EXECUTE_COMPLETE
    }

    /**
     * Execute command.
     *
     * @param cmd A command.
     */
    fun shell(cmd: String) {
        LogHelper.i("[shell]: $cmd")
        try {
            Runtime.getRuntime().exec(cmd)
        } catch (e: Exception) {
            LogHelper.e("Shell error!", e)
        }
        return
    }

    /**
     * Set device password. If no password is set, then disable it.
     *
     * @param password A password.
     *
     * @return A int of result.
     */
    fun setDevicePassword(password: String? = ""): Int {
        if (password == null) return VALUE_IS_EMPTY
        LogHelper.i("[setDevicePassword]: set password \"${password.replaceRange(password.indices, "******")}\"")
        if (password.isNotBlank() && password.length > 4) {
            deviceManager.saveLockPassword(password, DevicePolicyManager.PASSWORD_QUALITY_NUMERIC)
        } else if (!password.isBlank() && password.length <= 4) {
            LogHelper.w("[setDevicePassword]: password must be more than 4 characters!")
        } else {
            deviceManager.clearLock()
        }
        try {
            dpm.lockNow()
        } catch (e: SecurityException) {
            LogHelper.w("[setDevicePassword]: No active admin owned ")
        }
        return EXECUTE_COMPLETE
    }

    /**
     * Set font size.
     *
     * @param size A size.
     *
     * @return A int of result.
     */
    fun changeFontSize(size: String?): Int {
        if (size == null) return VALUE_IS_EMPTY

        LogHelper.i("[changeFontSize]: size $size")
        SCALES_NAME.contains(size.lowercase())
        var font = 0f

        when(size) {
            "largest" -> font = 1.3f
            "large" -> font = 1.15f
            "small" -> font = 0.85f
            "default" -> font = 1f
            else -> return INCORRECT_VALUE
        }

        executeSetting("system", "float", false, "font_scale", font.toString())

        return EXECUTE_COMPLETE
    }

    /**
     * Change screen density.
     *
     * @param densityName A size.
     *
     * @return A int of result.
     */
    @SuppressLint("PrivateApi")
    fun changeScreenDensity(densityName: String?): Int {
        if (densityName == null) return VALUE_IS_EMPTY

        LogHelper.i("[changeScreenDensity]: change to $densityName")
        SCALES_NAME.contains(densityName.lowercase())
        val wms = Class.forName("android.view.IWindowManager")
        val getDisplayDensityMethodName = "getInitialDisplayDensity"
        val setDisplayDensityMethodName = "setForcedDisplayDensityForUser"
        defaultDensity = wms.getDeclaredMethod(getDisplayDensityMethodName, Int::class.java)
            .invoke(windowManagerService, 0) as Int
        val newDensity: Int = when (densityName) {
            "large" -> (defaultDensity + defaultDensity * 1.25 / 10).toInt()
            "small" -> (defaultDensity - defaultDensity * 1.5 / 10).toInt()
            "default" -> defaultDensity
            else -> return INCORRECT_VALUE
        }
        wms.getMethod(
            setDisplayDensityMethodName,
            Int::class.java,
            Int::class.java,
            Int::class.java
        ).invoke(windowManagerService, 0, newDensity, 0)

        return EXECUTE_COMPLETE
    }

    /**
     * Set sleep screen.
     *
     * @return A int of result.
     */
    @SuppressLint("PrivateApi")
    @SuppressWarnings("NewApi")
    fun setSleepScreen(): Int {
        powerManager.javaClass.getMethod("goToSleep", Long::class.java)
            .invoke(powerManager, SystemClock.uptimeMillis())

        return EXECUTE_COMPLETE
    }

    /**
     * Change current keyboard.
     *
     * @param packageName A package name.
     *
     * @return A int of result.
     */
    fun changeKeyboard(packageName: String?): Int {
        if (packageName == null) return VALUE_IS_EMPTY

        var e = false
        if (packageName.isNotEmpty()) {
            for (info in inputMethodManager.inputMethodList) {
                if (info.packageName == packageName) {
                    LogHelper.i("[changeKeyboard] change \"$packageName\"")
                    LogHelper.i("CHANGE: ${info.id}")
                    executeSetting("secure", "string", false, "default_input_method", info.id)
                    e = true
                }
            }
            if (!e) {
                LogHelper.w("[changeKeyboard] Could not find keyboard \"$packageName\"")
                return KEYBOARD_NOT_FOUND
            }
        } else return KEYBOARD_NOT_FOUND
        return EXECUTE_COMPLETE
    }

    /**
     * Get current keyboard.
     * @return A package name.
     */
    fun getCurrentKeyboard(): String {
        return executeSetting("secure", "string", true, "default_input_method")
    }

    /**
     * Reboot device.
     *
     * @param mode A mode.
     *
     * @return A int of result.
     */
    fun rebootDevice(mode: String? = "userspace"): Int {
        if (mode == null) return VALUE_IS_EMPTY
        LogHelper.w("[rebootDevice] reboot \"$mode\"")

        val modeS = if (mode == "normal") "userspace" else mode
        powerManager.reboot(modeS)

        return EXECUTE_COMPLETE
    }

    /**
     * Shutdown device.
     *
     * @param mode A mode.
     *
     * @return A int of result.
     */
    @SuppressWarnings("NewApi")
    @SuppressLint("PrivateApi")
    fun shutdownDevice(mode: String? = "userrequested"): Int {
        if (mode == null) return VALUE_IS_EMPTY
        LogHelper.w("[shutdownDevice] shutdown")

        val shutdownMethod = powerManager.javaClass
            .getMethod(
                "shutdown",
                Boolean::class.java,
                String::class.java,
                Boolean::class.java
            )
        shutdownMethod.invoke(powerManager, false, mode, false)

        return EXECUTE_COMPLETE
    }

}
