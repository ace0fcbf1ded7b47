package rs.device.configurator.data

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.AppOpsManager
import android.app.INotificationManager
import android.app.KeyguardManager
import android.app.UiModeManager
import android.app.admin.DevicePolicyManager
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.device.DeviceManager
import android.device.KeyMapManager
import android.device.ScanManager
import android.hardware.usb.UsbManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.os.Environment
import android.os.IBinder
import android.os.IDeviceIdleController
import android.os.PowerManager
import android.os.Process
import android.os.RemoteException
import android.os.UserHandle
import android.os.UserManager
import android.os.storage.StorageManager
import android.telephony.TelephonyManager
import android.view.Display
import android.view.inputmethod.InputMethodManager
import com.obrovik.framework.DeviceManagerPlus
import rs.device.configurator.library.Const
import rs.device.configurator.utils.LogHelper

class DeviceHelper(_context: Context) : DeviceManagerPlus.InitListner {

    val context: Context = _context

    private val userHandle: UserHandle = Process.myUserHandle()

    //External storage path
    private val externalStorage = Environment.getExternalStorageDirectory().absolutePath

    /**
     * Loaded while fields initialize, so a missing class throws from the constructor.
     */
    private val activityManagerNative: Class<*> = Class.forName("android.app.ActivityManagerNative")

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
    private val wifiManager: WifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager

    //Reading built-in scanner
    private val scanManager: ScanManager

    //Read info of a hardware key
    private val keyManager: KeyMapManager

    /**
     * The same flags go to every package query in this class.
     */
    private val PACKAGE_FLAGS = 4239

    //Mode display list on USB
    private val USB_MODE_LIST = arrayOf("rndis", "ptp", "mtp", "midi", "none", "audio_source", "accessory")

    //The manager of access to the lower layers of the software device
    private lateinit var deviceManager: DeviceManager

    //Determines if the uSDK API is available
    private var deviceManagerState = DeviceManagerPlus.STATUS.NO_SERVICE

    //NFC service
    private val nfcManager: NfcManager

    //Interface for managing the lock screen
    private val keyGuardManager: KeyguardManager

    //Interface for tagging devices and NFC tags
    private var nfcAdapter: NfcAdapter? = null

    //Information about memory, including mounting the USB flash drive and SD card
    private val storageManager: StorageManager

    //Manage users available on the device
    private val userManager: UserManager

    //Read Cell Module Information
    private val telephonyManager: TelephonyManager

    //UI mode service
    private val uiManager: UiModeManager

    //Interface for the method of entering the information
    private val inputMethodManager: InputMethodManager

    //A class for energy management
    private val powerManager: PowerManager

    //Interface for operations carried out by applications
    private val appOpsManager: AppOpsManager

    //Change access to the hardware on the device
    private val dpm: DevicePolicyManager

    //Saving the scanner's configuration to a file
    private val ACTION_EXPORT_SCANNER_CONFIG = "com.obrovik.datawedge.EXPORT_SCANNER_CONFIG"

    //Scanner options on a device
    private val ACTION_IMPORT_SCANNER_CONFIG = "action.IMPORT_SCANNER_CONFIG"
    private val SCANNER_CONFIG_ACTION = "config_action"
    private val SCANNER_CONFIG_FILE_PATH = "configFilepath"
    private val SCANNER_PROFILE_NAME = "profileName"

    //List of supported display modes
    private val SCALES_NAME = arrayOf("small", "default", "large", "largest")

    //Interface for managing USB
    private val usbManager: UsbManager

    //Dynamically wrapping Android properties
    private val systemProperty = Class.forName("android.os.SystemProperties").run {
        // Handle to the static set(key, value); invoke it with a null receiver.
        getMethod("set", String::class.java, String::class.java)
    }

    //Hidden system service interfaces obtained through ServiceManager
    private lateinit var idleController: IDeviceIdleController
    private lateinit var notificationManager: INotificationManager

