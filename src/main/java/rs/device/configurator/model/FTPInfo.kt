/*
 * Immutable FTP credentials, each nullable, plus a required remote file path.
 */
package rs.device.configurator.model

data class FTPInfo(
    val user: String?,
    val password: String?,
    val remoteFile: String
)
