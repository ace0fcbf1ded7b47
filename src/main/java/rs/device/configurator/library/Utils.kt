/*
 * Holds one shared Intent for the REMOTE_CONNECTION action, limited to that package by setPackage.
 */
package rs.device.configurator.library

import android.content.Intent

class Utils {
    companion object {
        val DEVICE_SERVICE_INTENT: Intent = Intent("rs.device.configurator.REMOTE_CONNECTION")
            .setPackage("rs.device.configurator")
    }
}
