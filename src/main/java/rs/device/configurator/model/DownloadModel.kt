/*
 * Immutable value pairing a file name and path with a URL.
 */
package rs.device.configurator.model

data class DownloadModel(
    val fileName: String,
    val path: String,
    val url: String,
)
