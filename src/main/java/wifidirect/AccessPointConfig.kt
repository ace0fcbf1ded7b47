package wifidirect

/** How a client reaches a [WifiAccessPoint]: its network, passphrase, owner address and port. */
data class AccessPointConfig(val ssid: String, val passphrase: String, val host: String, val port: Int)
