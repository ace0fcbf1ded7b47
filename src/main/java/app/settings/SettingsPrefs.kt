/*
 * Wraps the app's private "settings" SharedPreferences file in typed getters and setters. The
 * companion object is itself a PrefsAccessor and publishes itself as prefs, so callers share one
 * stateless accessor that opens the preferences on each call. getPreference picks the typed read
 * from the default's runtime type and falls back to the raw stored value on a type mismatch, which
 * lets a key written as a String be read through an Int default. putPreference picks the typed
 * write the same way.
 */
package app.settings

import android.annotation.SuppressLint
import android.content.Context

class SettingsPrefs {

    companion object : PrefsAccessor() {
        @JvmField
        val prefs: PrefsAccessor = this
    }

    open class PrefsAccessor {

        fun isUseSettingsFolder(context: Context): Boolean {
            return (getPreference("use_settings_folder", context, true) as Boolean)
        }

        fun setScannerEnabled(enabled: Boolean, context: Context) {
            putPreference("use_scanner", enabled, context)
        }

        fun isUseServer(context: Context): Boolean {
            return (getPreference("use_server", context, false) as Boolean)
        }

        /**
         * The importer writes server_interval as a String, so getInt throws, getPreference returns
         * the raw value such as "60", and toString().toInt() turns it into 60. A stored Int takes
         * the same path, and non-numeric text throws NumberFormatException.
         */
        fun getServerInterval(context: Context): Int {
            return getPreference("server_interval", context, 60).toString().toInt()
        }

        fun isUseHttpServer(context: Context): Boolean {
            return (getPreference("use_http_server", context, false) as Boolean)
        }

        fun setUseHttpServer(enabled: Boolean, context: Context) {
            putPreference("use_http_server", enabled, context)
        }

        fun getServerAddress(context: Context): String {
            return getPreference("server_address", context, "127.0.0.1/RSSettings.rs") as String
        }

        fun getServerPort(context: Context): Int {
            // A stored Int passes straight through. A String value would go through the same raw
            // fallback as the server interval.
            return getPreference("server_port", context, 443).toString().toInt()
        }

        fun isUseFtpServer(context: Context): Boolean {
            return (getPreference("use_ftp_server", context, false) as Boolean)
        }

        fun setFtpServerEnabled(enabled: Boolean, context: Context) {
            putPreference("use_ftp_server", enabled, context)
        }

        fun getFtpServerAddress(context: Context): String {
            return getPreference("ftp_server_address", context, "127.0.0.1/RSSettings2.rs") as String
        }

        fun getFtpServerPort(context: Context): Int {
            return getPreference("ftp_server_port", context, 21).toString().toInt()
        }

        fun setFtpCredentials(user: String, password: String, context: Context) {
            putPreference("ftp_user", user, context)
            putPreference("ftp_pass", password, context)
        }

        /**
         * Returns the user at index 0 and the password at index 1, the order the importer relies
         * on when it replaces one of them.
         */
        fun getFtpCredentials(context: Context): Array<String> {
            return arrayOf(getPreference("ftp_user", context, "admin") as String, getPreference("ftp_pass", context, "admin") as String)
        }

        fun getLockAppPass(context: Context): String {
            return getPreference("lock_app_pass", context, "admin") as String
        }

        fun isVerifyDevice(context: Context): Boolean {
            return (getPreference("verify_device", context, false) as Boolean)
        }

        fun getVerifyServer(context: Context): String {
            return getPreference("verify_server", context, "http://127.0.0.1:50892") as String
        }

        fun isSilentSetup(context: Context): Boolean {
            return (getPreference("silent_setup", context, false) as Boolean)
        }

        fun isDeleteTempFiles(context: Context): Boolean {
            return (getPreference("delete_temp_files", context, true) as Boolean)
        }

        fun isLockAppSettingPass(context: Context): Boolean {
            return (getPreference("lock_app_setting_pass", context, false) as Boolean)
        }

        fun getLockSettingPass(context: Context): String {
            return getPreference("lock_setting_pass", context, "admin") as String
        }

        fun isLockSetting(context: Context): Boolean {
            return (getPreference("lock_setting", context, false) as Boolean)
        }

        fun isLockApp(context: Context): Boolean {
            return (getPreference("lock_app", context, false) as Boolean)
        }

        fun isScannerEnabled(context: Context): Boolean {
            return (getPreference("use_scanner", context, false) as Boolean)
        }

        fun getSecretKey(context: Context): String {
            return getPreference("secret_key", context, "Demo123") as String
        }

        /**
         * A missing key yields the default. A default of an unsupported type, such as a Double,
         * yields an empty string whether or not the key is stored.
         */
        fun getPreference(key: String, context: Context, defaultValue: Any): Any? {
            val sharedPreferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
            return try {
                when (defaultValue) {
                    is Set<*> -> {
                        sharedPreferences.getStringSet(key, defaultValue as Set<String>) as HashSet<String?>
                    }
                    is Boolean -> {
                        sharedPreferences.getBoolean(key, defaultValue)
                    }
                    is Int -> {
                        sharedPreferences.getInt(key, defaultValue)
                    }
                    is String -> {
                        // The elvis operator covers a key stored with a null string, so callers
                        // casting to String get the default instead.
                        sharedPreferences.getString(key, defaultValue) ?: defaultValue
                    }
                    is Float -> {
                        sharedPreferences.getFloat(key, defaultValue)
                    }
                    is Long -> {
                        sharedPreferences.getLong(key, defaultValue)
                    }
                    else -> {
                        ""
                    }
                }
            } catch (e: ClassCastException) {
                // Stored under a different type than the default; return the raw stored value
                sharedPreferences.all[key] ?: defaultValue
            }
        }

        @SuppressLint("CommitPrefEdits")
        fun putPreference(key: String, value: Any, context: Context) {
            val edit = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
            if (value is Boolean) {
                edit.putBoolean(key, value)
            } else if (value is Int) {
                edit.putInt(key, value)
            } else if (value is String) {
                edit.putString(key, value)
            } else if (value is Float) {
                edit.putFloat(key, value)
            } else if (value is Long) {
                edit.putLong(key, value)
            } else {
                if (value !is Set<*>) {
                    return
                }
                edit.putStringSet(key, value as Set<String>)
            }
            edit.apply()
        }

        /**
         * Joins only the first two entries with ", ", so [3, 7] becomes "3, 7". The array needs at
         * least two elements, or the index throws.
         */
        fun saveSettingQueue(queue: IntArray, context: Context) {
            putPreference("setting_queue", queue[0].toString() + ", " + queue[1], context)
        }
    }
}
