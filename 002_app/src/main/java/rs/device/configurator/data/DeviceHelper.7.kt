package rs.device.configurator.data

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.device.DeviceManager
import android.net.Uri
import android.os.Environment
import com.obrovik.framework.DeviceManagerPlus
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.net.URL
import java.util.Arrays
import org.apache.commons.net.ftp.FTP
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply
import rs.device.configurator.library.Const
import rs.device.configurator.model.FTPInfo
import rs.device.configurator.utils.LogHelper

/**
 * deviceManager is lateinit, so getDisabledKeys and isNavigationBarEnabled throw
 * UninitializedPropertyAccessException until it is assigned.
 */
class DeviceHelper(private val context: Context) : DeviceManagerPlus.InitListner {

    private lateinit var deviceManager: DeviceManager

    private val externalStorage: String = Environment.getExternalStorageDirectory().path

    // Static setter of android.os.SystemProperties, invoked as set(key, value)
    private val systemProperty: Method = Class.forName("android.os.SystemProperties")
        .getMethod("set", String::class.java, String::class.java)

    private val packageManger: PackageManager = context.packageManager

    private val activityManager: ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

    private fun changeBand(type5: String, type24: String, typeAuto: String, type: Int){
        systemProperty.invoke(null, "persist.sys.is_24g", type24)
        systemProperty.invoke(null, "persist.sys.is_5g", type5)
        // In auto mode the wifi_*.config settings are left as they are.
        if (typeAuto != "1") {
            executeSetting("system","int", getResult = false, "wifi_5.config", if (type5 == "1") "66" else "0")
            executeSetting("system","int", getResult = false, "wifi_24.config", if (type5 == "1") "66" else "0")
        }

        systemProperty.invoke(null, "persist.vendor.sys.channel_24g_wifi", type24)
        systemProperty.invoke(null, "persist.vendor.sys.channel_5g_wifi", type5)

        systemProperty.invoke(null, "persist.vendor.sys.channel_all_w130Gifi", typeAuto)
        executeSetting("global","int", getResult = false, "ap_frequency_band", type.toString())
    }

    fun changeWifiFrequency(band: Int): Int {

        LogHelper.i("[changeWifiFrequency]: change $band")
        when (band) {

            // Band 1 is 2.4 GHz only with ap_frequency_band 1, band 2 is 5 GHz only with 6, and
            // band 3 is auto with 7. Any other value returns before any setting is written.
            1 -> changeBand("0", "1","0", 1)
            2 -> changeBand( "1","0","0", 6)
            3 -> changeBand("0","0","1", 7)

            else -> return Const.INCORRECT_VALUE
        }
        // Wi-Fi is turned off and on after the properties are written so the new band settings are
        // applied.
        enableWifi(false)
        enableWifi(true)
        return Const.EXECUTE_COMPLETE
    }

    fun enabledKeys(keyCode: IntArray?, enabled: Boolean): Int {
        if (keyCode == null) return Const.VALUE_IS_EMPTY
        val keys = Arrays.toString(keyCode)
        LogHelper.i("[disableKey]: keys $keys")
        // Arrays.toString gives "[24, 25]", and stripping brackets and whitespace leaves "24,25".
        val formatted = "[\\[\\](){}\\s]".toRegex().replace(Arrays.toString(keyCode), "")
        // Enabling writes an empty list, which unblocks every key, not only the ones passed.
        updateSettingProperty("System-UROVO_DISALLOWED_KEYCODES", if (!enabled) formatted else "")
        return Const.EXECUTE_COMPLETE
    }

    fun getDisabledKeys(): String{
        val keys = deviceManager.getSettingProperty("System-UROVO_DISALLOWED_KEYCODES")
        return if (keys.isNullOrEmpty()) "No blocked" else keys
    }

    fun hideNavigationBar(isHidden: Boolean): Int {

        LogHelper.i("[hideNavigationBar]: navigation $isHidden")
        val intent = Intent("android.intent.action.HIDE_NAVIGATION")
        // The extra carries the inverse of isHidden.
        intent.putExtra("hide_navigation_bar", !isHidden)
        context.sendBroadcast(intent)
        return Const.EXECUTE_COMPLETE
    }

    fun isNavigationBarEnabled(): Boolean = deviceManager.getSettingProperty("persist.sys.dynamickeys") == "1"