    //Definition of the available radio channels for a network with certain frequencies
    private val channels2Ghz = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13)
    private val channels5Ghz = intArrayOf(
        36, 40, 44, 48, 52, 56, 60, 64, 100, 104, 108, 112,
        116, 120, 124, 128, 132, 136, 140, 144, 149, 153,
        157, 161, 165
    )
    //Default display density
    private var defaultDensity = 240

    //A class for managing the way an application or activity is displayed
    private var windowManagerService: Any? = null

    init {
        // Must run first: it assigns the lateinit deviceManager that statusBarState relies on.
        initUSDK(false)
        scanManager = ScanManager()
        keyManager = KeyMapManager(context)
        nfcManager = context.getSystemService(Context.NFC_SERVICE) as NfcManager
        keyGuardManager = context.getSystemService(KeyguardManager::class.java) as KeyguardManager
        try {
            // Stays null when the adapter lookup throws; later NFC code must handle a null
            // adapter.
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

        // If any step fails, windowManagerService may stay null and defaultDensity keeps 240.
        try {
            val windowManagerGlobal = Class.forName("android.view.WindowManagerGlobal")

            // The method is static, so the receiver argument passed to invoke is ignored.
            windowManagerService = windowManagerGlobal
                .getDeclaredMethod("getWindowManagerService").invoke(windowManagerGlobal)

            val iWindowManager = Class.forName("android.view.IWindowManager")
            defaultDensity =  iWindowManager
                .getDeclaredMethod("getInitialDisplayDensity", Integer.TYPE)
                .invoke(windowManagerService, Display.DEFAULT_DISPLAY) as Int

        } catch (e: Exception) {
            LogHelper.e("[Device]: ${e.message}")
        }

        // Unlike the window lookup, these reflective calls are not wrapped, so a failure aborts
        // construction.
        initDeviceIdle()
        initNotificationManager()
    }

    fun initUSDK(isSDK: Boolean) {
        if (isSDK) {
            // Reset so uSDK-gated methods refuse work until initialization reports back.
            deviceManagerState = DeviceManagerPlus.STATUS.NO_SERVICE
            // Initialize the uSDK once a package has been installed
            object : BroadcastReceiver() {
                override fun onReceive(ctx: Context?, intent: Intent?) {
                    DeviceManagerPlus.initialize(context, this@DeviceHelper)
                    // The receiver unregisters itself on the first broadcast, so each
                    // initUSDK(true) call triggers at most one initialize.
                    context.unregisterReceiver(this)
                }
            }.also {
                context.registerReceiver(it, IntentFilter(Intent.ACTION_PACKAGE_ADDED).apply {
                    // Without the "package" data scheme the filter matches no package broadcasts,
                    // because ACTION_PACKAGE_ADDED carries a package: URI.
                    addDataScheme("package")
                })
            }
        } else {
            DeviceManagerPlus.initialize(context, this)
        }
        // This runs on both paths right away, so deviceManager is set even while the uSDK waits
        // for a package install.
        deviceManager = DeviceManager()
    }

    private fun initDeviceIdle() {
        // The field is static, so the context passed to get is ignored.
        val controllerName = ((Context::class.java
            .getField("DEVICE_IDLE_CONTROLLER")
            .get(context)) as String)
        val deviceClass = Class.forName("android.os.ServiceManager")
        val deviceIdleBinder = deviceClass
            .getMethod("getService", String::class.java)
            .invoke(deviceClass, controllerName) as IBinder

        idleController = IDeviceIdleController.Stub.asInterface(deviceIdleBinder)
    }

    private fun initNotificationManager() {
        @Suppress("PrivateApi")
        val deviceClass = Class.forName("android.os.ServiceManager")

        // Same ServiceManager lookup as initDeviceIdle, but the name comes straight from the
        // public constant.
        val controllerName = Context.NOTIFICATION_SERVICE
        val notificationBinder = deviceClass
            .getMethod("getService", String::class.java)
            .invoke(deviceClass, controllerName) as IBinder

        notificationManager = INotificationManager.Stub.asInterface(notificationBinder)
    }

    /**
     *
     * @param enabled
     * May be true or false
     */
    fun statusBarState(enabled: Boolean): Int {
        LogHelper.i("[statusBarState]: $enabled")
        return try {
            // Only NoSuchMethodException is mapped to a code; other exceptions reach the caller,
            // and no uSDK state check is made here.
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

    fun isStatusBarEnabled(): Boolean {
        // False is returned both when the bar is disabled and when there is no service.
        if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            DeviceManagerPlus.get(context).getSettingProperty("System-UROVO_STATUSBAR_ENABLE").also {
                // A stored value of 0 reads as enabled; a non-numeric value makes toInt throw.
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
        // Checked before the service state, so an empty list reports LIST_IS_EMPTY even without
        // the uSDK.
        if (apps.isNullOrEmpty()) return Const.LIST_IS_EMPTY
        LogHelper.i("[grantPermissions]: candidates: ${apps.size}")

        // Every DeviceManagerPlus call here is gated on the uSDK having left NO_SERVICE.
        if (deviceManagerState != DeviceManagerPlus.STATUS.NO_SERVICE) {
            apps.forEach { application ->
                LogHelper.i("[grantPermissions]: Trying to grant permissions to the $application application")
                val info = appIsInstalled(application)
                info?.run {
                    if (requestedPermissions != null) {
                        if (requestedPermissions.isNotEmpty()) {
                            val permissions = ArrayList<String>()
                            requestedPermissions.forEach { permission ->
                                if (packageManger.checkPermission(permission, packageName) != PackageManager.PERMISSION_GRANTED)  {
                                    // Only ungranted platform permissions are collected:
                                    // "android.permission.CAMERA" is kept, a custom permission in
                                    // another namespace is skipped.
                                    if (permission.startsWith("android.permission")) {
                                        permissions.add(permission)
                                    }
                                }
                            }
                            try {
                                // Called even when nothing was collected. A RemoteException is
                                // swallowed so one failing app does not stop the rest.
                                DeviceManagerPlus.get(context).setAppPermissionPolicy(packageName, permissions.toTypedArray(), true)
                            } catch (e: RemoteException) {
                            }
                        }
                    }
                } ?: apply {
                    LogHelper.w("[grantPermissions]: Application \"$application\" is not installed!")
                }
            }
            // Runs once after the loop, whatever the outcome for each app.
            setDeviceAdmin("com.obrovik.usdk.profile", false)
            // Reports success even if some listed apps were not installed.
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

        // The empty check comes after the log line, so even rejected calls are logged.
        if (permissions.isNullOrEmpty()) return Const.LIST_IS_EMPTY
        val info = appIsInstalled(app)
        info?.run {
            // "all" is only recognised as the first element, and the rest of the list is then
            // ignored.
            if (permissions[0] == "all") {
                if (requestedPermissions != null) {
                    if (requestedPermissions.isNotEmpty()) {
                        val permissionList = ArrayList<String>()
                        requestedPermissions.forEach { permission ->
                            if (packageManger.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED)  {
                                permissionList.add(permission)
                            }
                        }
                        // Revocation only runs when the state equals SUCCESS; any other state
                        // skips it silently yet still returns EXECUTE_COMPLETE.
                        if (deviceManagerState == DeviceManagerPlus.STATUS.SUCCESS) {
                            DeviceManagerPlus.get(context).setAppPermissionPolicy(packageName, permissionList.toTypedArray(), false)
                        }
                    }
                }
            } else if (deviceManagerState == DeviceManagerPlus.STATUS.SUCCESS) {
                DeviceManagerPlus.get(context).setAppPermissionPolicy(packageName, permissions.toTypedArray(), false)
            }
        } ?: apply {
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
        // A dot marks a package name, so a label containing a dot is looked up as a package name.
        // Lookup failures, such as NameNotFoundException, yield null.
        if (application.contains(".")) {
            return try {
                packageManger.getPackageInfo(application, PACKAGE_FLAGS)
            } catch (e: Exception) {
                null
            }
        }
        val packages = packageManger.getInstalledPackages(PACKAGE_FLAGS)
        // Loads the label of every installed package; on duplicate labels the first match wins.
        return packages.find { it.applicationInfo.loadLabel(packageManger) == application }
    }

    /**
     * Same dot rule as appIsInstalled; returns the first receiver for the intent that matches, or
     * null.
     */
    private fun getAppResolveInfo(application: String, intent: Intent): ResolveInfo? {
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

}
