/*
 * Handles only the connection-changed broadcast: it asks the manager, on the given channel, for
 * the connection info, which arrives later through the listener and not as a return value.
 */
package wifidirect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.p2p.WifiP2pManager

/** Asks for the connection info whenever the Wi-Fi Direct connection changes. */
class P2pEventReceiver(
    private val manager: WifiP2pManager,
    private val channel: WifiP2pManager.Channel,
    private val listener: WifiP2pManager.ConnectionInfoListener
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION) {
            manager.requestConnectionInfo(channel, listener)
        }
    }
}
