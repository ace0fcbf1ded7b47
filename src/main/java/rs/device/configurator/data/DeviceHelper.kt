/*
 * Wraps Android system services, hidden framework APIs reached by reflection, the vendor
 * DeviceManager and the uSDK behind one open class whose methods each apply or read one device
 * setting and mostly return a Const result code. The constructor looks up the services, starts
 * uSDK initialisation, reads the initial display density and binds the hidden idle and
 * notification services. onState later records whether the uSDK is available, and many methods
 * test that state before calling it. Settings reads and writes go through executeSetting, paths
 * resolve against external storage or the removable card through mediaCardFile, and downloadFile
 * or downloadFromFTP fetch files before installs and updates. Brand back-ends extend the class and
 * override its open members, many of which here only report no support.
 */
package rs.device.configurator.data

import android.annotation.SuppressLint
import app.broadcast.ReceiverState
import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.INotificationManager
import android.app.KeyguardManager
import android.app.UiModeManager
import android.app.admin.DeviceAdminInfo
import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.app.backup.BackupManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.IPackageDataObserver
import android.content.pm.IPackageInstallObserver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.device.DeviceManager
import android.device.KeyMapManager
import android.device.ScanManager
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.ProxyInfo
import android.net.Uri
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.os.BatteryManager
import android.os.Build
import android.os.DeadObjectException
import android.os.Environment
import android.os.IBinder
import android.os.IDeviceIdleController
import android.os.LocaleList
import android.os.PowerManager
import android.os.Process
import android.os.RemoteException
import android.os.SystemClock
import android.os.UserHandle
import android.os.UserManager
import android.os.storage.StorageManager
import android.provider.Settings
import android.security.KeyChain
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.Display
import android.view.inputmethod.InputMethodManager
import com.obrovik.framework.DeviceManagerPlus
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.URL
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import kotlin.math.ceil
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply
import rs.device.configurator.R
import rs.device.configurator.Constants.Companion.MEDIA_CARD_CONST
import rs.device.configurator.library.Const
import rs.device.configurator.library.Const.Companion.APPLICATION_NOT_INSTALLED
import rs.device.configurator.library.Const.Companion.EXECUTE_COMPLETE
import rs.device.configurator.library.Const.Companion.FAILED_TO_CONNECT
import rs.device.configurator.library.Const.Companion.FILE_NOT_FOUND
import rs.device.configurator.library.Const.Companion.FUNCTION_NOT_SUPPORTED_ERROR
import rs.device.configurator.library.Const.Companion.INCORRECT_VALUE
import rs.device.configurator.library.Const.Companion.KEYBOARD_NOT_FOUND
import rs.device.configurator.library.Const.Companion.METHOD_NOT_FOUND
import rs.device.configurator.library.Const.Companion.SERVER_ERROR
import rs.device.configurator.library.Const.Companion.USB_MODE_NOT_FOUND
import rs.device.configurator.library.Const.Companion.USER_NOT_FOUND
import rs.device.configurator.library.Const.Companion.VALUE_IS_EMPTY
import rs.device.configurator.model.FTPInfo
import rs.device.configurator.model.WifiProxyModel
import rs.device.configurator.utils.BeanShellExecutor
import rs.device.configurator.utils.BrightnessUtil
import rs.device.configurator.utils.LogHelper
import rs.device.configurator.utils.PreferencesUtils
import rs.device.configurator.utils.WifiConfigUtils

/**
 * Implements DeviceManagerPlus.InitListner so the uSDK can report its status through onState.
 * Subclasses replace the open members for specific hardware.
 */
open class DeviceHelper(_context: Context) : DeviceManagerPlus.InitListner {

    /**
     * Kept for the object's lifetime. getInstance stores the Context of its first caller, so later
     * callers share that one.
     */
    val context: Context = _context

    private val userHandle: UserHandle = Process.myUserHandle()

    //External storage path
    protected val externalStorage = Environment.getExternalStorageDirectory().absolutePath

    /**
     * Loaded by name while the object is built, so a platform without this hidden class makes
     * construction throw ClassNotFoundException. setLocale uses it to reach and persist the
     * running configuration.
     */
    private val activityManagerNative: Class<*> = Class.forName("android.app.ActivityManagerNative")

    /**
     * Shared by every package lookup in the class, including appIsInstalled, getAppResolveInfo and
     * the enable, clear and kill helpers.
     */
    private val packageManger: PackageManager = context.packageManager

    //Location providers
    private val locationProviders = arrayOf(
        LocationManager.GPS_PROVIDER,
        LocationManager.NETWORK_PROVIDER,
        "wifi"
    )

    //Bluetooth connection service
    private val btManager: BluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    //Interface for accessing scheduling and timing services
    private val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    //Interface for audio service
    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    //Program service interface (something like task-manager)
    private val activityManager: ActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    //Read Wifi Module Information
    val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    //Reading built-in scanner
    val scanManager: ScanManager

    //Runs #!RSCore scripts (BeanShell) against this device
    val executor: BeanShellExecutor by lazy { BeanShellExecutor(context, this) }

    //Read info of a hardware key
    private val keyManager: KeyMapManager

    /**
     * Flag mask passed to every getPackageInfo, getInstalledPackages and queryBroadcastReceivers
     * call here. Changing it changes which fields the PackageInfo and ResolveInfo results carry
     * for all of those callers.
     */
    private val PACKAGE_FLAGS = 4239

    //Mode display list on USB
    private val USB_MODE_LIST = arrayOf("rndis", "ptp", "mtp", "midi", "none", "audio_source", "accessory")

    //The manager of access to the lower layers of the software device
    lateinit var deviceManager: DeviceManager

    //Determines if the uSDK API is available
    private var deviceManagerState: DeviceManagerPlus.STATUS? = DeviceManagerPlus.STATUS.NO_SERVICE

    //NFC service
    private val nfcManager: NfcManager

    //Interface for managing the lock screen
    private val keyGuardManager: KeyguardManager

    //Interface for tagging devices and NFC tags
    var nfcAdapter: NfcAdapter? = null

    //Information about memory, including mounting the USB flash drive and SD card
    private val storageManager: StorageManager

    //Manage users available on the device
    private val userManager: UserManager

    //Read Cell Module Information
    val telephonyManager: TelephonyManager

    //UI mode service
    private val uiManager: UiModeManager

    //Interface for the method of entering the information
    private val inputMethodManager: InputMethodManager

    //A class for energy management
    private val powerManager: PowerManager

    //Interface for operations carried out by applications
    protected val appOpsManager: AppOpsManager

    //Change access to the hardware on the device
    protected val dpm: DevicePolicyManager

    //Saving the scanner's configuration to a file
    private val ACTION_EXPORT_SCANNER_CONFIG = "com.obrovik.datawedge.EXPORT_SCANNER_CONFIG"

    //Scanner options on a device
    private val ACTION_IMPORT_SCANNER_CONFIG = "action.IMPORT_SCANNER_CONFIG"
    /**
     * Extra keys of the scanner import and export broadcasts. The action extra carries 1 for
     * import and 2 for export, the path extra carries a file path, and the profile extra names the
     * scanner profile.
     */
    private val SCANNER_CONFIG_ACTION = "config_action"
    private val SCANNER_CONFIG_FILE_PATH = "configFilepath"
    private val SCANNER_PROFILE_NAME = "profileName"

    //List of supported display modes
    private val SCALES_NAME = arrayOf("small", "default", "large", "largest")

    //Interface for managing USB
    private val usbManager: UsbManager

    //Dynamically wrapping Android properties
    protected val systemProperty = Class.forName("android.os.SystemProperties").run {
        // Resolves the hidden static SystemProperties.set(String, String) once. changeBand invokes
        // it with a null receiver, which is allowed because the method is static.
        getMethod("set", String::class.java, String::class.java)
    }

    //Hidden system service interfaces obtained through ServiceManager
    private lateinit var idleController: IDeviceIdleController
    /**
     * Both are bound in the constructor by initDeviceIdle and initNotificationManager. Those calls
     * are not wrapped in a try, so a failure there stops construction rather than leaving these
     * unset.
     */
    private lateinit var notificationManager: INotificationManager

