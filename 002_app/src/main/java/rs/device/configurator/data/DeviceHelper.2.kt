package rs.device.configurator.data

import android.app.AlarmManager
import android.app.UiModeManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.IPackageInstallObserver
import android.content.pm.PackageManager
import android.device.DeviceManager
import android.media.AudioManager
import android.net.Uri
import com.obrovik.framework.DeviceManagerPlus
import java.io.File
import java.net.SocketException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.ceil
import rs.device.configurator.library.Const
import rs.device.configurator.utils.BrightnessUtil
import rs.device.configurator.utils.LogHelper

class DeviceHelper : DeviceManagerPlus.InitListner {
    private lateinit var context: Context
    private lateinit var alarmManager: AlarmManager
    private var defaultDensity: Int = 0
    private lateinit var deviceManager: DeviceManager
    private lateinit var externalStorage: String
    private lateinit var uiManager: UiModeManager
    private lateinit var btManager: BluetoothManager
    private lateinit var audioManager: AudioManager
    private lateinit var packageManger: PackageManager

    private class InstallObserver : IPackageInstallObserver.Stub() {
        @Volatile
        private var ACTION_DONE = false
        override fun packageInstalled(packageName: String, returnCode: Int) {
            LogHelper.i("[installApplication]: package $packageName installed!")
            ACTION_DONE = true
        }

        val isDone: Boolean
            get() = ACTION_DONE
    }

    /*
     * Install the application on the device
     *
     * @param paths paths or links to the applications
     * @param isDelete delete file after installation flag
     * @param specificPath specify the full path to the file
     * @param createObserver wait for installation events
     */
    fun installApplication(paths: List<String>?, isDelete: Boolean = true, specificPath: Boolean? = false, createObserver: Boolean = true): Int {
        if (paths.isNullOrEmpty())
            return Const.LIST_IS_EMPTY
        LogHelper.i("[installApplication]: Installation candidates: " + paths.size + "; Uninstalling the installer: " + isDelete)
        try {
            paths.forEach {
                try {
                    val uri = Uri.parse(it)
                    val schema = uri.scheme?.lowercase(Locale.ROOT)
                    val path = uri.path?.lowercase(Locale.ROOT)
                    val apkFile: File = if (schema == "http" || schema == "https" || path == "http" || path == "https") {
                        val m = SimpleDateFormat("yyyy_mm_dd_mm_ss", Locale.getDefault()).format(Date())
                        val tempFile = File("RS", "~rstemp_$m.apk")
                        val status = downloadFile(fileName = tempFile.name, dest = tempFile.parent, url = it, replace = true)
                        // Checking the download result
                        if (status != Const.EXECUTE_COMPLETE) throw SocketException("[installApplication]: error code: " + Const.SERVER_ERROR + " Server request code: " + status)
                        File(externalStorage, tempFile.path)
                    } else {
                        if (it.contains("/mediacard/"))
                            File(getMountedCard(), it.substring(it.indexOf("/"), it.length))
                        else
                            File(if (specificPath == true) "/" else externalStorage, it)
                    }
                    // Install
                    if (apkFile.exists()) {
                        LogHelper.i("[installApplication]: installing: " + apkFile.path)
                        val observer = InstallObserver()
                        deviceManager.installApplication(apkFile.path, false, observer)
                        val timeout = System.currentTimeMillis() + 60000
                        // Waiting up to a minute for the installation callback
                        while (!observer.isDone && createObserver) {
                            if (System.currentTimeMillis() >= timeout) {
                                return Const.FUNCTION_NOT_SUPPORTED_ERROR
                            }
                            Thread.sleep(1500)
                        }
                        // Uninstalling the installer
                        if (isDelete) {
                            LogHelper.i("[installApplication]: remove file " + apkFile.absolutePath)
                            apkFile.delete()
                        }
                    } else {
                        LogHelper.e("[installApplication]: The installer package could not be found at the specified path! \"" + apkFile.path + "\"")
                    }
                } catch (e: Exception) {
                    LogHelper.e(e.message.toString())
                    return Const.SERVER_ERROR
                }
            }
            return Const.EXECUTE_COMPLETE
        } catch (e: NoSuchMethodException) {
            LogHelper.e("[installApplication]", e)
            return Const.METHOD_NOT_FOUND
        }
    }

