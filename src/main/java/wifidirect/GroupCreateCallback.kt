/*
 * Only logs the outcome of the group request: success at info level, and failure at error level
 * with the framework's reason code.
 */
package wifidirect

import android.net.wifi.p2p.WifiP2pManager
import app.settings.Logger

/** Logs how the request to create the access point's group ended. */
class GroupCreateCallback(private val accessPoint: WifiAccessPoint) : WifiP2pManager.ActionListener {
    override fun onSuccess() {
        Logger.writer.info("[WifiAccessPoint]: group created")
    }

    /**
     * reason is one of WifiP2pManager's failure codes, such as BUSY.
     */
    override fun onFailure(reason: Int) {
        Logger.writer.error("[WifiAccessPoint]: group not created, reason $reason")
    }
}
