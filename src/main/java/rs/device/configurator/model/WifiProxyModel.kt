/*
 * Immutable proxy settings; useProxy defaults to false, the rest are nullable.
 */
package rs.device.configurator.model

data class WifiProxyModel(
    val useProxy:Boolean = false,
    val url: String?,
    val port: Int?,
    val bypass: List<String>?
)
