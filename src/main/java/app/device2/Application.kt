/*
 * Boots the device-side configuration service: it picks a device controller by brand, optionally
 * starts an FTP or HTTP polling client, watches the RS folder on external storage and listens for
 * scanner, settings and network broadcasts. Scanned barcodes, broadcast extras, files dropped into
 * the folder and the remote client all end up in SettingsDispatcher, which decrypts the data when
 * needed. The dispatcher then either applies it directly or passes it to SettingActivity.
 * Companion fields hold the instance, the chosen controller and the active client, so a
 * DeviceApplication must be constructed before controller() or the dispatcher's currentDevice is
 * read. A separate check asks a verify server whether this device is registered and drives the
 * lock-screen verify app from the answer.
 */
package app.device2

import android.annotation.SuppressLint
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.FileObserver
import android.os.Handler
import androidx.core.content.ContextCompat
import rs.device.configurator.data.BaseDeviceApi
import rs.device.configurator.data.DeviceInfo
import app.install.DeviceControlApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.device.DeviceController
import org.json.JSONObject
import rs.device.configurator.ui.SettingActivity
import rs.device.configurator.settings.ServerSettings
import rs.device.configurator.settings.SettingApply
import rs.device.configurator.settings.SettingParser
import app.settings.BundleJsonHolder
import app.settings.FileHelper
import app.settings.Logger
import rs.device.configurator.utils.CryptUtils
import app.settings.SettingsPrefs
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.net.UnknownHostException

/**
 * Broadcast registrations and startActivity calls in this class go through the wrapped context;
 * clipboard changes are only logged.
 */
