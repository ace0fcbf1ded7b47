/*
 * Polls a server in a loop for a file named rssettings, over FTP or another download path, and
 * after a completed download passes its local file URI to SettingsDispatcher with the
 * APPLY_DEVICE_SETTING action. Every pass ends with a sleep of interval minutes. FTP mode reads
 * user and password, which only the secondary constructor sets, and that constructor forces isFtp
 * to true.
 */
package rs.device.configurator.settings

import android.content.Context
import android.os.Environment
import android.text.format.DateUtils
import java.io.File
import app.device2.DeviceApplication
import rs.device.configurator.library.Const
import rs.device.configurator.model.FTPInfo
import rs.device.configurator.utils.LogHelper

class ServerSettings(private val server: String, private val port: Int, private val interval: Long, private val isFtp: Boolean, private val context: Context) :
    Runnable {
    private lateinit var user: String
    private lateinit var password: String
    private var isRun = true
    private val deviceHelper = DeviceApplication.currentDevice
    constructor(server: String, port: Int, interval: Long, user: String, password: String, context: Context) : this(server, port, interval, true, context) {
        this.user = user
        this.password = password
    }
    override fun run() {
        while (isRun) {
            // Stays -1 when the download throws, so only a reported Const.EXECUTE_COMPLETE leads
            // to the apply step.
            var result = -1
            try {
                result = if (isFtp) {
                    // the remote file path is the part of the server address after the first '/'
                    val remoteFileName = server.substring(server.indexOf('/') + 1)
                    // For ftp.host/dir/rssettings the remote name is dir/rssettings; with no '/',
                    // indexOf gives -1 and the whole address is used.
                    deviceHelper.downloadFromFTP("rssettings", "", server, port, FTPInfo(user, password, remoteFileName))
                } else {
                    deviceHelper.downloadFile("rssettings", "", server, port, true)
                }
            }  catch (ex: Exception) {
                ex.printStackTrace()
                LogHelper.e("[Server]: Could not find file at $server")
            } finally {
                if (result == Const.EXECUTE_COMPLETE) {
                    val externalStorage = Environment.getExternalStorageDirectory()
                    val localPath = File(externalStorage, "")
                    val localFile = File(localPath, "rssettings")
                    DeviceApplication.SettingsDispatcher.applyAction("file://${localPath.path}/${localFile.name}", "rs.settings.APPLY_DEVICE_SETTING", this.context)
                }
                // In finally, so failed passes wait too: an interval of 5 sleeps 300000 ms, and an
                // interrupt is swallowed while the loop goes on.
                try { Thread.sleep(interval * DateUtils.MINUTE_IN_MILLIS) } catch (ex: Exception) { }
            }
        }
    }

    /**
     * Only clears the flag, so a running loop exits at its next isRun check, after the current
     * download and sleep finish.
     */
    fun release() {
        isRun = false
    }
}