    /*
    * Removing applications from the device
    *
    * @param appList list of applications that should be removed
    */
    fun deleteApplication(appList: List<String>?): Int {
        if (appList.isNullOrEmpty()) return Const.LIST_IS_EMPTY
        appList.forEach { currApp ->
            appIsInstalled(currApp)?.let { app ->
                if (app.packageName != context.packageName) {
                    try {
                        LogHelper.i("[deleteApplication]: delete app \"" + app.applicationInfo.loadLabel(packageManger) + " : " + app.packageName + "\"")
                        deviceManager.uninstallApplication(app.packageName)
                    } catch (e: NoSuchMethodException) {
                        LogHelper.e("[deleteApplication]", e)
                        return Const.METHOD_NOT_FOUND
                    }
                } else LogHelper.e("[deleteApplication]: The application cannot be deleted!")
            }
        }
        return Const.EXECUTE_COMPLETE
    }

    /*
    * Removing paired device
    *
    * @param devices MAC addresses, or "all" for every paired device
    */
    fun clearBluetoothList(devices: List<String>? = listOf("all")): Int {
        if (devices.isNullOrEmpty()) return Const.LIST_IS_EMPTY
        if (devices[0] == "all") {
            val pairedDevices: Set<BluetoothDevice> = btManager.adapter.getBondedDevices()
            for (device in pairedDevices) {
                unpairDevice(device)
            }
        } else {
            devices.forEach { deviceMac ->
                val mRemoteDevice: BluetoothDevice = btManager.adapter.getRemoteDevice(deviceMac)
                unpairDevice(mRemoteDevice)
            }
        }
        return Const.EXECUTE_COMPLETE
    }

    private fun unpairDevice(device: BluetoothDevice): Int {
        try {
            device.javaClass.getMethod("removeBond").invoke(device)
        } catch (e: Exception) {
            LogHelper.e("Removing bond has been failed. " + e.message)
            return Const.REMOVING_BOND_ERROR
        }
        return Const.EXECUTE_COMPLETE
    }

    /*
    * Pair device
    *
    * @param mac
    * @param password
    */
    fun pairDevice(mac: String?, password: String?): Int {
        if (mac != null && password != null) {
            LogHelper.i("[pairDevice]: pair with: $mac")
            try {
                val mRemoteDevice = btManager.adapter.getRemoteDevice(mac)
                if (!btManager.adapter.bondedDevices.contains(mRemoteDevice)) {
                    mRemoteDevice.setPairingConfirmation(true)
                    mRemoteDevice.setPin(password.toByteArray())
                    mRemoteDevice.createBond()
                }
            } catch (e: Exception) {
                LogHelper.e("Failed to add device!", e)
                return Const.PAIR_DEVICE_ERROR
            }
        } else return Const.EMPTY_PAIR_PARAMS
        return Const.EXECUTE_COMPLETE
    }

    /*
    Maps the relative value to the hardware level
    *
    * @param value (0-100)
    */
    fun screenBrightness(value: Int): Int {
        LogHelper.i("[screenBrightness]: Adjusting screen brightness: $value")
        if (value in 0..100) {
            executeSetting(setting = "system", type = "int", getResult = false, param = "screen_brightness", value = getBrightness(value).toString())
        } else {
            LogHelper.w("[screenBrightness]: Incorrect value!")
            return Const.INCORRECT_BRIGHTNESS_VALUE
        }
        return Const.EXECUTE_COMPLETE
    }

    /*
    Turn on/off adaptive display
    *
    * @param enabled (true-to turn on)
    */
    fun adaptiveBrightness(enabled: Boolean): Int {
        LogHelper.i("[adaptiveBrightness]: Adjusting adaptive brightness: $enabled")
        executeSetting(setting = "system", type = "int", getResult = false, param = "screen_brightness_mode", value = if (enabled) "1" else "0")
        return Const.EXECUTE_COMPLETE
    }

