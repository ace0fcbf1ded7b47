/*
 * Because it is a fun interface, a Kotlin lambda can be given as the listener.
 */
package wifidirect

/** Told by [WifiAccessPoint] each time its group has a new network name or passphrase. */
fun interface ConfigListener {
    fun onConfig(config: AccessPointConfig)
}
