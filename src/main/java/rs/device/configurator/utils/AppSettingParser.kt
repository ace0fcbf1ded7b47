/*
 * Round-trips the configurator's preferences through a JSON file that holds a single
 * "configurator" object. Export copies every value from PreferencesUtils into an AppSettingModel,
 * nests it as JSON and writes the file. Import reads the file and has parseFile build a model in
 * which null means "not given". It then writes back only the non-null fields, so a partial file
 * changes only what it names. Import also limits the server timeout to 1..120, keeps HTTP and FTP
 * from both being switched on, and finally starts or stops the dispatcher's client based on the
 * server flags it applied.
 */
package rs.device.configurator.utils

import android.content.Context
import android.os.Environment
import android.widget.Toast
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.PrintWriter
import org.json.JSONObject
import org.json.JSONTokener
import app.device2.DeviceApplication
import rs.device.configurator.R
import rs.device.configurator.model.AppSettingModel

/**
 * Has no state and only companion functions, so callers reach them through the class name without
 * making an instance.
 */
class AppSettingParser {

    companion object {

        /**
         * Overwrites the file at settingPath with the current preferences; the key layout written
         * here is the one parseFile reads back, so an exported file can be imported unchanged.
         */
        fun exportConfiguratorSettings(settingPath: String, context: Context) {
            // Resolved against the external storage root only; the memory-card lookup used by
            // import is not applied here.
            val path = File(Environment.getExternalStorageDirectory(), settingPath)

            val appSetting = AppSettingModel()
            with(appSetting) {
                autoImport = PreferencesUtils.folderSetupState(context)
                barcodeSetting = PreferencesUtils.barcodeSetupState(context)
                silentSetting = PreferencesUtils.silentSetupState(context)
                removeFileSetting = PreferencesUtils.deleteFileState(context)

                useSettingPassword = PreferencesUtils.getLockSetting(context)
                settingPassword = PreferencesUtils.getLockPassword(context)

                useAppPassword = PreferencesUtils.getLockApp(context)
                appPassword = PreferencesUtils.getAppPassword(context)

                useServerSetting = PreferencesUtils.serverSetupState(context)

                serverTimeout = PreferencesUtils.getServerInterval(context)

                useHttpServer = PreferencesUtils.getHttpServerSettings(context)
                httpServerAddress = PreferencesUtils.getHttpServerSetup(context)
                httpServerPort = PreferencesUtils.getServerPortSetup(context)

                useFtpServer = PreferencesUtils.getFtpServerSettings(context)
                ftpServerAddress = PreferencesUtils.getFtpServerSetup(context)
                ftpServerPort = PreferencesUtils.getFtpServerPortSetup(context)
                // getFtpAccountServerSettings is indexed with user at 0 and password at 1, the
                // same order import relies on when it rewrites one half of the pair.
                ftpServerUser = PreferencesUtils.getFtpAccountServerSettings(context)[0]
                ftpServerPassword = PreferencesUtils.getFtpAccountServerSettings(context)[1]
            }

            // Renaming any key here breaks import of the files this method writes, because
            // parseFile looks the keys up by these exact strings.
            val configurator = JSONObject().apply {
                put("autoImport", appSetting.autoImport)
                put("barcodeSetting", appSetting.barcodeSetting)
                put("silentSetting", appSetting.silentSetting)
                put("removeFileSetting", appSetting.removeFileSetting)

                put("settingPassword", JSONObject().apply {
                    put("usePassword", appSetting.useSettingPassword)
                    put("password", appSetting.settingPassword)
                })

                put("appPassword", JSONObject().apply {
                    put("usePassword", appSetting.useAppPassword)
                    put("password", appSetting.appPassword)
                })

                put("serverSettings", JSONObject().apply {
                    put("useServer", appSetting.useServerSetting)

                    put("serverCheckTimeout", appSetting.serverTimeout)

                    put("http", JSONObject().apply {
                        put("useServer", appSetting.useHttpServer)
                        put("address", appSetting.httpServerAddress)
                        put("port", appSetting.httpServerPort)
                    })

                    put("ftp", JSONObject().apply {
                        put("useServer", appSetting.useFtpServer)
                        put("address", appSetting.ftpServerAddress)
                        put("port", appSetting.ftpServerPort)
                        put("user", appSetting.ftpServerUser)
                        put("password", appSetting.ftpServerPassword)
                    })
                })
            }

            val newSetting = JSONObject()
            newSetting.put("configurator", configurator)

            // org.json escapes "/" as "\/" in toString, so this turns server addresses and paths
            // back into their plain form in the file.
            val writeString = newSetting
                .toString()
                .replace("\\/", "/")
                .trim()

            // A failed write is only printed; the method returns normally and the caller gets no
            // sign that nothing was written.
            try {
                PrintWriter(FileWriter(path)).use { out -> out.write(writeString) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Applies a settings file written by exportConfiguratorSettings, or a hand-written subset
         * of it; any key that is absent leaves its preference as it is.
         */
        fun importConfiguratorSettings(settingPath: String, context: Context) {
            var path = File(Environment.getExternalStorageDirectory(), settingPath)
            // Paths on the memory card are resolved against the mounted card
            if (settingPath.contains("/mediacard/")) {
                path = DeviceApplication.currentDevice.mediaCardFile(settingPath)
            }

            // When the file does not exist, nothing is changed and a toast shows the resolved
            // absolute path.
            if (path.exists()) {
                val bytes = FileInputStream(path).readBytes()
                // Null here means parseFile already showed its syntax-error toast, so no
                // preference is touched.
                val newAppSetting = parseFile(bytes.decodeToString(), context)

                if (newAppSetting != null) {
                    LogHelper.i("[Setting]: Apply settings from a file")

                    // Each block writes one preference only when the file supplied it and logs the
                    // value; password blocks log a mask instead of the value.
                    newAppSetting.autoImport?.let {
                        PreferencesUtils.useFolderSetup(it, context)
                        LogHelper.i("autoImport: ${newAppSetting.autoImport}")
                    }
                    newAppSetting.barcodeSetting?.let {
                        PreferencesUtils.useBarcodeSetup(it, context)
                        LogHelper.i("barcodeSetting: ${newAppSetting.barcodeSetting}")
                    }
                    newAppSetting.removeFileSetting?.let {
                        PreferencesUtils.changeDeleteFile(it, context)
                        LogHelper.i("removeFileSetting: ${newAppSetting.removeFileSetting}")
                    }
                    newAppSetting.silentSetting?.let {
                        PreferencesUtils.changeSilentSetup(it, context)
                        LogHelper.i("silentSetting: ${newAppSetting.silentSetting}")
                    }

                    newAppSetting.useSettingPassword?.let {
                        PreferencesUtils.changeLockSetting(it, context)
                        LogHelper.i("useSettingPassword: ${newAppSetting.useSettingPassword}")
                    }
                    newAppSetting.settingPassword?.let {
                        PreferencesUtils.changeLockPassword(it, context)
                        LogHelper.i("settingPassword: ******")
                    }

                    newAppSetting.useAppPassword?.let {
                        PreferencesUtils.changeLockApp(it, context)
                        LogHelper.i("useAppPassword: ${newAppSetting.useAppPassword}")
                    }
                    newAppSetting.appPassword?.let {
                        PreferencesUtils.changeAppPassword(it, context)
                        LogHelper.i("appPassword: ******")
                    }

                    newAppSetting.useServerSetting?.let {
                        PreferencesUtils.useServerSetup(it, context)
                        LogHelper.i("useServerSetting: ${newAppSetting.useServerSetting}")
                    }

                    // Both a missing value and an out-of-range one fall through to the warning.
                    // For example, 30 is stored, while 0 or 300 leave the old interval and log the
                    // warning.
                    val serverTimeout = newAppSetting.serverTimeout
                    if (serverTimeout != null && serverTimeout in 1..120) {
                        PreferencesUtils.changeServerInterval(serverTimeout, context)
                        LogHelper.i("serverTimeout: ${newAppSetting.serverTimeout}")
                    } else LogHelper.w("serverTimeout error: Interval out of range 1 to 120")

                    // HTTP and FTP servers are only switched when the other one is not active
                    var httpServerSettings = false
                    // The check reads the stored FTP flag, not the file's. If both are off and the
                    // file sets both to true, HTTP becomes true here, so the FTP check below sees
                    // HTTP on and skips FTP.
                    newAppSetting.useHttpServer?.let {
                        if (!PreferencesUtils.getFtpServerSettings(context)) {
                            httpServerSettings = it
                            PreferencesUtils.useHttpServerSettings(it, context)
                            LogHelper.i("useHttpServer: ${newAppSetting.useHttpServer}")
                        }
                    }
                    newAppSetting.httpServerAddress?.let {
                        PreferencesUtils.changeServerSetup(it, context)
                        LogHelper.i("httpServerAddress: ${newAppSetting.httpServerAddress}")
                    }
                    newAppSetting.httpServerPort?.let {
                        PreferencesUtils.changeServerPortSetup(it, context)
                        LogHelper.i("httpServerPort: ${newAppSetting.httpServerPort}")
                    }

                    // Stays false unless the file's useFtpServer was actually applied; together
                    // with httpServerSettings it decides the client state at the end.
                    var ftpServerSettings = false
                    newAppSetting.useFtpServer?.let {
                        if (!PreferencesUtils.getHttpServerSettings(context)) {
                            ftpServerSettings = it
                            PreferencesUtils.useFtpServerSettings(it, context)
                            LogHelper.i("useFtpServer: ${newAppSetting.useFtpServer}")
                        }
                    }
                    newAppSetting.ftpServerAddress?.let {
                        PreferencesUtils.changeFtpServerSetup(it, context)
                        LogHelper.i("ftpServerAddress: ${newAppSetting.ftpServerAddress}")
                    }
                    newAppSetting.ftpServerPort?.let {
                        PreferencesUtils.changeFtpServerPortSetup(it, context)
                        LogHelper.i("ftpServerPort: ${newAppSetting.ftpServerPort}")
                    }
                    newAppSetting.ftpServerUser?.let {
                        // The user and password are stored as a pair, so each call re-reads the
                        // other half. The password call runs second and reads the user that may
                        // have just been written here.
                        PreferencesUtils.setFtpAccountServerSettingsPref(it, PreferencesUtils.getFtpAccountServerSettings(context)[1], context)
                        LogHelper.i("ftpServerUser: ${newAppSetting.ftpServerUser}")
                    }
                    newAppSetting.ftpServerPassword?.let {
                        PreferencesUtils.setFtpAccountServerSettingsPref(PreferencesUtils.getFtpAccountServerSettings(context)[0], it, context)
                        LogHelper.i("ftpServerPassword: ******")
                    }

                    // The client is started if either server was switched on by this import. It is
                    // stopped otherwise, including when the file had no server flags or a flag was
                    // skipped because the other server was active.
                    if (httpServerSettings || ftpServerSettings) DeviceApplication.dispatcher.setClientRunning(true, context)
                    else if (!httpServerSettings && !ftpServerSettings) DeviceApplication.dispatcher.setClientRunning(false, context)
                }
            } else Toast.makeText(context, String.format(context.resources.getString(R.string.import_settings_app_err_not_found, path.absolutePath)), Toast.LENGTH_SHORT).show()
        }

        /**
         * Builds a model from the file text, or returns null after a toast if the text is not
         * valid JSON, has no "configurator" object, or holds a value of the wrong type.
         */
        private fun parseFile(data: String, context: Context): AppSettingModel? {
            try {
                // A top-level value that is not an object fails this cast, and a missing
                // "configurator" key makes getJSONObject throw. Both land in the catch below.
                val json = JSONTokener(data).nextValue() as JSONObject
                val configuratorJson = json.getJSONObject("configurator")

                return AppSettingModel().apply {
                    // The casts make a wrong type abort the whole parse. For example,
                    // "autoImport": "yes" throws ClassCastException, so none of the file is
                    // applied.
                    autoImport = getValue(configuratorJson, "autoImport") as Boolean?
                    barcodeSetting = getValue(configuratorJson, "barcodeSetting") as Boolean?
                    removeFileSetting = getValue(configuratorJson, "removeFileSetting") as Boolean?
                    silentSetting = getValue(configuratorJson, "silentSetting") as Boolean?

                    if (!configuratorJson.isNull("settingPassword")) {
                        // A password block is used only if it has a "password" string. A block
                        // with only "usePassword" leaves both lock fields null, so import changes
                        // neither.
                        when (val lock = getValue(configuratorJson, "settingPassword") as JSONObject) {
                            is JSONObject -> {
                                val pass = getValue(lock, "password") as String?
                                if (pass != null) {
                                    useSettingPassword = getValue(lock, "usePassword") as Boolean?
                                    settingPassword = pass
                                }
                            }
                        }
                    }

                    if (!configuratorJson.isNull("appPassword")) {
                        when (val lock = getValue(configuratorJson, "appPassword") as JSONObject) {
                            is JSONObject -> {
                                val pass = getValue(lock, "password") as String?
                                if (pass != null) {
                                    useAppPassword = getValue(lock, "usePassword") as Boolean?
                                    appPassword = pass
                                }
                            }
                        }
                    }

                    if (!configuratorJson.isNull("serverSettings"))
                        when (val server = getValue(configuratorJson, "serverSettings") as JSONObject) {
                            is JSONObject -> {
                                // org.json parses 30 as an integer and 30.5 as a double. The
                                // double fails this Int? cast and rejects the whole file.
                                useServerSetting = getValue(server, "useServer") as Boolean?
                                serverTimeout = getValue(server, "serverCheckTimeout") as Int?

                                if (!server.isNull("http"))
                                    // The HTTP fields are read independently, so any subset of
                                    // useServer, address and port may be set.
                                    when (val httpServer = getValue(server, "http") as JSONObject) {
                                        is JSONObject -> {
                                            useHttpServer = getValue(httpServer, "useServer") as Boolean?
                                            httpServerAddress = getValue(httpServer, "address") as String?
                                            httpServerPort = getValue(httpServer, "port") as Int?
                                        }
                                    }

                                if (!server.isNull("ftp"))
                                    when (val ftpServer = getValue(server, "ftp") as JSONObject) {
                                        is JSONObject -> {
                                            // Unlike HTTP, the FTP on/off flag is taken only when
                                            // an address is also given, so a block without
                                            // "address" cannot switch FTP on or off.
                                            val address = getValue(ftpServer, "address") as String?

                                            useFtpServer = if (address != null)
                                                getValue(ftpServer, "useServer") as Boolean?
                                            else null

                                            ftpServerAddress = address
                                            ftpServerPort = getValue(ftpServer, "port") as Int?
                                            ftpServerUser = getValue(ftpServer, "user") as String?
                                            ftpServerPassword = getValue(ftpServer, "password") as String?
                                        }
                                    }
                            }
                        }

                }
            } catch (e: Exception) {
                // Any parse or cast failure is reported with one generic syntax toast; the exact
                // cause is only printed.
                e.printStackTrace()
                Toast.makeText(context, context.resources.getString(R.string.import_settings_app_err_syntax), Toast.LENGTH_SHORT).show()
            }

            // Reached only through the catch, since the successful path returns the model from
            // inside the try.
            return null
        }

        /**
         * JSONObject.get throws for a missing key, so this turns absence into null, which callers
         * treat as "leave unchanged".
         */
        private fun getValue(root: JSONObject, name: String): Any? {
            return try {
                root.get(name)
            } catch (e: Exception) {
                null
            }
        }
    }
}
