/*
 * Persists the app's configuration in one private SharedPreferences file and reads it back with
 * typed defaults. Each setter passes a key and value to setPref, which picks the editor method
 * from the value's runtime type. Each getter calls getPref with a default whose type picks the
 * reader. A value read with a different type than it was written with falls back to its string
 * form, which the integer getters then parse. No state is held beyond the preferences file, and
 * calls may come in any order; a getter called before its setter yields the default.
 */
package rs.device.configurator.utils

import android.content.Context

import java.util.HashSet

class PreferencesUtils {
    /**
     * All members live in the companion, so callers use them without an instance, and each
     * accessor reopens the same file by name.
     */
    companion object {

        /**
         * Name of the preferences file; every read and write goes through it, so changing it
         * leaves earlier saved values unreachable.
         */
        val SETTING_NAME = "settings"

        /**
         * The strings below are the stored key names, so editing one leaves values saved under the
         * old name unread.
         */
        val USE_SCANNER = "use_scanner"

        val USE_FOLDER_SETTINGS = "use_settings_folder"

        val USE_SERVER_SETTINGS = "use_server"

        val USE_HTTP_SERVER_SETTINGS = "use_http_server"

        val USE_FTP_SERVER_SETTINGS = "use_ftp_server"

        val SERVER_ADDRESS_SETTINGS = "server_address"

        val SERVER_INTERVAL_SETTINGS = "server_interval"

        val SERVER_FTP_ADDRESS_SETTINGS = "ftp_server_address"

        val SERVER_FTP_USER_SETTINGS = "ftp_user"

        val SERVER_FTP_PASS_SETTINGS = "ftp_pass"

        val SERVER_PORT_SETTINGS = "server_port"

        val SERVER_FTP_PORT_SETTINGS = "ftp_server_port"

        val SERVER_FTP_AUTH_SETTINGS = "server_ftp_auth"

        val SERVER_FTP_MODE_SETTINGS = "server_ftp_mode"

        val SERVER_CHECK_TIMEOUT = "server_timeout"

        val SILENT_SETUP_SETTINGS = "silent_setup"

        val DELETE_FILE_AFTER_INSTALL = "delete_temp_files"

        val SECRET_KEY_SETTINGS = "secret_key"

        val SECRET_KEY_LOGS = "secret_key_log"

        val LOCK_SETTINGS = "lock_setting"

        val LOCK_APP = "lock_app"

        val LOCK_SETTINGS_PASS = "lock_setting_pass"

        val LOCK_APP_PASS = "lock_app_pass"

        val ENABLE_CARD_MOUNT = "card_mount"

        /**
         * Holds two integers as text in the form "a, b", written by setApplySettingState and
         * parsed by getApplySettingState.
         */
        val SETTING_QUEUE_NUMBER = "setting_queue"

        fun useBarcodeSetup(enabled: Boolean, context: Context) {
            setPref(USE_SCANNER, enabled, context)
        }

        fun barcodeSetupState(context: Context): Boolean {
            return getPref(USE_SCANNER, context, false) as Boolean
        }

        fun useFolderSetup(enabled: Boolean, context: Context) {
            setPref(USE_FOLDER_SETTINGS, enabled, context)
        }

        fun folderSetupState(context: Context): Boolean {
            // Unlike the other toggles, this defaults to true when nothing has been saved.
            return getPref(USE_FOLDER_SETTINGS, context, true) as Boolean
        }

        fun useServerSetup(enabled: Boolean, context: Context) {
            setPref(USE_SERVER_SETTINGS, enabled, context)
        }

        fun serverSetupState(context: Context): Boolean {
            return getPref(USE_SERVER_SETTINGS, context, false) as Boolean
        }

        fun changeServerSetup(server: String, context: Context) {
            setPref(SERVER_ADDRESS_SETTINGS, server, context)
        }

        fun changeFtpServerSetup(server: String, context: Context) {
            setPref(SERVER_FTP_ADDRESS_SETTINGS, server, context)
        }

        fun changeServerInterval(interval: Int, context: Context) {
            // The interval is stored as text rather than as an Int, so reading it goes through
            // getPref's string fallback.
            setPref(SERVER_INTERVAL_SETTINGS, interval.toString(), context)
        }

        fun getServerInterval(context: Context): Int {
            // The Int default makes getPref call getInt, and a value saved by changeServerInterval
            // is a String. getInt therefore throws ClassCastException, and the fallback returns
            // the value as text. Example: saved "30" comes back as "30" and parses to 30. With
            // nothing saved, getInt gives 60, which toString and parseInt turn back into 60.
            return Integer.parseInt(getPref(SERVER_INTERVAL_SETTINGS, context, 60).toString())
        }

        fun getHttpServerSetup(context: Context): String {
            // Reads the key written by changeServerSetup and returns the fixed default when
            // nothing has been saved.
            return getPref(SERVER_ADDRESS_SETTINGS, context, "127.0.0.1/RSSettings.rs") as String
        }

        fun getFtpServerSetup(context: Context): String {
            return getPref(SERVER_FTP_ADDRESS_SETTINGS, context, "127.0.0.1/RSSettings2.rs") as String
        }

        fun changeServerPortSetup(port: Int, context: Context) {
            setPref(SERVER_PORT_SETTINGS, port, context)
        }

        fun changeFtpServerPortSetup(port: Int, context: Context) {
            setPref(SERVER_FTP_PORT_SETTINGS, port, context)
        }

        fun getServerPortSetup(context: Context): Int {
            // The port is saved as an Int, so getInt succeeds; the toString and parseInt round
            // trip also accepts a port saved as text through the fallback.
            return Integer.parseInt(getPref(SERVER_PORT_SETTINGS, context, 443).toString())
        }

        fun getFtpServerPortSetup(context: Context): Int {
            return Integer.parseInt(getPref(SERVER_FTP_PORT_SETTINGS, context, 21).toString())
        }

        fun useHttpServerSettings(enabled: Boolean, context: Context) {
            setPref(USE_HTTP_SERVER_SETTINGS, enabled, context)
        }

        fun getHttpServerSettings(context: Context): Boolean {
            return getPref(USE_HTTP_SERVER_SETTINGS, context, false) as Boolean
        }

        fun useFtpServerSettings(enabled: Boolean, context: Context) {
            setPref(USE_FTP_SERVER_SETTINGS, enabled, context)
        }

        fun getFtpServerSettings(context: Context): Boolean {
            return getPref(USE_FTP_SERVER_SETTINGS, context, false) as Boolean
        }

        fun useFtpModeServerSettingsPref(enabled: Boolean, context: Context) {
            setPref(SERVER_FTP_MODE_SETTINGS, enabled, context)
        }

        fun getFtpModeServerSettings(context: Context): Boolean {
            return getPref(SERVER_FTP_MODE_SETTINGS, context, false) as Boolean
        }

        fun setFtpAccountServerSettingsPref(user: String, password: String, context: Context) {
            // User and password go through two separate setPref calls, each with its own editor
            // and apply, so they are written one after the other rather than as one edit.
            this.setPref(SERVER_FTP_USER_SETTINGS, user, context)
            this.setPref(SERVER_FTP_PASS_SETTINGS, password, context)
        }

        /**
         * Index 0 is the user name and index 1 the password, matching the pair written by
         * setFtpAccountServerSettingsPref.
         */
        fun getFtpAccountServerSettings(context: Context): Array<String> {
            return arrayOf(
                getPref(SERVER_FTP_USER_SETTINGS, context, "admin") as String,
                getPref(SERVER_FTP_PASS_SETTINGS, context, "admin") as String
            )
        }

        fun setServerTimeout(timeout: Long, context: Context) {
            setPref(SERVER_CHECK_TIMEOUT, timeout, context)
        }

        fun getServerTimeout(context: Context): Long {
            // The Long default selects getLong, matching the Long stored by setServerTimeout.
            return getPref(SERVER_CHECK_TIMEOUT, context, 1000L) as Long
        }

        fun silentSetupState(context: Context): Boolean {
            return getPref(SILENT_SETUP_SETTINGS, context, false) as Boolean
        }

        fun changeSilentSetup(enabled: Boolean, context: Context) {
            setPref(SILENT_SETUP_SETTINGS, enabled, context)
        }

        fun deleteFileState(context: Context): Boolean {
            // Defaults to true when nothing has been saved.
            return getPref(DELETE_FILE_AFTER_INSTALL, context, true) as Boolean
        }

        fun changeDeleteFile(enabled: Boolean, context: Context) {
            setPref(DELETE_FILE_AFTER_INSTALL, enabled, context)
        }

        fun changeSecretKey(secretKey: String, context: Context) {
            setPref(SECRET_KEY_SETTINGS, secretKey, context)
        }

        fun getSecretKey(context: Context): String {
            return getPref(SECRET_KEY_SETTINGS, context, "YOUR_SECRET_KEY") as String
        }

        fun changeSecretKeyLog(secretKey: String, context: Context) {
            setPref(SECRET_KEY_LOGS, secretKey, context)
        }

        fun getSecretKeyLog(context: Context): String {
            return getPref(SECRET_KEY_LOGS, context, "YOUR_SECRET_KEY") as String
        }

        fun changeLockSetting(enabled: Boolean, context: Context) {
            setPref(LOCK_SETTINGS, enabled, context)
        }

        fun getLockSetting(context: Context): Boolean {
            return getPref(LOCK_SETTINGS, context, false) as Boolean
        }

        fun getLockApp(context: Context): Boolean {
            return getPref(LOCK_APP, context, false) as Boolean
        }

        fun changeLockApp(enabled: Boolean, context: Context) {
            setPref(LOCK_APP, enabled, context)
        }

        fun changeLockPassword(password: String, context: Context) {
            setPref(LOCK_SETTINGS_PASS, password, context)
        }

        fun getLockPassword(context: Context): String {
            return getPref(LOCK_SETTINGS_PASS, context, "admin") as String
        }

        fun changeAppPassword(password: String, context: Context) {
            setPref(LOCK_APP_PASS, password, context)
        }

        fun getAppPassword(context: Context): String {
            return getPref(LOCK_APP_PASS, context, "admin") as String
        }

        // Stored as "first, second"; whitespace is stripped before parsing
        fun getApplySettingState(context: Context): IntArray {
            val state = getPref(SETTING_QUEUE_NUMBER, context, "0, 0") as String
            // A stored value without a comma leaves parts with one element, and parts[1] throws.
            // Any non-integer part makes parseInt throw NumberFormatException.
            val parts = state.split(",")
            // Matches any single whitespace character, so replacing matches with nothing turns "
            // 7" into "7". Example: "3, 7" splits into "3" and " 7", giving [3, 7].
            val regex = Regex("\\s")
            return intArrayOf(
                Integer.parseInt(regex.replace(parts[0], "")),
                Integer.parseInt(regex.replace(parts[1], ""))
            )
        }

        fun setApplySettingState(values: IntArray, context: Context) {
            // Writes the same "a, b" layout the parser expects; values needs at least two
            // elements, and any beyond the second are dropped.
            setPref(SETTING_QUEUE_NUMBER, "${values[0]}, ${values[1]}", context)
        }

        fun setPref(name: String, value: Any, context: Context) {
            // edit() gives a fresh editor for each call, and apply() updates the in-memory
            // preferences at once while writing to disk in the background.
            val prefs = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE).edit()
            // The value's runtime type picks the typed put method; a value of any other type
            // matches no branch, so nothing is written.
            when (value) {
                is Int ->
                    prefs.putInt(name, value)
                        .apply()
                is String ->
                    prefs.putString(name, value)
                        .apply()
                is Boolean ->
                    prefs.putBoolean(name, value)
                        .apply()
                is Float ->
                    prefs.putFloat(name, value)
                        .apply()
                is Long ->
                    prefs.putLong(name, value)
                        .apply()
                is Set<*> ->
                    prefs.putStringSet(name, value as Set<String>)
                        .apply()
            }
        }

        fun getPref(name: String, context: Context, defaultValue: Any): Any {
            val prefs = context.getSharedPreferences(SETTING_NAME, Context.MODE_PRIVATE)
            // Only ClassCastException is caught, and the fallback read itself succeeds only when
            // the stored value is a String, as with the server interval.
            return try {
                // The default's type decides which typed getter is used, so a caller must pass a
                // default of the same type the key was saved with. A default of an unlisted type
                // returns an empty string.
                when (defaultValue) {
                    is Int ->
                        prefs.getInt(name, defaultValue)

                    is String ->
                        prefs.getString(name, defaultValue) ?: defaultValue

                    is Boolean ->
                        prefs.getBoolean(name, defaultValue)

                    is Float ->
                        prefs.getFloat(name, defaultValue)

                    is Long ->
                        prefs.getLong(name, defaultValue)

                    is Set<*> ->
                        prefs.getStringSet(name, defaultValue as Set<String>) as HashSet<String>

                    else ->
                        ""
                }
            } catch (e: ClassCastException) {
                // Value was stored with a different type; fall back to its string form
                prefs.getString(name, defaultValue.toString()) ?: defaultValue
            }
        }
    }
}