    //Definition of the available radio channels for a network with certain frequencies
    protected val channels2Ghz = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13)
    /**
     * Position matters in both arrays. Channel lists exchanged with deviceManager use 1-based
     * indexes into them, so index 1 means 36 and index 25 means 165 in the 5 GHz list, while in
     * the 2.4 GHz list index and channel number are equal. Reordering either array changes what
     * every stored index means.
     */
    protected val channels5Ghz = intArrayOf(
        36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112,
        116, 120, 124, 128, 132, 136, 140, 144, 149, 153,
        157, 161, 165
    )
    //Default display density
    private var defaultDensity = DisplayMetrics.DENSITY_HIGH

    //A class for managing the way an application or activity is displayed
    private var windowManagerService: Any? = null

    /**
     * Order matters here. initUSDK assigns deviceManager first, and the hidden service interfaces
     * are bound last. NFC and window-manager failures are caught and logged, so the helper still
     * builds on devices without them.
     */
    init {
        // false starts the uSDK at once instead of waiting for a package install. Its status
        // arrives later through onState.
        initUSDK(false)
        scanManager = ScanManager()
        keyManager = KeyMapManager(context)
        nfcManager = context.getSystemService(Context.NFC_SERVICE) as NfcManager
        keyGuardManager = context.getSystemService(KeyguardManager::class.java) as KeyguardManager
        try {
            // Reading the default adapter may fail on hardware without NFC. nfcAdapter then stays
            // null, and enableNFC later reports MODULE_NOT_SUPPORTED.
            nfcAdapter = nfcManager.defaultAdapter
        } catch (e: NullPointerException) {
            LogHelper.w("[Device]: Failed to initialize NFC module")
        }

        storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        userManager = context.getSystemService(Context.USER_SERVICE) as UserManager
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        uiManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
        usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

        try {
            // WindowManagerGlobal.getWindowManagerService is static, so the Class object passed to
            // invoke is ignored as a receiver. The service object is kept for changeScreenDensity.
            val windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal")

            windowManagerService = windowManagerGlobal
                .getDeclaredMethod("getWindowManagerService").invoke(windowManagerGlobal)

            val iWindowManager = Class.forName("android.view.IWindowManager")
            // The initial density is the value the default display starts with, before any forced
            // density. getDensitySize and changeScreenDensity scale from it. If this reflection
            // fails, it stays DENSITY_HIGH.
            defaultDensity =  iWindowManager
                .getDeclaredMethod("getInitialDisplayDensity", Integer.TYPE)
                .invoke(windowManagerService, Display.DEFAULT_DISPLAY) as Int

        } catch (e: Exception) {
            LogHelper.e("[Device]: ${e.message}")
        }

        // Both bind binder services through the hidden ServiceManager.getService. Unlike the steps
        // above they are not guarded, so a missing service makes the cast to IBinder throw and
        // construction fails.
        initDeviceIdle()
        initNotificationManager()
    }

    /**
     * With isSDK true, it marks the uSDK unavailable and delays DeviceManagerPlus.initialize until
     * the next PACKAGE_ADDED broadcast, such as the install of the uSDK package. With false, it
     * initialises at once. Either way a new DeviceManager is created immediately, and onState
     * creates another one when the status is SUCCESS.
     */
    fun initUSDK(isSDK: Boolean) {
        if (isSDK) {
            deviceManagerState = DeviceManagerPlus.STATUS.NO_SERVICE
            // Initialize the uSDK once a package has been installed
            object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    // The receiver unregisters itself on the first package broadcast, so each
                    // initUSDK(true) call triggers initialisation once.
                    DeviceManagerPlus.initialize(context, this@DeviceHelper)
                    context.unregisterReceiver(this)
                }
            }.also {
                context.registerReceiver(it, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply {
                    addDataScheme("package")
                })
            }
        } else {
            DeviceManagerPlus.initialize(context, this)
        }
        deviceManager = DeviceManager()
    }

    /**
     * Reads Context.DEVICE_IDLE_CONTROLLER by reflection to get the service name. It then asks
     * ServiceManager for the binder and wraps it as IDeviceIdleController.
     * changePowerSaveWhiteList and getPowerSaveWhiteList call through the result.
     */
    private fun initDeviceIdle() {
        val controllerName = ((Context::class.java
            .getField("DEVICE_IDLE_CONTROLLER")
            .get(context)) as String)
        val serviceManager = Class.forName("android.os.ServiceManager")
        val deviceIdleBinder = serviceManager
            .getMethod("getService", String::class.java)
            .invoke(serviceManager, controllerName) as IBinder

        idleController = IDeviceIdleController.Stub.asInterface(deviceIdleBinder)
    }

    /**
     * Binds the notification service the same way as initDeviceIdle. enableNotificationApp and
     * getNotificationState call the hidden per-package methods on the INotificationManager it
     * stores.
     */
    private fun initNotificationManager() {
        @Suppress("PrivateApi")
        val serviceManager = Class.forName("android.os.ServiceManager")

        val controllerName = Context.NOTIFICATION_SERVICE
        val notificationBinder = serviceManager
            .getMethod("getService", String::class.java)
            .invoke(serviceManager, controllerName) as IBinder

        notificationManager = INotificationManager.Stub.asInterface(notificationBinder)
    }

    /**
     *
     * @param enabled
     * May be true or false
     */
    open fun statusBarState(enabled: Boolean): Int {
        // Calls deviceManager without checking the uSDK state. Only a missing method becomes
        // METHOD_NOT_FOUND; other exceptions reach the caller.
        LogHelper.i("[statusBarState]: $enabled")
        return try {
            deviceManager.enableStatusBar(enabled)
            Const.EXECUTE_COMPLETE
        } catch (e: NoSuchMethodException) {
            LogHelper.e("statusBarState", e)
            Const.METHOD_NOT_FOUND
        }
    }

    /**
     * Defines whether the system panel is enabled
     * @return
     * false when the uSDK service is not available
     */

    open fun isStatusBarEnabled(): Boolean {
        // The property comes back as text and is parsed, so a non-numeric value throws
        // NumberFormatException. A stored 0 returns true and any other number returns false.
        // Without the uSDK the answer is false.
        if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            DeviceManagerPlus.get(context).getSettingProperty("System-UROVO_STATUSBAR_ENABLE").also {
                return it.toInt() == 0
            }
        }
        return false
    }

    /**
     * Grant permissions
     * @param apps
     * list of applications (names or package names) to grant permissions to
     * @return
     * function not supported, list is empty or the function completed successfully
     */
    fun grantPermissions(apps: List<String>?): Int {
        // A null or empty list returns LIST_IS_EMPTY before any lookup.
        if (apps.isNullOrEmpty()) return Const.LIST_IS_EMPTY
        LogHelper.i("[grantPermissions]: candidates: ${apps.size}")

        // Without the uSDK nothing is granted, and FUNCTION_NOT_SUPPORTED_ERROR is returned after
        // the list check.
        if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            apps.forEach { application ->
                LogHelper.i("[grantPermissions]: Trying to grant permissions to the $application application")
                // A name with a dot is looked up as a package, any other name as an app label; see
                // appIsInstalled.
                val info = appIsInstalled(application)
                info?.run {
                    if (requestedPermissions != null) {
                        if (requestedPermissions.isNotEmpty()) {
                            val permissions = ArrayList<String>()
                            // Collects only requested permissions that are not yet granted and
                            // whose names start with android.permission, so custom permissions are
                            // left out. Example: an app requesting a denied CAMERA permission plus
                            // a vendor permission gets a list holding only CAMERA.
                            requestedPermissions.forEach { permission ->
                                if (packageManger.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED)  {
                                    if (permission.startsWith("android.permission")) {
                                        permissions.add(permission)
                                    }
                                }
                            }
                            try {
                                // A RemoteException is swallowed so the loop moves on to the next
                                // app. The failing app gets no grant and no log entry.
                                setAppPermissionPolicy(packageName, permissions.toTypedArray(), true)
                            } catch (e: RemoteException) {
                            }
                        }
                    }
                } ?: apply {
                    LogHelper.w("[grantPermissions]: Application \"$application\" is not installed!")
                }
            }
            // After the loop, the uSDK profile package is removed as device admin. This runs
            // whether or not any permission was granted.
            setDeviceAdmin("com.obrovik.usdk.profile", false)
            return Const.EXECUTE_COMPLETE
        }
        LogHelper.e("[grantPermissions]: function not supported!")
        return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    /**
     * Revoke permissions to a specific application
     * @param app
     * the name of the application from which permissions are removed
     * @param permissions
     * list of permissions to be revoked, or "all" as the first element
     * @return
     * list of permissions is empty, application not installed
     * or the function completed successfully
     */
    fun revokePermissions(app: String, permissions: List<String>?): Int {
        LogHelper.i("[revokePermissions]: revoke permissions to the $app application")

        // A null or empty list returns before the app is looked up.
        if (permissions.isNullOrEmpty()) return Const.LIST_IS_EMPTY
        val info = appIsInstalled(app)
        info?.run {
            // "all" as the first element means every requested permission that is currently
            // granted. Any other list is passed on exactly as given, without checking which of its
            // entries are granted.
            if (permissions[0] == "all") {
                if (requestedPermissions != null) {
                    if (requestedPermissions.isNotEmpty()) {
                        val permissionList = ArrayList<String>()
                        requestedPermissions.forEach { permission ->
                            if (packageManger.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED)  {
                                permissionList.add(permission)
                            }
                        }
                        // This path needs status SUCCESS exactly, where grantPermissions accepts
                        // any status but NO_SERVICE. With another status nothing is revoked, and
                        // the method still returns EXECUTE_COMPLETE.
                        if (deviceManagerState == DeviceManagerPlus.STATUS.SUCCESS) {
                            setAppPermissionPolicy(packageName, permissionList.toTypedArray(), false)
                        }
                    }
                }
            } else if (deviceManagerState == DeviceManagerPlus.STATUS.SUCCESS) {
                setAppPermissionPolicy(packageName, permissions.toTypedArray(), false)
            }
        } ?: apply {
            // Returns from the whole method, so the admin removal below runs only for installed
            // apps.
            LogHelper.w("[revokePermissions]: Application \"$app\" is not installed!")
            return Const.APPLICATION_NOT_INSTALLED
        }
        setDeviceAdmin("com.obrovik.usdk.profile", false)
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Verification that an application is installed on the device
     */
    fun appIsInstalled(application: String): PackageInfo? {
        // A dot marks a package name, which is looked up directly; any exception, such as
        // NameNotFoundException, gives null. A name without a dot is compared with each installed
        // app's label, so "Camera" returns the first package whose label equals Camera.
        if (application.contains(".")) {
            return try {
                packageManger.getPackageInfo(application, PACKAGE_FLAGS)
            } catch (e: Exception) {
                null
            }
        }
        // Loads every installed package with the full flag mask before comparing labels, which
        // costs far more than the direct lookup.
        val packages = packageManger.getInstalledPackages(PACKAGE_FLAGS)
        return packages.find { it.applicationInfo.loadLabel(packageManger) == application }
    }

    /**
     * Returns the first broadcast receiver for intent that belongs to application, or null. The
     * match is by package name when the string has a dot and by the receiver's label otherwise.
     * Callers use the result to address a broadcast explicitly.
     */
    protected fun getAppResolveInfo(application: String, intent: Intent): ResolveInfo? {
        if (application.contains(".")) {
            for (app in packageManger.queryBroadcastReceivers(intent, PACKAGE_FLAGS)) {
                if (application == app.activityInfo.packageName) {
                    return app
                }
            }
        } else {
            for (app in packageManger.queryBroadcastReceivers(intent, PACKAGE_FLAGS)) {
                if (application == app.activityInfo.loadLabel(packageManger)) {
                    return app
                }
            }
        }
        return null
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
        // Handles the paths in order and stops at the first failure. Any exception inside one item
        // returns SERVER_ERROR, and an install timeout returns FUNCTION_NOT_SUPPORTED_ERROR; the
        // remaining paths are not processed. A null or empty list returns LIST_IS_EMPTY.
        if (paths.isNullOrEmpty())
            return Const.LIST_IS_EMPTY
        LogHelper.i("[installApplication]: Installation candidates: " + paths.size + "; Uninstalling the installer: " + isDelete)
        try {
            paths.forEach {
                try {
                    val uri = Uri.parse(it)
                    val schema = uri.scheme?.lowercase(Locale.ROOT)
                    val path = uri.path?.lowercase(Locale.ROOT)
                    // A path equal to http or https also counts as a link, covering input that
                    // Uri.parse reads with no scheme.
                    val apkFile: File = if (schema == "http" || schema == "https" || path == "http" || path == "https") {
                        val timestamp = SimpleDateFormat("yyyy_mm_dd_mm_ss", Locale.getDefault()).format(Date())
                        // The temporary file is RS/~rstemp_<timestamp>.apk relative to external
                        // storage. replace = true lets a file of the same name be overwritten.
                        val tempFile = File("RS", "~rstemp_$timestamp.apk")
                        // dest is the parent folder RS, so downloadFile writes under external
                        // storage/RS, which is where the File built after the check points.
                        val status = downloadFile(fileName = tempFile.name, dest = tempFile.parent, url = it, replace = true)
                        // Checking the download result
                        if (status != Const.EXECUTE_COMPLETE) throw SocketException("[installApplication]: error code: " + Const.SERVER_ERROR + " Server request code: " + status)
                        File(externalStorage, tempFile.path)
                    } else {
                        // A path containing /mediacard/ is mapped onto the removable card.
                        // Otherwise specificPath true reads the path from the filesystem root, and
                        // false reads it relative to external storage.
                        if (it.contains("/mediacard/"))
                            mediaCardFile(it)
                        else
                            File(if (specificPath == true) "/" else externalStorage, it)
                    }
                    // Install
                    if (apkFile.exists()) {
                        LogHelper.i("[installApplication]: installing: " + apkFile.path)
                        // The back-end installs and completes the state when its install callback comes.
                        val observer = ReceiverState()
                        // The observer is registered under the package name read from the APK
                        // before the install starts, so a back-end's package events can also
                        // complete it. An unreadable archive skips the registration.
                        packageManger.getPackageArchiveInfo(apkFile.path, 0)?.let { addPackageObserver(it.packageName, observer) }
                        // Calls the open two-argument overload. By default it passes the path to
                        // deviceManager with an InstallObserver that sets observer.completed.
                        installApplication(apkFile.path, observer)
                        // The deadline is 60000 ms. Polling every 1500 ms gives about 40 checks at
                        // most. With createObserver false the loop is skipped and the next step
                        // runs at once.
                        val timeout = System.currentTimeMillis() + 60000
                        // Waiting up to a minute for the installation callback
                        while (!observer.completed && createObserver) {
                            if (System.currentTimeMillis() >= timeout) {
                                // A timeout ends the whole call and leaves the APK in place even
                                // when isDelete is true.
                                return Const.FUNCTION_NOT_SUPPORTED_ERROR
                            }
                            Thread.sleep(1500)
                        }
                        // Uninstalling the installer
                        if (isDelete) {
                            LogHelper.i("[installApplication]: remove file " + apkFile.absolutePath)
                            // Deletion happens after the wait, or right away when createObserver
                            // is false.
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
        // Each name is resolved through appIsInstalled. Unknown names are skipped silently, and
        // the helper's own package is never uninstalled. A missing uninstall method stops the loop
        // with METHOD_NOT_FOUND.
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
        // The default only applies when the argument is omitted; null or empty returns
        // LIST_IS_EMPTY. "all" as the first element unpairs every bonded device. Otherwise each
        // entry is a MAC address for getRemoteDevice, which throws IllegalArgumentException for a
        // malformed address. Unpair failures are logged and ignored, so the result is
        // EXECUTE_COMPLETE.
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
            // removeBond is hidden on BluetoothDevice, so it is looked up by reflection on the
            // runtime class.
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
        // Both values are required; a missing one returns EMPTY_PAIR_PARAMS. A device already
        // bonded is left as it is.
        if (mac != null && password != null) {
            LogHelper.i("[pairDevice]: pair with: $mac")
            try {
                val mRemoteDevice = btManager.adapter.getRemoteDevice(mac)
                if (!btManager.adapter.bondedDevices.contains(mRemoteDevice)) {
                    // Confirmation and PIN are set before createBond starts bonding. Any
                    // exception, such as a missing permission or a bad address, becomes
                    // PAIR_DEVICE_ERROR.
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
        // A percent outside 0..100 is rejected. Inside that range, getBrightness(Int) maps it to
        // the hardware level that is stored in screen_brightness.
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

    /**
     * Looks the percent up in BrightnessUtil.screenTable. A percent with no entry falls back, by
     * recursion, to the nearest lower percent that has one. Example: if 37 has no entry but 36
     * does, 37 gives the level for 36. If no entry exists down to 0, the recursion reaches -1 and
     * returns 100.
     */
    private fun getBrightness(value: Int): Int {
        var level = value
        if (level in 0..100) {
            if (BrightnessUtil.screenTable[level] == null) {
                level--
                return getBrightness(level)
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
        // Walks the table in its iteration order and returns the first percent whose level reaches
        // the stored one, so the table must list rising levels for the match to be the closest. A
        // level above every entry gives 100.
        val level = executeSetting(setting = "system", type = "int", getResult = true, param = "screen_brightness").toInt()
        // The stored value is the hardware level: map it back to the percent that gives it.
        return BrightnessUtil.screenTable.entries.firstOrNull { it.value >= level }?.key ?: 100
    }

    /*
    Get adaptive display
    *
    */
    fun isAdaptiveDisplayEnable(): Boolean {
        // A failed read gives "0" from executeSetting, so the answer is false.
        return executeSetting(setting = "system", type = "int", getResult = true, param = "screen_brightness_mode").toInt() == 1
    }

    /*
    Getting info about display sleep
    *
    * @return mins
    */
    fun getDisplaySleep(): Float {
        // Maps the stored timeout in milliseconds to the minute values screenSleep accepts. 15000
        // gives 0.15 and 30000 gives 0.3; these are labels, not fractions of a minute.
        // Int.MAX_VALUE means never and gives 0, and any other value gives -1.
        return when (executeSetting(setting = "system", type = "int", getResult = true, param = "screen_off_timeout").toInt()) {
            15000 -> 0.15f
            30000 -> 0.3f
            60000 -> 1f
            120000 -> 2f
            300000 -> 5f
            600000 -> 10f
            1800000 -> 30f
            Int.MAX_VALUE -> 0f
            else -> -1f
        }
    }

    /*
    * Does the device auto-rotate support?
    */
    fun isAutoRotateEnable(): Boolean {
        // A stored 1 means the accelerometer drives rotation. A failed read gives false.
        return executeSetting(setting = "system", type = "int", getResult = true, param = "accelerometer_rotation").toInt() == 1
    }

    /*
    * Does device night light support?
    */
    fun isNightLightEnable(): Boolean {
        // Reads the flag that enableNightMode writes. A missing setting reads as false.
        return executeSetting(setting = "secure", type = "int", getResult = true, param = "night_display_activated").toInt() == 1
    }

    /*
    * Does the device dark mode change?
    */
    fun isDarkThemeEnable(): Boolean {
        // Reads UiModeManager instead of Settings. Only MODE_NIGHT_YES counts, so automatic or
        // custom night modes read as false.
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
        // Uses exact float comparison against the four scales changeFontSize writes. Any other
        // scale, such as 1.1 set elsewhere, returns Unknown.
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
        // Compares the current densityDpi with the values changeScreenDensity computes from
        // defaultDensity. Example with defaultDensity 400: small is 400 - 60 = 340, default is
        // 400, and large is 400 + 50 = 450. Anything else is Unknown.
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
        // Only the seven listed minute values and 0 are accepted. 0 stores Int.MAX_VALUE, which
        // getDisplaySleep reads back as 0. Example: 5f is stored as 300000 ms.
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
        // AlarmManager.setTime needs the SET_TIME permission. Without it a SecurityException is
        // thrown, which this method does not catch.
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
        // The time zone must be an id AlarmManager knows. An unknown id throws
        // IllegalArgumentException, which reaches the caller.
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
        // auto_time and auto_time_zone are written one after the other. setSyncTime and
        // setSyncDate below each write only one of the two.
        executeSetting(setting = "global", type = "int", getResult = false, param = "auto_time", value = if (networkTime) "1" else "0")
        executeSetting(setting = "global", type = "int", getResult = false, param = "auto_time_zone", value = if (timeZone) "1" else "0")
        return Const.EXECUTE_COMPLETE
    }

    fun setSyncTime(enabled: Boolean): Int {
        executeSetting(setting = "global", type = "int", getResult = false, param = "auto_time", value = if (enabled) "1" else "0")
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Writes auto_time_zone, the same key getSyncDateState reads and the second key set by
     * setTime(Boolean, Boolean).
     */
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
        // Only 12 or 24 are stored. ACTION_TIME_CHANGED is sent after the write; any other value
        // returns WRONG_FORMAT and writes nothing.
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
        // Returns the stored 12 or 24. A missing setting makes executeSetting fall back to "0", so
        // the result is then 0.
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
            // Rounds up to a whole volume step. Example: 50 percent of a 15-step stream is
            // ceil(7.5) = 8. 0 gives step 0, and 100 gives the stream's maximum.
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
        // Any Int is passed straight to AudioManager; no range check is made here.
        audioManager.ringerMode = mode
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Get volume level in percent
     *
     * @param stream AudioManager.STREAM_ALARM
     */
    fun getStreamVolume(stream: Int): Int {
        // A voice-call or alarm stream at step 1 is reported as 0 percent. Otherwise the result is
        // steps times 100 divided by the maximum, truncated. Example: 7 of 15 steps gives 700 / 15
        // = 46.67, returned as 46.
        if (stream == AudioManager.STREAM_VOICE_CALL && audioManager.getStreamVolume(stream) == 1) {
            return 0
        } else if (stream == AudioManager.STREAM_ALARM && audioManager.getStreamVolume(stream) == 1) {
            return 0
        }
        val vol = ceil((audioManager.getStreamVolume(stream) * 100).toFloat())
        return (vol / (audioManager.getStreamMaxVolume(stream))).toInt()
    }

    /**
     * Puts the new locale first in the current system locale list and keeps the existing ones
     * after it. The LinkedHashSet keeps their order and drops duplicates. It then persists the
     * configuration through the hidden ActivityManagerNative default and tells BackupManager that
     * settings changed. Any reflection or permission failure is logged and returned as
     * METHOD_NOT_FOUND.
     */
    @SuppressLint("SoonBlockedPrivateApi")
    fun setLocale(locale: String?): Int {
        if (locale.isNullOrEmpty()) {
            return Const.VALUE_IS_EMPTY
        }
        LogHelper.i("[setLocale]: set locale \"$locale\"")
        try {
            // Locale(String) takes the whole string as the language, so "en_US" is not split into
            // language and country.
            val newLocale = Locale(locale)
            val amn = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative)
            val configuration = amn.javaClass.getMethod("getConfiguration").invoke(amn)
            val localeList = configuration.javaClass.getMethod("getLocales").invoke(configuration) as LocaleList
            val list = mutableSetOf<Locale>(newLocale)
            for (i in 0 until localeList.size()) {
                list.add(localeList.get(i))
            }
            val setLocale = configuration.javaClass.getMethod("setLocales", LocaleList::class.java)
            setLocale.invoke(configuration, LocaleList(*list.toTypedArray()))
            // userSetLocale is a hidden field set by reflection; it marks the change as chosen by
            // the user.
            configuration.javaClass.getDeclaredField("userSetLocale").setBoolean(configuration, true)
            amn.javaClass.getMethod("updatePersistentConfiguration", Configuration::class.java)
                .invoke(amn, configuration)
            BackupManager.dataChanged("com.android.providers.settings")
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e("[setLocale]: ${e.message}")
            return Const.METHOD_NOT_FOUND
        }
        return Const.EXECUTE_COMPLETE
    }
    fun getCurrentLocale(): String {
        // Reads this process's default Locale, not the configuration that setLocale writes.
        return Locale.getDefault().language
    }
    fun enableLocation(enabled: Boolean): Int {
        // Writes location_mode as 3 or 0. isLocationEnabled treats only 3 as on.
        LogHelper.i("[enableLocation]: mode set $enabled")
        executeSetting(
                setting = "secure",
                type = "int",
                getResult = false,
                param = "location_mode",
                value = if(enabled) "3" else "0")
        return Const.EXECUTE_COMPLETE
    }
    fun changeLocationProviders(providers: Array<String>?): Int {
        // Accepts one to three providers. It first removes gps, network and wifi with "-name"
        // writes, then adds each requested provider with "+name". Among those three, only the
        // listed ones end up allowed.
        if (providers.isNullOrEmpty() || providers.size > 3) {
            return Const.LOCATION_PROVIDERS_SIZE_ERROR
        }
        for (provider in locationProviders) {
            executeSetting(
                    setting = "secure",
                    type = "string",
                    getResult = false,
                    param = "location_providers_allowed",
                    value = "-$provider")
        }
        for (item in providers) {
            LogHelper.i("[changeLocationProviders]: set $item")
            executeSetting(
                    setting = "secure",
                    type = "string",
                    getResult = false,
                    param = "location_providers_allowed",
                    value = "+$item")
        }
        return Const.EXECUTE_COMPLETE
    }
    fun isLocationEnabled(): Boolean {
        return executeSetting(
                setting = "secure",
                type = "int",
                getResult = true,
                param = "location_mode").toInt() == 3
    }
    fun getLocationProviders(): String {
        // Returns the comma-separated provider string as stored, or "0" when it cannot be read.
        return executeSetting(
                setting = "secure",
                type = "string",
                getResult = true,
                param = "location_providers_allowed")
    }
    fun enableWifi(enabled: Boolean): Int {
        LogHelper.i("[enableWifi]: set $enabled")
        // The WifiManager setter is asynchronous, so wifiState can still read enabling or
        // disabling right after this call.
        wifiManager.isWifiEnabled = enabled
        return Const.EXECUTE_COMPLETE
    }
    /**
     * Adds a WPA or WPA2 personal network, wrapping the SSID and key in quotes as
     * WifiConfiguration expects for plain text values. It then switches to the network when Wi-Fi
     * is on, or only enables it otherwise. A failed addNetwork, which returns -1, still ends in
     * EXECUTE_COMPLETE.
     */
    fun addWifi(ssid: String, preSharedKey: String, isHidden: Boolean = false): Int {
        LogHelper.i("[addWifi]: add \"$ssid\"")
        if (wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLED || wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLING) {
            enableWifi(true)
        }
        val wifiConfig = WifiConfiguration()
        wifiConfig.SSID = "\"$ssid\""
        wifiConfig.preSharedKey = "\"${preSharedKey}\""
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN) // [WPA2]
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA) // [WPA]
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK) // [WPA2]
        wifiConfig.hiddenSSID = isHidden
        // Priority 1000 ranks this network above saved networks with lower priority when the
        // system chooses among them.
        wifiConfig.priority = 1000
        val netId: Int = wifiManager.addNetwork(wifiConfig)
        if (-1 != netId) {
            if (wifiManager.isWifiEnabled) {
                // disconnect, enableNetwork with attemptConnect true, and reconnect together move
                // the device off its current network onto the new one.
                wifiManager.disconnect()
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect()
            } else {
                wifiManager.enableNetwork(netId, false)
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    fun connectWifi(ssid: String?): Int {
        LogHelper.i("[connectWifi]: connect to $ssid")
        // A null or empty SSID returns VALUE_IS_EMPTY before the saved networks are read.
        if (ssid.isNullOrEmpty()) {
            return Const.VALUE_IS_EMPTY
        }
        var isFind = false
        for (config in wifiManager.configuredNetworks) {
            // Compared with the stored SSID, which WifiConfiguration keeps in double quotes for
            // plain names, so ssid must include the quotes to match. The first match is
            // reconnected, and the search stops there.
            if (config.SSID == ssid) {
                wifiManager.updateNetwork(config)
                wifiManager.disconnect()
                wifiManager.enableNetwork(config.networkId, true)
                wifiManager.reconnect()
                isFind = true
                break
            }
        }
        // NOT_FIND_WIFI_SSID means no saved network had that exact SSID.
        return if(isFind) Const.EXECUTE_COMPLETE else Const.NOT_FIND_WIFI_SSID
    }
    fun disconnectWifi(): Int {
        LogHelper.i("[disconnectWifi]: disconnect")
        wifiManager.disconnect()
        return Const.EXECUTE_COMPLETE
    }
    /**
     * Builds an open network with KeyMgmt NONE and no key. A proxy with useProxy true becomes a
     * direct proxy when a port is given, and a PAC proxy read from url otherwise.
     */
    fun addWifi(ssid: String, isHidden: Boolean = false, proxy: WifiProxyModel? = null): Int {
        LogHelper.i("[addWifi]: add $ssid")
        if (wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLED || wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLING) {
            enableWifi(true)
        }
        val wifiConfig = WifiConfiguration()
        wifiConfig.SSID = "\"$ssid\""
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN) // [WPA2]
        wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA) // [WPA]
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE) // open network, no key
        if (proxy?.useProxy == true) {
            if(proxy.port != null) {
                wifiConfig.setHttpProxy(ProxyInfo.buildDirectProxy(
                    proxy.url, proxy.port!!, proxy.bypass))
            } else {
                wifiConfig.setHttpProxy(ProxyInfo.buildPacProxy(
                    proxy.url?.let { Uri.parse(it) }))
            }
        }
        wifiConfig.hiddenSSID = isHidden
        wifiConfig.priority = 1000
        val netId: Int = wifiManager.addNetwork(wifiConfig)
        if (-1 != netId) {
            if (wifiManager.isWifiEnabled) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
            } else {
                wifiManager.enableNetwork(netId, false);
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    /**
     * Builds a network from caller-supplied bit indexes for protocols and key management. With eap
     * set, it configures enterprise EAP. For TLS it also sets password, identity and the
     * certificate aliases checked against the wifi CA list. A reflection or lookup failure in the
     * TLS branch returns FILE_NOT_FOUND before the network is added.
     */
    @Suppress("KotlinConstantConditions", "SupportAnnotationUsage")
    fun addWifi(
        ssid: String, allowedProtocols: IntArray?, allowedKeys: IntArray?,
        password: String?, isHidden: Boolean, proxy: WifiProxyModel? = null, eap: Int? = null,
        userCert: String? = null, caCert: String? = null, identity: String? = null): Int {
        LogHelper.i("[addWifi]: add $ssid")
        if (wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLED || wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLING) {
            enableWifi(true)
        }
        val wifiConfig = WifiConfiguration()
        wifiConfig.SSID = "\"$ssid\""
        wifiConfig.priority = 1000
        wifiConfig.hiddenSSID = isHidden
        if (password.isNullOrEmpty() && eap == null) {
            wifiConfig.preSharedKey = password
        }
        // Each value is a bit index, such as WifiConfiguration.Protocol.RSN, set in the matching
        // BitSet. Null or empty arrays leave the BitSet as it is.
        if (allowedProtocols != null && allowedProtocols.isNotEmpty()) {
            for (item in allowedProtocols) {
                wifiConfig.allowedProtocols.set(item)
            }
        }
        if (allowedKeys != null && allowedKeys.isNotEmpty()) {
            for (item in allowedKeys) {
                wifiConfig.allowedKeyManagement.set(item)
            }
        }
        // eap is a WifiEnterpriseConfig.Eap constant. Only TLS gets further setup here; other
        // methods keep only the method itself.
        if (eap != null) {
            wifiConfig.enterpriseConfig.setEapMethod(eap)
            if (eap == WifiEnterpriseConfig.Eap.TLS) {
                try {
                    wifiConfig.enterpriseConfig.password = password
                    wifiConfig.enterpriseConfig.anonymousIdentity = null
                    wifiConfig.enterpriseConfig.identity = identity
                    // certificate aliases are set through hidden API methods
                    @SuppressLint("DiscouragedPrivateApi") val setCaCertAliases = WifiEnterpriseConfig::class.java.getMethod(
                            "setCaCertificateAliases", Array<String>::class.java)
                    @SuppressLint("DiscouragedPrivateApi") val setClientCertAlias = WifiEnterpriseConfig::class.java.getMethod(
                            "setClientCertificateAlias", String::class.java)
                    // Lists the CA aliases stored for the wifi keystore uid. caCert is applied
                    // only when it is one of them.
                    val certs = getCerts("ca", "wifi")
                    if (!caCert.isNullOrEmpty() && certs?.contains(caCert) == true) {
                        setCaCertAliases.invoke(wifiConfig.enterpriseConfig, arrayOf(caCert))
                    }
                    if (!userCert.isNullOrEmpty() && certs?.contains(caCert) == true) {
                        setClientCertAlias.invoke(wifiConfig.enterpriseConfig, userCert)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    return Const.FILE_NOT_FOUND
                }
            }
        }
        if (proxy?.useProxy == true) {
            if(proxy.port != null) {
                wifiConfig.setHttpProxy(ProxyInfo.buildDirectProxy(
                    proxy.url, proxy.port!!, proxy.bypass))
            } else {
                wifiConfig.setHttpProxy(ProxyInfo.buildPacProxy(
                    proxy.url?.let { Uri.parse(it) }))
            }
        }
        // The config is marked ENABLED before it is added.
        wifiConfig.status = WifiConfiguration.Status.ENABLED
        val netId: Int = wifiManager.addNetwork(wifiConfig)
        if (-1 != netId) {
            if (wifiManager.isWifiEnabled) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
            } else {
                wifiManager.enableNetwork(netId, false);
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    /**
     * Adds a PEAP network with no phase 2 method and no CA certificate, authenticated by user and
     * password. The proxy is handled as in the other overloads.
     */
    fun addWifi(
        ssid: String, user: String, password: String, isHidden: Boolean,
        proxy: WifiProxyModel? = null): Int {
        LogHelper.i("[addWifi]: add $ssid")
        if (wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLED || wifiManager.wifiState == WifiManager.WIFI_STATE_DISABLING) {
            enableWifi(true)
        }
        val wifiConfig = WifiConfiguration()
        wifiConfig.SSID = "\"$ssid\""
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP)
        wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X)
        if (proxy?.useProxy == true) {
            if(proxy.port != null) {
                wifiConfig.setHttpProxy(ProxyInfo.buildDirectProxy(
                        proxy.url, proxy.port!!, proxy.bypass))
            } else {
                wifiConfig.setHttpProxy(ProxyInfo.buildPacProxy(
                        proxy.url?.let { Uri.parse(it) }))
            }
        }
        wifiConfig.enterpriseConfig.eapMethod = WifiEnterpriseConfig.Eap.PEAP
        wifiConfig.enterpriseConfig.phase2Method = WifiEnterpriseConfig.Phase2.NONE
        wifiConfig.enterpriseConfig.caCertificate = null
        wifiConfig.enterpriseConfig.anonymousIdentity = null
        wifiConfig.enterpriseConfig.identity = user
        wifiConfig.enterpriseConfig.password = password
        wifiConfig.priority = 1000
        wifiConfig.hiddenSSID = isHidden
        val netId: Int = wifiManager.addNetwork(wifiConfig)
        if (-1 != netId) {
            if (wifiManager.isWifiEnabled) {
                wifiManager.disconnect();
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
            } else {
                wifiManager.enableNetwork(netId, false);
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    /**
     * Tries to load filePath, relative to external storage, as a keystore of keyStoreType. If
     * loading fails for any reason, such as a wrong password, the file is read instead as one
     * X.509 certificate named after the file. From a loaded store, each alias adds its private
     * key, and its chain is split by basicConstraints: values above 0 go to the CA certificates,
     * and -1 or 0 go to the client certificates.
     */
    private fun getCertificateList(keyStoreType: String, filePath: String, password: String? = ""): WifiConfigUtils.CertificateBean {
        val bean = WifiConfigUtils.CertificateBean()
        val ks = KeyStore.getInstance(keyStoreType)
        val file = File(externalStorage, filePath)
        val inputStream = FileInputStream(file)
        try {
            ks.load(inputStream, password?.toCharArray())
        } catch (e: Exception) { // not a key store: read the file as a single X.509 certificate
            val factory = CertificateFactory.getInstance("X.509")
            val cert = factory.generateCertificate(FileInputStream(file)?.readBytes()?.let { ByteArrayInputStream(it) })
            bean.addAlias(file.name)
            bean.addCaCert(cert as X509Certificate)
            return bean
        }
        val aliases = ks.aliases()
        while (aliases.hasMoreElements()) {
            val element: String = aliases.nextElement()
            // Every alias must hold a private key. A certificate-only entry gives null from
            // getKey, so the cast throws; addCert catches that.
            val key = ks.getKey(element, password?.toCharArray()) as PrivateKey
            bean.addAlias(element)
            bean.addKey(key)
            val certificateChain: Array<Certificate?>? = ks.getCertificateChain(element)
            if (!certificateChain.isNullOrEmpty()) {
                for (cert in certificateChain) {
                    val x509Cert = cert as X509Certificate
                    if (x509Cert.basicConstraints > 0) {
                        bean.addCaCert(x509Cert)
                    } else {
                        bean.addClientCert(x509Cert)
                    }
                }
            }
        }
        inputStream.close()
        return bean
    }

    /**
     * Creates one shared instance lazily from the first Context given. Contexts passed on later
     * calls are ignored.
     */
    companion object {
        private var instance: DeviceHelper? = null
        fun getInstance(ctx: Context): DeviceHelper {
            if (instance == null) {
                instance = DeviceHelper(ctx)
            }
            return instance as DeviceHelper
        }
    }
    // Custom settings ================================================================================================================
    fun clearWifiList(wifiList: List<String>? = null) : Int {
        // Null, or "all" as the first element, removes every saved network. Otherwise each name is
        // wrapped in quotes and compared with the stored SSIDs, and every match is removed.
        LogHelper.i("[wifiList]: clear ${wifiList?.toTypedArray().contentToString()}")
        // Delete a list of Wi-Fi networks
        if (wifiList != null && wifiList[0] != "all") wifiList.forEach { ssid ->
            wifiManager.configuredNetworks.forEach {
                if ("\"$ssid\"" == it.SSID) wifiManager.removeNetwork(it.networkId)
            }
        }
        // Delete all Wi-Fi networks
        else wifiManager.configuredNetworks.forEach {
            wifiManager.removeNetwork(it.networkId)
        }
        return Const.EXECUTE_COMPLETE
    }
    open fun changeWifiCountry(country: String?): Int {
        LogHelper.i("[changeWifiCountry]: change to $country")
        // Forwarded to deviceManager with no check, including a null value.
        deviceManager.setWifiCountryCode(country)
        return Const.EXECUTE_COMPLETE
    }
    open fun enable80211r(enabled: Boolean) : Int {
        LogHelper.i("[enable80211r]: change to $enabled")
        if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            // Writes FastRoamEnabled as 1 or 0 into the uSDK roaming configuration.
            // isWifi80211rEnabled reads the same key.
            DeviceManagerPlus.get(context).setRoamingIni("FastRoamEnabled", if (enabled) 1 else 0)
            return Const.EXECUTE_COMPLETE
        } else return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }
    open fun enable80211d(enabled: Boolean) : Int {
        LogHelper.i("[enable80211d]: change to $enabled")
        if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            // g11dSupportEnabled is the key isWifi80211dEnabled reads back.
            DeviceManagerPlus.get(context).setRoamingIni("g11dSupportEnabled", if (enabled) 1 else 0)
            return Const.EXECUTE_COMPLETE
        } else return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    val isWifiEnabled: Boolean get() { return wifiManager.isWifiEnabled }
    /**
     * 0 is the value enableWifiSleepPolicy(true) writes, and 2, from false, reads as false. A
     * failed read also gives "0" from executeSetting, so it reads as true.
     */
    val isWifiSleepPolicyEnabled: Boolean get() { return executeSetting("global", "int", true, "wifi_sleep_policy").toInt() == 0 }
    /**
     * True only when the uSDK is available and reports 1; otherwise false.
     */
    val isWifiPowerSave: Boolean get() { if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) return (DeviceManagerPlus.get(context).powerSaveValue == 1)
        else LogHelper.e("[getWifiRSSIDifference]: Function not supported")
        return false
    }
    /**
     * These two call the uSDK without checking deviceManagerState.
     */
    open val isWifi80211rEnabled: Boolean get() { return DeviceManagerPlus.get(context).getRoamingIni("FastRoamEnabled") == 1 }
    open val isWifi80211dEnabled: Boolean get() { return DeviceManagerPlus.get(context).getRoamingIni("g11dSupportEnabled") == 1 }
    /**
     * Returns the uSDK roaming threshold difference, or FUNCTION_NOT_SUPPORTED_ERROR in place of a
     * value without the uSDK.
     */
    open fun getWifiRSSIDifference() : Int {
        return if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) DeviceManagerPlus.get(context).roamingThresholdDiff
        else {
            LogHelper.e("[getWifiRSSIDifference]: Function not supported")
            Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
    }
    open fun getWifiRSSIThreshold() : Int {
        return if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) DeviceManagerPlus.get(context).roamingThreshold
        else {
            LogHelper.e("[getWifiRSSIDifference]: Function not supported")
            Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
    }
    /**
     * Converts the stored ap_frequency_band into the band numbers changeWifiFrequency takes: 1
     * stays 1, 6 becomes 2 and 7 becomes 3. Other values pass through unchanged.
     */
    open fun getWifiBand() : Int {
        val res = executeSetting("global", "int", true, "ap_frequency_band")
        return when (res.toInt()) {
            1-> 1
            6-> 2
            7-> 3
            else-> res.toInt()
        }
    }
    open fun getWifiChannels24Ghz() : String {
        return if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            // getWifiChannel is reached by reflection. Argument 2 selects the 2.4 GHz list and 1
            // the 5 GHz list, matching the band numbers changeWifiChannels uses.
            deviceManager.javaClass.getMethod("getWifiChannel", Int::class.java).invoke(deviceManager, 2) as String
        }
        else {
            LogHelper.e("[getWifiChannels24Ghz]: Function not supported")
            "Unknown"
        }
    }
    open fun getWifiChannels5Ghz() : String {
        return if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            val channels = deviceManager.javaClass.getMethod("getWifiChannel", Int::class.java).invoke(deviceManager, 1) as String
            // "0" is returned as it is; it is the value changeWifiChannels writes for all
            // channels.
            if (channels != "0") {
                // Map channel indexes to 5 GHz channel numbers
                val bandChannelsList = ArrayList<Int>()
                // Example: "1,9" becomes channels5Ghz[0] and channels5Ghz[8], that is 36 and 100,
                // which are then sorted and joined. An index outside 1..25 throws.
                channels.split(",").forEach {
                    bandChannelsList.add(channels5Ghz[it.toInt() - 1])
                }
                bandChannelsList.sort()
                bandChannelsList.joinToString(",")
            }
            else channels
        }
        else {
            LogHelper.e("[getWifiChannels5Ghz]: Function not supported")
            "Unknown"
        }
    }
    open fun getWifiCountry() : String {
        return try {
            // An empty code reads as Not specified, and any exception from the call reads as
            // Unknown.
            deviceManager.wifiCountryCode.ifEmpty { "Not specified" }
        }
        catch (e: Exception) { "Unknown" }
    }
    open fun setSafeModeStatus(enabled: Boolean): Int {
        LogHelper.i("[setSafeModeStatus]: set status $enabled")
        deviceManager.safeModeStatus = enabled
        return Const.EXECUTE_COMPLETE
    }
    open fun isSafeModeEnabled(): Boolean {
        // DeadObjectException means the remote service behind deviceManager has died. In that case
        // the method answers true.
        return try { deviceManager.safeModeStatus }
        catch (e: DeadObjectException) {
            LogHelper.e("[safeModeStatus]: Function not supported!")
            true
        }
    }
    open fun enableCameraApi(enabled: Boolean): Int {
        LogHelper.i("[enableCameraApi]: set status $enabled")
        // The restriction value is 1 for enabled and 0 for disabled. isCameraApiEnabled checks for
        // 1.
        deviceManager.setRestrictionPolicy("camera_enable", if (enabled) 1 else 0)
        return Const.EXECUTE_COMPLETE
    }
    open fun isCameraApiEnabled(): Boolean { return deviceManager.getRestrictionPolicy("camera_enable") == 1 }
    open fun setPackageInstaller(packageName: String, enabled: Boolean): Int {
        LogHelper.i("[setPackageInstaller]: package $packageName set status $enabled")
        // The vendor flag is inverted: enabled passes 0 and disabled passes 1.
        deviceManager.setPackageInstaller(packageName, if (enabled) 0 else 1)
        return Const.EXECUTE_COMPLETE
    }
    fun enableBluetooth(enabled: Boolean) : Int {
        LogHelper.i("[enableBluetooth]: set $enabled")
        // enable and disable return at once and change the adapter state asynchronously. Their
        // Boolean result is not used.
        if (enabled) btManager.adapter.enable()
        else btManager.adapter.disable()
        return Const.EXECUTE_COMPLETE
    }
    open fun setBluetoothSinglePairing(enabled: Boolean) : Int {
        LogHelper.i("[setBluetoothSinglePairing]: set $enabled")
        deviceManager.setBluetoothSinglePairing(if (enabled) 1 else 0)
        return Const.EXECUTE_COMPLETE
    }
    fun isBluetoothEnabled(): Boolean { return btManager.adapter.isEnabled }
    open fun isBluetoothSinglePairing(): Boolean { return deviceManager.bluetoothSinglePairingMode == 1 }

    fun enableNFC(enabled: Boolean) : Int {
        LogHelper.i("[enableNFC]: set $enabled")
        // NfcAdapter.enable and disable are hidden, so they are made accessible by reflection.
        // Only a missing adapter gives a null result. Otherwise invoke returns a boxed Boolean
        // that is not inspected, so the call reports EXECUTE_COMPLETE.
        val result : Any ?= when (nfcAdapter) {
            null-> null
            else -> {
                val enableMethod = nfcAdapter!!.javaClass.getDeclaredMethod("enable")
                val disableMethod = nfcAdapter!!.javaClass.getDeclaredMethod("disable")
                enableMethod.isAccessible = true
                disableMethod.isAccessible = true
                if (enabled) enableMethod.invoke(nfcAdapter)
                else disableMethod.invoke(nfcAdapter)
            }
        }
        return if (result == null) {
            LogHelper.w("[enableNFC]: Missing NFC module")
            Const.MODULE_NOT_SUPPORTED
        }
        else Const.EXECUTE_COMPLETE
    }
    /**
     * False when no adapter was found at construction.
     */
    fun isNFCEnabled() : Boolean { return nfcAdapter?.isEnabled ?: false }

    fun enableAirplane(enabled: Boolean) : Int {
        LogHelper.i("[enableAirplane]: set $enabled")
        // Writes airplane_mode_on first, then broadcasts ACTION_AIRPLANE_MODE_CHANGED with an Int
        // state extra of 1 or 0.
        executeSetting("global", "int", false, "airplane_mode_on", if (enabled) "1" else "0")
        context.sendBroadcast(Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).apply { this.putExtra("state", if (enabled) 1 else 0)
        })
        return Const.EXECUTE_COMPLETE
    }
    fun enableWifiSleepPolicy(enabled: Boolean) : Int {
        LogHelper.i("[enableWifiSleepPolicy]: set $enabled")
        // true writes 0 and false writes 2. isWifiSleepPolicyEnabled treats 0 as on.
        executeSetting("global", "int", false, "wifi_sleep_policy", if (enabled) "0" else "2")
        return Const.EXECUTE_COMPLETE
    }
    fun enableAutoRotateScreen(enabled: Boolean) : Int {
        LogHelper.i("[enableAutoRotateScreen]: set $enabled")
        executeSetting("system", "int", false, "accelerometer_rotation", if (enabled) "1" else "0")
        return Const.EXECUTE_COMPLETE
    }
    open fun enableMobileData(enabled: Boolean) : Int {
        LogHelper.i("[enableMobileData]: set $enabled")
        // setDataEnabled(boolean) is looked up on the runtime TelephonyManager class and needs the
        // MODIFY_PHONE_STATE permission. A failure reaches the caller wrapped in
        // InvocationTargetException.
        val setDataEnabled = telephonyManager.javaClass.getMethod("setDataEnabled", Boolean::class.java)
        setDataEnabled.isAccessible = true
        setDataEnabled.invoke(telephonyManager, enabled)
        return Const.EXECUTE_COMPLETE
    }
    val isMobileDataEnabled: Boolean get() { return telephonyManager.isDataEnabled }

    fun enableNightMode(enabled: Boolean, autoMode: Boolean = false, intensity: Int = 20) : Int {
        LogHelper.i("[enableNightMode]: set $enabled")
        if (intensity in 0..100) {
            // Intensity 0..100 maps linearly to the colour temperature. 0 gives 4082, 100 gives
            // 4082 - 1486 = 2596, and the default 20 gives 4082 - 297 = 3785 by integer division.
            // All three settings are written only for a valid intensity; otherwise nothing changes
            // and INCORRECT_VALUE is returned.
            val colorTemperature = 4082 - (1486 * intensity / 100)
            executeSetting("secure", "int", false, "night_display_activated", if (enabled) "1" else "0")
            executeSetting("secure", "int", false, "night_display_color_temperature", colorTemperature.toString())
            executeSetting("secure", "int", false, "night_display_auto_mode", if (autoMode) "1" else "0")
            return Const.EXECUTE_COMPLETE
        }
        else return Const.INCORRECT_VALUE
    }
    /**
     * Each name goes through appIsInstalled, and unknown names are skipped. The helper's own
     * package is never changed. The flags value 2 is passed as given to
     * setApplicationEnabledSetting.
     */
    fun enableApplication(applications: List<String>?, enabled: Boolean) : Int {
        if (applications == null || applications.isEmpty()) return Const.LIST_IS_EMPTY
        else {
            applications.forEach { app ->
                val packageInfo = appIsInstalled(app)
                if (packageInfo != null) {
                    if (packageInfo.packageName != context.packageName) {
                        LogHelper.i("[enableApplication]: enable $enabled $app")
                        packageManger.setApplicationEnabledSetting(
                            packageInfo.packageName,
                            if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            2
                        )
                    } else LogHelper.e("[enableApplication]: The application cannot be stopped!")
                }
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    fun appCacheDelete(app: String?) : Int {
        if (app == null) return Const.VALUE_IS_EMPTY
        else {
            val packageInfo = appIsInstalled(app)
            if (packageInfo != null) {
                if (packageInfo.packageName != context.packageName) {
                    LogHelper.i("[appCacheDelete]: clear the cache of the \"$app\" application")
                    // deleteApplicationCacheFiles is hidden and is called with a null observer. No
                    // completion callback arrives, so EXECUTE_COMPLETE does not say whether
                    // clearing succeeded.
                    packageManger.javaClass.getMethod("deleteApplicationCacheFiles", String::class.java, IPackageDataObserver::class.java)
                        .invoke(packageManger, packageInfo.packageName, null)
                } else LogHelper.e("[appCacheDelete]: Application cache cannot be cleared!")
            } else {
                LogHelper.i("[appCacheDelete]: Application \"$app\" not found!")
                return Const.APPLICATION_NOT_INSTALLED
            }
        }
        return Const.EXECUTE_COMPLETE
    }
    fun appStorageDelete(app: String?) : Int {
        if (app == null) return Const.VALUE_IS_EMPTY
        else {
            val packageInfo = appIsInstalled(app)
            if (packageInfo != null) {
                if (packageInfo.packageName != context.packageName) {
                    LogHelper.i("[appStorageDelete]: clear the storage of the \"$app\" application")
                    // Uses the hidden clearApplicationUserData(String, IPackageDataObserver)
                    // overload, because the public no-argument form clears only the caller's own
                    // data.
                    activityManager.javaClass.getMethod("clearApplicationUserData", String::class.java, IPackageDataObserver::class.java)
                        .invoke(activityManager, packageInfo.packageName, null)
                } else LogHelper.i("[appStorageDelete]: This app's data cannot be deleted!")
            } else {
                LogHelper.i("[appStorageDelete]: Application \"$app\" not found!")
                return Const.APPLICATION_NOT_INSTALLED
            }
        }
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Removes the current default home package through deviceManager and makes the app's launch
     * activity the new default. It then starts a home intent aimed at that package. An app without
     * a launch intent passes a null component.
     */
    fun setDefaultLauncher(app: String?): Int{

        if (app == null) return VALUE_IS_EMPTY

        val info: PackageInfo? = appIsInstalled(app)
        if(info != null){
            LogHelper.i("[setDefaultLauncher]: set \"${app}\"")
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)

            // resolveActivity gives the current default home activity; its package is the one
            // removed before the new default is set.
            val resolveInfo: ResolveInfo? = packageManger.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)

            resolveInfo?.activityInfo?.packageName?.also {
                deviceManager.removeDefaultLauncher(it)
            }

            val launcherIntent = packageManger.getLaunchIntentForPackage(info.packageName)
            deviceManager.setDefaultLauncher(launcherIntent?.component)

            intent.`package` = info.packageName
            // Uses this class's startActivity(Intent), which adds FLAG_ACTIVITY_NEW_TASK so a
            // non-activity context can start it. Its result is ignored.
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

        // Calling toString on a null package gives the text "null" rather than null.
        return resolveInfo?.activityInfo?.packageName.toString()
    }

    fun enableDarkTheme(enabled: Boolean): Int{
        LogHelper.i("[enableDarkTheme]: set $enabled")
        val parameter = if(enabled) UiModeManager.MODE_NIGHT_YES else UiModeManager.MODE_NIGHT_NO
        // isDarkThemeEnable reads back MODE_NIGHT_YES.
        uiManager.setNightMode(parameter)
        return EXECUTE_COMPLETE
    }

    open fun enableRemapKey(enabled: Boolean): Int{
        LogHelper.i("[enableRemapKey]: set $enabled")
        try {
            // enabled is passed unchanged to the key manager's disableInterception, and
            // isRemapKeyEnabled reads isInterception. Any exception is reported as
            // FUNCTION_NOT_SUPPORTED_ERROR.
            keyManager.disableInterception(enabled)
        }catch (e: Exception){
            LogHelper.i("[enableRemapKey]", e)
            return FUNCTION_NOT_SUPPORTED_ERROR
        }
        return EXECUTE_COMPLETE
    }

    open fun isRemapKeyEnabled(): Boolean{
       return keyManager.isInterception
    }

    /**
     * Finds the app's ACTION_DEVICE_ADMIN_ENABLED receiver and builds its DeviceAdminInfo, which
     * throws if the receiver's admin metadata is missing or malformed. Enabling calls the hidden
     * setActiveAdmin. Disabling first tries to drop device-owner status, ignoring the
     * SecurityException raised when the app is not owner, and then removes the admin. With no
     * matching receiver it returns APPLICATION_NOT_INSTALLED.
     */
    fun setDeviceAdmin(application: String?, enabled: Boolean): Int{
        if (application.isNullOrEmpty()) return VALUE_IS_EMPTY
        LogHelper.i("[addDeviceAdmin]:  $application $enabled")
        val resolveInfo = getAppResolveInfo(application, Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED))
        val result = if (resolveInfo != null) {
            val info = DeviceAdminInfo(context, resolveInfo)
            if (enabled) {
                // setActiveAdmin is a hidden API and returns nothing
                dpm::class.java.getMethod("setActiveAdmin", ComponentName::class.java, Boolean::class.javaPrimitiveType).apply {
                    isAccessible = true
                }.invoke(dpm, info.component, true)
                // Unit makes the enabled branch non-null, so result is null only when no receiver
                // was found.
                Unit
            } else {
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
        // Writes the prefixed property Global-ntp_server through deviceManager, not
        // Settings.Global. getNTPServer reads the same key.
        updateSettingProperty("Global-ntp_server", address)
        return EXECUTE_COMPLETE
    }

    fun getNTPServer(): String {
        return getSettingProperty("Global-ntp_server")
    }

    open fun setOTAServer(address: String?): Int{
        if (address == null) return VALUE_IS_EMPTY
        LogHelper.i("[setOTAServer]: set $address")
        // Sends the URL to the update package in a package-bound broadcast and also stores it in
        // Settings.Global FotaServerUrl. getOTAServer reads a third place, a system property,
        // through deviceManager.
        val intent = Intent("ACTION_UPDATE_OTA_SERVER_URL")
        intent.setPackage("com.obrovik.update")
        intent.putExtra("OTA_SERVER_URL", address)
        context.sendBroadcast(intent)
        Settings.Global.putString(context.contentResolver, "FotaServerUrl", address)
        return EXECUTE_COMPLETE
    }

    open fun getOTAServer(): String {
        return deviceManager.getSettingProperty("persist.sys.setotaserver.url")
    }

    fun startApplication(application: String?): Int{
        LogHelper.i("[openApplication]: open $application")
        if (application == null) return VALUE_IS_EMPTY
        val info: PackageInfo? = appIsInstalled(application)
        if(info != null){
            // An installed app without a launch activity still returns EXECUTE_COMPLETE. The
            // intent from getLaunchIntentForPackage already carries FLAG_ACTIVITY_NEW_TASK.
            val intent = packageManger.getLaunchIntentForPackage(info.packageName)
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
            if (info.packageName != context.packageName){
                // am force-stop runs in a separate process. The call neither waits for it nor
                // checks its exit code.
                Runtime.getRuntime().exec("am force-stop ${info.packageName}")
            }else{
                LogHelper.i("[killApplication]: This app can't be stopped!")
            }
        } else null

        return if (result == null) APPLICATION_NOT_INSTALLED else EXECUTE_COMPLETE
    }

    /**
     * Property names carry a table prefix, as in Global-ntp_server. Only a missing method is
     * turned into METHOD_NOT_FOUND.
     */
    private fun updateSettingProperty(property: String, param: String): Int{
        try {
            deviceManager.setSettingProperty(property, param)
        } catch (e: NoSuchMethodException) {
            LogHelper.e("No method", e)
            return METHOD_NOT_FOUND
        }
        return EXECUTE_COMPLETE
    }

    open fun getSettingProperty(property: String?): String{
        return try {
            // A missing method gives Unknown; other failures reach the caller.
            deviceManager.getSettingProperty(property)
        } catch (e: NoSuchMethodException) {
            LogHelper.e("No method", e)
            "Unknown"
        }
    }

    /**
     * Gets the OTA package either by HTTP download into RS/ota.zip, with model and build sent as
     * request headers, or from a local or card path. It then passes the absolute path, with
     * isSilence true, to the update package's receiver. A failed download returns
     * FAILED_TO_CONNECT.
     */
    open fun updateDevice(osPath: String?): Int{
        if(osPath == null) return VALUE_IS_EMPTY

        val osZip = if(Uri.parse(osPath).scheme == "http" ||
            Uri.parse(osPath).scheme == "https"){
            val otaFile = File("RS", "ota.zip")
            val postParam: MutableMap<String, String> = LinkedHashMap()
            postParam["model"] = Build.MODEL
            // buildNumber reads the vendor build id through deviceManager on each access.
            postParam["build"] = buildNumber
            // Port -1 keeps the URL's own port.
            val response = downloadFile(otaFile.name,otaFile.parent,osPath,-1,true,postParam)
            if(response != EXECUTE_COMPLETE){
                LogHelper.e("[installApplication]: error code: $SERVER_ERROR Server request code: $response")
                return FAILED_TO_CONNECT
            }
            File(externalStorage, otaFile.path)
        }else{
            if(osPath.contains("/mediacard/")){
                mediaCardFile(osPath)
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
                // The explicit component lets the broadcast reach a manifest receiver that
                // implicit broadcasts would not reach on current platform levels.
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

    /**
     * Accepts 1..20. Sends RoamRssiDiff to the wlan0 driver through iwpriv and records the value
     * in Settings.Global wifi_signal_delta. The shell call does not wait, so driver errors are not
     * seen here.
     */
    open fun changeRSSIDifference(value: Int): Int{
        if (value !in 1..20) {
            LogHelper.w("[changeRSSIDifference]: The value must be between 1 and 20! Your reading $value")
            return INCORRECT_VALUE
        }
        shell("/system/xbin/iwpriv wlan0 setConfig RoamRssiDiff=${value}")
        executeSetting("global", "string", false, "wifi_signal_delta", "$value")

        return EXECUTE_COMPLETE
    }

    /**
     * Accepts 30..90 and sends gNeighborLookupThreshold in the same way. The value is recorded in
     * wifi_signal_trigger.
     */
    open fun changeRSSIThreshold(value: Int): Int{
        if (value !in 30..90) {
            LogHelper.w("[changeRSSIThreshold]: The value must be between 30 and 90! Your reading $value")
            return INCORRECT_VALUE
        }
        shell("/system/xbin/iwpriv wlan0 setConfig gNeighborLookupThreshold=${value}")
        executeSetting("global", "string", false, "wifi_signal_trigger", "$value")

        return EXECUTE_COMPLETE
    }

    /**
     * Maps true to mode 1 and false to 0 for the Int overload.
     */
    fun enablePowerSaveWifi(enabled: Boolean): Int = enablePowerSaveWifi(if (enabled) 1 else 0)

    /**
     * Any Int is passed on as gEnableBmps and stored in wifi_power_save; there is no range check.
     */
    open fun enablePowerSaveWifi(mode: Int): Int{
        shell("/system/xbin/iwpriv wlan0 setConfig gEnableBmps=$mode")
        executeSetting("global", "string", false, "wifi_power_save", "$mode")

        return EXECUTE_COMPLETE
    }

    /**
     * Accepts 0..30 for gRoamIntraBand and records it in wifi_roam_band.
     */
    open fun changeRoamBand(value: Int): Int{
        if (value !in 0..30) {
            return INCORRECT_VALUE
        }
        shell("/system/xbin/iwpriv wlan0 setConfig gRoamIntraBand=${value}")
        executeSetting("global", "string", false, "wifi_roam_band", "$value")

        return EXECUTE_COMPLETE
    }

    fun enableWifiThrottling(enabled: Boolean): Int{
        LogHelper.i("[enableWifiThrottling]: set $enabled")
        // isWifiThrottlingEnabled reads the flag back and treats 1 as on.
        executeSetting("global", "int", false, "wifi_scan_throttle_enabled", "${if(enabled) 1 else 0}")
        return EXECUTE_COMPLETE
    }

    fun isWifiThrottlingEnabled(): Boolean{
        val res = executeSetting("global", "int", true, "wifi_scan_throttle_enabled")

        return res.toInt() == 1
    }

    /**
     * The mode is checked against USB_MODE_LIST in lower case, but the caller's own spelling is
     * passed to the hidden setCurrentFunction(String, boolean). A mode outside the list returns
     * USB_MODE_NOT_FOUND.
     */
    @SuppressLint("PrivateApi")
    fun switchUsbMode(mode: String?): Int{
        if (mode == null) return VALUE_IS_EMPTY
        LogHelper.i("[switchUsbMode]: switch to $mode")
        if(mode.lowercase() in USB_MODE_LIST) {
            val modeMethod = usbManager::class.java.getMethod("setCurrentFunction",
                String::class.java, Boolean::class.javaPrimitiveType)
            modeMethod.isAccessible = true
            modeMethod.invoke(usbManager, mode, true)
            return EXECUTE_COMPLETE
        }

        return USB_MODE_NOT_FOUND
    }

    /**
     * Returns the first entry of USB_MODE_LIST that the hidden isFunctionEnabled reports on, in
     * list order, so rndis wins over mtp when both are on. With none enabled it returns charging.
     */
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
        return "charging"
    }

    fun enableAdb(enabled: Boolean): Int{
        LogHelper.i("[enableAdb]: set $enabled")
        // Writing Settings.Global needs WRITE_SECURE_SETTINGS. A failed write is only logged by
        // executeSetting, and this method still returns EXECUTE_COMPLETE.
        executeSetting("global", "int", false, "adb_enabled", if (enabled) "1" else "0")
        return EXECUTE_COMPLETE
    }

    fun isAdbEnabled(): Boolean{
        val res = executeSetting("global", "int", true, "adb_enabled")
        return res.toInt() == 1
    }

    /**
     * Only the current user is accepted. fileName is used as given, not resolved against external
     * storage. The import request goes as an explicit broadcast to the scanner configuration
     * package's receiver with action extra 1. Without that receiver, FILE_NOT_FOUND is returned.
     */
    fun importScannerSettings(
        fileName: String?,
        userHandle: UserHandle,
        profileName: String? = "Default"
    ): Int {
        // UserHandle equality compares user ids, so only a handle for this process's own user
        // passes.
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

    /**
     * Import scanner settings.
     *
     * @param configPath file. A scan config file
     * @param profileName String. A profile name
     *
     * @return A int of result.
     */
    open fun importScannerSettings(configPath: String?, profileName: String? = "Default"): Int {
        // Resolves the path on the card or in external storage. It renames a .scan file to the
        // same name ending in .xml, so the .scan file is gone afterwards. It sends the explicit
        // import broadcast, registers ImportScannerReceiver for the sync action, and polls every
        // 1500 ms for up to 30 s while waiting.element is true.
        if (configPath == null || profileName == null) return VALUE_IS_EMPTY

        val intent = Intent(ACTION_IMPORT_SCANNER_CONFIG)
        var file = if (configPath.contains("/mediacard/")) {
            mediaCardFile(configPath)
        } else {
            File(externalStorage, configPath)
        }
        // The extension is the text after the last dot. Example: config.scan is renamed to
        // config.xml in the same folder. A name with no dot compares the whole name with "scan".
        if (file.name.substring(file.name.lastIndexOf('.', file.name.lastIndex, true) + 1, file.name.lastIndex + 1) == "scan") {
            val newFile = File(
                file.parent,
                "${file.name.substring(0, file.name.lastIndexOf('.', file.name.lastIndex, true))}.xml"
            )
            // The result of renameTo is ignored, so file points at the .xml path even if the
            // rename fails.
            file.renameTo(newFile)
            file = newFile
        }
        LogHelper.i("[importScannerSettings]: import ${file.absolutePath} : $profileName")
        file.exists()
        intent.putExtra(SCANNER_CONFIG_ACTION, 1)
        intent.putExtra(SCANNER_CONFIG_FILE_PATH, file.absolutePath)
        intent.putExtra(SCANNER_PROFILE_NAME, profileName)

        // With no receiver, FILE_NOT_FOUND is returned before any waiting starts.
        val info = getAppResolveInfo("com.obrovik.datawedge", intent) ?: return FILE_NOT_FOUND
        intent.component = ComponentName(
            info.activityInfo.applicationInfo.packageName,
            info.activityInfo.name
        )

        context.sendBroadcast(intent)

        val waiting = Ref.BooleanRef()
        val timeout = System.currentTimeMillis() + 30000 //30 sec
        // The receiver is given the shared flag, this helper and the file, and is registered after
        // the broadcast goes out. RECEIVER_EXPORTED lets the other package's sync broadcast reach
        // it.
        val syncReceiver = ImportScannerReceiver(waiting, this, Ref.ObjectRef<File>().apply { element = file })
        context.registerReceiver(
            syncReceiver,
            IntentFilter("com.obrovik.SYNC_IMPORT_SCANNER_CONFIG"),
            Context.RECEIVER_EXPORTED
        )
        // Blocks the calling thread. EXECUTE_COMPLETE is also returned when the 30 s run out.
        while (waiting.element && System.currentTimeMillis() < timeout) {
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
    open fun exportScannerSettings(profileName: String = "Default"): Int {
        // Asks the scanner configuration package to export profileName without a target path. With
        // no receiver nothing is sent, and EXECUTE_COMPLETE is still returned.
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

    open fun exportScannerSettings(profileName: String? = "Default", path: String?): Int {
        if (path == null || profileName == null) return VALUE_IS_EMPTY

        // The export target is externalStorage/path/profileName. Example: path cfg and profile
        // Default give <external storage>/cfg/Default.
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
        // Either side may be a card path containing /mediacard/; other paths are relative to
        // external storage. The destination folders are created first. File.renameTo does not move
        // across file systems, and its result is not checked.
        if (oldPath == null || newPath == null) return VALUE_IS_EMPTY

        val old = if (oldPath.contains("/mediacard/")) {
            mediaCardFile(oldPath)
        } else {
            File(externalStorage, oldPath)
        }
        LogHelper.i("[moveFile]: move \"${old.absolutePath}\" to \"${externalStorage}/$newPath")
        if (old.exists()) {
            val new = if (newPath.contains("/mediacard/")) {
                mediaCardFile(newPath)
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
        // Unlike moveFile, both paths are relative to external storage. copyTo with overwrite true
        // replaces an existing target.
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
            mediaCardFile(path)
        } else {
            File(externalStorage, path)
        }
        // File.delete removes only files and empty directories, and its result is ignored.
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
    open fun importKeyRemapSettings(configFile: String?): Int {
        if (configFile == null) return VALUE_IS_EMPTY

        // Sends programmable 1 and the absolute file path to the key remap package. No receiver
        // lookup is made, so EXECUTE_COMPLETE means only that the broadcast was sent.
        val intent = Intent("action.PROGRAMMABLE_KEY_SERVICE").setPackage("com.obrovik.keyremap")
        val file = if (configFile.contains("/mediacard/")) {
            mediaCardFile(configFile)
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
    open fun exportKeyRemapSettings(path: String?): Int {
        if (path == null) return VALUE_IS_EMPTY

        val intent = Intent("action.PROGRAMMABLE_KEY_SERVICE").setPackage("com.obrovik.keyremap")
        val file = if (path.contains("/mediacard/")) {
            mediaCardFile(path)
        } else {
            File(externalStorage, path)
        }
        LogHelper.i("[exportKeyRemapSettings]: export ${file.absolutePath}")
        file.exists()
        intent.putExtra("programmable", 2)
        // For export the path is sent as a folder with a trailing separator, such as <external
        // storage>/keys/, together with programmable 2.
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
        // Runtime.exec splits cmd on whitespace and runs no shell, so pipes, redirects and quotes
        // are not interpreted. The process is not waited for, and its output is never read.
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
    open fun setDevicePassword(password: String? = ""): Int {
        // A blank password, including the default "", clears the lock. More than 4 characters
        // saves a numeric-quality password through deviceManager. 1 to 4 non-blank characters only
        // logs a warning and changes nothing. In every case the screen is then locked, which needs
        // an active device admin. The log always shows six asterisks, whatever the length.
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

        // Matching is case-sensitive, so "Large" returns INCORRECT_VALUE. The chosen scale is
        // stored as font_scale, which getFontSize reads back.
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
        // Reads the initial density again, then forces a new one for user 0 on the default
        // display. large adds 12.5 percent and small removes 15 percent, truncated. Example with
        // 440: large is 495 and small is 374. largest has no mapping and returns INCORRECT_VALUE.
        if (densityName == null) return VALUE_IS_EMPTY

        LogHelper.i("[changeScreenDensity]: change to $densityName")
        SCALES_NAME.contains(densityName.lowercase())
        val iWindowManager = Class.forName("android.view.IWindowManager")
        val getDisplayDensityMethodName = "getInitialDisplayDensity"
        val setDisplayDensityMethodName = "setForcedDisplayDensityForUser"
        defaultDensity = iWindowManager.getDeclaredMethod(getDisplayDensityMethodName, Int::class.java)
            .invoke(windowManagerService, Display.DEFAULT_DISPLAY) as Int
        val newDensity: Int = when (densityName) {
            "large" -> (defaultDensity + defaultDensity * 1.25 / 10).toInt()
            "small" -> (defaultDensity - defaultDensity * 1.5 / 10).toInt()
            "default" -> defaultDensity
            else -> return INCORRECT_VALUE
        }
        iWindowManager.getMethod(
            setDisplayDensityMethodName,
            Int::class.java,
            Int::class.java,
            Int::class.java
        ).invoke(windowManagerService, Display.DEFAULT_DISPLAY, newDensity, 0)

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
        // PowerManager.goToSleep(long) is hidden and needs the DEVICE_POWER permission.
        // uptimeMillis supplies the event time it expects.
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
        // Matches installed input methods by package name and writes each match's id to
        // default_input_method, so with several IMEs in one package the last one listed wins. An
        // empty name or no match returns KEYBOARD_NOT_FOUND.
        if (packageName == null) return VALUE_IS_EMPTY

        var isFound = false
        if (packageName.isNotEmpty()) {
            for (info in inputMethodManager.inputMethodList) {
                if (info.packageName == packageName) {
                    LogHelper.i("[changeKeyboard] change \"$packageName\"")
                    LogHelper.i("CHANGE: ${info.id}")
                    executeSetting("secure", "string", false, "default_input_method", info.id)
                    isFound = true
                }
            }
            if (!isFound) {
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
        // The stored value is an IME id of the form package/class, the same form changeKeyboard
        // writes.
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

        // normal is turned into userspace; other modes go to PowerManager.reboot unchanged as the
        // reason. Rebooting needs the REBOOT permission.
        val reason = if (mode == "normal") "userspace" else mode
        powerManager.reboot(reason)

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

        // The hidden PowerManager.shutdown(confirm, reason, wait) is called with no confirmation
        // dialog and without waiting, with mode as the reason.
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


    /**
     * Writes the 2.4 GHz, 5 GHz and auto flags to system properties. The per-band Settings.System
     * values are written only when auto is off. type is recorded in ap_frequency_band for
     * getWifiBand. SystemProperties.set throws when the process may not write these properties.
     */
    private fun changeBand(type5: String, type24: String, typeAuto: String, type: Int){
        systemProperty.invoke(null, "persist.sys.is_24g", type24)
        systemProperty.invoke(null, "persist.sys.is_5g", type5)
        if (typeAuto != "1") {
            // Example: band 1 gives type24 "1" and type5 "0", so wifi_24.config gets 66 and
            // wifi_5.config gets 0.
            executeSetting("system","int", getResult = false, "wifi_5.config", if (type5 == "1") "66" else "0")
            executeSetting("system","int", getResult = false, "wifi_24.config", if (type24 == "1") "66" else "0")
        }

        systemProperty.invoke(null, "persist.vendor.sys.channel_24g_wifi", type24)
        systemProperty.invoke(null, "persist.vendor.sys.channel_5g_wifi", type5)

        systemProperty.invoke(null, "persist.vendor.sys.channel_all_w130Gifi", typeAuto)
        executeSetting("global","int", getResult = false, "ap_frequency_band", type.toString())
    }

    open fun changeWifiFrequency(band: Int): Int {

        LogHelper.i("[changeWifiFrequency]: change $band")
        // Band 1 selects 2.4 GHz only, 2 selects 5 GHz only and 3 selects automatic, stored as 1,
        // 6 and 7. Wi-Fi is then switched off and on again.
        when (band) {

            1 -> changeBand("0", "1","0", 1)
            2 -> changeBand( "1","0","0", 6)
            3 -> changeBand("0","0","1", 7)

            else -> return Const.INCORRECT_VALUE
        }
        enableWifi(false)
        enableWifi(true)
        return Const.EXECUTE_COMPLETE
    }

    open fun enabledKeys(keyCode: IntArray?, enabled: Boolean): Int {
        if (keyCode == null) return Const.VALUE_IS_EMPTY
        val keys = Arrays.toString(keyCode)
        LogHelper.i("[disableKey]: keys $keys")
        // Disabling stores the key codes as a comma list; [24, 25] becomes "24,25" once brackets
        // and spaces are stripped. Enabling clears the property, which re-enables every key, not
        // only the ones passed.
        val formatted = "[\\[\\](){}\\s]".toRegex().replace(Arrays.toString(keyCode), "")
        updateSettingProperty("System-UROVO_DISALLOWED_KEYCODES", if (!enabled) formatted else "")
        return Const.EXECUTE_COMPLETE
    }

    open fun getDisabledKeys(): String{
        val keys = deviceManager.getSettingProperty("System-UROVO_DISALLOWED_KEYCODES")
        // An empty or null property reads as No blocked.
        return if (keys.isNullOrEmpty()) "No blocked" else keys
    }

    open fun hideNavigationBar(isHidden: Boolean): Int {

        LogHelper.i("[hideNavigationBar]: navigation $isHidden")
        val intent = Intent("android.intent.action.HIDE_NAVIGATION")
        // The extra carries the opposite of isHidden, so hiding the bar sends hide_navigation_bar
        // false.
        intent.putExtra("hide_navigation_bar", !isHidden)
        context.sendBroadcast(intent)
        return Const.EXECUTE_COMPLETE
    }

    /**
     * The property value 1 means the bar is shown.
     */
    open fun isNavigationBarEnabled(): Boolean = deviceManager.getSettingProperty("persist.sys.dynamickeys") == "1"

    /**
     * Force-stops running processes that are not system apps, not locked, not this app and not
     * kept, then removes the recent tasks of all packages but this app and the kept ones. "all" as
     * the first element stops every eligible package; any other list names the packages to keep.
     * If this app's own package is in the list, no process is stopped. An empty list returns
     * LIST_IS_EMPTY.
     */
    @Throws(
        PackageManager.NameNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    fun killBackgroundApps(apps: List<String> = arrayListOf("all")): Int {
        // locknames is a system string. A package is protected when its name appears anywhere in
        // it, since in on a String tests for a substring.
        val lockedNames = executeSetting("system", "string", getResult = true, "locknames")
        val keepList = mutableListOf<String?>()
        if (apps.isNotEmpty()) {

            apps.forEach {
                appIsInstalled(it)?.let { app ->
                    keepList.add(app.packageName)
                }
            }
        } else return Const.LIST_IS_EMPTY

        // forceStopPackage and removeTask are hidden APIs, reached through reflection
        val killBackgroundApp = activityManager.javaClass.getMethod("forceStopPackage", String::class.java)

        activityManager.runningAppProcesses.forEach {
            if (it == null || it.processName.isNullOrEmpty()) {
                return@forEach
            }

            // Only the first package of each process is checked.
            val processPkg =  it.pkgList[0]
            // Throws NameNotFoundException, declared on the method, when that package cannot be
            // found.
            val application = packageManger.getPackageInfo(processPkg, 0)

            val isSystemApp = (application.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            if (isSystemApp) return@forEach

            if (processPkg in lockedNames) return@forEach
            if (processPkg == context.packageName) return@forEach
            if (context.packageName in apps) return@forEach

            if (apps.first() == "all") {
                killBackgroundApp.invoke(activityManager, processPkg)
            }
            else if (processPkg !in keepList) {
                killBackgroundApp.invoke(activityManager, processPkg)
            }
        }

        val getService = activityManager.javaClass.getMethod("getService")
        val service = getService.invoke(activityManager)
        val removeTask: Method = service.javaClass.getMethod("removeTask", Int::class.java)

        // At most 99 recent tasks are read. removeTask is the hidden activity-manager service call
        // reached through getService, and it takes the task's persistentId.
        val recentTasks = activityManager.getRecentTasks(99, 0)
        for (recent: ActivityManager.RecentTaskInfo in recentTasks) {
            val packageName = recent.baseIntent.component?.packageName
            if (packageName == context.packageName) continue
            if (packageName in keepList) continue
            removeTask.invoke(service, recent.persistentId)
        }

        return Const.EXECUTE_COMPLETE
    }

    /**
     * Port -1 keeps the URL's own port, and no extra headers are sent.
     */
    @Suppress("SameParameterValue")
    @Throws(IOException::class)
    fun downloadFile(
        fileName: String,
        dest: String,
        url: String,
        replace: Boolean
    ): Int {
        return downloadFile(fileName, dest, url, -1, replace, null)
    }

    /**
     * Same download, with an explicit port and no extra headers.
     */
    @Suppress("SameParameterValue")
    @Throws(IOException::class)
    fun downloadFile(
        fileName: String,
        dest: String,
        url: String,
        port: Int,
        replace: Boolean
    ): Int {
        return downloadFile(fileName, dest, url, port, replace, null)
    }

    @Suppress("SameParameterValue", "LocalVariableName", "CanBeVal")
    @Throws(IOException::class)
    fun downloadFile(
        fileName: String,
        dest: String,
        url: String,
        port: Int,
        replace: Boolean,
        postParam: MutableMap<String, String>?
    ): Int {

        val urlFull = if (url.lowercase().startsWith("http")) url else { "http://$url" }
        val uri: Uri = Uri.parse(urlFull)

        when (uri.scheme?.lowercase()) {
            "http", "https" -> {

                LogHelper.i("[DownloadManager]: url: \"$urlFull\" directory: \"$dest\" scheme: \"${uri.scheme}\"")
                // The check uses canonical paths, so a dest or fileName containing .. that climbs
                // out of external storage returns INCORRECT_VALUE before any connection.
                if (!isInExternalStorage(File(File(externalStorage, dest), fileName))) {
                    LogHelper.w("[DownloadManager]: destination is outside external storage: \"$dest\" \"$fileName\"")
                    return Const.INCORRECT_VALUE
                }
                val httpUrl = URL(urlFull)

                val connectionUrl: URL =
                    if (port != -1) URL(httpUrl.protocol, httpUrl.host, port, httpUrl.file) else httpUrl
                val urlConnection: HttpURLConnection = connectionUrl.openConnection() as HttpURLConnection
                urlConnection.connectTimeout = 3000
                urlConnection.readTimeout = 3000

                if (!postParam.isNullOrEmpty()) {
                    for (param in postParam.entries) {
                        // postParam entries become request headers, not a POST body; the request
                        // method stays GET.
                        urlConnection.addRequestProperty(param.key, param.value)
                    }
                }

                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    // contentLength is -1 when the server sends no length.
                    val fileLength: Int = urlConnection.contentLength
                    var percent: Int
                    urlConnection.inputStream.use { input ->
                        BufferedInputStream(input).use { connect ->
                            LogHelper.i("[DownloadManager]: current url " + urlConnection.url)

                            val extDir = File(externalStorage, dest)
                            if (!extDir.exists()) {
                                extDir.mkdirs()
                            }

                            val file = File(extDir, fileName)

                            FileOutputStream(file).use { output ->

                                val data = ByteArray(512)
                                var current: Int

                                var total = 0
                                var currentPercent = 0

                                do {
                                    current = connect.read(data, 0, data.size)
                                    if (current == -1){
                                        break
                                    }
                                    total += current
                                    // writing data to file
                                    output.write(data, 0, current)
                                    // Calculation progress
                                    percent = total * 100 / fileLength
                                    if (percent != currentPercent) {
                                        currentPercent = percent
                                    }

                                } while (true)

                                LogHelper.i("[DownloadManager]: File downloaded successfully: " + file.absolutePath)
                                output.close()
                                connect.close()
                                urlConnection.disconnect()
                                return Const.EXECUTE_COMPLETE
                            }
                        }
                    }
                }

                urlConnection.disconnect()
                // The response code was fetched before disconnect, and HttpURLConnection keeps it,
                // so reading it here returns that earlier code.
                return urlConnection.responseCode
            }

            else -> return Const.INVALID_SCHEME
        }
    }

    @Suppress("unused")
    @Throws(IOException::class)
    fun downloadFromFTP(fileName: String, outDir: String, server: String, ftpInfo: FTPInfo?): Int {
        // Uses FTP.DEFAULT_PORT, which is 21.
        return downloadFromFTP(fileName, outDir, server, FTP.DEFAULT_PORT, ftpInfo)
    }

    /**
     * Checks the local target against external storage and creates its folder. It then connects to
     * the host part of server with a 5 s timeout, logs in, changes to the remote file's folder and
     * lists it. If the remote name is there, the file is streamed in binary mode to
     * outDir/fileName. Bad credentials give FAILED_TO_LOGIN, a negative reply gives
     * CONNECTION_REFUSED, and a missing file gives FILE_NOT_FOUND.
     */
    @Suppress("BooleanMethodIsAlwaysInverted")
    @Throws(IOException::class)
    fun downloadFromFTP(fileName: String, outDir: String, server: String, port: Int, ftpInfo: FTPInfo?, replace: Boolean = true): Int {
        val path = File(externalStorage, outDir)
        var file = File(path, fileName)

        if (!isInExternalStorage(file)) {
            LogHelper.w("[DownloadManager]: destination is outside external storage: \"$outDir\" \"$fileName\"")
            return Const.INCORRECT_VALUE
        }

        if(!file.parentFile!!.exists())
            file.parentFile!!.mkdirs()

        var urlClear = server
        if (server.contains('/')) {
            // Example: server "host/pub/file" connects to host. The path part is not used, because
            // the remote path comes from ftpInfo.remoteFile.
            urlClear = server.substring(0, server.indexOf('/'))
        }
        LogHelper.i("[DownloadManager]: url: \"$urlClear\" remoteDir: \"${ftpInfo?.remoteFile}\" directory: \"${file.path}\" scheme: ftp user: \"${ftpInfo?.user}\"")

        val ftp = FTPClient()
        ftp.setConnectTimeout(5000)
        ftp.connect(urlClear, port)

        // A null ftpInfo is checked only after the connection is opened.
        if (ftpInfo == null) return Const.FTP_PARAMS_NULL

        if (!ftp.login(ftpInfo.user, ftpInfo.password)) {
            LogHelper.w("[DownloadManager]: Failed to login")
            return Const.FAILED_TO_LOGIN
        }

        // file now names the remote file; the local target is built again from path and fileName
        // when writing.
        file = File(ftpInfo.remoteFile)

        // A remote file with no folder uses the root, /.
        ftp.changeWorkingDirectory(file.parentFile?.path ?: "/")
        ftp.setFileType(FTP.BINARY_FILE_TYPE)
        ftp.setAutodetectUTF8(true)
        ftp.enterLocalPassiveMode()

        // replyCode holds the reply to the last command sent, which is the file-type change, since
        // passive mode and UTF-8 detection send no command.
        val replyCode: Int = ftp.replyCode
        if (!FTPReply.isPositiveCompletion(replyCode)) {
            ftp.disconnect()
            LogHelper.i("[DownloadManager]: error code $replyCode")
            return Const.CONNECTION_REFUSED
        }

        val files = ftp.listFiles()

        if (files.isNotEmpty()) {

            var isExact = false
            for (f in files) {
                // The remote name must match a listed entry exactly before it is fetched.
                if (f.name == file.name)
                {
                    isExact = true
                    break
                }
            }

            if (isExact) {
                ftp.retrieveFileStream(file.name).use { input ->

                    BufferedInputStream(input).use { connect ->
                        val fileOutput = File(path, fileName)
                        if (fileOutput.exists() && replace) fileOutput.delete()

                        FileOutputStream(fileOutput).use { output ->

                            val data = ByteArray(512)
                            var current: Int
                            do {
                                current = connect.read(data, 0, data.size)
                                if (current == -1){
                                    break
                                }
                                // writing data to file
                                output.write(data, 0, current)
                            } while (true)
                        }
                        ftp.disconnect()
                    }
                    return Const.EXECUTE_COMPLETE
                }
            }
        }

        LogHelper.e("[DownloadManager]: The file does not exist! $server:$port/${ftpInfo.remoteFile}")
        return Const.FILE_NOT_FOUND
    }

    /**
     * Canonical paths resolve .. and symbolic links before the prefix test. The added separator
     * keeps a sibling such as /storage/emulated/0x from passing as inside /storage/emulated/0. The
     * storage root itself does not pass.
     */
    @Throws(IOException::class)
    private fun isInExternalStorage(target: File): Boolean {
        val base = File(externalStorage).canonicalPath
        return target.canonicalPath.startsWith(base + File.separator)
    }

    /**
     * Method for enabling/disabling SD card.
     * @param enabled - specifies the value to enable/disable the SD card.
     * @return Exception constants.
     */
    fun enableSDCard(enabled: Boolean): Int {
        LogHelper.i("[enableSDCard]: enable $enabled")
        // The preference is saved before mounting, so isSDCardEnabled shows the request even when
        // mounting fails.
        PreferencesUtils.setPref(PreferencesUtils.ENABLE_CARD_MOUNT, enabled, context)
        return mountAllStorage(enabled)
    }

    /**
     * Method for check SD Card state.
     * @return current SD card state.
     */
    fun isSDCardEnabled(): Boolean =
        PreferencesUtils.getPref(PreferencesUtils.ENABLE_CARD_MOUNT, context, false) as Boolean

    /**
     * An auxiliary method to perform activation/deactivation of the SD card.
     * @param state - specifies the value to enable/disable the SD card.
     * @return Exception constants.
     */
    fun mountAllStorage(state: Boolean): Int {
        // Acts only when there is more than one volume, and treats the removable ones as cards,
        // mounting or unmounting each by id through hidden StorageManager methods. Only Errors are
        // caught here, so reflection exceptions such as NoSuchMethodException reach the caller.
        LogHelper.i("[mountAllStorage]: mounting state $state")
        return try {
            if (storageManager.storageVolumes.size > 1) {
                val storageVolumes = storageManager.storageVolumes
                for (storageVolume in storageVolumes) {
                    if (storageVolume.isRemovable) {
                        val volumeId =
                            (storageVolume.javaClass.getMethod("getId")).invoke(storageVolume)
                        storageManager.javaClass.getMethod(
                            if (state) "mount" else "unmount",
                            String::class.java
                        )
                            .invoke(storageManager, volumeId)
                    }
                }
            }
            Const.EXECUTE_COMPLETE
        } catch (e: Error) {
            LogHelper.e("[mountAllStorage]: System err. Method not found!")
            Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
    }

    /**
     * The file on the mounted card that a path naming "/mediacard/" points at: the part after it.
     */
    fun mediaCardFile(path: String) = File(mountedCard, path.substringAfter(MEDIA_CARD_CONST))

    /**
     * Method to get the SD card mounting point
     * @return path to sd card
     */
    val mountedCard: File? get() {
        // Returns the path of the first removable volume whose hidden getPathFile succeeds. It
        // returns null with a single volume or none removable. mediaCardFile then builds
        // File(null, child), which Java treats as the plain relative child path.
        try {
            if (storageManager.storageVolumes.size > 1) {
                val storageVolumes = storageManager.storageVolumes
                for (storageVolume in storageVolumes) {
                    if (storageVolume.isRemovable) {
                        if (storageVolume != null) {
                            try {
                                return (storageVolume.javaClass.getMethod("getPathFile")).invoke(storageVolume) as File?
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        LogHelper.e("[mountAllStorage]: Unable to find SD Card!")
                    }
                }
            }
        } catch (e: Error) {
            e.printStackTrace()
            LogHelper.e("[mountAllStorage]: System err. Method not found!")
        }
        return null
    }

    /**
     * Method to set active SIM card slot by number.
     * @param slot - number of SIM card.
     * @return Exception constants.
     */
    fun changeSimSlot(slot: Int): Int {
        // Slot 1 powers up index 0 and powers down index 1, slot 2 does the reverse, 3 powers both
        // up and 4 powers both down. Any other value returns SIM_SLOT_NOT_FOUND. The hidden
        // setSimPowerStateForSlot needs MODIFY_PHONE_STATE.
        LogHelper.i("[changeSimSlot]: enable sim slot $slot")
        val itelephonyMethod: Method =
            telephonyManager.javaClass.getMethod(
                "setSimPowerStateForSlot",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
        itelephonyMethod.isAccessible = true
        when (slot) {
            1 -> {
                itelephonyMethod.invoke(telephonyManager, 1, TelephonyManager.CARD_POWER_DOWN)
                itelephonyMethod.invoke(telephonyManager, 0, TelephonyManager.CARD_POWER_UP)
            }
            2 -> {
                itelephonyMethod.invoke(telephonyManager, 0, TelephonyManager.CARD_POWER_DOWN)
                itelephonyMethod.invoke(telephonyManager, 1, TelephonyManager.CARD_POWER_UP)
            }
            3 -> {
                itelephonyMethod.invoke(telephonyManager, 0, TelephonyManager.CARD_POWER_UP)
                itelephonyMethod.invoke(telephonyManager, 1, TelephonyManager.CARD_POWER_UP)
            }
            4 -> {
                itelephonyMethod.invoke(telephonyManager, 0, TelephonyManager.CARD_POWER_DOWN)
                itelephonyMethod.invoke(telephonyManager, 1, TelephonyManager.CARD_POWER_DOWN)
            }
            else -> {
                return Const.SIM_SLOT_NOT_FOUND
            }
        }
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method to get active SIM card numbers from device.
     * @return active SIM card numbers
     */
    fun getActiveSIM(): IntArray {
        // Returns the zero-based slot indexes of active subscriptions whose SIM is READY. A null
        // subscription list gives an empty array.
        val activeSIMs = SubscriptionManager.from(context).activeSubscriptionInfoList
        var simSlots = intArrayOf()
        for (subscription in activeSIMs.orEmpty()) {
            if (telephonyManager.getSimState(subscription.simSlotIndex) == TelephonyManager.SIM_STATE_READY) {
                simSlots += (subscription.simSlotIndex)
            }
        }
        return simSlots
    }

    /**
     * Method for changing channels when uping wi-fi network.
     * @param band - frequency band (1 - 5GHz, 2 - 2GHz)
     * @param channels - list of new channels
     * @return Exception constants.
     */
    open fun changeWifiChannels(band: Int, channels: String?): Int {
        // "all" anywhere in the text writes "0", which getWifiChannels5Ghz returns unchanged.
        // Otherwise brackets and spaces are stripped, and each channel number is checked against
        // the band's list, 1 for 5 GHz and 2 for 2.4 GHz. It is converted to its 1-based index
        // there, and the index list goes to deviceManager. A non-number or an unknown band returns
        // INCORRECT_VALUE.
        if (channels == null)
            return Const.VALUE_IS_EMPTY
        LogHelper.i("[changeWifiChannels]: enable channels $band: $channels")
        if (!channels.contains("all")) {
            try {
                val newChannels = channels.replace("[\\[\\]\\s]".toRegex(), "").split(",")
                    .map { it.toInt() }.toIntArray()
                var ghzType = true
                for (i in newChannels.indices) {
                    ghzType = when (band) {
                        1 -> channels5Ghz.any { it == newChannels[i] }
                        2 -> channels2Ghz.any { it == newChannels[i] }
                        else -> {
                            return Const.INCORRECT_VALUE
                        }
                    }
                    when {
                        // Example: band 1 with "36, 100" becomes indexes [1, 9]. Band 2 with "6"
                        // stays [6], because 2.4 GHz indexes equal channel numbers.
                        ghzType && newChannels[i] <= 13 -> {
                            newChannels[i] = channels2Ghz.indexOf(newChannels[i]) + 1
                        }
                        ghzType && newChannels[i] > 13 -> {
                            newChannels[i] = channels5Ghz.indexOf(newChannels[i]) + 1
                        }
                        else -> {
                            break
                        }
                    }
                }
                if (ghzType) {
                    try {
                        deviceManager.setWifiChannel(band, newChannels.contentToString())
                    } catch (e: NoSuchMethodError) {
                        LogHelper.e(
                            "[changeWifiChannels]: Function not supported"
                        ); e.printStackTrace(); return Const.FUNCTION_NOT_SUPPORTED_ERROR
                    }
                }
            } catch (e: Exception) {
                LogHelper.e("[changeWifiChannels]: Incorrect value in the \"channels\" field!")
                return Const.INCORRECT_VALUE
            }
        } else {
            deviceManager.setWifiChannel(band, "0")
        }
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method for send Intent broadcast
     * @param intent
     * @return Exception constants.
     */
    fun sendBroadcast(intent: Intent): Int {
        LogHelper.e("[sendBroadcast]: send $intent")
        // The intent is sent exactly as the caller built it, implicit or explicit.
        context.sendBroadcast(intent)
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method for send String broadcast (parse string to intent action)
     * @param action
     * @return Exception constants.
     */
    fun sendBroadcast(action: String): Int {
        LogHelper.e("[sendBroadcast]: send $action")
        // An action-only intent is implicit, so receivers declared in other apps' manifests
        // generally do not get it on current platform levels.
        val intent = Intent(action)
        context.sendBroadcast(intent)
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method for run activate App.
     * @param actionName intent action name (full path).
     * @param packageName package name.
     * @param className class(activity/service) name
     * @return Exception constants.
     */
    fun startActivity(actionName: String, packageName: String, className: String? = null): Int {
        LogHelper.i(
            "[startActivity]: action: \"$actionName\" packageName: \"${packageName}\" " + "className: \"${className}\""
        )
        // packageName may also be an app label, since appIsInstalled accepts both. className is
        // relative to the package: Main in package a.b becomes a.b.Main.
        val app = appIsInstalled(packageName)
        if (app != null) {
            val intent = Intent(actionName)
            intent.setClassName(app.packageName, app.packageName + "." + (className ?: app.applicationInfo.className))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                LogHelper.w("[startActivity]: Activity not found!")
                return Const.ACTIVITY_NOT_FOUND
            }
        } else {
            LogHelper.w("[startActivity]: Application is not installed")
            return Const.APPLICATION_NOT_INSTALLED
        }
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method for run activate App.
     * @param intent Intent object.
     * @return Exception constants.
     */
    fun startActivity(intent: Intent): Int {
        LogHelper.i(
            "[startActivity]: intent action: \"${intent.action}\" packageName: \"${intent.getPackage()}\""
        )
        // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an activity. The caller's
        // intent is changed in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            return Const.ACTIVITY_NOT_FOUND
        }
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method for run service.
     * @param intent Intent object.
     * @return Exception constants.
     */
    fun startService(intent: Intent): Int {
        LogHelper.e(
            "[startService]: intent action: \"${intent.action}\" packageName: \"${intent.getPackage()}\""
        )
        // Background start limits can make Context.startService throw IllegalStateException, which
        // is not caught here.
        context.startService(intent)
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method for run service.
     * @param actionName intent action name (full path).
     * @param packageName package name.
     * @param className class(activity/service) name
     * @return Exception constants.
     */
    fun startService(actionName: String, packageName: String, className: String): Int {
        LogHelper.e(
            "[startService]: action: \"$actionName\" packageName: \"${packageName}\" " + "className: \"${className}\""
        )
        val intent = Intent(actionName)
        // className must be fully qualified here, unlike in startActivity.
        intent.setClassName(packageName, className)
        context.startService(intent)

        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method for add apps to white list.
     * @param packages list of containing package names.
     * @return Exception constants.
     */
    open fun whiteListAppsInsert(packages: List<String>?): Int {
        LogHelper.i("[whiteListAppsInsert]: packages $packages")
        // Each package is passed to deviceManager in order. Names are not checked against
        // installed apps.
        if (!packages.isNullOrEmpty()) {
            for (app in packages) {
                deviceManager.whiteListsAppInsert(app)
            }
        } else return Const.LIST_IS_EMPTY
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method to remove apps from white list.
     * @param packages list of containing package names.
     * @return Exception constants.
     */
    open fun whiteListAppsRemove(packages: List<String>?): Int {
        LogHelper.e("[whiteListAppsRemove]: packages $packages")
        if (!packages.isNullOrEmpty()) {
            for (app in packages) {
                deviceManager.whiteListAppRemove(app)
            }
        } else return Const.LIST_IS_EMPTY
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method to Reset to defaults apps from white list.
     * @return Exception constants.
     */
    open fun clearWhiteListApps(): Int {
        LogHelper.i("[clearWhiteListApps]: clear")
        try {
            // A missing method in the vendor library surfaces at run time as NoSuchMethodError,
            // which is an Error rather than an Exception.
            deviceManager.whiteListReset()
        } catch (e: NoSuchMethodError) {
            LogHelper.e("[clearWhiteListApps]: Function not supported!")
            return Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Changing settings system battery. Add or remove app to the power save whitelist
     * @param app package name of application
     * @param enabled state to be changed (false - add, true - remove)
     * @return Exception constants.
     */
    fun changePowerSaveWhiteList(app: String, enabled: Boolean): Int {
        LogHelper.e(
            "[addPowerSaveWhiteList]: app state: " + powerManager.isIgnoringBatteryOptimizations(context.packageName).toString() + " changed to $enabled"
        )
        // enabled false adds the app to the idle whitelist and true removes it, both through the
        // hidden IDeviceIdleController methods.
        val application = appIsInstalled(app)
        if (application == null) {
            return Const.APPLICATION_NOT_INSTALLED
        } else {
            idleController.javaClass.getMethod(
                if (!enabled) "addPowerSaveWhitelistApp" else "removePowerSaveWhitelistApp",
                String::class.java
            )
                .invoke(idleController, application.packageName)
        }
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method to get the power save whitelist.
     * @return Array containing all power save whitelist
     */
    fun getPowerSaveWhiteList(): Array<String> {
        // The hidden getFullPowerWhitelist returns package names, and the unchecked cast treats
        // them as Array<String>.
        return idleController.javaClass.getMethod("getFullPowerWhitelist").invoke(idleController) as Array<String>
    }

    /**
     * Method for set application background run restriction state
     * (if app in background, restriction kills it)
     * @param app package name of application
     * @param enabled state to be changed (allowed to run in background(true) or restricted(false))
     * @return Exception constants.
     */
    fun setBackgroundRestriction(app: String, enabled: Boolean): Int {
        // Reads the hidden OP_RUN_ANY_IN_BACKGROUND op code by reflection and sets it for the
        // app's uid and package: MODE_ALLOWED for enabled and MODE_IGNORED otherwise.
        // getBackgroundRestriction reads the same op through its string name.
        val packageInfo = appIsInstalled(app)
        if (packageInfo != null) {
            val run_any_in_background: Int =
                appOpsManager.javaClass.getField("OP_RUN_ANY_IN_BACKGROUND").get(appOpsManager) as Int
            appOpsManager.javaClass.getMethod(
                "setMode",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                String::class.java,
                Int::class.javaPrimitiveType
            )
                .invoke(
                    appOpsManager,
                    run_any_in_background,
                    packageInfo.applicationInfo.uid,
                    packageInfo.packageName,
                    if (enabled) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
                )
        } else {
            return Const.APPLICATION_NOT_INSTALLED
        }
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method for get application background run restriction state
     * (if app in background, restriction kills it)
     * @param app package name of application
     * @return state of restriction (allowed to run in background(true) or restricted(false))
     */
    fun getBackgroundRestriction(app: String): Boolean {
        val packageInfo = appIsInstalled(app)
        if (packageInfo != null) {
            LogHelper.w("[getBackgroundRestriction]: get app restriction for $app")
            val run_any_in_background: String =
                appOpsManager.javaClass.getField("OPSTR_RUN_ANY_IN_BACKGROUND").get(appOpsManager) as String
            // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, reads as restricted.
            return appOpsManager.checkOpNoThrow(
                run_any_in_background,
                packageInfo.applicationInfo.uid,
                packageInfo.packageName
            ) == AppOpsManager.MODE_ALLOWED
        }
        LogHelper.w("[getBackgroundRestriction]: Application not found!")
        return false
    }

    /**
     * Enable/disable application notification.
     * @param app package name of application
     * @param enabled of application notification state (enabled(true) or not(false))
     * @return Exception constants.
     */
    fun enableNotificationApp(app: String, enabled: Boolean): Int {
        // Calls the hidden setNotificationsEnabledForPackage with the app's uid. The helper's own
        // notifications are never changed, and for it the method still returns EXECUTE_COMPLETE.
        val packageInfo = appIsInstalled(app)
        if (packageInfo != null) {
            if (packageInfo.packageName != context.packageName) {
                LogHelper.w("[enableNotificationApp]: enable application notification state for $app")
                notificationManager.javaClass.getMethod(
                    "setNotificationsEnabledForPackage",
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType
                )
                    .invoke(
                        notificationManager,
                        packageInfo.packageName,
                        packageInfo.applicationInfo.uid,
                        enabled
                    )
            }
        } else {
            LogHelper.w("[enableNotificationApp]: Application is not installed!")
            return Const.APPLICATION_NOT_INSTALLED
        }
        return Const.EXECUTE_COMPLETE
    }

    /**
     * The method receives the state of the settings application notifications.
     * @param app - application package
     * @return - enable / disable (notification) application
     */
    fun getNotificationState(app: String): Boolean {
        val packageInfo = appIsInstalled(app)
        return if (packageInfo != null) {
            LogHelper.w("[getNotificationState]: get application notification state for $app")
            // Uses the hidden areNotificationsEnabledForPackage with package and uid. An unknown
            // app reads as false.
            notificationManager.javaClass.getMethod(
                "areNotificationsEnabledForPackage",
                String::class.java,
                Int::class.javaPrimitiveType
            )
                .invoke(notificationManager, packageInfo.packageName, packageInfo.applicationInfo.uid) as Boolean
        } else {
            LogHelper.w("[getNotificationState]: Application is not installed!")
            false
        }
    }

    /**
     * Performs a factory reset and erase device data.
     * @return Exception constants.
     */
    open fun wipeDevice(): Int {
        LogHelper.i("[wipeDevice]: wipe")
        // No confirmation or state check is made before the vendor wipe call.
        deviceManager.wipeData()
        return Const.EXECUTE_COMPLETE
    }

    open fun enableEthernet(enabled: Boolean): Int {
        if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            LogHelper.e("[enableEthernet]: state $enabled")
            // Uses the uSDK system config key ethernet with 1 or 0.
            DeviceManagerPlus.get(context).setSystemConfig("ethernet", if (enabled) "1" else "0")
            return Const.EXECUTE_COMPLETE
        }
        LogHelper.e("[enableEthernet]: Function not supported")
        return Const.FUNCTION_NOT_SUPPORTED_ERROR
    }

    open fun setApn(
        name: String?,
        apn: String?,
        proxy: String?,
        port: Int,
        user: String?,
        server: String?,
        password: String?,
        mmsc: String?,
        mcc: String?,
        mnc: String?,
        mmsproxy: String?,
        mmsport: Int,
        authtype: Int,
        type: String?,
        protocol: String?,
        bearer: Int,
        roamingprotocol: String?,
        current: Boolean
    ): Int {
        LogHelper.e(
            "[setApn]: set $name, $apn, $proxy, $port, $user, $server, $password, $mmsc, $mcc, $mnc, $mmsproxy, $mmsport, $authtype, $type, $protocol, $bearer, $roamingprotocol, $current"
        )
        // All fields go to deviceManager.setAPN by position, so their order must match that
        // method.
        deviceManager.setAPN(
            name,
            apn,
            proxy,
            port,
            user,
            server,
            password,
            mmsc,
            mcc,
            mnc,
            mmsproxy,
            mmsport,
            authtype,
            type,
            protocol,
            bearer,
            roamingprotocol,
            current
        )
        return Const.EXECUTE_COMPLETE
    }

    open fun queryApn(selection: String?, selectionArgs: Array<String>?): Int {
        LogHelper.i("[queryApn]: query $selection and ${Arrays.toString(selectionArgs)}")
        // The query result is not returned; the method answers only EXECUTE_COMPLETE.
        deviceManager.queryAPN(selection, selectionArgs)
        return Const.EXECUTE_COMPLETE
    }

    open fun deleteApn(where: String?, whereArgs: Array<String>?): Int {
        LogHelper.e("[deleteApn]: delete $where and ${Arrays.toString(whereArgs)}")
        // where and whereArgs work like a content-provider selection.
        deviceManager.deleteAPN(where, whereArgs)
        return Const.EXECUTE_COMPLETE
    }

    /**
     * Parses the file as PKCS#12, or as a single X.509 certificate when that fails. It stores CA
     * certificates and client certificates as PEM under CACERT_ and USRCERT_ plus name, and the
     * private key under USRPKEY_, for the uid type selects. For stores other than wifi with no
     * client certificate, it also installs the CA certificates through KeyChain and approves them.
     * Any exception becomes FUNCTION_NOT_SUPPORTED_ERROR.
     */
    fun addCert(path: String, name: String, type: String, password: String? = null): Int {
        LogHelper.i("[addCert]: add \"$name\" cert. Path: \"$path\". Type: \"$type\"")
        try {
            // keystore owner uid for the requested certificate type
            val storeType: Int =
                when (type.lowercase()) {
                    "system" -> 0
                    "vpn" -> Process.SYSTEM_UID
                    "wifi" -> Process.WIFI_UID
                    else -> return Const.INCORRECT_VALUE
                }
            // path is relative to external storage, as getCertificateList resolves it.
            val certificateBean: WifiConfigUtils.CertificateBean =
                getCertificateList("pkcs12", path, password)
            if (!certificateBean.caCertificates.isEmpty())
                KeyStoreService.put("CACERT_" + name, KeyStoreService.convertToPem(
                    certificateBean.caCertificates.toTypedArray()
                ), storeType, 0)
            if (!certificateBean.clientCertificates.isEmpty())
                KeyStoreService.put("USRCERT_" + name, KeyStoreService.convertToPem(
                    certificateBean.clientCertificates.toTypedArray()
                ), storeType, 0)
            certificateBean.key?.let {
                KeyStoreService.importKey(
                    "USRPKEY_" + name,
                    it.encoded, storeType, 0
                )
            }
            // installs the CA certificates through the hidden KeyChain service and approves them
            if (storeType != Process.WIFI_UID && certificateBean.clientCertificates.isEmpty())
                // The body runs once for each nested KeyChain class whose name contains
                // KeyChainConnection. Each run binds the KeyChain service, installs every CA
                // certificate and approves the first alias.
                for (subCls in KeyChain::class.java.declaredClasses) {
                    if (subCls.name.contains("KeyChainConnection")) {
                        val keychain: Any = KeyChain::class.java
                            .getMethod("bind", Context::class.java)
                            .invoke(KeyChain(), context)
                        val service: Any = keychain::class.java.getMethod("getService")
                            .invoke(keychain)
                        val install: Method = service::class.java
                            .getMethod("installCaCertificate", ByteArray::class.java)
                        // The first alias is marked user-selectable and approved. For a
                        // single-certificate file that alias is the file name.
                        service::class.java.getMethod(
                            "setUserSelectable",
                            String::class.java, java.lang.Boolean.TYPE
                        ).invoke(service, certificateBean.aliases[0], true)
                        for (cert: Certificate in certificateBean.caCertificates)
                            install.invoke(service, *arrayOf(cert.encoded))
                        dpm::class.java.getMethod(
                            "approveCaCert",
                            String::class.java, Int::class.javaPrimitiveType, java.lang.Boolean.TYPE
                        ).invoke(dpm, certificateBean.aliases[0], 0, true)
                    }
                }
            return Const.EXECUTE_COMPLETE
        } catch (ex: Exception) {
            LogHelper.e("[addCert]: ${ex.message}")
            return Const.FUNCTION_NOT_SUPPORTED_ERROR
        }
    }

    /**
     * Maps the certificate kind to the prefix addCert uses and type to the same uid table. An
     * unknown kind or type returns null before any lookup. Example: ("ca", "wifi") lists the
     * CACERT_ entries under WIFI_UID, as addWifi does for EAP-TLS.
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun getCerts(cert: String, type: String): Array<String>? {
        return KeyStoreService.list(when (cert.lowercase()) {
            "ca" -> "CACERT_"
            "user" -> "USRCERT_"
            "key" -> "USRPKEY_"
            else -> return null
        }, when (type.lowercase()) {
            "vpn" -> Process.SYSTEM_UID
            "wifi" -> Process.WIFI_UID
            "system" -> 0
            else -> return null
        })
    }

    /**
     * Dispatches on setting (system, global or secure) and type (string, int or float) to the
     * matching Settings table. It reads when getResult is true and writes value otherwise. Writes
     * and unknown combinations return "0", and so does any exception, such as a missing key, a
     * non-numeric value or a denied permission, which is only logged. Matching is case-sensitive,
     * so "System" matches nothing.
     */
    fun executeSetting(
        setting: String,
        type: String,
        getResult: Boolean,
        param: String,
        value: String = "none"
    ): String {
        try {
            if (setting == "system".lowercase()) {
                if (type == "string".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.System
                            .getString(context.contentResolver, param)
                    else android.provider.Settings.System.putString(
                        context.contentResolver,
                        param, value
                    )
                } else if (type == "int".lowercase()) {
                    // getInt without a default throws SettingNotFoundException for a missing key,
                    // which ends in the "0" fallback.
                    if (getResult)
                        return android.provider.Settings.System
                            .getInt(context.contentResolver, param).toString()
                    else android.provider.Settings.System.putInt(
                        context.contentResolver,
                        param, value.toInt()
                    )
                } else if (type == "float".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.System
                            .getFloat(context.contentResolver, param).toString()
                    else android.provider.Settings.System.putFloat(
                        context.contentResolver,
                        param, value.toFloat()
                    )
                }
            } else if (setting == "global".lowercase()) {
                if (type == "string".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Global
                            .getString(context.contentResolver, param)
                    else android.provider.Settings.Global.putString(
                        context.contentResolver,
                        param, value
                    )
                } else if (type == "int".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Global
                            .getInt(context.contentResolver, param).toString()
                    else android.provider.Settings.Global.putInt(
                        context.contentResolver,
                        param, value.toInt()
                    )
                } else if (type == "float".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Global
                            .getFloat(context.contentResolver, param).toString()
                    else android.provider.Settings.Global.putFloat(
                        context.contentResolver,
                        param, value.toFloat()
                    )
                }
            } else if (setting == "secure".lowercase()) {
                if (type == "string".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Secure
                            .getString(context.contentResolver, param)
                    else android.provider.Settings.Secure.putString(
                        context.contentResolver,
                        param, value
                    )
                } else if (type == "int".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Secure
                            .getInt(context.contentResolver, param).toString()
                    else android.provider.Settings.Secure.putInt(
                        context.contentResolver,
                        param, value.toInt()
                    )
                } else if (type == "float".lowercase()) {
                    if (getResult)
                        return android.provider.Settings.Secure
                            .getFloat(context.contentResolver, param).toString()
                    else android.provider.Settings.Secure.putFloat(
                        context.contentResolver,
                        param, value.toFloat()
                    )
                }
            }
        } catch (ex: Exception) {
            LogHelper.w("[ExecuteSetting]: param \"$param in $setting\" with type \"$type\" not found!")
        }
        // Callers that parse this with toInt read a failed read as 0, so a setting stored as 0 and
        // a missing one look the same.
        return "0"
    }

    /**
     * Read through deviceManager on every access; the value is not cached.
     */
    val buildNumber: String get() = deviceManager.getSettingProperty("ro.vendor.build.id")

    /** Whether setup has finished (Settings.Global device_provisioned is 1). */
    fun isDeviceProvisioned(): Boolean = executeSetting("global", "int", true, "device_provisioned") == "1"

    /**
     * Called by the uSDK with its status. SUCCESS also replaces deviceManager with a fresh
     * instance. Any other status only updates deviceManagerState, which the uSDK-dependent methods
     * test.
     */
    override fun onState(status: DeviceManagerPlus.STATUS?) {
        LogHelper.i("[DeviceManager]: DeviceManagerPlus returned status $status")
        deviceManagerState = status
        if (status == DeviceManagerPlus.STATUS.SUCCESS)
            deviceManager = DeviceManager()
    }

    /** True while the settings of another device are being received and applied (clone device). */
    private var backupMode = false

    fun setBackupMode(enabled: Boolean) {
        backupMode = enabled
    }

    /** The Wi-Fi network the device is on now. */
    val wifiConnectionInfo: WifiInfo?
        get() = wifiManager.connectionInfo

    /** The key settings to send to another device; a back-end that can export them overrides this. */
    open fun backupKeysConfig(): ByteArray? = null

    /** The scanner settings to send to another device; a back-end that can export them overrides this. */
    open fun backupScannerConfig(): ByteArray? = null

    /** Device facts a back-end collects once; null until it has. */
    var deviceInfo: DeviceInfo? = null

    /** com.android.internal.widget.LockPatternUtils (hidden), used by reflection. */
    protected val lockPatternUtils: Any by lazy {
        // Constructed by reflection on first use, so a platform without the class throws at that
        // point rather than during construction.
        Class.forName("com.android.internal.widget.LockPatternUtils").getConstructor(Context::class.java).newInstance(context)
    }

    /** android.net.NetworkPolicyManager (hidden), used by reflection; null where the service is missing. */
    protected val networkPolicyManager: Any? get() = context.getSystemService("netpolicy")

    /** The app-op that setUidMode switches for a package's uid (OP_RUN_ANY_IN_BACKGROUND, hidden). */
    protected val appOpCode: Int get() = appOpsManager.javaClass.getField("OP_RUN_ANY_IN_BACKGROUND").get(appOpsManager) as Int

    /** Whether the scanner sends its results as key strokes (output mode 1) rather than by intent. */
    fun isKeyboardOutputEnabled(): Boolean = scanManager.outputMode == 1

    // Members a brand back-end overrides; the defaults do the base's share or report no support.
    open fun onRelease() {}

    open fun configureScanWedge() {}

    /**
     * Prints null until a back-end sets deviceInfo.
     */
    open fun logDeviceInfo() { LogHelper.i("[INFO]: $deviceInfo") }

    /**
     * Default install: passes the file path to deviceManager with false as second argument and an
     * InstallObserver. That observer marks receiverState completed on its callback, whatever the
     * return code.
     */
    open fun installApplication(pkg: String, receiverState: ReceiverState) {
        deviceManager.installApplication(pkg, false, InstallObserver(receiverState))
    }

    /**
     * The base never completes receiverState, so a caller waiting on it runs until its own
     * timeout.
     */
    open fun uninstallApplication(pkg: String, receiverState: ReceiverState) {
        LogHelper.w("[uninstallApplication]: Function not supported")
    }

    open fun setDefaultLauncher(packageName: String?, restart: Boolean?): Int = setDefaultLauncher(packageName)

    open fun setLockPattern(pattern: String, pin: String?): Int = FUNCTION_NOT_SUPPORTED_ERROR

    open fun clearDeviceLock() { deviceManager.clearLock() }

    open fun setLockPassword(pass: String) { setDevicePassword(pass) }

    /**
     * A null name gives VALUE_IS_EMPTY. Otherwise it makes the same prefixed-name write that
     * setNTPServer uses.
     */
    open fun setSettingProperty(name: String?, param: String): Int =
        if (name == null) VALUE_IS_EMPTY else updateSettingProperty(name, param)

    open fun setDeviceOwner(pkg: String?, enable: Boolean): Int = FUNCTION_NOT_SUPPORTED_ERROR

    /**
     * Used by grantPermissions and revokePermissions. The base calls the uSDK directly, without
     * checking its state.
     */
    open fun setAppPermissionPolicy(packageName: String?, permissions: Array<String>, grant: Boolean) {
        DeviceManagerPlus.get(context).setAppPermissionPolicy(packageName, permissions, grant)
    }

    open fun setAppNetworkPolicy(app: String, enable: Boolean): Int = FUNCTION_NOT_SUPPORTED_ERROR

    open fun enable80211k(enable: Boolean): Int = FUNCTION_NOT_SUPPORTED_ERROR

    open fun getWifiPowerSave(): Int = -1

    /**
     * Resolves to importScannerSettings(configPath, profileName) with profile Default, so the path
     * is looked up on the card or in external storage.
     */
    open fun importScannerConfig(path: String?): Int = importScannerSettings(path)

    open fun applyScannerConfigFile(path: String?): Int = FUNCTION_NOT_SUPPORTED_ERROR

    open fun isScannerLocked(): Boolean = scanManager.triggerLockState

    /** true lets the trigger scan, false locks it. */
    open fun setScannerLock(lock: Boolean) {
        if (lock) scanManager.unlockTrigger() else scanManager.lockTrigger()
    }

    open fun setWakeKey(keyCode: Int, enable: Boolean) {}

    open fun setNtpInterval(interval: Long): Int = FUNCTION_NOT_SUPPORTED_ERROR

    open fun setUnknownSourcePermission(packageName: String, enable: Boolean): Int = FUNCTION_NOT_SUPPORTED_ERROR

    // Members the quariza back-end (app.device.DeviceController) overrides.
    open fun isScannerEnabled(): Boolean = true
    /** true unlocks the scanner trigger, false locks it. */
    open fun setScannerEnabled(state: Boolean) {
        if (state) scanManager.unlockTrigger() else scanManager.lockTrigger()
    }
    open fun initScannerProfile() {}
    open fun importScannerProfile(filePath: String): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open fun exportProfileSettings(fileName: String, path: String) {}
    open fun initDeviceManager() {}
    open val unsupportedString: String get() = ""
    /** Registers for the package's install/removal/start/stop events, which complete receiverState. */
    open fun addPackageObserver(packageName: String, receiverState: ReceiverState) {}
    open fun addAppListener(packageName: String, receiverState: ReceiverState) {}
    open fun executeCommand(command: String, signature: Array<String>): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open fun sendCommand(command: String, param2: Array<String>): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open fun setUnsupportedFeature(enabled: Boolean): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open fun setUnsupportedOption(value: Boolean): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open fun setUnsupportedTimeout(beforeLock: Long): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open fun setUnsupportedValue(state: String): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open fun setWifiAutoConnect(enabled: Boolean): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open val isWifiAutoConnect: Boolean get() = false
    open val isWifiHotspotEnabled: Boolean get() = false
    /**
     * Defaults to isWifiSleepPolicyEnabled, where a wifi_sleep_policy of 0 reads as true.
     */
    open val isWifiSleepEnabled: Boolean get() = isWifiSleepPolicyEnabled
    open fun getWifiSleepTimeout(): Int = -1
    open fun setWifiBand(group: Int): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open fun configureNetwork(interfaceName: String?, mode: String?, address: String?, flag: Int, dns1: String?, dns2: String?,
        gateway: String?, localProxy: String?, proxyUserName: String?, proxyPassword: String?, proxyHost: String?, proxyPort: Int,
        filter: Int, proxyPacUrl: String?, identity: String?, wifiEapMethod: Int, wifiPhase2Method: String?,
        disableConfiguredHotspot: Boolean): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open fun setScreenState(state: Boolean) {}
    /**
     * isInteractive tells whether the device is awake for user interaction.
     */
    open val isScreenOn: Boolean get() = powerManager.isInteractive
    open val isRemoteModeActive: Boolean get() = false
    open fun getPowerSaveLevel(): Int = -1
    open val wifiPowerMode: Int get() = -1
    open fun setInputDispatchEnabled(enabled: Boolean) {}
    open val isInputDispatchEnabled: Boolean get() = true
    open fun setDeveloperMode(enabled: Boolean) {}
    open fun setSleepTimeout(timeout: Int): Int = FUNCTION_NOT_SUPPORTED_ERROR
    open fun setBrightness(bright: Int): Int = FUNCTION_NOT_SUPPORTED_ERROR

    // Names the bound-service API (RSMasterServiceStub, ConfiguratorStub) calls; each does the job
    // of the member it calls.
    fun deleteApplications(packages: List<String>?): Int = deleteApplication(packages)
    fun uninstallApplications(packages: List<String>?): Int = deleteApplication(packages)
    /**
     * Hiding here means disabling the packages through enableApplication.
     */
    fun hideApplications(packages: List<String>?): Int = enableApplication(packages, false)
    /**
     * null returns LIST_IS_EMPTY here, because the ["all"] default of clearBluetoothList applies
     * only when the argument is left out.
     */
    fun removeBonds(addresses: List<String>?): Int = clearBluetoothList(addresses)
    fun setScreenBrightness(value: Int): Int = screenBrightness(value)
    fun setScreenSleep(mins: Float): Int = screenSleep(mins)
    fun set24HourFormat(format: Int): Int = set24Hours(format)
    /**
     * Sets the system stream by percent, the default stream of setVolumeLevel.
     */
    fun setStreamVolume(percent: Int): Int = setVolumeLevel(percent)
    /**
     * Same percent mapping, applied to the ring stream.
     */
    fun setRingerVolume(percent: Int): Int = setVolumeLevel(percent, AudioManager.STREAM_RING)
    fun getVolumePercent(stream: Int): Int = getStreamVolume(stream)
    fun clearWifiNetworks(networks: List<String>?): Int = clearWifiList(networks)
    fun clearAppCache(app: String?): Int = appCacheDelete(app)
    fun clearAppStorage(app: String?): Int = appStorageDelete(app)
    fun setAppRunningDefault(app: String?): Int = setDefaultLauncher(app)
    fun setNtpServer(address: String?): Int = setNTPServer(address)
    fun getNtpServer(): String = getNTPServer()
    /**
     * Reads a vendor setting property by prefixed name, not Settings.Global directly.
     */
    fun getGlobalSetting(property: String?): String = getSettingProperty(property)
    fun openApplication(app: String?): Int = startApplication(app)
    fun setKeyboard(id: String?): Int = changeKeyboard(id)
    fun setPackageInstaller(packageName: String): Int = setPackageInstaller(packageName, true)
    /**
     * Index 0 to 3 selects small, default, large or largest. largest returns INCORRECT_VALUE, and
     * an index out of range gives null and so VALUE_IS_EMPTY.
     */
    fun setScreenDensity(index: Int): Int = changeScreenDensity(SCALES_NAME.getOrNull(index))
    fun setDisplayRotation(rotation: Int): Int {
        // user_rotation applies while accelerometer rotation is off. The value is stored as given,
        // without a range check.
        executeSetting("system", "int", false, "user_rotation", rotation.toString())
        return EXECUTE_COMPLETE
    }
    fun goToSleep(): Int = setSleepScreen()
    fun resetDevice(): Int = wipeDevice()
    fun runCommand(program: String?, arguments: Array<String>?): Int {
        if (program == null) return VALUE_IS_EMPTY
        // Program and arguments are joined with spaces and then split again by Runtime.exec, so an
        // argument containing a space becomes two.
        shell(listOf(program, *arguments.orEmpty()).joinToString(" "))
        return EXECUTE_COMPLETE
    }
    fun runCommandQuietly(command: String?, arguments: Array<String>?): Int = runCommand(command, arguments)
    /**
     * longVersionCode is truncated to Int. An unknown app returns the APPLICATION_NOT_INSTALLED
     * code in place of a version.
     */
    fun getAppVersion(app: String): Int = appIsInstalled(app)?.longVersionCode?.toInt() ?: APPLICATION_NOT_INSTALLED
    /**
     * A failed read returns 0.
     */
    fun getSystemSetting(name: String): Int = executeSetting("system", "int", true, name).toInt()
    fun readSetting(setting: String, type: String, getResult: Boolean, param: String, value: String = "none"): String =
        executeSetting(setting, type, getResult, param, value)
    fun setTimeMillis(time: Long): Int = setTime(time)
    fun setTimeZone(timeZone: String): Int = setTime(timeZone)
    fun setNetworkTime(networkTime: Boolean, timeZone: Boolean): Int = setTime(networkTime, timeZone)
    fun setAutoTime(timeEnabled: Boolean): Int = setSyncTime(timeEnabled)
    fun isNetworkTimed(): Boolean = getSyncTimeState()
    fun getLanguage(): String = getCurrentLocale()
    fun getTimeFormat(): Int = getHourFormat()
    fun enableSdCard(enabled: Boolean): Int = enableSDCard(enabled)
    fun enableNfc(enabled: Boolean): Int = enableNFC(enabled)
    fun enableAirplaneMode(enabled: Boolean): Int = enableAirplane(enabled)
    fun setAutoRotate(enabled: Boolean): Int = enableAutoRotateScreen(enabled)
    fun setNightMode(enabled: Boolean): Int = enableNightMode(enabled)
    fun setBluetooth(enabled: Boolean): Int = enableBluetooth(enabled)
    fun addDeviceAdmin(app: String?, enabled: Boolean): Int = setDeviceAdmin(app, enabled)
    fun setPackageEnabled(packageName: String, enabled: Boolean): Int = enableApplication(listOf(packageName), enabled)
    fun setApplicationsEnabled(packages: List<String>?, enabled: Boolean): Int = enableApplication(packages, enabled)
    fun setPowerSaveWhitelist(app: String, enabled: Boolean): Int = changePowerSaveWhiteList(app, enabled)
    /**
     * restricted is inverted into the enable flag of setAppNetworkPolicy, which the base reports
     * as unsupported.
     */
    fun setNetworkAccess(app: String?, restricted: Boolean): Int =
        if (app == null) VALUE_IS_EMPTY else setAppNetworkPolicy(app, !restricted)
    fun isNotificationEnabled(app: String): Boolean = getNotificationState(app)
    /**
     * The whitelist is queried again on every access.
     */
    val mPowerWhiteList: Array<String> get() = getPowerSaveWhiteList()
    fun wifiScanThrottlingEnabled(): Boolean = isWifiThrottlingEnabled()
    /**
     * The String second argument selects the pre-shared-key overload.
     */
    fun addWpaWifi(ssid: String, preSharedKey: String, isHidden: Boolean): Int = addWifi(ssid, preSharedKey, isHidden)
    /**
     * A Boolean second argument selects the open-network overload, leaving proxy null.
     */
    fun addOpenWifi(ssid: String, isHidden: Boolean): Int = addWifi(ssid, isHidden)
    fun addEnterpriseWifi(
        ssid: String, allowedProtocols: IntArray?, allowedKeys: IntArray?, password: String?, isHidden: Boolean,
        proxy: WifiProxyModel?, eap: Int?, userCert: String?, caCert: String?, identity: String?): Int =
        addWifi(ssid, allowedProtocols, allowedKeys, password, isHidden, proxy, eap, userCert, caCert, identity)
    fun applyConfiguration(
        name: String?, apn: String?, proxy: String?, port: Int, user: String?, server: String?, password: String?,
        mmsc: String?, mcc: String?, mnc: String?, mmsproxy: String?, mmsport: Int, authtype: Int, type: String?,
        protocol: String?, bearer: Int, roamingprotocol: String?, current: Boolean): Int =
        setApn(name, apn, proxy, port, user, server, password, mmsc, mcc, mnc, mmsproxy, mmsport, authtype, type,
            protocol, bearer, roamingprotocol, current)
    /**
     * disabled true calls enabledKeys with false, which is the branch that stores the codes.
     */
    fun disableKeys(keyCodes: IntArray?, disabled: Boolean): Int = enabledKeys(keyCodes, !disabled)
    fun setDeveloperOptions(enabled: Boolean): Int {
        executeSetting("global", "int", false, "development_settings_enabled", if (enabled) "1" else "0")
        return EXECUTE_COMPLETE
    }
    fun setStayAwake(enabled: Boolean): Int {
        // 7 keeps the screen on for AC, USB and wireless power.
        executeSetting("global", "int", false, "stay_on_while_plugged_in", if (enabled) "7" else "0")
        return EXECUTE_COMPLETE
    }
    /**
     * The hidden setter returns true when the mode changed. False, or any non-Boolean result,
     * reports FUNCTION_NOT_SUPPORTED_ERROR.
     */
    fun setPowerSaveMode(enabled: Boolean): Int =
        if (powerManager.javaClass.getMethod("setPowerSaveModeEnabled", Boolean::class.javaPrimitiveType)
                .invoke(powerManager, enabled) == true) EXECUTE_COMPLETE else FUNCTION_NOT_SUPPORTED_ERROR
    /**
     * The inverse of isWifiSleepPolicyEnabled: true when wifi_sleep_policy is not 0, such as the 2
     * written by enableWifiSleepPolicy(false).
     */
    val isWifiSleepNever: Boolean get() = !isWifiSleepPolicyEnabled
    val volumeState: Int get() = getStreamVolume(AudioManager.STREAM_SYSTEM)
    val isUsbDebuggingOn: Boolean get() = isAdbEnabled()
    /**
     * The current charge as a percent, read from the battery service's capacity property.
     */
    val batteryLevel: Int
        get() = (context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
            .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    val simState: Int get() = telephonyManager.simState
    /**
     * The first ready slot index, or -1 when there is none.
     */
    val simSlot: Int get() = getActiveSIM().firstOrNull() ?: -1
    val ringerMode: Int get() = audioManager.ringerMode
    val keyboardName: String get() = getCurrentKeyboard()
    val currentInputMethod: String get() = getCurrentKeyboard()
    val homePackageName: String get() = getDefaultLauncher()
    val networkOperator: String get() = telephonyManager.networkOperatorName
    val screenBrightness: Int get() = getBrightness()
    val isAutoBrightness: Boolean get() = isAdaptiveDisplayEnable()
    val screenSleepMinutes: Float get() = getDisplaySleep()
    val isAutoRotateScreen: Boolean get() = isAutoRotateEnable()
    val isNightModeActive: Boolean get() = isNightLightEnable()
    val uiModeManager: UiModeManager get() = uiManager
    val densityName: String get() = getDensitySize()
    val bluetoothManager: BluetoothManager get() = btManager
    val firmwareVersion: String get() = buildNumber
    /**
     * True when a removable volume path could be read; see mountedCard.
     */
    val isCardMounted: Boolean get() = mountedCard != null
    /**
     * A failed read gives "0", so the answer is false.
     */
    val isAirplaneModeOn: Boolean get() = executeSetting("global", "int", true, "airplane_mode_on") == "1"
    val isNfcEnabled: Boolean get() = isNFCEnabled()
    val usbFunction: String get() = getUsbMode()
    /**
     * On current platform levels getRunningServices returns only the caller's own services, which
     * are the ones this check looks for.
     */
    @Suppress("DEPRECATION")
    val isServiceRunning: Boolean
        get() = activityManager.getRunningServices(Int.MAX_VALUE).any { it.service.packageName == context.packageName }
    // Keyguard mode and device lock are lock patterns: "none", "swipe", ... (see setLockPattern).
    fun setKeyguardMode(mode: String?): Int = if (mode == null) VALUE_IS_EMPTY else setLockPattern(mode, null)
    /**
     * locked maps to the swipe pattern and unlocked to none. Both go through setLockPattern, which
     * the base reports as unsupported.
     */
    fun setDeviceLock(locked: Boolean): Int = setLockPattern(if (locked) "swipe" else "none", null)
    /**
     * Starts the app's activity with ACTION_MAIN. className is relative to the package, as in
     * startActivity.
     */
    fun setDefaultMode(packageName: String?, className: String?): Int =
        if (packageName == null) VALUE_IS_EMPTY else startActivity(Intent.ACTION_MAIN, packageName, className)
    /**
     * Any mode value is stored as vibrate_when_ringing. The result of the write is discarded, and
     * EXECUTE_COMPLETE is returned.
     */
    fun setVibrateMode(mode: Int): Int =
        executeSetting("system", "int", false, "vibrate_when_ringing", mode.toString()).let { EXECUTE_COMPLETE }
    // A battery-restricted app is one kept from running in the background.
    fun setBatteryRestriction(limit: Int, app: String?): Int =
        if (app == null) VALUE_IS_EMPTY else setBackgroundRestriction(app, limit == 0)
    /**
     * Returns EXECUTE_COMPLETE when app is installed and APPLICATION_NOT_INSTALLED otherwise; no
     * path is returned.
     */
    fun getAppPath(app: String?): Int = if (app != null && appIsInstalled(app) != null) EXECUTE_COMPLETE else APPLICATION_NOT_INSTALLED
    fun setNetworkMode(enabled: Boolean): Int = enableMobileData(enabled)
    /**
     * Applies the same notification state to every installed package except this helper, which
     * enableNotificationApp(String, Boolean) skips.
     */
    fun enableNotificationApp(enabled: Boolean): Int =
        packageManger.getInstalledPackages(0).onEach { enableNotificationApp(it.packageName, enabled) }.let { EXECUTE_COMPLETE }
    fun setNfcMode(enabled: Boolean): Int = enableNFC(enabled)
    /**
     * The back-end hears of the change first. Turning on then returns EXECUTE_COMPLETE, while
     * turning off also puts the device to sleep.
     */
    fun setScreenOn(on: Boolean): Int {
        setScreenState(on)
        return if (on) EXECUTE_COMPLETE else setSleepScreen()
    }
    fun applyDataParams(enabled: Boolean, autoMode: Boolean = false, intensity: Int = 20): Int =
        enableNightMode(enabled, autoMode, intensity)
    fun combinedLocationEnabled(): Boolean = isLocationEnabled()
    /**
     * Writes the secure mock_location flag, which like every secure write needs
     * WRITE_SECURE_SETTINGS.
     */
    fun setMockLocationEnabled(enabled: Boolean): Int =
        executeSetting("secure", "int", false, "mock_location", if (enabled) "1" else "0").let { EXECUTE_COMPLETE }
    /**
     * Drives the scanner trigger through setScannerEnabled, where true unlocks it.
     */
    fun setApplicationEnabled(enabled: Boolean): Int = setScannerEnabled(enabled).let { EXECUTE_COMPLETE }

    /**
     * Binder callback passed to deviceManager.installApplication. It marks the shared
     * ReceiverState completed, which ends the wait loop in installApplication(List). done is
     * volatile because packageInstalled runs on a binder thread.
     */
    private class InstallObserver(private val state: ReceiverState) : IPackageInstallObserver.Stub() {
        @Volatile
        private var done: Boolean = false

        /**
         * returnCode is not inspected, so a failed install completes the state in the same way as
         * a successful one.
         */
        override fun packageInstalled(packageName: String?, returnCode: Int) {
            LogHelper.i("[installApplication]: package $packageName installed!")
            done = true
            state.completed = true
        }

        fun isDone(): Boolean {
            return done
        }
    }
}

/** The device-control base under its later name, extended by the brand back-ends. */
typealias BaseDeviceApi = DeviceHelper

/** Facts about the device, collected once by a back-end and kept in DeviceApplication.deviceInfo. */
data class DeviceInfo(
    val model: String = Build.MODEL,
    val manufacturer: String = Build.MANUFACTURER,
    val buildNumber: String = Build.ID,
    val deviceId: String = Build.SERIAL,
    val osVersion: String = Build.VERSION.RELEASE,
    val osType: String = Build.TYPE,
    val brand: String = Build.BRAND,
    val hardware: String = Build.HARDWARE,
    val projectName: String = "",
    val imei: String = ""
)
