/*
 * Starts a Wi-Fi Direct group as soon as it is built and hands the listener a config with the
 * network name, passphrase, group owner address and a random port. The constructor registers a
 * receiver for P2P state and connection changes and asks for a group. When connection info arrives
 * for the group owner, the owner address is recorded and group info is requested. The group info
 * callback logs the clients and, once all three values are known, sends the config. release
 * unregisters the receiver and removes the group.
 */
package wifidirect

import android.annotation.SuppressLint
import android.content.Context
import android.content.IntentFilter
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import app.settings.Logger

class WifiAccessPoint: WifiP2pManager.ConnectionInfoListener, WifiP2pManager.ChannelListener, WifiP2pManager.GroupInfoListener {

    private val listener: ConfigListener?
    private val context: Context
    private val manager: WifiP2pManager
    private val channel: WifiP2pManager.Channel
    private val receiver: P2pEventReceiver

    private var networkName: String? = null
    private var passphrase: String? = null
    private var groupOwnerAddress: String? = null

    constructor(context: Context, listener: ConfigListener?) {
        this.context = context
        this.listener = listener

        manager = context.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager
        channel = manager.initialize(context, context.mainLooper, this)
        receiver = P2pEventReceiver(manager, channel, this)

        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
        context.registerReceiver(receiver, intentFilter)

        manager.createGroup(channel, GroupCreateCallback(this))
    }

    /** Unregisters the receiver and removes the group; the screen that made this calls it when it goes. */
    fun release() {
        context.unregisterReceiver(receiver)
        manager.removeGroup(channel, null)
    }

    override fun onChannelDisconnected() {
        Logger.writer.error("onChannelDisconnected")
    }

    @SuppressLint("MissingPermission")
    override fun onConnectionInfoAvailable(info: WifiP2pInfo?) {
        if (info != null) {
            if (info.isGroupOwner) {
                // Only the group owner records its address and asks for group info; connection
                // info for a client is ignored.
                groupOwnerAddress = info.groupOwnerAddress.hostAddress
                manager.requestGroupInfo(channel, this)
            }
        }
    }

    override fun onGroupInfoAvailable(group: WifiP2pGroup?) {
        if (group != null) {
            for (item in group.clientList) {
                Logger.writer.info("[WifiAccessPoint]: Client has been changed : ${item.deviceName}  ${item.deviceAddress}")
            }

            // A config is sent only when the name or passphrase differs from the last one seen, so
            // repeated group info with the same credentials sends nothing.
            if (networkName != group.networkName || passphrase != group.passphrase) {
                networkName = group.networkName
                passphrase = group.passphrase
                Logger.writer.info("[WifiAccessPoint]: Network name: $networkName")
                Logger.writer.info("[WifiAccessPoint]: Network pass: ***")

                var name = networkName
                var pass = passphrase
                var address = groupOwnerAddress
                if (name != null && pass != null && address != null) {
                    // The port is drawn fresh each time, from 10000 to 27000 inclusive.
                    val config = AccessPointConfig(name, pass, address, (10000..27000).random())
                    listener?.onConfig(config)
                }
            }
        }
    }
}
