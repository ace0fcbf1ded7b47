/*
 * Applies a list of configuration lines to the device one after another on the calling thread.
 * Each line is parsed into a SettingObject and dispatched first by its top-level name, then by its
 * child name, and the value it carries goes to the matching DeviceHelper call. When a Handler is
 * supplied, run() posts a start message, one stage message per line carrying the 1-based position
 * and the total, and an end message. It also mirrors that progress into PreferencesUtils. The
 * companion holds the message codes and the key strings that lines are matched against, and
 * release() closes the run both when the list is finished and when an unknown top-level name stops
 * it early.
 */
package rs.device.configurator.settings

import android.annotation.SuppressLint
import android.media.AudioManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import android.os.Handler
import cert.CertSetting
import rs.device.configurator.data.DeviceHelper
import rs.device.configurator.model.FTPInfo
import rs.device.configurator.utils.LogHelper
import rs.device.configurator.utils.PreferencesUtils

/**
 * Runnable that consumes the settings list strictly in order, with no retry of a failed line. The
 * optional handler decides how a run is reported. With a handler, progress is posted and saved,
 * and release() resets it. Without one, nothing is posted, and release() unlocks the scanner
 * trigger instead. Holding deviceHelper keeps its context alive for the lifetime of this object.
 */
@Suppress("unused")
internal class SettingApply(
    private val settings: List<String>,
    @SuppressLint("StaticFieldLeak")
    private val deviceHelper: DeviceHelper,
    private val incomingHandler: Handler? = null
) : Runnable {

    companion object {
        /**
         * Shared by every instance because it lives in the companion. run() sets it to true only
         * when a handler is present, and release() always sets it back to false. A run without a
         * handler therefore leaves it false throughout.
         */
        var isSetup = false
        //NOTE: MESSAGE CONSTANTS
        const val MESSAGE_START_APPLY_SETTINGS = 10001
        const val MESSAGE_END_APPLY_SETTINGS = 10002
        /**
         * The obj of STAGE is an IntArray holding the 1-based position and the list size. For the
         * fourth of ten lines it is [4, 10], and the same array is what gets saved to preferences.
         */
        const val MESSAGE_STAGE_SETTINGS = 10003
        /** A Wi-Fi certificate part follows; obj of MESSAGE_CERT_PART is its cert.CertSetting. */
        const val MESSAGE_CERTS_READY = 90001
        const val MESSAGE_CERT_PART = 90002

        //NOTE: MAIN SETTING CONSTANTS
        const val EXPORT_SETTING_KEY = "export"
        const val IMPORT_SETTING_KEY = "import"
        /**
         * Top-level names matched by the outer when in run(). Any other non-null name ends the
         * whole run through release().
         */
        const val SYSTEM_SETTING_KEY = "system"
        const val APPLICATION_SETTING_KEY = "app"
        const val DISPLAY_SETTING_KEY = "display"
        const val WIFI_SETTING_KEY = "wifi"
        const val BLUETOOTH_SETTING_KEY = "bluetooth"
        const val LOCATION_SETTING_KEY = "location"
        const val NFC_SETTING_KEY = "nfc"
        const val TIME_SETTING_KEY = "time"
        const val KEYS_SETTING_KEY = "keys"
        const val SCANNER_SETTING_KEY = "scanner"
        const val SOUND_SETTING_KEY = "sound"
        const val SECURITY_SETTING_KEY = "security"
        const val UTILS_SETTING_KEY = "utils"

        //NOTE: SYSTEM SETTINGS
        const val SYSTEM_STATUS_BAR_SETTING_KEY = "statusbar"
        const val SYSTEM_UNKNOWN_SOURCE_KEY = "unknownsource"
        const val SYSTEM_UNKNOWN_SOURCE_PACKAGE_KEY = "package"
        const val SYSTEM_UNKNOWN_STATE_KEY = "state"
        const val SYSTEM_SEND_BROADCAST_KEY = "broadcast"
        const val SYSTEM_START_ACTIVITY_KEY = "startactivity"
        const val SYSTEM_START_SERVICE_KEY = "startservice"
        const val SYSTEM_OPEN_APP_SETTING_KEY = "openapp"
        /**
         * "enable" is also the value of ENABLED_SETTING_KEY. It is written as a literal in the
         * wifi, bluetooth and location branches, so all of these must change together.
         */
        const val ENABLE_KEYCODE_SETTING_KEY = "enable"
        const val DISABLE_KEYCODE_SETTING_KEY = "disable"
        const val SYSTEM_LOCALE_CHANGE_KEY = "locale"
        const val SYSTEM_WIPE_DATA_KEY = "wipedata"
        const val SYSTEM_AIRPLANE_MODE_CHANGE_KEY = "airplane"
        const val SYSTEM_REBOOT_DEVICE_KEY = "reboot"
        const val SYSTEM_USE_SDCARD_KEY = "sdcard"
        const val SYSTEM_OTA_SERVER_SETTING_KEY = "ota"
        const val SYSTEM_UPDATE_DEVICE_SETTING_KEY = "update"
        const val SYSTEM_USB_MODE_SETTING_KEY = "usbmode"
        const val SYSTEM_ADB_SETTING_KEY = "adb"
        const val SYSTEM_CAMERA_API_KEY = "camera"
        const val SYSTEM_KILL_APP_SETTING_KEY = "killapp"
        const val SYSTEM_SHUTDOWN_DEVICE_KEY = "shutdown"
        const val SYSTEM_CHANGE_KEYBOARD_KEY = "changekeyboard"
        const val SYSTEM_SAFE_MODE_KEY = "safemode"
        const val SYSTEM_CLOSE_BACKGROUND_APP_KEY = "killprocesses"
        const val SYSTEM_SET_DEFAULT_LAUNCHER_KEY = "setlauncher"
        const val SYSTEM_MOBILE_DATA_STATE_SETTING_KEY = "mobiledata"
        const val SYSTEM_PACKAGE_NAME_KEY = "package"
        const val SYSTEM_ACTION_NAME_KEY = "action"
        const val SYSTEM_CLASS_NAME_KEY = "class"
        const val SYSTEM_CHANGE_SIM_SLOT_KEY = "simslot"
        const val NAVIGATION_BAR_SETTING_KEY = "navigation"



        //NOTE: APPLICATION SETTINGS
        const val APPLICATION_INSTALL_SETTING_KEY = "install"
        const val APPLICATION_UNINSTALL_SETTING_KEY = "uninstall"
        const val APPLICATION_GRANT_PERMISSION_SETTING_KEY = "grantpermissions"
        const val APPLICATION_REVOKE_PERMISSION_SETTING_KEY = "revokepermissions"
        const val APPLICATION_WHITE_LIST_ADD_KEY = "addwhitelist"
        const val APPLICATION_WHITE_LIST_REMOVE_KEY = "removewhitelist"
        const val APPLICATION_WHITE_LIST_CLEAR_KEY = "clearwhitelist"
        const val APPLICATION_BATTERY_OPTIMIZATION_SETTING_KEY = "optimization"
        const val APPLICATION_RESTRICTION_KEY = "resriction"
        const val APPLICATION_NOTIFICATION_KEY = "notification"
        const val APPLICATION_CACHE_DELETE_KEY = "clearcache"
        const val APPLICATION_STORAGE_DELETE_KEY = "clearstorage"
        const val APPLICATION_PERMISSION_SETTING_KEY = "permissions"
        const val APPLICATION_BATTERY_OPTIMIZATION_ENABLED_KEY = "enabled"
        const val APPLICATION_BATTERY_OPTIMIZATION_APP_KEY = "app"
        const val APPLICATION_RESTRICTION_ENABLED_KEY = "enabled"
        const val APPLICATION_RESTRICTION_APP_KEY = "app"
        const val APPLICATION_NOTIFICATION_ENABLED_KEY = "enabled"
        const val APPLICATION_NOTIFICATION_APP_KEY = "app"
        /**
         * Used as child names under "app", "nfc" and "keys". The "keys" branch reaches the same
         * value through ENABLE_KEYCODE_SETTING_KEY and DISABLE_KEYCODE_SETTING_KEY.
         */
        const val ENABLED_SETTING_KEY = "enable"
        const val DISABLED_SETTING_KEY = "disable"

        //NOTE: DISPLAY SETTINGS
        const val DISPLAY_NIGHTLIGHT_KEY = "nightlight"
        const val DISPLAY_AUTOROTATE_KEY = "autorotate"
        const val DISPLAY_ADAPTIVE_KEY = "adaptive"
        const val DISPLAY_BRIGHTNESS_KEY = "brightness"
        const val DISPLAY_FONT_SIZE_KEY = "fontsize"
        const val DISPLAY_SLEEP_KEY = "sleep"
        const val DISPLAY_DENSITY_KEY = "density"
        const val DISPLAY_SET_SLEEP_KEY = "sleepscreen"
        const val DISPLAY_DARK_THEME_KEY = "darktheme"

        //NOTE: WIFI SETTINGS
        const val WIFI_ADD_SETTING_KEY = "addwifi"
        const val WIFI_CONNECT_SETTING_KEY = "connect"
        const val WIFI_DISCONNECT_SETTING_KEY = "disconnect"
        const val WIFI_CHANNEL_SETTING_KEY = "channel"
        const val WIFI_BAND_SETTING_KEY = "band"
        const val WIFI_ROAM_BAND_SETTING_KEY = "roamband"
        const val WIFI_TYPE_SETTING_KEY = "type"
        const val WIFI_SLEEP_POLICY_SETTING_KEY = "wifisleeppolicy"
        const val WIFI_CLEAR_LIST_SETTING_KEY = "clearlist"
        const val WIFI_COUNTRY_SETTING_KEY = "country"
        const val WIFI_PASSWORD_SETTING_KEY = "password"
        const val WIFI_SSID_SETTING_KEY = "ssid"
        const val WIFI_EAP_KEY_SETTING_KEY = "usercert"
        const val WIFI_EAP_CERT_SETTING_KEY = "cert"
        const val WIFI_EAP_IDENTITY_SETTING_KEY = "identity"
        const val WIFI_RSSI_THRESHOLD_SETTING_KEY = "rssithreshold"
        const val WIFI_RSSI_DELTA_SETTING_KEY = "rssidelta"
        const val WIFI_POWER_SAVE_SETTING_KEY = "powersave"
        const val WIFI_THROTTLING_SETTING_KEY = "throttling"
        const val WIFI_CHANNELS_SETTING_KEY = "channels"
        const val WIFI_HIDDEN_SETTING_KEY = "hidden"
        //NOTE: 802.11d Specification
        const val WIFI_802_D_SETTING_KEY = "80211d"
        //NOTE: 802.11r Specification
        const val WIFI_802_R_SETTING_KEY = "80211r"

        //NOTE: BLUETOOTH SETTINGS
        const val BLUETOOTH_PAIR_DEVICE_SETTING_KEY = "pair"
        const val BLUETOOTH_PAIR_MAC_DEVICE_SETTING_KEY = "mac"
        const val BLUETOOTH_PAIR_PASSWORD_DEVICE_SETTING_KEY = "password"
        const val BLUETOOTH_CLEAR_PAIR_LIST_SETTING_KEY = "clearlist"
        const val BLUETOOTH_SINGLE_PAIRING_SETTING_KEY = "singlepair"

        //NOTE: LOCATION SETTINGS
        const val LOCATION_PROVIDERS_SETTING_KEY = "providers"

        //NOTE: TIME SETTINGS
        const val TIME_UNIX_TIME_SETTING_KEY = "unixtime"
        const val TIME_NTP_SERVER_SETTING_KEY = "ntp"
        const val TIME_12_24_FORMAT_SETTING_KEY = "hourformat"
        const val TIME_SYNC_TIME_SETTING_KEY = "synctime"
        const val TIME_SYNC_ZONE_SETTING_KEY = "synczone"

        //NOTE: KEY REMAP SETTINGS
        const val KEYS_REMAP_KEYS_STATE_SETTING_KEY = "remap"

        //NOTE: SCANNER SETTINGS
        const val SCANNER_PROFILE_SETTING_KEY = "profile"
        const val PATH_SETTING_KEY = "path"

        //NOTE: SOUND SETTINGS
        const val SOUND_CALL_SETTING_KEY = "call"
        const val SOUND_MODE_SETTING_KEY = "mode"
        const val SOUND_RING_SETTING_KEY = "ring"
        const val SOUND_ALARM_SETTING_KEY = "alarm"
        const val SOUND_MEDIA_SETTING_KEY = "media"

        //NOTE: SECURITY SETTINGS
        const val SECURITY_SET_ADMIN_SETTING_KEY = "setadmin"
        const val SECURITY_REVOKE_ADMIN_SETTING_KEY = "revokeadmin"
        const val SECURITY_LOCK_PASSWORD_SETTING_KEY = "lockpassword"
        const val SECURITY_DISABLE_LOCK_SETTING_KEY = "disablelock"
        const val SECURITY_ADD_WIFI_CERT_SETTING_KEY = "addwificert"
        const val SECURITY_ADD_CERT_SETTING_KEY = "addcert"
        const val SECURITY_ADD_CERT_FILE_KEY = "file"
        const val SECURITY_ADD_CERT_TYPE_KEY = "type"
        const val SECURITY_ADD_CERT_PASSWORD_KEY = "pass"
        const val SECURITY_ADD_CERT_NAME_KEY = "name"
        const val SECURITY_ADD_CERT_PART_KEY = "part"
        const val SECURITY_ADD_CERT_PARTS_KEY = "parts"
        const val SECURITY_ADD_CERT_DATA_KEY = "data"



        //NOTE UTILS SETTINGS
        const val COPY_FILE_SETTING_KEY = "copyfile"
        const val MOVE_FILE_SETTING_KEY = "movefile"
        const val REMOVE_FILE_KEY = "removefile"
        const val DOWNLOAD_FILE_FNAME_KEY = "fname"
        const val DOWNLOAD_FILE_DEST_KEY = "dest"
        const val DOWNLOAD_FILE_URL_KEY = "url"
        const val DOWNLOAD_FILE_SETTING_KEY = "download"
        //FTP
        const val DOWNLOAD_FILE_SETTING_WITH_FTP_KEY = "downloadftp"
        const val DOWNLOAD_FTP_USER_KEY = "user"
        const val DOWNLOAD_FTP_PASSWORD_KEY = "password"
        const val DOWNLOAD_FTP_PORT_KEY = "port"
    }

    /**
     * Walks the list once, in order, and ends by calling release(). The only early exit is an
     * unknown top-level name, which calls release() itself before returning, so the end message is
     * not sent twice. Unknown child names inside a known group leave that line unapplied without
     * stopping the run. Every branch reads values from the same SettingObject and returns nothing,
     * so one line cannot influence another except through device state.
     */
    override fun run() {
        // This counter becomes 1-based once it is incremented at the top of the loop, and the
        // stage messages and both error logs derive their numbers from it.
        var position = 0

        // An empty list skips the start message and the loop, but the release() call after this
        // block still runs.
        if (settings.isNotEmpty()){

            //NOTE: Notify the handler that applying has started
            if (incomingHandler != null){
                isSetup = true
                val message = incomingHandler.obtainMessage(MESSAGE_START_APPLY_SETTINGS)
                incomingHandler.sendMessage(message)

                // Each message is followed by a 100 ms pause on this thread, so a handler run adds
                // at least 100 ms per line. If the handler belongs to the same thread as run(),
                // its messages are handled only after run() returns.
                Thread.sleep(100)
                // Progress is reset to [0, 0] before the first stage is saved, so a reader sees
                // zero progress rather than values from an earlier run.
                PreferencesUtils.setApplySettingState(intArrayOf(0, 0), deviceHelper.context)
            }


            for (setting in settings){
                // Incremented before any use, so the first line is stage 1 and the last is stage
                // settings.size.
                position++

                if (incomingHandler != null){
                    // Send current state about execution settings
                    val stage = intArrayOf(position, settings.size)
                    // Example: on the third line of five, the handler receives obj [3, 5]. The
                    // same array is saved next, so the preference always holds the stage just
                    // announced.
                    val message = incomingHandler.obtainMessage(MESSAGE_STAGE_SETTINGS, stage)
                    incomingHandler.sendMessage(message)
                    Thread.sleep(100)

                    //NOTE: Save current state
                    PreferencesUtils.setApplySettingState(stage, deviceHelper.context)
                }
                // Shadows the raw string for the rest of the iteration. From here on, every read
                // goes through this parsed object.
                val setting = SettingObject(setting)


                val settingName = setting.getName()
                // A line whose name cannot be read is logged and skipped, and the loop moves on.
                // This differs from an unknown name, which stops the run.
                if (settingName != null) {
                    when (settingName){
                        SYSTEM_SETTING_KEY -> {
                            // A missing child name becomes an empty string, which no branch here
                            // lists, so the line applies nothing.
                            when(setting.getChildSetting()?.getName() ?: ""){
                                SYSTEM_STATUS_BAR_SETTING_KEY -> {
                                    // Only a value readable as a boolean reaches DeviceHelper. Any
                                    // other value leaves the line without effect and without a
                                    // log.
                                    setting.getBoolean()?.let { status ->
                                        deviceHelper.statusBarState(status)
                                    }
                                }
                                SYSTEM_UNKNOWN_SOURCE_KEY -> {
                                    // Both fields are needed. If either the package or the state
                                    // cannot be read, the installer permission is left unchanged.
                                    val pkg = setting.getString(SYSTEM_UNKNOWN_SOURCE_PACKAGE_KEY)
                                    val state = setting.getBoolean(SYSTEM_UNKNOWN_STATE_KEY)
                                    if (pkg != null && state != null){
                                        deviceHelper.setPackageInstaller(pkg, state)
                                    }
                                }

                                SYSTEM_SEND_BROADCAST_KEY -> {
                                    setting.getString()?.let { broadcast ->
                                        deviceHelper.sendBroadcast(broadcast)
                                    }
                                }

                                SYSTEM_START_ACTIVITY_KEY -> {
                                    val action = setting.getString(SYSTEM_ACTION_NAME_KEY)
                                    val packageName = setting.getString(SYSTEM_PACKAGE_NAME_KEY)
                                    val className = setting.getString(SYSTEM_CLASS_NAME_KEY)

                                    // All three values must be non-null and non-empty. One missing
                                    // part, for example no class, means nothing is started and
                                    // nothing is logged.
                                    if (!action.isNullOrEmpty() && !packageName.isNullOrEmpty() && !className.isNullOrEmpty()){
                                        deviceHelper.startActivity(action, packageName, className)
                                    }
                                }

                                SYSTEM_START_SERVICE_KEY -> {
                                    val action = setting.getString(SYSTEM_ACTION_NAME_KEY)
                                    val packageName = setting.getString(SYSTEM_PACKAGE_NAME_KEY)
                                    val className = setting.getString(SYSTEM_CLASS_NAME_KEY)

                                    if (!action.isNullOrEmpty() && !packageName.isNullOrEmpty() && !className.isNullOrEmpty()){
                                        deviceHelper.startService(action, packageName, className)
                                    }
                                }

                                SYSTEM_CAMERA_API_KEY -> {
                                    setting.getBoolean()?.let { status ->
                                        deviceHelper.enableCameraApi(status)
                                    }
                                }

                                SYSTEM_OPEN_APP_SETTING_KEY -> {
                                    setting.getString()?.let { appName ->
                                        deviceHelper.startApplication(appName)
                                    }
                                }

                                SYSTEM_LOCALE_CHANGE_KEY -> {
                                    // An empty locale string is read but ignored, so no setLocale
                                    // call is made.
                                    setting.getString()?.let { locale ->
                                        if (locale.isNotEmpty()){
                                            deviceHelper.setLocale(locale)
                                        }
                                    }
                                }

                                SYSTEM_WIPE_DATA_KEY -> {
                                    // Only true wipes the device. False and a non-boolean value do
                                    // nothing.
                                    setting.getBoolean()?.let {state ->
                                        if (state){
                                            deviceHelper.wipeDevice()
                                        }
                                    }
                                }

                                SYSTEM_AIRPLANE_MODE_CHANGE_KEY -> {
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.enableAirplane(state)
                                    }
                                }

                                SYSTEM_REBOOT_DEVICE_KEY -> {
                                    // Any boolean, even false, reboots without a reason. The ?:
                                    // fallback runs when the let yields null, which includes the
                                    // case where no boolean can be read, and then the value is
                                    // used as a reason string.
                                    setting.getBoolean()?.let {
                                        //NOTE: reboot with no reason
                                        deviceHelper.rebootDevice()
                                    } ?: setting.getString()?.let { reason ->
                                        deviceHelper.rebootDevice(reason)
                                    }
                                }

                                SYSTEM_USE_SDCARD_KEY -> {
                                    setting.getBoolean()?.let { status ->
                                        deviceHelper.enableSDCard(status)
                                    }
                                }

                                SYSTEM_OTA_SERVER_SETTING_KEY -> {
                                    setting.getString()?.let { server ->
                                        deviceHelper.setOTAServer(server)
                                    }
                                }

                                SYSTEM_UPDATE_DEVICE_SETTING_KEY -> {
                                    setting.getString()?.let { firmware ->
                                        deviceHelper.updateDevice(firmware)
                                    }
                                }

                                SYSTEM_KILL_APP_SETTING_KEY -> {
                                    setting.getString()?.let { appName ->
                                        deviceHelper.killApplication(appName)
                                    }
                                }

                                SYSTEM_SHUTDOWN_DEVICE_KEY -> {
                                    // Unlike reboot, only true shuts down without a reason. False
                                    // or a non-boolean falls through to the string read. If that
                                    // read yields a string, for example "update", it becomes the
                                    // reason.
                                    if (setting.getBoolean() == true) {
                                        deviceHelper.shutdownDevice()
                                    } else {
                                        setting.getString()?.let { reason ->
                                            deviceHelper.shutdownDevice(reason)
                                        }
                                    }
                                }

                                SYSTEM_USB_MODE_SETTING_KEY -> {
                                    setting.getString()?.let { key ->
                                        deviceHelper.switchUsbMode(key)
                                    }
                                }


                                SYSTEM_CHANGE_KEYBOARD_KEY -> {
                                    setting.getString()?.let { method ->
                                        deviceHelper.changeKeyboard(method)
                                    }
                                }

                                SYSTEM_ADB_SETTING_KEY -> {
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.enableAdb(state)
                                    }
                                }

                                SYSTEM_MOBILE_DATA_STATE_SETTING_KEY -> {
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.enableMobileData(state)
                                    }
                                }

                                SYSTEM_SET_DEFAULT_LAUNCHER_KEY -> {
                                    setting.getString()?.let { launcherName ->
                                        deviceHelper.setDefaultLauncher(launcherName, true)
                                    }
                                }

                                SYSTEM_SAFE_MODE_KEY -> {
                                    setting.getBoolean()?.let { status ->
                                        deviceHelper.setSafeModeStatus(status)
                                    }
                                }

                                NAVIGATION_BAR_SETTING_KEY -> {
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.hideNavigationBar(state)
                                    }
                                }

                                SYSTEM_CLOSE_BACKGROUND_APP_KEY -> {
                                    setting.getString()?.let { apps ->
                                        val processesName = apps.split(Regex("\\s*,\\s*"))
                                        deviceHelper.killBackgroundApps(processesName)
                                    }
                                }

                                SYSTEM_CHANGE_SIM_SLOT_KEY -> {
                                    // The slot id is passed through as read, with no range check
                                    // here.
                                    setting.getInt()?.let { slotId ->
                                        deviceHelper.changeSimSlot(slotId)
                                    }
                                }
                            }
                        }


                        APPLICATION_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                APPLICATION_INSTALL_SETTING_KEY -> {
                                    // All whitespace is removed before splitting, so " a.apk ,
                                    // b.apk" becomes [a.apk, b.apk]. A value that cannot be read
                                    // as a string is the only case in this file that goes to
                                    // valueIsNull.
                                    if (setting.getString() != null){
                                        setting.getString()?.let {
                                            val apps = it.replace(Regex("\\s"), "").split(',')
                                            deviceHelper.installApplication(apps, true)
                                        }
                                    } else {
                                        // position - 1 is passed because valueIsNull adds one
                                        // back. The log therefore shows the 1-based position, for
                                        // example 3 for the third line.
                                        valueIsNull(setting.getData(), position - 1)
                                    }
                                }

                                APPLICATION_UNINSTALL_SETTING_KEY -> {
                                    setting.getString()?.let {
                                        val apps = it.replace(Regex("\\s"), "").split(',')
                                        deviceHelper.deleteApplication(apps)
                                    }
                                }

                                APPLICATION_GRANT_PERMISSION_SETTING_KEY -> {
                                    setting.getString()?.let {
                                        // Unlike the other list branches, whitespace is not
                                        // stripped here. "a, b" becomes ["a", " b"], so the second
                                        // name keeps its leading space.
                                        val permissionsName = it.split(",")
                                        deviceHelper.grantPermissions(permissionsName)
                                    }
                                }
                                APPLICATION_REVOKE_PERMISSION_SETTING_KEY -> {
                                    // The value is taken as a single app name, and all of its
                                    // permissions are revoked by passing the list ["all"].
                                    setting.getString()?.let { appName ->
                                        deviceHelper.revokePermissions(appName, listOf("all"))
                                    }
                                }
                                APPLICATION_WHITE_LIST_ADD_KEY -> {
                                    setting.getString()?.let {
                                        // Same whitespace-stripping split as install. The
                                        // resulting list is added to the white list as a whole.
                                        val apps = it.replace(Regex("\\s"), "").split(',')
                                        deviceHelper.whiteListAppsInsert(apps)
                                    }
                                }
                                APPLICATION_WHITE_LIST_REMOVE_KEY -> {
                                    setting.getString()?.let {
                                        val apps = it.replace(Regex("\\s"), "").split(',')
                                        deviceHelper.whiteListAppsRemove(apps)
                                    }
                                }
                                APPLICATION_WHITE_LIST_CLEAR_KEY -> {
                                    // Only true clears the white list. False is read and ignored.
                                    setting.getBoolean()?.let { status ->
                                        if (status){
                                            deviceHelper.clearWhiteListApps()
                                        }
                                    }
                                }


                                APPLICATION_BATTERY_OPTIMIZATION_SETTING_KEY -> {
                                    val appName = setting.getString(APPLICATION_BATTERY_OPTIMIZATION_APP_KEY)
                                    val state = setting.getBoolean(APPLICATION_BATTERY_OPTIMIZATION_ENABLED_KEY)

                                    // The app name must be non-empty and the flag readable.
                                    // Otherwise the power-save white list is left as it is.
                                    if (!appName.isNullOrEmpty() && state != null){
                                        deviceHelper.changePowerSaveWhiteList(appName, state)
                                    }
                                }

                                APPLICATION_RESTRICTION_KEY -> {
                                    val appName = setting.getString(APPLICATION_RESTRICTION_APP_KEY)
                                    val state = setting.getBoolean(APPLICATION_RESTRICTION_ENABLED_KEY)

                                    // Same two-field rule as the optimization branch, using the
                                    // same "app" and "enabled" keys.
                                    if (!appName.isNullOrEmpty() && state != null){
                                        deviceHelper.setBackgroundRestriction(appName, state)
                                    }
                                }

                                APPLICATION_CACHE_DELETE_KEY -> {
                                    setting.getString()?.let { packageName ->
                                        deviceHelper.appCacheDelete(packageName)
                                    }
                                }

                                APPLICATION_STORAGE_DELETE_KEY -> {
                                    setting.getString()?.let { packageName ->
                                        deviceHelper.appStorageDelete(packageName)
                                    }
                                }

                                APPLICATION_NOTIFICATION_KEY -> {
                                    val appName = setting.getString(APPLICATION_NOTIFICATION_APP_KEY)
                                    val state = setting.getBoolean(APPLICATION_NOTIFICATION_ENABLED_KEY)

                                    // Same two-field rule again. The flag is passed through to
                                    // enableNotificationApp.
                                    if (!appName.isNullOrEmpty() && state != null){
                                        deviceHelper.enableNotificationApp(appName, state)
                                    }
                                }

                                // The disable and enable children share one list parse and differ
                                // only in the flag they pass: false here, true in the next branch.
                                DISABLED_SETTING_KEY -> {
                                    setting.getString()?.let {
                                        val apps = it.replace(Regex("\\s"), "").split(',')
                                        deviceHelper.enableApplication(apps, false)
                                    }
                                }

                                ENABLED_SETTING_KEY -> {
                                    setting.getString()?.let {
                                        val apps = it.replace(Regex("\\s"), "").split(',')
                                        deviceHelper.enableApplication(apps, true)
                                    }
                                }

                            }
                        }

                        DISPLAY_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                DISPLAY_AUTOROTATE_KEY -> {
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.enableAutoRotateScreen(state)
                                    }
                                }

                                DISPLAY_FONT_SIZE_KEY -> {
                                    setting.getString()?.let { scale ->
                                        deviceHelper.changeFontSize(scale)
                                    }
                                }

                                DISPLAY_SLEEP_KEY -> {
                                    // A value that is not a float is the one case in this group
                                    // that gets logged. The ?: branch is reached when the let
                                    // yields null.
                                    setting.getFloat()?.let { timeToSleep ->
                                        deviceHelper.screenSleep(timeToSleep)
                                    } ?: LogHelper.w("[screenSleep]: value is null")
                                }

                                DISPLAY_DENSITY_KEY -> {
                                    setting.getString()?.let{ value ->
                                        deviceHelper.changeScreenDensity(value)
                                    }
                                }

                                // Only true sends the screen to sleep. False does nothing.
                                DISPLAY_SET_SLEEP_KEY -> {
                                    setting.getBoolean()?.let { state ->
                                        if (state){
                                            deviceHelper.setSleepScreen()
                                        }
                                    }
                                }

                                DISPLAY_BRIGHTNESS_KEY -> {
                                    // The brightness int is passed through without clamping here.
                                    setting.getInt()?.let { value ->
                                        deviceHelper.screenBrightness(value)
                                    }
                                }

                                DISPLAY_ADAPTIVE_KEY -> {
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.adaptiveBrightness(state)
                                    }
                                }

                                DISPLAY_NIGHTLIGHT_KEY -> {
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.enableNightMode(state)
                                    }
                                }

                                DISPLAY_DARK_THEME_KEY -> {
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.enableDarkTheme(state)
                                    }
                                }
                            }
                        }

                        WIFI_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                WIFI_CHANNEL_SETTING_KEY -> {
                                    // Both fields are required. All whitespace is removed from the
                                    // channel list, so a band of 5 with channels "36, 40, 44" is
                                    // sent as "36,40,44".
                                    val band = setting.getInt(WIFI_BAND_SETTING_KEY)
                                    val channels = setting.getString(WIFI_CHANNELS_SETTING_KEY)
                                    if (band != null && channels != null){
                                        deviceHelper.changeWifiChannels(band, channels.replace(Regex("\\s"), ""))
                                    }
                                }
                                WIFI_COUNTRY_SETTING_KEY -> {
                                    setting.getString()?.let {
                                        deviceHelper.changeWifiCountry(it)
                                    }
                                }
                                WIFI_BAND_SETTING_KEY -> {
                                    // Single-int form of "band". It is distinct from the band
                                    // field that a channel line carries.
                                    setting.getInt()?.let {
                                        deviceHelper.changeWifiFrequency(it)
                                    }
                                }
                                WIFI_THROTTLING_SETTING_KEY -> {
                                    setting.getBoolean()?.let { status ->
                                        deviceHelper.enableWifiThrottling(status)
                                    }
                                }
                                WIFI_RSSI_THRESHOLD_SETTING_KEY -> {
                                    setting.getInt()?.let { level ->
                                        deviceHelper.changeRSSIThreshold(level)
                                    }
                                }
                                WIFI_RSSI_DELTA_SETTING_KEY -> {
                                    setting.getInt()?.let { level ->
                                        deviceHelper.changeRSSIDifference(level)
                                    }
                                }

                                WIFI_POWER_SAVE_SETTING_KEY -> {
                                    setting.getBoolean()?.let { status ->
                                        deviceHelper.enablePowerSaveWifi(status)
                                    }
                                }
                                WIFI_SLEEP_POLICY_SETTING_KEY -> {
                                    setting.getBoolean()?.let { status ->
                                        deviceHelper.enableWifiSleepPolicy(status)
                                    }
                                }

                                WIFI_DISCONNECT_SETTING_KEY -> {
                                    // Only true disconnects. False is read and ignored.
                                    setting.getBoolean()?.let {
                                        if (it)
                                            deviceHelper.disconnectWifi()
                                    }
                                }

                                WIFI_CONNECT_SETTING_KEY -> {
                                    setting.getString()?.let { ssid ->
                                        if (ssid.isNotEmpty())
                                            // The SSID is wrapped in double quotes before being
                                            // handed on, so Net is passed as "\"Net\"", the quoted
                                            // form that Android Wi-Fi configuration uses for text
                                            // SSIDs.
                                            deviceHelper.connectWifi("\"$ssid\"")
                                    }
                                }

                                WIFI_ROAM_BAND_SETTING_KEY -> {
                                    setting.getInt()?.let { value ->
                                        deviceHelper.changeRoamBand(value)
                                    }
                                }

                                WIFI_CLEAR_LIST_SETTING_KEY -> {
                                    // Any boolean, false included, clears the saved networks. Only
                                    // a value that cannot be read as a boolean skips the clear.
                                    setting.getBoolean()?.let {
                                        deviceHelper.clearWifiList()
                                    }
                                }

                                WIFI_ADD_SETTING_KEY -> {
                                    // All four fields are optional at read time. Only ssid gates
                                    // the add call, and hidden defaults to false when absent.
                                    val ssid = setting.getString(WIFI_SSID_SETTING_KEY)
                                    val password = setting.getString(WIFI_PASSWORD_SETTING_KEY)
                                    val hidden = setting.getBoolean(WIFI_HIDDEN_SETTING_KEY)
                                    val type = setting.getString(WIFI_TYPE_SETTING_KEY)

                                    if (ssid != null) {
                                        if (type != null) {
                                            // The type is compared in lower case, so "TLS" and
                                            // "tls" both match. A type other than tls adds
                                            // nothing, and no log is written.
                                            when(type.lowercase()) {
                                                "tls" -> {
                                                    val userCert = setting.getString(WIFI_EAP_KEY_SETTING_KEY)
                                                    val caCert = setting.getString(WIFI_EAP_CERT_SETTING_KEY)
                                                    val identity = setting.getString(WIFI_EAP_IDENTITY_SETTING_KEY)
                                                    // A TLS network is offered with the WPA_EAP and
                                                    // IEEE8021X key management schemes. The password
                                                    // goes in the fourth argument, beside the names read
                                                    // from usercert and cert and the identity field.
                                                    val allowedKeys = intArrayOf(WifiConfiguration.KeyMgmt.WPA_EAP, WifiConfiguration.KeyMgmt.IEEE8021X)


                                                    deviceHelper.addWifi(
                                                        ssid,
                                                        null,
                                                        allowedKeys,
                                                        password,
                                                        hidden ?: false,
                                                        null,
                                                        WifiEnterpriseConfig.Eap.TLS,
                                                        userCert,
                                                        caCert,
                                                        identity
                                                    )
                                                }
                                            }

                                        } else {
                                            // With no type, the presence of a password picks the
                                            // overload: ssid plus password, or the two-argument
                                            // form for an open network.
                                            password?.let {
                                                deviceHelper.addWifi(ssid, password, hidden ?: false)
                                            } ?: run {
                                                deviceHelper.addWifi(ssid, hidden ?: false)
                                            }
                                        }
                                    }

                                    // Runs after every addwifi line, whatever the branch above
                                    // did. It polls until the connection reports a network id
                                    // other than -1, up to five times, 1.5 s apart. If the network
                                    // never connects, attempts 1 to 5 each sleep once, and the
                                    // loop breaks after the fifth sleep, which is 7.5 s in all.
                                    var attempt = 1
                                    while (deviceHelper.wifiManager.connectionInfo.networkId == -1){
                                        LogHelper.i("[Wifi]: Network connection attempt $attempt is 5")
                                        Thread.sleep(1500)
                                        if (attempt == 5){
                                            LogHelper.w("[Wifi]: WIFI network in an unreachable area")
                                            break
                                        }
                                        attempt++
                                    }


                                    // A further fixed 1.5 s pause follows the polling in every
                                    // case, so a line that never connects holds the run for about
                                    // 9 s.
                                    Thread.sleep(1500)

                                }

                                "enable" -> {
                                    // Matched by the literal "enable" rather than
                                    // ENABLED_SETTING_KEY, which has the same value. The state is
                                    // passed straight to enableWifi.
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.enableWifi(state)
                                    }
                                }

                                WIFI_802_D_SETTING_KEY -> {
                                    setting.getBoolean()?.let { status ->
                                        deviceHelper.enable80211d(status)
                                    }
                                }

                                WIFI_802_R_SETTING_KEY -> {
                                    setting.getBoolean()?.let { status ->
                                        deviceHelper.enable80211r(status)
                                    }
                                }
                                else -> {
                                    // The only group with a fallback log. A missing child name
                                    // also lands here, and the log then shows the name as null.
                                    LogHelper.e("[Settings]: Could not find setting \"${setting.getChildSetting()?.getName()}\"")
                                }
                            }
                        }

                        BLUETOOTH_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                "enable" -> {
                                    // The child names in this group are literals that equal the
                                    // BLUETOOTH_* constants, so a change to a constant does not
                                    // reach this branch.
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.enableBluetooth(state)
                                    }
                                }
                                "clearlist" -> {
                                    // The boolean is only checked for presence. True and false
                                    // both clear the paired list.
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.clearBluetoothList()
                                    }
                                }
                                "pair" -> {
                                    val mac = setting.getString(BLUETOOTH_PAIR_MAC_DEVICE_SETTING_KEY)
                                    val password = setting.getString(BLUETOOTH_PAIR_PASSWORD_DEVICE_SETTING_KEY)
                                    // Pairing needs both a MAC and a password, non-null and
                                    // non-empty. Otherwise the line does nothing.
                                    if (!mac.isNullOrEmpty() && !password.isNullOrEmpty()){
                                        deviceHelper.pairDevice(mac, password)
                                    }
                                }
                                "singlepair" -> {
                                    setting.getBoolean()?.let { status ->
                                        deviceHelper.setBluetoothSinglePairing(status)
                                    }
                                }
                            }
                        }

                        LOCATION_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                "enable" -> {
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.enableLocation(state)
                                    }
                                }
                                LOCATION_PROVIDERS_SETTING_KEY -> {
                                    // Providers are split at commas with no trimming, so "gps,
                                    // network" passes " network" with its leading space.
                                    setting.getString()?.let{ providers ->
                                        deviceHelper.changeLocationProviders(providers.split(',').toTypedArray())
                                    }
                                }
                            }

                        }

                        NFC_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                ENABLED_SETTING_KEY -> {
                                    // Reached through ENABLED_SETTING_KEY, the same "enable" value
                                    // that other groups write as a literal.
                                    setting.getBoolean()?.let { status ->
                                         deviceHelper.enableNFC(status)
                                    }
                                }
                            }

                        }

                        SECURITY_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){

                                SECURITY_SET_ADMIN_SETTING_KEY -> {
                                   // setadmin and revokeadmin share setDeviceAdmin and differ only
                                   // in the flag: true here, false below.
                                   setting.getString()?.let {
                                       deviceHelper.setDeviceAdmin(it, true)
                                   }
                                }

                                SECURITY_REVOKE_ADMIN_SETTING_KEY -> {
                                   setting.getString()?.let {
                                       deviceHelper.setDeviceAdmin(it, false)
                                   }
                                }

                                SECURITY_LOCK_PASSWORD_SETTING_KEY -> {
                                   setting.getString()?.let {
                                       deviceHelper.setDevicePassword(it)
                                   }
                                }

                                SECURITY_DISABLE_LOCK_SETTING_KEY -> {
                                    setting.getBoolean()?.let {
                                        // Any readable boolean clears the lock by setting an empty
                                        // password. False does the same as true.
                                        deviceHelper.setDevicePassword("")
                                    }
                                }

                                SECURITY_ADD_WIFI_CERT_SETTING_KEY -> {
                                    // One chunk of a Base64 file: [ssid="Net", file="ca.p12", part=1, parts=3, data="..."].
                                    // SettingActivity collects the parts and writes RS/<file>.
                                    setting.getString(SECURITY_ADD_CERT_DATA_KEY)?.let {
                                        // The data field gates the whole branch, and other fields
                                        // may be null when passed on. The values map as follows:
                                        // ssid to setSsid, file to setAddress, part to setPort,
                                        // parts to setIndex and data to setPassphrase.
                                        val cert = CertSetting()
                                        cert.setSsid(setting.getString(WIFI_SSID_SETTING_KEY))
                                        cert.setAddress(setting.getString(SECURITY_ADD_CERT_FILE_KEY))
                                        cert.setPort(setting.getInt(SECURITY_ADD_CERT_PART_KEY))
                                        cert.setIndex(setting.getInt(SECURITY_ADD_CERT_PARTS_KEY))
                                        cert.setPassphrase(it)
                                        // Each chunk posts two messages, first CERTS_READY and
                                        // then CERT_PART with the object. A three-part file
                                        // therefore produces six messages. With no handler, the
                                        // object is built and dropped.
                                        incomingHandler?.sendEmptyMessage(MESSAGE_CERTS_READY)
                                        incomingHandler?.sendMessage(incomingHandler.obtainMessage(MESSAGE_CERT_PART, cert))
                                    }
                                }

                                SECURITY_ADD_CERT_SETTING_KEY -> {
                                    val certFile = setting.getString(SECURITY_ADD_CERT_FILE_KEY)
                                    val certType = setting.getString(SECURITY_ADD_CERT_TYPE_KEY)
                                    val certName = setting.getString(SECURITY_ADD_CERT_NAME_KEY)
                                    val certPass = setting.getString(SECURITY_ADD_CERT_PASSWORD_KEY)

                                    // File, type and name are required. The password may be null
                                    // and is passed on as it is.
                                    if (certFile != null && certType != null && certName != null){
                                        deviceHelper.addCert(certFile, certName, certType, certPass)
                                    }

                                }
                            }
                        }

                        SCANNER_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                IMPORT_SETTING_KEY -> {
                                    setting.getString()?.let { file ->
                                        deviceHelper.importScannerSettings(file)
                                    }
                                }

                                EXPORT_SETTING_KEY -> {
                                    // Without a path field, the plain value is the export file.
                                    // With one, the profile field is exported to that path. If the
                                    // profile is missing in that case, nothing is exported.
                                    if (setting.getString(PATH_SETTING_KEY) == null) {
                                        setting.getString()?.let{ file ->
                                            deviceHelper.exportScannerSettings(file)
                                        }
                                    } else {
                                        setting.getString(SCANNER_PROFILE_SETTING_KEY)?.let { profile ->
                                            deviceHelper.exportScannerSettings(profile, setting.getString(PATH_SETTING_KEY))
                                        }
                                    }


                                }
                            }
                        }

                        SOUND_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                SOUND_MODE_SETTING_KEY -> {
                                    // The ringer mode int is passed through unchecked. Its meaning
                                    // is decided by setRingerMode.
                                    setting.getInt()?.let { mode ->
                                        deviceHelper.setRingerMode(mode)
                                    }
                                }
                                SOUND_RING_SETTING_KEY -> {
                                    // The ring, alarm, call and media children share
                                    // setVolumeLevel and differ only in the AudioManager stream
                                    // constant they pass.
                                    setting.getInt()?.let { value ->
                                        deviceHelper.setVolumeLevel(value, AudioManager.STREAM_RING)
                                    }
                                }

                                SOUND_ALARM_SETTING_KEY -> {
                                    setting.getInt()?.let { value ->
                                        deviceHelper.setVolumeLevel(value, AudioManager.STREAM_ALARM)
                                    }
                                }

                                SOUND_CALL_SETTING_KEY -> {
                                    setting.getInt()?.let { value ->
                                        deviceHelper.setVolumeLevel(value, AudioManager.STREAM_VOICE_CALL)
                                    }
                                }

                                SOUND_MEDIA_SETTING_KEY -> {
                                    setting.getInt()?.let { value ->
                                        deviceHelper.setVolumeLevel(value, AudioManager.STREAM_MUSIC)
                                    }
                                }
                            }
                        }

                        TIME_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                TIME_UNIX_TIME_SETTING_KEY -> {
                                    // The time is read as a Long and passed to setTime
                                    // unconverted.
                                    setting.getLong()?.let { unixTime ->
                                        deviceHelper.setTime(unixTime)
                                    }
                                }

                                TIME_NTP_SERVER_SETTING_KEY -> {
                                    setting.getString()?.let { server ->
                                        deviceHelper.setNTPServer(server)
                                    }
                                }
                                TIME_12_24_FORMAT_SETTING_KEY -> {
                                    setting.getInt()?.let { format ->
                                        deviceHelper.set24Hours(format)
                                    }
                                }

                                TIME_SYNC_TIME_SETTING_KEY -> {
                                    setting.getBoolean()?.let { status ->
                                        val syncZone = deviceHelper.executeSetting("global", "int", true, "auto_time_zone")
                                        deviceHelper.setTime(status, "1" == syncZone)
                                    }
                                }

                                TIME_SYNC_ZONE_SETTING_KEY -> {
                                    setting.getBoolean()?.let { status ->
                                        val syncTime = deviceHelper.executeSetting("global", "int", true, "auto_time")
                                        deviceHelper.setTime("1" == syncTime, status)
                                    }
                                }
                            }
                        }

                        KEYS_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                ENABLE_KEYCODE_SETTING_KEY -> {
                                    setting.getString()?.let {
                                        // No trimming is done before parsing. "19,20" gives [19,
                                        // 20], but "19, 20" fails on " 20", and no key is changed
                                        // because the whole list is parsed before enabledKeys is
                                        // called.
                                        val keyCodes = it.split(',')
                                        try {
                                            val keycode = keyCodes.map { Integer.parseInt(it) }.toIntArray()
                                            deviceHelper.enabledKeys(keycode, true)
                                        } catch (e: NumberFormatException){
                                            LogHelper.w("[enabledKeys]: Invalid string format!")
                                        }

                                    }
                                }

                                DISABLE_KEYCODE_SETTING_KEY-> {
                                    setting.getString()?.let {
                                        // Whitespace is stripped from each part here, so "19, 20"
                                        // becomes [19, 20]. A part that is no number, such as the
                                        // empty one after a trailing comma, skips the line.
                                        try {
                                            val keyCodes = it.split(',').map {value ->
                                                value.replace(Regex("\\s"), "").toInt()
                                            }

                                            deviceHelper.enabledKeys(keyCodes.toIntArray(), false)
                                        } catch (e: NumberFormatException){
                                            LogHelper.w("[enabledKeys]: Invalid string format!")
                                        }

                                    }
                                }
                                KEYS_REMAP_KEYS_STATE_SETTING_KEY -> {
                                    // Turns key remapping on or off as a whole. The export and
                                    // import children move the remap configuration to and from the
                                    // file named by the value.
                                    setting.getBoolean()?.let { state ->
                                        deviceHelper.enableRemapKey(state)
                                    }
                                }

                                EXPORT_SETTING_KEY -> {
                                    setting.getString()?.let { file ->
                                        deviceHelper.exportKeyRemapSettings(file)
                                    }
                                }

                                IMPORT_SETTING_KEY -> {
                                    setting.getString()?.let { file ->
                                        deviceHelper.importKeyRemapSettings(file)
                                    }

                                }
                            }
                        }

                        UTILS_SETTING_KEY -> {
                            when(setting.getChildSetting()?.getName() ?: ""){
                                COPY_FILE_SETTING_KEY -> {
                                    setting.getString()?.let {
                                        // Expects "source,destination". The first two comma parts
                                        // are used as they are, with whitespace kept, and any
                                        // further parts are ignored.
                                        val paths = it.split(',')
                                        deviceHelper.copyFile(paths[0], paths[1])
                                    }
                                }

                                MOVE_FILE_SETTING_KEY -> {
                                    setting.getString()?.let {
                                        // Same two-path format as copyfile, handed to moveFile
                                        // instead.
                                        val paths = it.split(',')
                                        deviceHelper.moveFile(paths[0], paths[1])
                                    }
                                }

                                REMOVE_FILE_KEY -> {
                                    // The whole value is one path. Commas are not treated as
                                    // separators here.
                                    setting.getString()?.let {
                                        deviceHelper.removeFile(it)
                                    }
                                }

                                DOWNLOAD_FILE_SETTING_KEY -> {
                                    val fname = setting.getString(DOWNLOAD_FILE_FNAME_KEY)
                                    val dest = setting.getString(DOWNLOAD_FILE_DEST_KEY)
                                    val url = setting.getString(DOWNLOAD_FILE_URL_KEY)

                                    // All three fields are required. Exceptions from the download
                                    // are caught and logged, so a failed download does not end the
                                    // run.
                                    if (fname != null && dest != null && url != null){
                                        try {
                                            deviceHelper.downloadFile(fname, dest, url, true)
                                        } catch (e: Exception){
                                            LogHelper.e("[DownloadManager]: error!: ${e.message}")
                                        }

                                    }

                                }

                                DOWNLOAD_FILE_SETTING_WITH_FTP_KEY -> {
                                    val fname = setting.getString(DOWNLOAD_FILE_FNAME_KEY)
                                    val dest = setting.getString(DOWNLOAD_FILE_DEST_KEY)
                                    val url = setting.getString(DOWNLOAD_FILE_URL_KEY)
                                    val userName = setting.getString(DOWNLOAD_FTP_USER_KEY)
                                    val password = setting.getString(DOWNLOAD_FTP_PASSWORD_KEY)
                                    val port = setting.getInt(DOWNLOAD_FTP_PORT_KEY)
                                    val pathFile = setting.getString(PATH_SETTING_KEY)

                                    // Every field is logged before validation, including absent
                                    // ones, which show as null. The password is replaced by
                                    // asterisks when present.
                                    LogHelper.i("fname: $fname")
                                    LogHelper.i("dest: $dest")
                                    LogHelper.i("url: $url")
                                    LogHelper.i("user: $userName")
                                    LogHelper.i("password: ${if (password != null) "******" else null}")
                                    LogHelper.i("port: $port")
                                    LogHelper.i("remoteFile: $pathFile")


                                    // Five fields are required, while user and password may be
                                    // null when they go into FTPInfo. Any exception is printed and
                                    // logged, and the loop continues with the next line.
                                    if (fname != null && dest != null && url != null && port != null && pathFile != null){
                                        val ftpInfo = FTPInfo(userName, password, pathFile)
                                        try {
                                            deviceHelper.downloadFromFTP(fname, dest, url, port, ftpInfo, true)
                                        } catch (e: Exception){
                                            e.printStackTrace()
                                            LogHelper.e(e.message ?: e.toString())
                                        }

                                    }
                                }

                            }
                        }

                        else -> {
                            // An unrecognised top-level name stops processing, and the remaining
                            // lines are not applied. release() is called here because the return
                            // skips the release() at the end of run().
                            LogHelper.e("[Parser]: error parse \"${setting.getName()}\"")
                            release()
                            return
                        }
                    }
                } else {
                    // The logged number is position - 1, so the first line shows as #0, unlike the
                    // 1-based number that valueIsNull prints.
                    LogHelper.e("[Parser]: Error parse line #${position - 1}")
                }

            }
        }

        // Reached after the loop or immediately for an empty list, so release() runs on this path
        // once.
        release()


    }

    /**
     * Callers pass a 0-based index. The +1 turns it back into a 1-based number for the log.
     */
    private fun valueIsNull(line: String?, position: Int){
        LogHelper.e("[Setting]: Error parsing line number ${position + 1}!\n Line: $line")
    }

    /**
     * Always clears isSetup first. Then exactly one of two endings runs, depending on whether a
     * handler was supplied.
     */
    private fun release(){
        isSetup = false
        incomingHandler?.let {
            //NOTE: Notify the handler that applying has finished

            val message = incomingHandler.obtainMessage(MESSAGE_END_APPLY_SETTINGS)
            // END is posted, followed by a 100 ms pause. Then the saved progress is reset to [0,
            // 0], so a later reader does not see the last stage of this run.
            incomingHandler.sendMessage(message)
            Thread.sleep(100)


            //NOTE: Reset states
            PreferencesUtils.setApplySettingState(intArrayOf(0, 0), deviceHelper.context)
        } ?: kotlin.run {

            //NOTE: Unlock the scanner trigger if it is locked
            if (deviceHelper.scanManager.triggerLockState){
                // Handler-less runs only. The scanner trigger is unlocked only if it is currently
                // locked, and a handler run never touches it.
                LogHelper.i("Enable scanner")
                deviceHelper.scanManager.unlockTrigger()
            }

        }
    }
}