    private fun getBrightness(value: Int): Int {
        var level = value
        if (level in 0..100) {
            if (BrightnessUtil.screenTable[level] == null) {
                level--
                getBrightness(level)
            }
            return BrightnessUtil.screenTable[level] ?: 92
        }
        return 100
    }

    /*
    Get screen brightness
    *
    * @return value (0-100)
    */
    fun getBrightness(): Int {
        return getBrightness(executeSetting(setting = "system", type = "int", getResult = true, param = "screen_brightness").toInt())
    }

    /*
    Get adaptive display
    *
    */
    fun isAdaptiveDisplayEnable(): Boolean {
        return executeSetting(setting = "system", type = "int", getResult = true, param = "screen_brightness_mode").toInt() == 1
    }

    /*
    Getting info about display sleep
    *
    * @return mins
    */
    fun getDisplaySleep(): Float {
        return when (executeSetting(setting = "system", type = "int", getResult = true, param = "screen_off_timeout").toInt()) {
            15000 -> 0.15f
            30000 -> 0.3f
            60000 -> 1f
            120000 -> 2f
            300000 -> 5f
            600000 -> 10f
            1800000 -> 30f
            2147483647 -> 0f
            else -> -1f
        }
    }

    /*
    * Does the device auto-rotate support?
    */
    fun isAutoRotateEnable(): Boolean {
        return executeSetting(setting = "system", type = "int", getResult = true, param = "accelerometer_rotation").toInt() == 1
    }

    /*
    * Does device night light support?
    */
    fun isNightLightEnable(): Boolean {
        return executeSetting(setting = "secure", type = "int", getResult = true, param = "night_display_activated").toInt() == 1
    }

    /*
    * Does the device dark mode change?
    */
    fun isDarkThemeEnable(): Boolean {
        return uiManager.nightMode == UiModeManager.MODE_NIGHT_YES
    }

    /*
    * Font sizes
    * small - 0.85f,
    * default - 1f,
    * large - 1.15f,
    * largest - 1.30f
    */
    fun getFontSize(): String {
        val currSize = executeSetting(setting = "system", type = "float", getResult = true, param = "font_scale").toFloat()
        return when {
            currSize == 0.85f -> "small"
            currSize == 1.0f -> "default"
            currSize == 1.15f -> "large"
            currSize == 1.30f -> "largest"
            else -> "Unknown"
        }
    }

    /**
     * Get density size
     * small - defaultDensity - defaultDensity * 1.5 / 10
     * default - defaultDensity
     * large - defaultDensity + defaultDensity * 1.25 / 10
     */
    fun getDensitySize(): String {
        val density = context.resources.displayMetrics.densityDpi
        return when (density) {
            ((defaultDensity) - (defaultDensity) * (1.5) / (10)).toInt() -> "small"
            defaultDensity -> "default"
            (defaultDensity + defaultDensity * 1.25 / 10).toInt() -> "large"
            else -> "Unknown"
        }
    }

