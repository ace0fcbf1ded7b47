package rs.device.configurator

import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.FileObserver
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import android.device.provider.Settings as USettings
import java.io.File
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rs.device.configurator.data.DeviceHelper
import rs.device.configurator.settings.ServerSettings
import rs.device.configurator.settings.SettingApply
import rs.device.configurator.settings.SettingParser
import rs.device.configurator.ui.SettingActivity
import rs.device.configurator.utils.CryptUtils
import rs.device.configurator.utils.FileUtil
import rs.device.configurator.utils.LogHelper
import rs.device.configurator.utils.PreferencesUtils

/**
 * Shared key name; every reader and writer must use this exact string.
 */
const val SYSTEM_BARCODE_KEY = "system_barcode"

class Application(context: Context) : ContextWrapper(context), ClipboardManager.OnPrimaryClipChangedListener {

    private var lastUpdateSetting = 0L
    private val ctx: Context = context
    private var SCAN_ACTION = "android.intent.ACTION_DECODE_DATA"
    private var SCAN_TAG = "barcode_string"
    private var globalFilter: IntentFilter
    private var fileFilter: IntentFilter
    private val fileObserver: FileObserver
    private val contentObserver: ContentObserver

    private val tempFolder = File(
        Environment.getExternalStorageDirectory(),
        "RS"
    )

    // Scanner property ids: intent action name and intent data string tag
    private val scannerParams = intArrayOf(
        200000, 200002
    )

    private var globalReceiver: BroadcastReceiver
    private var fileReceiver: BroadcastReceiver

    val deviceHelper: DeviceHelper = DeviceHelper(context).also { setDeviceHelper(it) }

    companion object {
        private var serverChecker: ServerSettings? = null
        private var serverThread: Thread? = null

        private lateinit var deviceHelper: DeviceHelper

        fun useServerSettings(state: Boolean, context: Context) {
            val useFTP: Boolean = PreferencesUtils.getFtpServerSettings(context)
            if (state) {
                if (useFTP) {
                    val address = PreferencesUtils.getFtpServerSetup(context)
                    val port = PreferencesUtils.getFtpServerPortSetup(context)
                    val auth = PreferencesUtils.getFtpAccountServerSettings(context)
                    val interval = PreferencesUtils.getServerInterval(context)
                    serverChecker = ServerSettings(address, port, interval.toLong(), auth[0], if (auth.size == 1) auth[0] else auth[1], context)
                } else {
                    val address = PreferencesUtils.getHttpServerSetup(context)
                    val port = PreferencesUtils.getServerPortSetup(context)
                    val interval = PreferencesUtils.getServerInterval(context)
                    serverChecker = ServerSettings(address, port, interval.toLong(), useFTP, context)
                }
                serverThread = Thread(serverChecker)
                serverThread?.start()
            } else {
                serverChecker?.release()
                serverChecker = null
                serverThread?.interrupt()
            }
        }

        fun applySettings(context: Context, settings: String, handler: Handler?, decrypted: Boolean = false) {
            val settingParser = SettingParser()
            val settingList = settingParser.parse(settings, context, decrypted)
            LogHelper.i("[Setting]: Found settings: ${settingList?.size ?: 0}")
            if (settingList != null) {
                if (settingList.isNotEmpty()) {
                    ContextCompat.getMainExecutor(context).execute {
                        Thread(
                            SettingApply(
                                settingList,
                                getDeviceHelper(),
                                handler
                            )
                        ).start()
                    }
                }
            } else {
                handler?.sendMessage(handler.obtainMessage(SettingApply.MESSAGE_END_APPLY_SETTINGS))
            }
        }

        fun getDeviceHelper(): DeviceHelper {
            return deviceHelper
        }

        fun setDeviceHelper(device: DeviceHelper) {
            deviceHelper = device
        }

        fun configureDevice(data: String, isFile: Boolean, action: String, mode: Boolean, context: Context) {
            getDeviceHelper().scanManager.lockTrigger()
            if (PreferencesUtils.silentSetupState(context) && !PreferencesUtils.barcodeSetupState(context)) {
                val configUri = Uri.parse(data)
                if (configUri != null) {
                    when (action) {
                        "rs.settings.APPLY_DEVICE_SETTING" -> {
                            LogHelper.e("SCHEME: ${configUri.scheme}")
                            if (configUri.scheme != null && configUri.scheme == "file") {
                                val inputSettings: InputStream? = context.contentResolver.openInputStream(configUri)
                                inputSettings?.readBytes()?.let { settings ->
                                    applySettings(context, settings.toString(Charsets.UTF_8), null, mode)

                                    val file = File(configUri.path)

                                    LogHelper.i("[Setting]: remove file \"${file.path}\"")

                                    if (file.exists()) {
                                        file.delete()
                                    }
                                }
                            } else {
                                applySettings(context, data, null, mode)
                            }
                        }
                        "rs.settings.APPLY_SCANNER_SETTING" -> {
                            deviceHelper.importScannerSettings(data, "Default")
                        }
                        "rs.settings.APPLY_KEYS_SETTING" -> {
                            deviceHelper.importKeyRemapSettings(data)
                        }
                        else -> {
                            LogHelper.i("[Device]: action $action")
                        }
                    }
                }
            } else {
                val intent = Intent(context, SettingActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    setAction(action)
                    if (isFile) {
                        setData(Uri.parse(data))
                    } else {
                        putExtra("system_barcode", data)
                    }
                    putExtra("crypt", mode)
                }
                context.startActivity(intent)
            }
        }
    }

