/*
 * Holds app settings as mutable fields grouped by feature: general flags, settings and app
 * password pairs, server timeout, and FTP and HTTP endpoints.
 */
package rs.device.configurator.model

class AppSettingModel {
    /**
     * Every field starts as null, so an unassigned value stays distinct from false, zero or an
     * empty string.
     */
    var silentSetting : Boolean? = null
    var removeFileSetting : Boolean? = null
    var barcodeSetting : Boolean? = null
    var autoImport : Boolean? = null

    var settingPassword : String? = null
    var useSettingPassword : Boolean? = null

    var useAppPassword : Boolean? = null
    var appPassword : String? = null

    var useServerSetting : Boolean? = null
    var serverTimeout : Int? = null

    var useFtpServer : Boolean? = null
    var ftpServerAddress : String? = null
    var ftpServerPort : Int? = null
    var ftpServerUser : String? = null
    var ftpServerPassword : String? = null

    var useHttpServer : Boolean? = null
    var httpServerAddress : String? = null
    var httpServerPort : Int? = null
}