    /**
    * Set screen sleep timeout
    *
    * @param mins
    */
    fun screenSleep(mins: Float): Int {
        val newSleep: Long = when {
            mins == 0.15f -> 15000
            mins == 0.3f -> 30000
            mins == 1f -> 60000 * 1
            mins == 2f -> 60000 * 2
            mins == 5f -> 60000 * 5
            mins == 10f -> 60000 * 10
            mins == 30f -> 60000 * 30
            mins == 0f -> Int.MAX_VALUE.toLong()
            else -> return Const.INCORRECT_VALUE
        }

        LogHelper.i("[screenSleep]: the screen sleep \"$newSleep\" milli's(\"$mins\" min's)")
        executeSetting(setting = "system", type = "int", getResult = false, param = "screen_off_timeout", value = newSleep.toString())
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Set time milli's
     *
     * @param time 1718791039000L
     */
    fun setTime(time: Long): Int {
        LogHelper.i("[setTime]: Time setting millis $time")
        alarmManager.setTime(time)
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Set time zone
     *
     * @param timeZone "Asia/Taipei"
     */
    fun setTime(timeZone: String): Int {
        LogHelper.i("[setTime]: Time setting timezone $timeZone")
        alarmManager.setTimeZone(timeZone)
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Set network time
     *
     * @param networkTime true-enable
     * @param timeZone true-enable
     */
    fun setTime(networkTime: Boolean, timeZone: Boolean): Int {
        LogHelper.i("[setTime]: Time setting network networkTime=$networkTime networkZone=$timeZone")
        executeSetting(setting = "global", type = "int", getResult = false, param = "auto_time", value = if (networkTime) "1" else "0")
        executeSetting(setting = "global", type = "int", getResult = false, param = "auto_time_zone", value = if (timeZone) "1" else "0")
        return Const.EXECUTE_COMPLETE
    }

    fun setSyncTime(enabled: Boolean): Int {
        executeSetting(setting = "global", type = "int", getResult = false, param = "auto_time", value = if (enabled) "1" else "0")
        return Const.EXECUTE_COMPLETE
    }

    fun setSyncDate(enabled: Boolean): Int {
        executeSetting(setting = "global", type = "int", getResult = false, param = "auto_time_zone", value = if (enabled) "1" else "0")
        return Const.EXECUTE_COMPLETE
    }

    fun getSyncTimeState(): Boolean {
        return executeSetting(setting = "global", type = "int", getResult = true, param = "auto_time").toInt() == 1
    }

    fun getSyncDateState(): Boolean {
        return executeSetting(setting = "global", type = "int", getResult = true, param = "auto_time_zone").toInt() == 1
    }

    /**
     * Set 24 hours
     *
     * @param format 12 or 24
     */
    fun set24Hours(format: Int): Int {
        LogHelper.i("[set24Hours]: set is $format")
        if (format == 12 || format == 24) {
            executeSetting(setting = "system", type = "int", getResult = false, param = "time_12_24", value = format.toString())
            val intent = Intent(Intent.ACTION_TIME_CHANGED)
            context.sendBroadcast(intent)
            return Const.EXECUTE_COMPLETE
        } else {
            return Const.WRONG_FORMAT
        }
    }

    /**
     * Get 24 hours
     *
     * @return 12 or 24
     */
    fun getHourFormat(): Int {
        return executeSetting(setting = "system", type = "int", getResult = true, param = "time_12_24").toInt()
    }

    /**
     * Set volume level
     *
     * @param percent
     * @param mode stream type
     */
    fun setVolumeLevel(percent: Int, mode: Int = AudioManager.STREAM_SYSTEM): Int {
        if (percent in 0..100) {
            val volToLevel = ceil((percent * audioManager.getStreamMaxVolume(mode)) / 100.0).toInt()
            LogHelper.i("[setVolumeLevel]: volume set $mode $percent ($volToLevel level in max ${audioManager.getStreamMaxVolume(mode)})")
            audioManager.setStreamVolume(mode, volToLevel, 0) // STREAM_VOICE_CALL 0; STREAM_MUSIC 3; STREAM_RING 2; STREAM_ALARM 4
        } else {
            return Const.INCORRECT_VALUE
        }
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Set ringer mode
     * AudioManager.RINGER_MODE_SILENT : AudioManager.RINGER_MODE_NORMAL ...
     *
     * @param mode
     */
    fun setRingerMode(mode: Int): Int {
        LogHelper.i("[setRingerMode]: mode set $mode")
        audioManager.ringerMode = mode
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Get volume level in percent
     *
     * @param stream AudioManager.STREAM_ALARM
     */
    fun getStreamVolume(stream: Int): Int {
        if (stream == AudioManager.STREAM_VOICE_CALL && audioManager.getStreamVolume(stream) == 1) {
            return 0
        } else if (stream == AudioManager.STREAM_ALARM && audioManager.getStreamVolume(stream) == 1) {
            return 0
        }
        val vol = ceil((audioManager.getStreamVolume(stream) * 100).toFloat())
        return (vol / (audioManager.getStreamMaxVolume(stream))).toInt()
    }
}