    init {
        try {
            SCAN_ACTION = deviceHelper.scanManager.getPropertyString(scannerParams[0])
            SCAN_TAG = deviceHelper.scanManager.getPropertyString(scannerParams[1])

            val outputMode = deviceHelper.scanManager.getOutputMode()
            deviceHelper.scanManager.switchOutputMode(
                if (outputMode != 1) 0 else 2
            )
        } catch (e: RuntimeException) {
            LogHelper.w("[Device]: Failed to initialize scan manager!")
        }

        globalFilter = IntentFilter(SCAN_ACTION)
        fileFilter = IntentFilter(Intent.ACTION_MEDIA_MOUNTED).apply { addDataScheme("file") }

        if (PreferencesUtils.getFtpServerSettings(context) || PreferencesUtils.getHttpServerSettings(context)) {
            useServerSettings(true, context)
        }

        try {
            deviceHelper.executeSetting("secure", "int", false, "package_verifier_state", "0")
        } catch (e: SecurityException) {
            LogHelper.w("[Device]: The application does not have permission to perform this operation")
        }

        var deviceId = Build.SERIAL
        var buildNumber = Build.ID
        var buildType = Build.TYPE

        try {
            deviceId = deviceHelper.deviceManager.deviceId
            buildNumber = deviceHelper.buildNumber
            buildType = deviceHelper.deviceManager.getSettingProperty("ro.build.type")
        } catch (e: RuntimeException) {
            LogHelper.w("[Device]: Failed to initialize device manager!")
        }

        val usdkApp = deviceHelper.appIsInstalled("com.obrovik.usdk.profile")

        LogHelper.i("============================================================")
        LogHelper.i("[INFO]: Device ID: $deviceId")
        LogHelper.i("[INFO]: Manufacturer: ${Build.MANUFACTURER}")
        LogHelper.i("[INFO]: Software version: ${packageManager.getPackageInfo(packageName, 0).versionName}")
        LogHelper.i("[INFO]: Brand: ${Build.BRAND}")
        LogHelper.i("[INFO]: Hardware: ${Build.HARDWARE}")
        LogHelper.i("[INFO]: Model: ${Build.MODEL}")
        LogHelper.i("[INFO]: Build number: $buildNumber")
        LogHelper.i("[INFO]: OS Version: ${Build.VERSION.RELEASE}")
        LogHelper.i("[INFO]: OS Type: $buildType")
        LogHelper.i("[INFO]: USDK Version: ${usdkApp?.longVersionCode}")
        LogHelper.i("============================================================")

        CoroutineScope(Dispatchers.Default).launch {
            checkSystemApp(usdkApp)
        }

        fileObserver = try {
            object : FileObserver(tempFolder, FileObserver.CLOSE_WRITE) {
                override fun onEvent(event: Int, path: String?) {
                    fileViewer(path, context)
                }
            }
        } catch (e: NoSuchMethodError) {
            object : FileObserver(tempFolder.absolutePath) {
                override fun onEvent(event: Int, path: String?) {
                    if (event == FileObserver.CLOSE_WRITE) {
                        fileViewer(path, context)
                    }
                }
            }
        }

        contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?, flags: Int) {
                super.onChange(selfChange, uri, flags)

                if (lastUpdateSetting + 100 < System.currentTimeMillis() || lastUpdateSetting == 0L) {

                    if (uri?.path?.contains("WEDGE_KEYBOARD_ENABLE") == true) {
                        val currentMode = deviceHelper.scanManager.getOutputMode()

                        if (currentMode == 1) {
                            deviceHelper.scanManager.switchOutputMode(2)
                        }

                        LogHelper.i("[Scanner]: output mode changed $currentMode")
                    } else if (uri?.path?.contains("WEDGE_INTENT_ACTION_NAME") == true) {
                        SCAN_ACTION = deviceHelper.scanManager.getPropertyString(scannerParams[0])

                        LogHelper.i("[Scanner]: action changed \"$SCAN_ACTION\"")

                        refreshBroadcastReceiver()
                    } else if (uri?.path?.contains("INTENT_DATA_STRING_TAG") == true) {
                        SCAN_TAG = deviceHelper.scanManager.getPropertyString(scannerParams[1])

                        LogHelper.i("[Scanner]: data string changed \"$SCAN_TAG\"")
                    }

                    lastUpdateSetting = System.currentTimeMillis()
                }
            }
        }

        if (!tempFolder.exists()) {
            tempFolder.mkdirs()
        }

        initChangedScannerListener()

        fileObserver.startWatching()

        globalReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action == SCAN_ACTION) {
                    val barcode = intent.getStringExtra(SCAN_TAG)

                    if (barcode?.let { PreferencesUtils.barcodeSetupState(applicationContext) } == true) {
                        if (barcode.startsWith("#!DeviceConfig")) {
                            configureDevice(barcode, false, "rs.settings.APPLY_DEVICE_SETTING", false, ctx)
                        } else {
                            val decrypted = CryptUtils.decrypt(context, barcode)

                            if (CryptUtils.decrypt(context, barcode).startsWith("#!DeviceConfig")) {
                                configureDevice(decrypted, false, "rs.settings.APPLY_DEVICE_SETTING", true, ctx)
                            }
                        }
                    }
                }
            }
        }

        fileReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val action = intent.action

                if (action == Intent.ACTION_MEDIA_MOUNTED) {
                    LogHelper.i("[Device]: sdcard detected")

                    if (PreferencesUtils.getPref(PreferencesUtils.ENABLE_CARD_MOUNT, context, true) == false) {
                        deviceHelper.mountAllStorage(false)
                    }
                }
            }
        }

        registerReceiver(globalReceiver, globalFilter)
        registerReceiver(fileReceiver, fileFilter)
    }

    private fun checkSystemApp(usdkApp: PackageInfo?) {
        val usdkPath = with(FileUtil) { File(cacheDir, "USDKProfileService.10.0.29.apk").getFileFromAssets(this@Application) }

        if ((usdkApp == null || usdkApp.longVersionCode < 10029) && usdkPath != null) {
            deviceHelper.installApplication(arrayListOf(usdkPath.path), false, true, false)
            deviceHelper.initUSDK(true)
        }

        val rscore = deviceHelper.appIsInstalled("rs.core")

        if (rscore?.applicationInfo?.enabled == true) {
            LogHelper.i("[RSMaster]: Disable RSCore")

            deviceHelper.enableApplication(arrayListOf(rscore.packageName), false)
        }
    }

    private fun fileViewer(file: String?, ctx: Context) {
        val context = applicationContext
        if (PreferencesUtils.folderSetupState(context)) {
            val lastIndexExt = file?.lastIndexOf('.', file.lastIndex, true) ?: -1
            val lastIndexStr = file?.lastIndex ?: -1

            if (lastIndexExt != -1 && lastIndexStr != -1) { // Если файл содержит расширение
                when (file?.substring(lastIndexExt + 1, lastIndexStr + 1)) {
                    "scan" -> configureDevice("${tempFolder.name}/$file", true, "rs.settings.APPLY_SCANNER_SETTING", false, ctx)
                    "remap" -> configureDevice("file:///${tempFolder.name}/$file", true, "rs.settings.APPLY_KEYS_SETTING", false, ctx)
                    "rs" -> configureDevice("file://${tempFolder.path}/$file", true, "rs.settings.APPLY_DEVICE_SETTING", false, ctx)
                }
            }
        }
    }

    private fun initChangedScannerListener() {
        try {
            val keyboard = USettings.System.getUriFor("WEDGE_KEYBOARD_ENABLE")
            registerObserver(keyboard, false, contentObserver)
            val action = USettings.System.getUriFor("WEDGE_INTENT_ACTION_NAME")
            registerObserver(action, false, contentObserver)
            val dataString = USettings.System.getUriFor("INTENT_DATA_STRING_TAG")
            registerObserver(dataString, false, contentObserver)
        } catch (e: SecurityException) {
            LogHelper.w("[Device]: No access to system providers")
        }
    }

    private fun registerObserver(uri: Uri, notifyForDescendants: Boolean, observer: ContentObserver) {
        ctx.applicationContext
            .contentResolver
            .registerContentObserver(uri, notifyForDescendants, observer)
    }

    private fun refreshBroadcastReceiver() {
        unregisterReceiver(globalReceiver)
        globalFilter = IntentFilter(SCAN_ACTION)
        registerReceiver(globalReceiver, globalFilter)
    }

    fun release() {
        fileObserver.stopWatching()

        try {
            ctx.applicationContext.unregisterReceiver(globalReceiver)
        } catch (ignored: Exception) { }

        ctx
            .applicationContext
            .contentResolver
            .unregisterContentObserver(contentObserver)
    }

    override fun onPrimaryClipChanged() {
        LogHelper.e("SAVED!!!")
    }
}
