/*
 * Reads a settings file from storage, applies the settings it holds under a "configurator" object
 * to SettingsPrefs, and then deletes the file. Parsing and applying are separate phases. Every
 * value is first collected into a nullable local, so a failure anywhere while parsing shows an
 * error toast and applies nothing, and a null local leaves the stored setting alone.
 * getValueOrNull turns missing keys into null. The apply phase also keeps the HTTP and FTP servers
 * mutually exclusive and starts or stops the client dispatcher to match.
 */
package app.settings

import android.content.Context
import android.os.Environment
import android.widget.Toast
import app.device2.DeviceApplication
import org.json.JSONObject
import org.json.JSONTokener
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import rs.device.configurator.R
import rs.device.configurator.utils.CryptUtils

object SettingsImport {

    @JvmField
    val importer: Importer = Importer()

    class Importer {
        @Throws(IOException::class)
        fun importFile(path: String, context: Context) {
            // A path containing "/mediacard/" is resolved through the current device's media card
            // lookup. Any other path is taken relative to the external storage directory.
            val file = if (path.contains("/mediacard/")) DeviceApplication.currentDevice.mediaCardFile(path) else File(Environment.getExternalStorageDirectory(), path)
            if (file.exists()) {
                // Each local stays null unless the file supplies it, and a null skips the matching
                // preference write below.
                var autoImport: Boolean? = null
                var barcodeSetting: Boolean? = null
                var removeFileSetting: Boolean? = null
                var silentSetting: Boolean? = null
                var useSettingPassword: Boolean? = null
                var settingPassword: String? = null
                var useAppPassword: Boolean? = null
                var appPassword: String? = null
                var useServerSetting: Boolean? = null
                var serverTimeout: Int? = null
                var useHttpServer: Boolean? = null
                var httpServerAddress: String? = null
                var httpServerPort: Int? = null
                var useFtpServer: Boolean? = null
                var ftpServerAddress: String? = null
                var ftpServerPort: Int? = null
                var ftpServerUser: String? = null
                var ftpServerPassword: String? = null
                val json = String(FileInputStream(file).readBytes(), Charsets.UTF_8)
                var jsonObject: JSONObject? = null

                try {
                    // A parse error, as opposed to a result that is not an object, skips the
                    // decrypt attempt and goes straight to the outer catch.
                    jsonObject = try {
                        JSONTokener(json).nextValue() as JSONObject
                    } catch (e: ClassCastException) {
                        // Content that is not a plain JSON object is decoded before parsing
                        JSONTokener(CryptUtils.decrypt(context, json)).nextValue() as JSONObject
                    }
                    // Every setting lives under "configurator". getJSONObject throws when that key
                    // is missing, which lands in the catch and applies nothing.
                    jsonObject = jsonObject.getJSONObject("configurator")

                    // A key of the wrong type, such as "autoImport": "yes", throws a
                    // ClassCastException at the cast. getValueOrNull does not catch it, so the
                    // whole import is rejected.
                    autoImport = getValueOrNull(jsonObject, "autoImport") as Boolean?
                    barcodeSetting = getValueOrNull(jsonObject, "barcodeSetting") as Boolean?
                    removeFileSetting = getValueOrNull(jsonObject, "removeFileSetting") as Boolean?
                    silentSetting = getValueOrNull(jsonObject, "silentSetting") as Boolean?

                    if (!jsonObject.isNull("settingPassword")) {
                        // The isNull check guards this cast, because a missing or null section
                        // would fail it. usePassword is read only when a password is present, so a
                        // section without one changes neither setting.
                        val settingPasswordObj = getValueOrNull(jsonObject, "settingPassword") as JSONObject
                        val password = getValueOrNull(settingPasswordObj, "password") as String?
                        if (password != null) {
                            useSettingPassword = getValueOrNull(settingPasswordObj, "usePassword") as Boolean?
                            settingPassword = password
                        }
                    }
                    if (!jsonObject.isNull("appPassword")) {
                        // Follows the same rule as the setting password: without a password, the
                        // use flag is ignored as well.
                        val appPasswordObj = getValueOrNull(jsonObject, "appPassword") as JSONObject
                        val password = getValueOrNull(appPasswordObj, "password") as String?
                        if (password != null) {
                            useAppPassword = getValueOrNull(appPasswordObj, "usePassword") as Boolean?
                            appPassword = password
                        }
                    }
                    if (!jsonObject.isNull("serverSettings")) {
                        val serverSettings = getValueOrNull(jsonObject, "serverSettings") as JSONObject
                        // serverCheckTimeout must be a JSON integer. A value such as 60.5 arrives
                        // as a Double and fails the Int? cast, which rejects the import.
                        useServerSetting = getValueOrNull(serverSettings, "useServer") as Boolean?
                        serverTimeout = getValueOrNull(serverSettings, "serverCheckTimeout") as Int?

                        if (!serverSettings.isNull("http")) {
                            val jsonServer = getValueOrNull(serverSettings, "http") as JSONObject
                            useHttpServer = getValueOrNull(jsonServer, "useServer") as Boolean?
                            httpServerAddress = getValueOrNull(jsonServer, "address") as String?
                            httpServerPort = getValueOrNull(jsonServer, "port") as Int?
                        }
                        if (!serverSettings.isNull("ftp")) {
                            val jsonServerFtp = getValueOrNull(serverSettings, "ftp") as JSONObject
                            // The FTP switch is read only when an address is given. An FTP section
                            // without an address therefore never toggles the server, though its
                            // port, user and password still apply.
                            val address = getValueOrNull(jsonServerFtp, "address") as String?
                            useFtpServer = if (address != null) getValueOrNull(jsonServerFtp, "useServer") as Boolean? else null
                            ftpServerAddress = address
                            ftpServerPort = getValueOrNull(jsonServerFtp, "port") as Int?
                            ftpServerUser = getValueOrNull(jsonServerFtp, "user") as String?
                            ftpServerPassword = getValueOrNull(jsonServerFtp, "password") as String?
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    val text = context.resources.getString(R.string.import_settings_app_err_syntax)
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
                    // Clearing jsonObject is what suppresses the apply phase, even though the
                    // locals may already hold values parsed before the failure.
                    jsonObject = null
                }
                if (jsonObject != null) {
                    val logger = Logger.writer
                    logger.info("[Setting]: Apply settings from a file")
                    if (autoImport != null) {
                        SettingsPrefs.prefs.putPreference("use_settings_folder", autoImport, context)
                        logger.info("autoImport: $autoImport")
                    }
                    if (barcodeSetting != null) {
                        SettingsPrefs.prefs.setScannerEnabled(barcodeSetting, context)
                        logger.info("barcodeSetting: $barcodeSetting")
                    }
                    if (removeFileSetting != null) {
                        SettingsPrefs.prefs.putPreference("delete_temp_files", removeFileSetting, context)
                        logger.info("removeFileSetting: $removeFileSetting")
                    }
                    if (silentSetting != null) {
                        SettingsPrefs.prefs.putPreference("silent_setup", silentSetting, context)
                        logger.info("silentSetting: $silentSetting")
                    }
                    if (useSettingPassword != null) {
                        SettingsPrefs.prefs.putPreference("lock_setting", useSettingPassword, context)
                        logger.info("useSettingPassword: $useSettingPassword")
                    }
                    // Passwords are stored without a log line, unlike the flags around them.
                    if (settingPassword != null) {
                        SettingsPrefs.prefs.putPreference("lock_setting_pass", settingPassword, context)
                    }
                    if (useAppPassword != null) {
                        SettingsPrefs.prefs.putPreference("lock_app", useAppPassword, context)
                        logger.info("useAppPassword: $useAppPassword")
                    }
                    if (appPassword != null) {
                        SettingsPrefs.prefs.putPreference("lock_app_pass", appPassword, context)
                    }
                    if (useServerSetting != null) {
                        SettingsPrefs.prefs.putPreference("use_server", useServerSetting, context)
                        logger.info("useServerSetting: $useServerSetting")
                    }
                    // Only 1 to 120 is accepted. For example, 60 is stored as the string "60",
                    // which getServerInterval reads back, while 0 or 121 logs an error and keeps
                    // the stored interval.
                    if (serverTimeout != null && serverTimeout > 0) {
                        if (serverTimeout <= 120) {
                            SettingsPrefs.prefs.putPreference("server_interval", serverTimeout.toString(), context)
                            logger.info("serverTimeout: $serverTimeout")
                        } else {
                            logger.error("serverTimeout error: Interval out of range 1 to 120")
                        }
                    } else {
                        logger.error("serverTimeout error: Interval out of range 1 to 120")
                    }
                    // These flags record only the switches this file actually applied, and they
                    // drive the dispatcher decision at the end.
                    var httpServerEnabled = false
                    // HTTP and FTP exclusive: one is turned on only while the other is off, or
                    // when the file turns the other off.
                    if (useHttpServer != null && (useFtpServer == false || !SettingsPrefs.prefs.isUseFtpServer(context))) {
                        httpServerEnabled = useHttpServer
                        SettingsPrefs.prefs.setUseHttpServer(useHttpServer, context)
                        logger.info("useHttpServer: $useHttpServer")
                    }
                    if (httpServerAddress != null) {
                        SettingsPrefs.prefs.putPreference("server_address", httpServerAddress, context)
                        logger.info("httpServerAddress: $httpServerAddress")
                    }
                    if (httpServerPort != null) {
                        // The port is stored as an Int.
                        SettingsPrefs.prefs.putPreference("server_port", httpServerPort, context)
                        logger.info("httpServerPort: $httpServerPort")
                    }
                    var ftpServerEnabled = false
                    // This check runs after HTTP has been saved, so it sees the new HTTP state.
                    // For example, if the file sets both useServer flags to true and both are
                    // stored off, HTTP is turned on above and this check fails, so HTTP wins.
                    // Turning FTP off always passes.
                    if (useFtpServer != null && (useFtpServer == false || !SettingsPrefs.prefs.isUseHttpServer(context))) {
                        ftpServerEnabled = useFtpServer
                        SettingsPrefs.prefs.setFtpServerEnabled(useFtpServer, context)
                        logger.info("useFtpServer: $useFtpServer")
                    }
                    if (ftpServerAddress != null) {
                        SettingsPrefs.prefs.putPreference("ftp_server_address", ftpServerAddress, context)
                        logger.info("ftpServerAddress: $ftpServerAddress")
                    }
                    if (ftpServerPort != null) {
                        SettingsPrefs.prefs.putPreference("ftp_server_port", ftpServerPort, context)
                        logger.info("ftpServerPort: $ftpServerPort")
                    }
                    if (ftpServerUser != null) {
                        // getFtpCredentials returns user then password, so the stored password is
                        // kept when only the user changes. The next block does the reverse.
                        val ftpCredentials = SettingsPrefs.prefs.getFtpCredentials(context)
                        SettingsPrefs.prefs.setFtpCredentials(ftpServerUser, ftpCredentials[1], context)
                    }
                    if (ftpServerPassword != null) {
                        val ftpCredentials = SettingsPrefs.prefs.getFtpCredentials(context)
                        SettingsPrefs.prefs.setFtpCredentials(ftpCredentials[0], ftpServerPassword, context)
                    }
                    // The client starts when this file switched either server on. Otherwise it is
                    // stopped only when both stored flags are off. For example, a file that sets
                    // HTTP useServer to false and has no FTP section, while FTP stays stored on,
                    // leaves the client as it was.
                    if (httpServerEnabled || ftpServerEnabled) {
                        DeviceApplication.dispatcher.setClientRunning(true, context)
                    } else if (!SettingsPrefs.prefs.isUseHttpServer(context) && !SettingsPrefs.prefs.isUseFtpServer(context)) {
                        // a file that leaves the servers as they are leaves their polling running
                        DeviceApplication.dispatcher.setClientRunning(false, context)
                    }
                }
                // The file is removed whenever it existed, including after a syntax error or an
                // import that changed nothing.
                file.delete()
            } else {
                // No settings are changed and nothing is deleted; the toast shows the absolute
                // path that was checked.
                Toast.makeText(context, String.format(context.resources.getString(R.string.import_settings_app_err_not_found, file.absolutePath)), Toast.LENGTH_SHORT).show()
            }
        }

        // Returns the raw value, including JSONObject.NULL for an explicit null, which then fails
        // the caller's cast. Only a failing lookup, such as a missing key, becomes null.
        fun getValueOrNull(json: JSONObject, key: String?): Any? {
            return try {
                json[key]
            } catch (e: Exception) {
                null
            }
        }
    }
}
