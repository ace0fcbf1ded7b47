/*
 * Handles media-mounted broadcasts by logging the event and calling mountAllStorage(false) on the
 * current device when the card_mount preference is off.
 */
package app.device2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.settings.Logger
import app.settings.SettingsPrefs

class SdCardReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_MEDIA_MOUNTED -> {
                Logger.d("[Device]: sdcard detected")
                // An unset preference defaults to true, so the call runs only once card_mount has
                // been stored as false.
                if (SettingsPrefs.prefs.getPreference("card_mount", context, true) == false)
                    DeviceApplication.currentDevice.mountAllStorage(false)
            }
        }
    }
}
