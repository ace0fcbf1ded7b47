/*
 * Compile-time string and integer constants kept in a companion object, so callers read them as
 * Constants.NAME with no instance. They cover file extensions, folder and file names, key names,
 * default crypto and lock values, intent action strings, a notification id and a timeout range.
 */
package rs.device.configurator

class Constants {
    companion object {
        const val BARCODE_SETTINGS_TAG = "#!DeviceConfig"
        const val KEYS_CONFIGURE_EXT = "remap"
        const val SCANNER_CONFIGURE_EXT = "scan"
        const val LOG_FILE_DIR = "RS/Log"
        const val TEMP_FOLDER = "RS"
        const val LOG_FILE_NAME = "RSMaster.log"
        const val TEMP_FILE_SETTINGS = "rssettings"
        const val DELETE_SETTING_FILE_AFTER_INSTALL = "delete_setting"
        const val SILENT_INSTALL_SETTINGS_KEY = "silent"
        const val CRYPT_KEY = "crypt"
        const val DEFAULT_SECRET_KEY = "SECRET_KEY_HERE!"
        const val DEFAULT_IV_KEY = "ScanTech"
        const val DEFAULT_LOCK_PASS = "admin"
        const val DEVICE_CONFIGURE_EXT = "rs"
        const val ACTION_APPLY_SCANNER_SETTINGS = "rs.settings.APPLY_SCANNER_SETTING"
        const val ACTION_APPLY_KEYS_SETTINGS = "rs.settings.APPLY_KEYS_SETTING"
        const val ACTION_APPLY_DEVICE_SETTINGS = "rs.settings.APPLY_DEVICE_SETTING"
        const val NOTIFICATION_ID = 1
        const val MEDIA_CARD_CONST = "/mediacard/"
        /**
         * SERVER_TIMEOUT_MIN and SERVER_TIMEOUT_MAX are the two ends of one range, 1 to 120.
         */
        const val SERVER_TIMEOUT_MIN = 1
        const val SERVER_TIMEOUT_MAX = 120
    }
}
