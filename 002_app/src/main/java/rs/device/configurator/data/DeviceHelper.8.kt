package rs.device.configurator.data

import android.app.AppOpsManager
import android.app.INotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.device.DeviceManager
import android.os.IDeviceIdleController
import android.os.PowerManager
import android.os.storage.StorageManager
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.obrovik.framework.DeviceManagerPlus
import java.io.File
import java.lang.reflect.Method
import rs.device.configurator.library.Const
import rs.device.configurator.utils.LogHelper
import rs.device.configurator.utils.PreferencesUtils

/**
 * Helper class for interaction with the device and system settings.
 * Contain methods for enabling/disabling the Wi-Fi network, SIM cards/GPS, state standby mode and battery saving,
 * accessing global system settings, sending information broadcasts, installing sertificates,
 * change the location mode, start the activity and the service, install/delete application.
 */

class DeviceHelper(private val context: Context) : DeviceManagerPlus.InitListner {

    /**
     * The three lateinit fields must be assigned before any method that uses them. Reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceManager: DeviceManager

    private lateinit var idleController: IDeviceIdleController

    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    private val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    private val storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
    private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private lateinit var notificationManager: INotificationManager

    /**
     * The order of both lists matters: a channel's position plus one is the value passed to
     * setWifiChannel.
     */
    private val channels5Ghz = intArrayOf(36, 40, 44, 48, 149, 153, 157, 161, 165)
    private val channels2Ghz = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14)

    /**
     * Method for enabling/disabling SD card.
     * @param enabled - specifies the value to enable/disable the SD card.
     * @return Exception constants.
     */
    fun enableSDCard(enabled: Boolean): Int {
        LogHelper.i("[enableSDCard]: enable $enabled")
        // The preference is stored before mounting, so isSDCardEnabled reports the requested state
        // even if mounting fails.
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
        LogHelper.i("[mountAllStorage]: mounting state $state")
        return try {
            // A single volume is taken to be built-in storage only. In that case nothing is
            // mounted or unmounted and EXECUTE_COMPLETE is still returned.
            if (storageManager.storageVolumes.size > 1) {
                val storageVolumes = storageManager.storageVolumes
                for (storageVolume in storageVolumes) {
                    if (storageVolume.isRemovable) {
                        // getId and mount/unmount(String) are hidden platform methods, so they are
                        // reached by reflection. Every removable volume is switched, not just the
                        // first one.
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
     * Method to get the SD card mounting point
     * @return path to sd card
     */
    fun getMountedCard(): File? {
        try {
            if (storageManager.storageVolumes.size > 1) {
                val storageVolumes = storageManager.storageVolumes
                for (storageVolume in storageVolumes) {
                    if (storageVolume.isRemovable) {
                        if (storageVolume != null) {
                            try {
                                // Returns the path of the first removable volume that yields one.
                                // If the reflective call throws, the next removable volume is
                                // tried.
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
        LogHelper.i("[changeSimSlot]: enable sim slot $slot")
        val itelephonyMethod: Method =
            telephonyManager.javaClass.getMethod(
                "setSimPowerStateForSlot",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            )
        itelephonyMethod.isAccessible = true
        // The second argument of setSimPowerStateForSlot is the power state (0 down, 1 up), and
        // slots here are 0-based. 1 keeps only slot 0 on, 2 keeps only slot 1 on, 3 powers both up
        // and 4 powers both down. In cases 1 and 2 the other slot is powered down before the
        // chosen one is powered up.
        when (slot) {
            1 -> {
                itelephonyMethod.invoke(telephonyManager, 1, 0)
                itelephonyMethod.invoke(telephonyManager, 0, 1)
            }
            2 -> {
                itelephonyMethod.invoke(telephonyManager, 0, 0)
                itelephonyMethod.invoke(telephonyManager, 1, 1)
            }
            3 -> {
                itelephonyMethod.invoke(telephonyManager, 0, 1)
                itelephonyMethod.invoke(telephonyManager, 1, 1)
            }
            4 -> {
                itelephonyMethod.invoke(telephonyManager, 0, 0)
                itelephonyMethod.invoke(telephonyManager, 1, 0)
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
        // The returned values are 0-based slot indexes of subscriptions whose SIM is READY, not
        // the 1..4 codes taken by changeSimSlot. A null subscription list gives an empty array.
        val activeSIMs = SubscriptionManager.from(context).activeSubscriptionInfoList
        var simSlots = intArrayOf()
        for (i in activeSIMs.orEmpty()) {
            if (telephonyManager.getSimState(i.simSlotIndex) == TelephonyManager.SIM_STATE_READY) {
                simSlots += (i.simSlotIndex)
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
    fun changeWifiChannels(band: Int, channels: String?): Int {
        if (channels == null)
            return Const.VALUE_IS_EMPTY
        LogHelper.i("[changeWifiChannels]: enable channels $band: $channels")
        // "all" anywhere in the string, even next to numbers, resets to every channel by sending
        // "0".
        if (!channels.contains("all")) {
            try {
                // Example: band 1 with "[36, 149]" becomes "36,149" and then [36, 149]. A blank or
                // non-numeric entry throws here and is answered with INCORRECT_VALUE.
                val newChannels = channels.replace("[\\[\\]\\s]".toRegex(), "").split(",")
                    .map { it.toInt() }.toIntArray()
                var ghzType = true
                // Any band other than 1 or 2 returns INCORRECT_VALUE on the first element. Split
                // always yields at least one element, so the loop always runs.
                for (i in newChannels.indices) {
                    ghzType = when (band) {
                        1 -> channels5Ghz.any { it == newChannels[i] }
                        2 -> channels2Ghz.any { it == newChannels[i] }
                        else -> {
                            return Const.INCORRECT_VALUE
                        }
                    }
                    when {
                        // Each channel is replaced by its 1-based position in its band's list. For
                        // 5 GHz, 36 becomes 1 and 149 becomes 5, so [36, 149] is sent as "[1, 5]".
                        // For 2.4 GHz the position equals the channel number, so 6 stays 6.
                        ghzType && newChannels[i] <= 13 -> {
                            newChannels[i] = channels2Ghz.indexOf(newChannels[i]) + 1
                        }
                        ghzType && newChannels[i] > 13 -> {
                            newChannels[i] = channels5Ghz.indexOf(newChannels[i]) + 1
                        }
                        else -> {
                            // The loop stops at the first channel outside the band's list. ghzType
                            // is then false and setWifiChannel is not called.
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
        val app = appIsInstalled(packageName)
        if (app != null) {
            val i = Intent(actionName)
            // className is joined to the package name with a dot, so it must be given relative to
            // the package, e.g. "MainActivity" for "com.example".
            i.setClassName(app.packageName, app.packageName + "." + (className ?: app.applicationInfo.className))
            // NEW_TASK is required because context need not be an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(i)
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
        // The flag is added to the caller's own Intent object.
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
        intent.setClassName(packageName, className)
        context.startService(intent)

        return Const.EXECUTE_COMPLETE
    }

    /**
     * Method for add apps to white list.
     * @param packages list of containing package names.
     * @return Exception constants.
     */
    fun whiteListAppsInsert(packages: List<String>?): Int {
        LogHelper.i("[whiteListAppsInsert]: packages $packages")
        // A null or empty list returns LIST_IS_EMPTY without any call to the device manager.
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
    fun whiteListAppsRemove(packages: List<String>?): Int {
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
    fun clearWhiteListApps(): Int {
        LogHelper.i("[clearWhiteListApps]: clear")
        try {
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
        // The logged state is that of this application's own package, not of app.
        LogHelper.e(
            "[addPowerSaveWhiteList]: app state: " + powerManager.isIgnoringBatteryOptimizations(context.packageName).toString() + " changed to $enabled"
        )
        val application = appIsInstalled(app)
        if (application == null) {
            return Const.APPLICATION_NOT_INSTALLED
        } else {
            // The meaning of enabled is inverted: false adds the app to the power save whitelist
            // and true removes it.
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
        val packageInfo = appIsInstalled(app)
        if (packageInfo != null) {
            // OP_RUN_ANY_IN_BACKGROUND is a hidden field, so it is read by reflection.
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
                    if (enabled) 0 else 1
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
            return appOpsManager.checkOpNoThrow(
                run_any_in_background,
                packageInfo.applicationInfo.uid,
                packageInfo.packageName
            ) == AppOpsManager.MODE_ALLOWED
        }
        LogHelper.w("[getBackgroundRestriction]: Application not found!")
        // An app that is not installed reports false, the same as a restricted one.
        return false
    }

    /**
     * Enable/disable application notification.
     * @param app package name of application
     * @param enabled of application notification state (enabled(true) or not(false))
     * @return Exception constants.
     */
    fun enableNotificationApp(app: String, enabled: Boolean): Int {
        val packageInfo = appIsInstalled(app)
        if (packageInfo != null) {
            // Calls for this application's own package are skipped, yet they still return
            // EXECUTE_COMPLETE.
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
            notificationManager.javaClass.getMethod(
                "areNotificationsEnabledForPackage",
                String::class.java,
                Int::class.javaPrimitiveType
            )
                .invoke(notificationManager, packageInfo.packageName, packageInfo.applicationInfo.uid) as Boolean
        } else {
            LogHelper.w("[getNotificationState]: Application is not installed!")
            // An app that is not installed reports false, the same as disabled notifications.
            false
        }
    }

    /**
     * Performs a factory reset and erase device data.
     * @return Exception constants.
     */
    fun wipeDevice(): Int {
        LogHelper.i("[wipeDevice]: wipe")
        // Erases device data and cannot be undone. The return value is only reached if wipeData
        // returns.
        deviceManager.wipeData()
        return Const.EXECUTE_COMPLETE
    }
}
