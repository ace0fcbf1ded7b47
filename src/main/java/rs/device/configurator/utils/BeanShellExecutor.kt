/*
 * Exposes device configuration actions to BeanShell scripts: the constructor creates one
 * interpreter, layers a child namespace over its root and binds this object into it, so script
 * code can call the public methods below through that bound name. Most methods forward to the
 * BaseDeviceApi, wrapping single values into lists or converting units, while scanner methods go
 * to a ScanManager created for each executor. Scripts run either from a local or downloaded file
 * through exec, or from a string through execute, which evaluates on a new background thread and
 * reports progress through an optional Handler. Both use the same interpreter, so variables set by
 * one script stay visible to later ones.
 */
package rs.device.configurator.utils

import android.content.Context
import android.device.ScanManager
import android.device.scanner.configuration.Symbology
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import app.settings.Logger
import app.settings.SettingsPrefs
import bsh.Interpreter
import bsh.NameSpace
import rs.device.configurator.data.BaseDeviceApi
import java.io.File
import java.util.Locale

class BeanShellExecutor(
    ctx: Context,
    device: BaseDeviceApi) {

    private val ctx: Context
    private val device: BaseDeviceApi
    private val scanManager: ScanManager
    private val interpreter: Interpreter

    init {
        this.ctx = ctx
        this.device = device
        scanManager = ScanManager()
        interpreter = Interpreter()
        // Wrapping the default namespace in a child named "shell" keeps names defined by scripts
        // in the child, while built-ins still resolve from the parent.
        interpreter.nameSpace = NameSpace(interpreter.nameSpace, "shell")
        // This must happen before any eval, or scripts cannot reach this object's methods.
        interpreter.set("UROVOService", this)
    }

    /**
     * replace removes every occurrence of "/sdcard/", not only the prefix, so
     * "/sdcard/Download/app.apk" becomes "Download/app.apk"; other paths pass through unchanged.
     */
    private fun preparePath(path: String) =
        if (path.startsWith("/sdcard/")) path.replace("/sdcard/", "") else path

    /**
     * When the flag is false nothing happens; when it is true, a one-element list holding "all" is
     * passed to the device API.
     */
    fun clearWifiList(isClearWifiList: Boolean) {
        if (isClearWifiList)
            device.clearWifiList(listOf("all"))
    }

    fun connectBTDevice(mac: String, pass: String) = device.pairDevice(mac, pass)

    fun deletePackage(packageName: String) = device.deleteApplications(listOf(packageName))

    /**
     * Both dir and source go through preparePath, while fileName is passed as given.
     */
    fun downloadFile(source: String, dir: String, fileName: String) =
        device.downloadFile(fileName, preparePath(dir), preparePath(source), true)

    /**
     * Two secure settings are written in order: the enabled service list, set to one screen-reader
     * component or emptied, and then the accessibility_enabled flag as "1" or "0".
     */
    fun enableAccessibilityService(isEnabled: Boolean) {
        device.executeSetting("secure",
            "string",
            false,
            "enabled_accessibility_services",
            if (isEnabled)
                "com.google.android.marvin.talkback/.TalkBackService"
            else
                ""
        )

        device.executeSetting("secure",
            "string",
            false,
            "accessibility_enabled",
            if (isEnabled) "1" else "0"
        )
    }

    fun enableApplication(
        packageName: String,
        enable: Boolean) = device.setApplicationsEnabled(listOf(packageName), enable)

    fun enableLocation(isEnable: Boolean) = device.enableLocation(isEnable)

    fun enableStatusBar(isEnable: Boolean) = device.statusBarState(isEnable)

    /**
     * syms goes through Symbology.fromInt, so it must be a value that this mapping accepts.
     */
    fun enableSymbology(syms: Int, isEnable: Boolean) {
        scanManager.enableSymbology(Symbology.fromInt(syms), isEnable)
    }

    /**
     * A path counts as remote when its URI scheme is http or https, compared case-insensitively.
     * It is then downloaded as ~script.bsh into the RS folder, and that file replaces the original
     * path. Evaluation runs on the caller's thread, so read or script errors reach the caller.
     */
    fun exec(path: String) {
        var file = File(path)
        val address = Uri.parse(path)
        if(address.scheme?.lowercase(Locale.ROOT) == "http"       ||
           address.scheme?.lowercase(Locale.ROOT) == "https"      ||
           address.path?.lowercase(Locale.ROOT) == "http"         ||
           address.path?.lowercase(Locale.ROOT) == "https") {
            device.downloadFile("~script.bsh", "RS", path, true)
            file = File(Environment.getExternalStorageDirectory(),
                        "RS/~script.bsh")
        }

        // The whole file is decoded as UTF-8 and evaluated in the shared interpreter.
        interpreter.eval(file.readBytes().toString(Charsets.UTF_8))
    }

    /**
     * Returns at once, and every call starts its own thread; threads started by separate calls
     * share one interpreter.
     */
    fun execute(
        script: String,
        handler: Handler?) {

        val thread = Thread {
            try {
                // With a handler, progress messages are sent and a setting queue is saved before
                // evaluation; without one, the script simply runs.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(10001))
                    SettingsPrefs.prefs.saveSettingQueue(intArrayOf(0, 1),
                                                   ctx)
                    handler.sendMessage(handler.obtainMessage(10003,
                                                              intArrayOf(1, 1)))
                }
                interpreter.eval(script)
            } catch (e: Exception) {
                // Exceptions are logged and printed, not rethrown, so callers learn of a failure
                // only from the log.
                Logger.writer.error("[BeanShell]: Failed to apply settings!")
                e.printStackTrace()
            } finally {
                // Because this runs in finally, the closing message is sent whether the script
                // succeeded or failed.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(10002))
                }
            }
        }
        thread.start()
    }

    fun getContext() = ctx

    fun installPackage(path: String) = device.installApplication(listOf(preparePath(path)))

    fun killApplication(packageName: String) = device.killApplication(packageName)

    fun removePairedDevices() = device.clearBluetoothList()

    fun resetScanner() {
        scanManager.resetScannerParameters()
    }

    fun setAirplaneMode(isEnable: Boolean) = device.enableAirplaneMode(isEnable)

    fun setAutoRotateScreen(isEnabled: Boolean) {
        device.enableAutoRotateScreen(isEnabled)
    }

    fun setBluetoothState(isEnable: Boolean) = device.enableBluetooth(isEnable)

    /**
     * isAuto counts as on only when it is exactly 1. The brightness level is set first, then
     * adaptive mode.
     */
    fun setBrightness(isAuto: Int, progress: Int) {
        device.setScreenBrightness(progress)
        device.adaptiveBrightness(isAuto == 1)
    }

    fun setLanguage(lang: String) = device.setLocale(lang)

    fun setNFCState(isEnable: Boolean) = device.enableNfc(isEnable)

    fun setNTPServer(server: String) = device.setNtpServer(server)

    fun setNightMode(isEnabled: Boolean) = device.enableNightMode(isEnabled)

    fun setPermissionsApp(packageName: String) = device.grantPermissions(listOf(packageName))

    /**
     * key and value are passed to the scanner as parallel arrays, and any exception is dropped.
     */
    fun setPropertyInt(key: IntArray, value: IntArray) {
        try {
            scanManager.setPropertyInts(key, value)
        } catch (exception: Exception) {
            // Do nothing
        }
    }

    fun setShowScanBtn(showScanButton: Boolean) {
        TODO()
    }

    /**
     * time is divided by 60 with integer division before conversion, so 90 becomes 1.0 and any
     * value under 60 becomes 0.0.
     */
    fun setSleepMode(time: Int) = device.screenSleep((time / 60).toFloat())

    fun setStateMobileNetwork(isEnable: Boolean) = device.enableMobileData(isEnable)

    fun setSuffixForBarcode(suffix: String) {
        try {
            scanManager.setPropertyString(39, suffix)
        } catch (exception: Exception) {
            // Do nothing
        }
    }

    /**
     * The clock is set before the time zone.
     */
    fun setTime(value: Long, timeZone: String) {
        device.setTimeMillis(value)
        device.setTimeZone(timeZone)
    }

    fun setTime(timeFromWeb: Boolean, timeFromNtp: Boolean) =
        device.setNetworkTime(timeFromWeb, timeFromNtp)

    /**
     * The arguments reach the device API in swapped order, volume first and then stream type.
     */
    fun setVolume(streamType: Int, volume: Int) = device.setVolumeLevel(volume, streamType)

    fun setWifiNetwork(ssid: String, password: String, isEnabled: Boolean) =
        device.addWpaWifi(ssid, password, isEnabled)

    fun setWifiSleepPolicy(isEnable: Boolean) = device.enableWifiSleepPolicy(isEnable)

    fun setWifiState(isEnable: Boolean) = device.enableWifi(isEnable)

    fun startApplication(packageName: String) = device.openApplication(packageName)

    fun switchOutputMode(outputMode: Int) {
        scanManager.switchOutputMode(outputMode)
    }

    fun turnOnFlashlight(isEnable: Boolean) {
        try {
            val cameraManager = ctx.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Uses the first camera id reported. Any failure, including a device with no cameras,
            // is silently ignored.
            cameraManager.setTorchMode(cameraManager.cameraIdList[0], isEnable)
        } catch (exception: Exception) {
            // Do nothing
        }
    }
}