class DeviceApplication(_context: Context) : ContextWrapper(_context),
    ClipboardManager.OnPrimaryClipChangedListener {
    val appContext: Context = _context
    /**
     * Same object as the companion's currentDevice; the receivers use this field and the
     * dispatcher uses the companion one.
     */
    private var deviceController: BaseDeviceApi

    private var decodeFilter: IntentFilter
    private var verifyFilter: IntentFilter
    private var mediaFilter: IntentFilter

    /**
     * Held in a field so the observer stays referenced for as long as it is watching.
     */
    val folderObserver: FileObserver

    var decodeReceiver: BroadcastReceiver
    private var sdCardReceiver: SdCardReceiver

    private var networkReceiver: BroadcastReceiver

    companion object {
        /**
         * Assigned only in the init block, so reading it before the first DeviceApplication is
         * built throws UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var currentDevice: BaseDeviceApi
        val dispatcher = SettingsDispatcher()

        /**
         * Replaced by setClientRunning(true) and interrupted and cleared by
         * setClientRunning(false).
         */
        var clientThread: Thread? = null
        @SuppressLint("StaticFieldLeak")
        var activeClient: ServerSettings? = null

        /**
         * Settings files dropped here are routed by extension in handleFileEvent, both at startup
         * and when written later.
         */
        val rsFolder = File(Environment.getExternalStorageDirectory(), "RS")

        var configureAction = "android.intent.CONFIGURE_DEVICE"
        /**
         * Barcode text containing this key is treated as a JSON provisioning payload instead of a
         * settings string.
         */
        val provisioningComponentExtra = "android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME"
        lateinit var deviceInfo: DeviceInfo
        lateinit var instance: DeviceApplication

        fun controller(): BaseDeviceApi = currentDevice

        fun applySettings(context: Context, settings: String, handler: Handler?, crypt: Boolean) =
            dispatcher.applySettings(context, settings, handler, crypt)
    }

    init {
        instance = this
        // The brand is lowercased before matching, so "Urovo" and "UROVO" both match; only
        // "quariza" selects DeviceController, and every other brand falls through to
        // DeviceControlApi.
        deviceController = when (Build.BRAND.lowercase()) {
            "ubx", "urovo" -> DeviceControlApi(_context)
            "quariza" -> DeviceController(_context)
            else -> DeviceControlApi(_context)
        }
        // Published before checkVerifyDevice and the dispatcher run, because both read the
        // controller through the companion.
        currentDevice = this.deviceController
        deviceController.logDeviceInfo()

        // check if the device is registered
        this.checkVerifyDevice()

        // If either server preference is on, a polling client starts; FTP takes precedence inside
        // setClientRunning when both are on.
        if (SettingsPrefs.prefs.isUseFtpServer(_context)
            || SettingsPrefs.prefs.isUseHttpServer(_context)
        ) dispatcher.setClientRunning(true, _context)

        // CONNECTIVITY_CHANGE also reaches decodeReceiver, but it matches no branch there, barcode
        // stays null and nothing happens.
        decodeFilter = IntentFilter("scanner.intent.ACTION_DECODE")
            .apply {
                addAction("rs.master.SETTING_ACTION")
                addAction("android.net.conn.CONNECTIVITY_CHANGE")
                addAction(configureAction)
            }
        // MEDIA_MOUNTED carries a file: URI, and a filter without a data scheme would not match
        // intents that carry data.
        mediaFilter = IntentFilter(Intent.ACTION_MEDIA_MOUNTED)
            .apply { addDataScheme("file") }

        // if the device is not verified yet, re-check the verification on network changes
        verifyFilter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            .apply {
                addAction("rs.check.verify.device")
            }

        // Reset on every start, so decodeReceiver applies its provisioning and "master" checks
        // until something enables the scanner again.
        SettingsPrefs.prefs.setScannerEnabled(false, this)

        // Files already present in the folder are processed once in the background; listFiles
        // returns null when the folder is missing, which skips the loop.
        CoroutineScope(Dispatchers.Default).launch {
            rsFolder.listFiles()?.let {
                for (f in it) {
                    if (f.isFile) {
                        handleFileEvent(f.name, applicationContext)
                    }
                }
            }
        }

        // FileObserver(File, Int) only exists from API 29; on older platforms the constructor call
        // raises NoSuchMethodError and the path-based fallback is used.
        folderObserver = try {
            object : FileObserver(rsFolder, FileObserver.CLOSE_WRITE or FileObserver.MOVED_TO) {
                override fun onEvent(event: Int, path: String?) {
                    handleFileEvent(path, _context)
                }
            }
        } catch (ex: NoSuchMethodError) {
            // The path constructor watches all events, so only CLOSE_WRITE is passed on; in this
            // fallback files moved into the folder are not picked up.
            object : FileObserver(rsFolder.absolutePath) {
                override fun onEvent(event: Int, path: String?) {
                    if (event == FileObserver.CLOSE_WRITE) {
                        handleFileEvent(path, _context)
                    }
                }
            }
        }

        // Created before startWatching, since the observer can only attach to a directory that
        // exists.
        if (!rsFolder.exists()) rsFolder.mkdirs()
        folderObserver.startWatching()

        decodeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                var barcode: String? = null
                when (intent.action) {
                    "scanner.intent.ACTION_DECODE" -> {
                        barcode = intent.getStringExtra("data_string")
                    }
                    // The "file" extra holds a settings string or file URI, which is imported
                    // without being treated as silent.
                    configureAction -> {
                        barcode = intent.getStringExtra("file")
                        if (barcode == null) return
                        dispatcher.importSettings(barcode, context, null, false)
                        return
                    }
                    "rs.master.SETTING_ACTION" -> {

                        // With no key, the full settings text comes in "settings_full_data";
                        // otherwise a one-line DeviceConfig entry is built from key, setting and
                        // params.
                        val key = intent.getStringExtra("key")
                        if (key.isNullOrEmpty()) {
                            val data = intent.getStringExtra("settings_full_data")
                            if (data.isNullOrEmpty()) return
                            val silent = intent.getBooleanExtra("silent", false)
                            dispatcher.importSettings(data, context, null, silent)
                            return
                        }
                        val setting = intent.getStringExtra("setting")
                        val params = intent.getStringExtra("params")
                        val silent = intent.getBooleanExtra("silent", false)
                        // For example, key "wifi", setting "ssid" and params "Net1" give
                        // "#!DeviceConfig\n wifi.ssid=Net1;".
                        val data = "#!DeviceConfig\n $key.$setting=$params;"
                        dispatcher.importSettings(data, context, null, silent)
                        return
                    }
                }
                barcode?.let { data ->
                    Logger.d("Receive: $data")

                    // When the scanner preference is enabled, every barcode is imported directly;
                    // otherwise the checks below decide.
                    if (!SettingsPrefs.prefs.isScannerEnabled(applicationContext)) {
                        // This match is case-sensitive, while the provisioning check below ignores
                        // case. An unprovisioned device therefore imports any barcode that lacks
                        // the exact key, and sends the rest to provisioning.
                        if (!deviceController.isDeviceProvisioned() && !data.contains(
                                provisioningComponentExtra
                            )
                        ) return dispatcher.importSettings(data, context, null, false)
                        if (data.contains(provisioningComponentExtra, true)) {
                            val intent = Intent(DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE_FROM_TRUSTED_SOURCE);
                            val bundle = Bundle()
                            // The barcode text is parsed as a JSON object and its keys are copied
                            // into the provisioning intent's extras.
                            BundleJsonHolder.writer.putJsonIntoBundle(bundle, JSONObject(data))
                            intent.putExtras(bundle)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            return
                        }
                        // On a provisioned device with the scanner disabled, only barcodes
                        // containing "master" are imported; all others are ignored.
                        if (!data.contains("master")) return
                    }

                    dispatcher.importSettings(data, context, null, false)
                }
            }
        }

        sdCardReceiver = SdCardReceiver()

        // Only reacts to a CONNECTED network state or to the explicit verify action; disconnect
        // broadcasts are ignored.
        networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val networkInfo = intent.getParcelableExtra<NetworkInfo?>("networkInfo")
                val state = networkInfo?.state
                val isConnected = state == NetworkInfo.State.CONNECTED
                if (isConnected || intent.action == "rs.check.verify.device") checkVerifyDevice()
            }
        }

        // other apps send these (targetSdk 34 wants the receiver's export state named)
        registerReceiver(decodeReceiver, decodeFilter, RECEIVER_EXPORTED)
        registerReceiver(sdCardReceiver, mediaFilter)
        // The network receiver is registered only while the device is unverified;
        // checkVerifyDevice unregisters it once the server confirms registration.
        if (!SettingsPrefs.prefs.isVerifyDevice(appContext)) registerReceiver(
            networkReceiver,
            verifyFilter, RECEIVER_EXPORTED
        )
    }

    /**
     * Routes every kind of settings input. importSettings reads and decrypts the data,
     * applyByAction chooses between applying it directly and opening SettingActivity, and
     * applySettings runs the parsed tasks.
     */
    class SettingsDispatcher {

        companion object {
            /**
             * Passes isUri = true, encrypted = false and force = false, so the data is applied
             * directly only in silent setup with the scanner disabled.
             */
            fun applyAction(uri: String, action: String, context: Context) {
                dispatcher.applyByAction(uri, true, action, false, context, null, false)
            }
        }

        /**
         * Read through on each access, so it always reflects the companion field set by the init
         * block.
         */
        val currentDevice: BaseDeviceApi
            get() = DeviceApplication.currentDevice

        fun getDeviceInfo(): DeviceInfo {
            return deviceInfo
        }

        fun applySettings(
            context: Context,
            settings: String,
            handler: Handler?,
            encrypted: Boolean
        ) {
            // RSCore scripts bypass the parser: the prefix is stripped and the rest goes to the
            // controller's executor, and failures are only printed.
            if (settings.startsWith("#!RSCore")) {
                try {
                    currentDevice.executor.execute(
                        settings.replace("#!RSCore", ""),
                        handler
                    )
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                // A null result means parsing failed and the handler gets the end message; an
                // empty list does nothing and sends no message.
                val tasks = SettingParser().parse(settings, context, encrypted)
                Logger.d("[Setting]: Found settings: ${tasks?.size ?: 0}")
                if (tasks != null) {
                    if (tasks.isNotEmpty()) {
                        // Posted to the main executor, which in turn starts a new thread, so
                        // SettingApply itself runs off the main thread.
                        ContextCompat.getMainExecutor(context).execute {
                            Thread(SettingApply(tasks, currentDevice, handler)).start()
                        }
                    }
                } else if (handler != null) handler.sendMessage(handler.obtainMessage(SettingApply.MESSAGE_END_APPLY_SETTINGS))
            }

        }


        /**
         * The silent flag is passed on as applyByAction's force argument, which skips
         * SettingActivity.
         */
        fun importSettings(
            data: String,
            context: Context,
            handler: Handler?,
            silent: Boolean
        ) {
            var settings = data
            val uri = Uri.parse(data)
            // For a file URI, its bytes replace the data; if the stream yields nothing, the URI
            // text itself continues as the settings.
            if (uri?.scheme == "file") {
                val bytes = context.contentResolver.openInputStream(uri)?.readBytes()
                if (bytes != null) {
                    val file = File(uri.path)
                    // The source file is deleted only when the delete-temp preference is on and
                    // the file lies inside the storage root.
                    if (file.exists() && SettingsPrefs.prefs.isDeleteTempFiles(context)
                        && SettingActivity.isInsideFolder(StoragePaths.storageRoot, file)) {
                        Logger.d("[Setting]: remove file \"${file.path}\"")
                        file.delete()
                    }
                    settings = bytes.toString(Charsets.UTF_8)
                }
            }
            val encrypted: Boolean
            // Text without a known header is assumed to be encrypted. If decrypting does not yield
            // a DeviceConfig header, the input is dropped without notice.
            if (!settings.startsWith("#!DeviceConfig") && !settings.startsWith("#!RSCore")) {
                settings = CryptUtils.decrypt(context, settings)
                if (!settings.startsWith("#!DeviceConfig")) return
                encrypted = true
            } else {
                encrypted = false
            }
            applyByAction(
                settings, false, "rs.settings.APPLY_DEVICE_SETTING", encrypted,
                context, handler, silent
            )


        }


        /**
         * With isUri false the data goes to SettingActivity as the "system_barcode" extra, and
         * with isUri true as the intent data.
         */
        fun applyByAction(
            data: String,
            isUri: Boolean,
            action: String,
            encrypted: Boolean,
            context: Context,
            handler: Handler?,
            force: Boolean
        ) {
            // The scanner lock is released before any attempt, and failures are only printed so
            // that applying can continue.
            try {
                currentDevice.setScannerLock(false)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // Since && binds tighter than ||, this reads (silent setup and scanner disabled) or
            // force, so force alone is enough to apply directly.
            if (SettingsPrefs.prefs.isSilentSetup(context) && !SettingsPrefs.prefs.isScannerEnabled(
                    context
                ) || force
            ) {
                val uri = Uri.parse(data)
                if (uri == null) return
                when (action) {
                    "rs.settings.APPLY_DEVICE_SETTING" -> {
                        // A file URI is read and applied, then deleted if it lies inside the
                        // storage root; other data is applied as the settings text itself.
                        if (uri.scheme != null && uri.scheme == "file") {
                            val bytes = context.getContentResolver().openInputStream(uri)?.readBytes()
                            if (bytes != null) {
                                applySettings(context, bytes.toString(Charsets.UTF_8), handler, encrypted)
                                val file = File(uri.path)
                                Logger.d("[Setting]: remove file \"${file.path}\"")
                                if (file.exists() && SettingActivity.isInsideFolder(StoragePaths.storageRoot, file)) file.delete()
                            }
                        } else applySettings(
                            context,
                            data,
                            handler,
                            encrypted
                        )
                        return
                    }
                    "rs.settings.APPLY_SCANNER_SETTING" ->
                        currentDevice.importScannerSettings(data, "Default")
                    "rs.settings.APPLY_KEYS_SETTING" ->
                        currentDevice.importKeyRemapSettings(uri.path)
                    else -> Logger.d("[Device]: action $action")
                }
            } else {
                // The new-task flag is needed because the context may not be an activity.
                val intent = Intent(context, SettingActivity::class.java)
                    .also { it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                    .also { it.action = action }
                if (isUri) intent.data = Uri.parse(data)
                else intent.putExtra("system_barcode", data)
                intent.putExtra("crypt", encrypted)
                context.startActivity(intent)
            }

        }


        /**
         * Stopping releases the client, clears it and interrupts its thread. Starting builds a new
         * client from the current preferences and runs it on a new thread.
         */
        fun setClientRunning(running: Boolean, context: Context) {
            val isFtp = SettingsPrefs.prefs.isUseFtpServer(context)

            if (!running) {
                activeClient?.run { this.release() }
                activeClient = null
                clientThread?.interrupt()
            } else {
                // The FTP variant adds user and password, while the HTTP variant passes false in
                // their place; both use the same interval preference.
                val client = if (isFtp) {
                    val address: String = SettingsPrefs.prefs.getFtpServerAddress(context)
                    val port = SettingsPrefs.prefs.getFtpServerPort(context)
                    val (user, password) = SettingsPrefs.prefs.getFtpCredentials(context)
                    val interval = SettingsPrefs.prefs.getServerInterval(context)
                    ServerSettings(address, port, interval.toLong(), user, password, context)
                } else {
                    val address: String = SettingsPrefs.prefs.getServerAddress(context)
                    val port = SettingsPrefs.prefs.getServerPort(context)
                    val interval = SettingsPrefs.prefs.getServerInterval(context)
                    ServerSettings(address, port, interval.toLong(), false, context)
                }

                activeClient = client
                clientThread = Thread(activeClient)
                clientThread!!.start()
            }
        }
    }

    /**
     * Runs on the IO dispatcher and returns the job. The verifying flag makes calls that arrive
     * during a check skip their work.
     */
    fun checkVerifyDevice(): Job {
        return CoroutineScope(Dispatchers.IO).launch {
            if (!verifying) {
                val intent = Intent("rs.lock.screen.verify").apply {
                    this.component = ComponentName("rs.lock.screen.verify", "rs.lock.screen.verify.MainActivity")
                }
                // An already verified device only tells the verify app state = true, without
                // contacting the server.
                if (SettingsPrefs.prefs.isVerifyDevice(appContext)) { // if device is already verified
                    intent.putExtra("state", true)
                    dispatcher.currentDevice.startActivity(intent)
                } else {
                    val server = URL(SettingsPrefs.prefs.getVerifyServer(appContext))
                    // Reachability is judged by resolving the server's host name; an unresolvable
                    // host counts as offline and the check ends with a log line.
                    val connected = try {
                        !InetAddress.getByName(server.host).equals("")
                    } catch (e: UnknownHostException) {
                        false
                    }
                    if (connected) {
                        verifying = true
                        var uuid: String?
                        try {
                            val info = deviceInfo
                            val mUrl = URL(server, "/verify/check/${info.deviceId},${info.imei}")
                            val huc = mUrl.openConnection() as HttpURLConnection
                            // Connect and read each time out after 3000 ms; a timeout lands in the
                            // catch below and nothing is sent to the verify app.
                            huc.connectTimeout = 3000
                            huc.readTimeout = 3000
                            // HTTP 404 means the device is not registered; any other response code
                            // marks it verified.
                            when (huc.responseCode) {
                                HttpURLConnection.HTTP_NOT_FOUND -> {
                                    uuid = huc.getHeaderField("uuid")
                                    // The lock launcher is installed from the bundled asset only
                                    // when the verify package is missing.
                                    if (dispatcher.currentDevice.appIsInstalled("rs.lock.screen.verify") == null) {
                                        dispatcher.currentDevice.installApplication(
                                            listOf(
                                                FileHelper.fileOps.copyAsset(
                                                    File(cacheDir, "lock_launcher.apk"),
                                                    appContext
                                                )?.path.toString()
                                            )
                                        )
                                    }
                                    // If the verify app is not yet home, it becomes the default
                                    // launcher, other apps are killed and the server's uuid is
                                    // handed over. If it is already home, only state = false is
                                    // sent.
                                    if (dispatcher.currentDevice.homePackageName != "rs.lock.screen.verify") {
                                        dispatcher.currentDevice
                                            .setDefaultLauncher("rs.lock.screen.verify", false)
                                        dispatcher.currentDevice
                                            .killBackgroundApps(arrayListOf("all"))
                                        Logger.info("SEND UYUID: $uuid")
                                        intent.putExtra("uuid", uuid)
                                    } else intent.putExtra("state", false)
                                }
                                else -> {
                                    // The verified flag is stored so later starts skip the server,
                                    // and the network receiver is unregistered; unregister errors
                                    // are ignored.
                                    intent.putExtra("state", true)
                                    SettingsPrefs.prefs.putPreference("verify_device", true, appContext)
                                    try {
                                        unregisterReceiver(networkReceiver)
                                    } catch (ex: Exception) {
                                    }
                                }
                            }
                            Logger.d("[verify]: state is ${intent.getBooleanExtra("state", false)}")
                            dispatcher.currentDevice.startActivity(intent)
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            Logger.e(ex.message.toString())
                        }
                    } else {
                        Logger.info("NOT AVAILABLE")
                    }
                }
                // Cleared at the end of every pass, including failed and offline ones, so the next
                // network change can retry.
                verifying = false
            }
        }
    }


    /**
     * Works only when the settings-folder preference is on, and dispatches on the text after the
     * last dot.
     */
    fun handleFileEvent(name: String?, context: Context) {
        if (SettingsPrefs.prefs.isUseSettingsFolder(applicationContext)) {
            // the file type is the part after the last dot
            val dotIndex = name?.lastIndexOf(".", ignoreCase = true) ?: -1
            val endIndex = name?.lastIndex ?: -1
            // A missing name or one without a dot is ignored.
            if (dotIndex == -1 || endIndex == -1) return
            // For example "wifi.rs" gives dotIndex 4 and endIndex 6, and the substring from 5 to 7
            // is "rs". "a.txt" matches no branch, and "a." gives an empty extension, which is also
            // ignored.
            when (name?.substring(dotIndex + 1, endIndex + 1)) {
                "rs" ->
                    dispatcher.importSettings(
                        "file://${rsFolder.path}/$name",
                        context, null, false
                    )

                "remap" -> SettingsDispatcher.applyAction(
                    "file:///${rsFolder.name}/$name",
                    "rs.settings.APPLY_KEYS_SETTING", context
                )

                "scan" ->
                    SettingsDispatcher.applyAction(
                        "${rsFolder.name}/$name",
                        "rs.settings.APPLY_SCANNER_SETTING", context
                    )
            }
        }
    }

    override fun onPrimaryClipChanged() {
        Logger.info("SAVED!!!")
    }


    /**
     * Read and written only by checkVerifyDevice.
     */
    private var verifying = false

}