    @Throws(
        PackageManager.NameNotFoundException::class,
        IllegalAccessException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * With the default "all", every eligible process is stopped. Otherwise the installed packages
     * named in apps are kept and the rest are stopped. Names for which appIsInstalled returns null
     * are dropped from the keep list.
     */
    fun killBackgroundApps(apps: List<String> = arrayListOf("all")): Int {
        val lockedNames = executeSetting("system", "string", getResult = true, "locknames")
        val listSet = mutableListOf<String?>()
        // An empty list returns before anything is stopped.
        if (apps.isNotEmpty()) {

            apps.forEach {
                appIsInstalled(it)?.let { app ->
                    listSet.add(app.packageName)
                }
            }
        } else return Const.LIST_IS_EMPTY

        // forceStopPackage and removeTask are hidden APIs, reached through reflection
        val killBackgroundApp = activityManager.javaClass.getMethod("forceStopPackage", String::class.java)

        activityManager.runningAppProcesses.forEach {
            if (it == null || it.processName.isNullOrEmpty()) {
                return@forEach
            }

            // Only the first package of each process is checked.
            val processPkg =  it.pkgList[0]
            val application = packageManger.getPackageInfo(processPkg, 0)

            // System apps, locked names and this app are never stopped.
            val isSystemApp = (application.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            if (isSystemApp) return@forEach

            if (processPkg in lockedNames) return@forEach
            if (processPkg == context.packageName) return@forEach
            if (context.packageName in apps) return@forEach

            if (apps.first() == "all") {
                killBackgroundApp.invoke(activityManager, processPkg)
            }
            else if (processPkg !in listSet) {
                killBackgroundApp.invoke(activityManager, processPkg)
            }
        }

        val getService = activityManager.javaClass.getMethod("getService")
        val service = getService.invoke(activityManager)
        val removeTask: Method = service.javaClass.getMethod("removeTask", Int::class.java)

        // At most 99 recent tasks are looked at. Every task except this app's and those in the
        // keep list is removed.
        val recentTasks = activityManager.getRecentTasks(99, 0)
        for (recent: ActivityManager.RecentTaskInfo in recentTasks) {
            val packageName = recent.baseIntent.component?.packageName
            if (packageName == context.packageName) continue
            if (packageName in listSet) continue
            removeTask.invoke(service, recent.persistentId)
        }

        return Const.EXECUTE_COMPLETE
    }

    @Suppress("SameParameterValue")
    @Throws(IOException::class)
    fun downloadFile(
        fileName: String,
        dest: String,
        url: String,
        replace: Boolean
    ): Int {
        // -1 means the port from the URL is used.
        return downloadFile(fileName, dest, url, -1, replace, null)
    }

    @Suppress("SameParameterValue")
    @Throws(IOException::class)
    fun downloadFile(
        fileName: String,
        dest: String,
        url: String,
        port: Int,
        replace: Boolean
    ): Int {
        return downloadFile(fileName, dest, url, port, replace, null)
    }

    @Suppress("SameParameterValue", "LocalVariableName", "CanBeVal")
    @Throws(IOException::class)
    fun downloadFile(
        fileName: String,
        dest: String,
        url: String,
        port: Int,
        replace: Boolean,
        postParam: MutableMap<String, String>?
    ): Int {

        val urlFull = if (url.lowercase().startsWith("http")) url else { "http://$url" }
        val uri: Uri = Uri.parse(urlFull)

        when (uri.scheme?.lowercase()) {
            "http", "https" -> {

                LogHelper.i("[DownloadManager]: url: \"$urlFull\" directory: \"$dest\" scheme: \"${uri.scheme}\"")
                // The destination is checked before any connection is opened, so a rejected path
                // never causes a request.
                if (!isInExternalStorage(File(File(externalStorage, dest), fileName))) {
                    LogHelper.w("[DownloadManager]: destination is outside external storage: \"$dest\" \"$fileName\"")
                    return Const.INCORRECT_VALUE
                }
                val httpUrl = URL(urlFull)

                // Port -1 keeps the URL's own port. Any other value replaces it, and URL.file
                // keeps the path and query.
                val url2: URL =
                    if (port != -1) URL(httpUrl.protocol, httpUrl.host, port, httpUrl.file) else httpUrl
                val urlConnection: HttpURLConnection = url2.openConnection() as HttpURLConnection
                // Connect and read each time out after 3 s.
                urlConnection.connectTimeout = 3000
                urlConnection.readTimeout = 3000

                if (!postParam.isNullOrEmpty()) {
                    for (param in postParam.entries) {
                        urlConnection.addRequestProperty(param.key, param.value)
                    }
                }

                if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                    val fileLength: Int = urlConnection.contentLength
                    var connectText: Int
                    urlConnection.inputStream.use { input ->
                        BufferedInputStream(input).use { connect ->
                            LogHelper.i("[DownloadManager]: current url " + urlConnection.url)

                            val extDir = File(externalStorage, dest)
                            if (!extDir.exists()) {
                                extDir.mkdirs()
                            }

                            val file = File(extDir, fileName)

                            FileOutputStream(file).use { output ->

                                val data = ByteArray(512)
                                var current: Int

                                var total = 0
                                var currentPercent = 0

                                do {
                                    current = connect.read(data, 0, data.size)
                                    if (current == -1){
                                        break
                                    }
                                    total += current
                                    // writing data to file
                                    output.write(data, 0, current)
                                    // Calculation progress
                                    connectText = total * 100 / fileLength
                                    if (connectText != currentPercent) {
                                        currentPercent = connectText
                                    }

                                } while (true)

                                LogHelper.i("[DownloadManager]: File downloaded successfully: " + file.absolutePath)
                                output.close()
                                connect.close()
                                urlConnection.disconnect()
                                return Const.EXECUTE_COMPLETE
                            }
                        }
                    }
                }

                urlConnection.disconnect()
                // Any status other than 200 is returned as the HTTP status code itself, e.g. 404.
                return urlConnection.responseCode
            }

            else -> return Const.INVALID_SCHEME
        }
    }

    @Suppress("unused")
    @Throws(IOException::class)
    fun downloadFromFTP(fileName: String, outDir: String, server: String, ftpInfo: FTPInfo?): Int {
        // 21 is the standard FTP control port.
        return downloadFromFTP(fileName, outDir, server, 21, ftpInfo)
    }

    @Suppress("BooleanMethodIsAlwaysInverted")
    @Throws(IOException::class)
    fun downloadFromFTP(fileName: String, outDir: String, server: String, port: Int, ftpInfo: FTPInfo?, replace: Boolean = true): Int {
        val path = File(externalStorage, outDir)
        var file = File(path, fileName)

        if (!isInExternalStorage(file)) {
            LogHelper.w("[DownloadManager]: destination is outside external storage: \"$outDir\" \"$fileName\"")
            return Const.INCORRECT_VALUE
        }

        // parentFile cannot be null here, because file was built from a parent directory and a
        // name.
        if(!file.parentFile!!.exists())
            file.parentFile!!.mkdirs()

        var urlClear = server
        if (server.contains("ftp:")) {
            urlClear = server.substring(0, server.indexOf('/'))
        }
        LogHelper.i("[DownloadManager]: url: \"$urlClear\" remoteDir: \"${ftpInfo?.remoteFile}\" directory: \"${file.path}\" scheme: ftp user: \"${ftpInfo?.user}\"")

        val ftp = FTPClient()
        // The FTP connect times out after 5 s.
        ftp.setConnectTimeout(5000)
        ftp.connect(urlClear, port)

        if (ftpInfo == null) return Const.FTP_PARAMS_NULL

        if (!ftp.login(ftpInfo.user, ftpInfo.password)) {
            LogHelper.w("[DownloadManager]: Failed to login")
            return Const.FAILED_TO_LOGIN
        }

        // From here on, file names the remote path. Its parent becomes the remote working
        // directory, or the root if there is none. The local output is rebuilt from path and
        // fileName.
        file = File(ftpInfo.remoteFile)

        ftp.changeWorkingDirectory(file.parentFile?.path ?: "/")
        ftp.setFileType(FTP.BINARY_FILE_TYPE)
        ftp.setAutodetectUTF8(true)
        ftp.enterLocalPassiveMode()

        // This is the reply to the last command sent during setup. A non-positive reply
        // disconnects and returns CONNECTION_REFUSED.
        val replyCode: Int = ftp.replyCode
        if (!FTPReply.isPositiveCompletion(replyCode)) {
            ftp.disconnect()
            LogHelper.i("[DownloadManager]: error code $replyCode")
            return Const.CONNECTION_REFUSED
        }

        val files = ftp.listFiles()

        if (files.isNotEmpty()) {

            var isExact = false
            // The remote file must appear by exact name in the listing, otherwise FILE_NOT_FOUND
            // is returned.
            for (f in files) {
                if (f.name == file.name)
                {
                    isExact = true
                    break
                }
            }

            if (isExact) {
                ftp.retrieveFileStream(file.name).use { input ->

                    BufferedInputStream(input).use { connect ->
                        val fileOutput = File(path, fileName)
                        if (fileOutput.exists() && replace) fileOutput.delete()

                        FileOutputStream(fileOutput).use { output ->

                            val data = ByteArray(512)
                            var current: Int
                            do {
                                current = connect.read(data, 0, data.size)
                                if (current == -1){
                                    break
                                }
                                // writing data to file
                                output.write(data, 0, current)
                            } while (true)
                        }
                        ftp.disconnect()
                    }
                    return Const.EXECUTE_COMPLETE
                }
            }
        }

        LogHelper.e("[DownloadManager]: The file does not exist! $server:$port/${ftpInfo.remoteFile}")
        return Const.FILE_NOT_FOUND
    }

    @Throws(IOException::class)
    private fun isInExternalStorage(target: File): Boolean {
        val base = File(externalStorage).canonicalPath
        // Appending the separator keeps a sibling such as "/sdcard0x" from matching the base
        // "/sdcard0". It also rejects the base directory itself, and canonicalPath resolves "..",
        // so a dest of "../x" cannot escape.
        return target.canonicalPath.startsWith(base + File.separator)
    }
}
