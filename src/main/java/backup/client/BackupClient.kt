/*
 * Connects to a backup server, receives one serialized DeviceSetting and applies it to this
 * device. The thread starts itself on construction. run makes up to four connection attempts, then
 * blocks on the socket until data arrives. It deserializes the setting through an
 * ObjectInputStream limited to SETTING_CLASSES and passes it to applySettings. applySettings adds
 * Wi-Fi networks directly through the WifiManager, writes bundled files to storage, collects the
 * other fields in a P2pPoint script and hands its text to the dispatcher's importSettings.
 * disconnect closes the socket and ends the read loop, and the listener, when present, hears about
 * progress, disconnection and giving up.
 */
package backup.client

import android.annotation.SuppressLint
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiEnterpriseConfig
import android.os.Environment
import android.os.Handler
import android.os.Parcel
import app.device2.DeviceApplication
import app.settings.FileHelper
import app.settings.Logger
import backup.server.DeviceSetting
import config.P2pPoint
import rs.device.configurator.R
import java.io.File
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectStreamClass
import java.io.PushbackInputStream
import java.io.StreamCorruptedException
import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketException

@SuppressLint("NewApi")
class BackupClient(
    private val context: Context,
    private val host: String,
    private val port: Int,
    private val listener: BackupListener?,
    private val handler: Handler
) : Thread() {
    /**
     * Controls the read loop in run; it is set true once the object stream exists and cleared by
     * disconnect, which is how a received setting or a closed peer ends the loop.
     */
    private var running = false
    /**
     * Assigned afresh on every connection attempt in run; disconnect reads it, so calling
     * disconnect before run has assigned it throws UninitializedPropertyAccessException.
     */
    private lateinit var client: Socket
    private lateinit var objectInput: ObjectInputStream

    init {
        // The constructor itself launches the connection thread, so callers must not call start
        // again, since a second start throws IllegalThreadStateException.
        start()
    }

    /**
     * Runs on the client thread from run; a NoSuchFieldException from the CREATOR check propagates
     * there, where the generic catch logs it and disconnects before anything is imported.
     */
    @Throws(NoSuchFieldException::class)
    fun applySettings(setting: DeviceSetting) {
        //------------- show status -------------//
        listener?.showMessage(context.resources.getString(R.string.backup_client_p2p_disconnect))

        //------------- prepare settings  -------------//
        Logger.info("[BackupClient]: prepare settings...")

        // The script text is built up in call order after this header line, and the display.sleep
        // entry below is appended to text directly instead of through a put call.
        val script = P2pPoint("#!DeviceConfig\n")

        script.putBoolean("wifi.enable", setting.wifiEnabled)
        script.putBoolean("wifi.wifisleeppolicy", setting.wifiSleepPolicy)
        if (!setting.wifiNetworks.isNullOrEmpty()) {
            // throws NoSuchFieldException when WifiConfiguration has no CREATOR field
            WifiConfiguration::class.java.getField("CREATOR")

            // Each network goes to the WifiManager immediately rather than into the script, so
            // these networks are already added before importSettings runs.
            for (network in setting.wifiNetworks!!) {
                val conf = WifiConfiguration()
                conf.SSID = network.ssid
                conf.BSSID = network.bssid
                conf.hiddenSSID = network.hiddenSsid
                conf.preSharedKey = network.preSharedKey
                conf.priority = network.priority
                conf.wepKeys = network.wepKeys
                conf.allowedKeyManagement = network.allowedKeyManagement
                conf.allowedProtocols = network.allowedProtocols
                conf.allowedAuthAlgorithms = network.allowedAuthAlgorithms
                conf.allowedPairwiseCiphers = network.allowedPairwiseCiphers
                conf.allowedGroupCiphers = network.allowedGroupCiphers
                // enterpriseConfig holds raw Parcel bytes; they are unmarshalled into a fresh
                // Parcel and the position is rewound to 0 before CREATOR reads, because unmarshall
                // leaves the position at the end of the data.
                val byteArray: ByteArray = network.enterpriseConfig
                val creator = WifiEnterpriseConfig.CREATOR
                val parcel = Parcel.obtain()
                parcel.unmarshall(byteArray, 0, byteArray.size)
                parcel.setDataPosition(0)
                conf.enterpriseConfig = creator.createFromParcel(parcel)
                conf.setHttpProxy(network.httpProxy)
                Logger.info("[BackupClient]: add wifi ${conf.SSID}")
                val netId = DeviceApplication.dispatcher.currentDevice.wifiManager.addNetwork(conf)
                // addNetwork returns -1 on failure; a valid id is enabled with disableOthers set
                // to false, so the device's other saved networks stay enabled.
                if (netId != -1) {
                    DeviceApplication.dispatcher.currentDevice.wifiManager.enableNetwork(netId, false)
                } else {
                    Logger.warn("[BackupClient]: Failed to add network!")
                }
            }
        }

        script.putInt("wifi.rssidelta", setting.wifiRssiDelta)
        script.putInt("wifi.rssithreshold", setting.wifiRssiThreshold)
        script.putBoolean("wifi.powersave", setting.wifiPowerSave)

        // Two wifi.channel entries are written, one for each band value, each carrying its own
        // channel list from the setting.
        script.putString("wifi.channel", mapOf(Pair("band", 2), Pair("channels", setting.wifiChannels2)))
        script.putString("wifi.channel", mapOf(Pair("band", 1), Pair("channels", setting.wifiChannels1)))

        script.putFlagged("wifi.country", setting.wifiCountry, true)
        script.putBoolean("wifi.throttling", setting.wifiThrottling)

        script.putBoolean("display.adaptive", setting.displayAdaptive)
        script.putInt("display.brightness", setting.displayBrightness)

        // Written only when displaySleep is non-null; the value is inserted as it is, followed by
        // a semicolon and a newline.
        setting.displaySleep?.let {
            script.text += "display.sleep=$it;\n"
        }

        script.putBoolean("display.autorotate", setting.displayAutoRotate)
        script.putBoolean("display.nightlight", setting.displayNightLight)
        script.putBoolean("display.darktheme", setting.displayDarkTheme)

        script.putFlagged("display.fontsize", setting.displayFontSize, true)
        script.putFlagged("display.density", setting.displayDensity, true)
        setting.appsFile?.let {
            // The apps archive goes to a fixed path under external storage, creating the directory
            // first, and the script refers to that path; an existing file there is overwritten.
            val file = File(Environment.getExternalStorageDirectory(), "RS/backup/apps.zip")
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            file.writeBytes(it)
            script.putFlagged("app.install", file.path, true)
            Logger.info("[BackupClient]: save apps file")
        }

        // A null or empty list adds nothing; otherwise one app.disable entry is written per
        // package, duplicates included.
        setting.disabledApps?.let {
            if (it.isNotEmpty()) {
                for (app in it) {
                    script.putFlagged("app.disable", app, true)
                }
            }
        }

        setting.notificationApps?.let {
            if (it.isNotEmpty()) {
                for (app in it) {
                    // Each notification entry carries a bracketed value naming the app with
                    // enabled = false, and is passed with the flag false, unlike the other list
                    // entries.
                    script.putFlagged("app.notification", "[app =\"$app\", enabled = false]", false)
                }
            }
        }


        script.putFlagged("display.density", setting.displayDensity, true)
        script.putInt("sound.mode", setting.soundMode)
        script.putInt("sound.call", setting.soundCall)
        script.putInt("sound.media", setting.soundMedia)
        script.putInt("sound.ring", setting.soundRing)
        script.putInt("sound.alarm", setting.soundAlarm)

        script.putBoolean("location.enable", setting.locationEnabled)
        script.putFlagged("location.providers", setting.locationProviders, true)

        script.putBoolean("bluetooth.enable", setting.bluetoothEnabled)

        script.putBoolean("nfc.enable", setting.nfcEnabled)

        setting.adminPackages?.let {
            if (it.isNotEmpty()) {
                for (app in it) {
                    script.putFlagged("security.setadmin", app, true)
                }
            }
        }

        // The scanner property and key files are written through FileHelper to relative paths, and
        // the script refers to the same relative path strings.
        setting.scannerProperty?.let {
            FileHelper.fileOps.write(it, "RS/backup/Default_scanner_property.xml")
            script.putFlagged("scanner.import", "RS/backup/Default_scanner_property.xml", true)
        }

        setting.keysFile?.let {
            FileHelper.fileOps.write(it, "RS/backup/keys.xml")
            script.putFlagged("keys.import", "RS/backup/keys.xml", true)
        }

        script.putBoolean("system.sdcard", setting.sdCardEnabled)
        script.putBoolean("system.statusbar", setting.statusBarEnabled)
        script.putFlagged("system.ota", setting.otaSetting, true)
        script.putFlagged("system.usbmode", setting.usbMode, true)
        script.putBoolean("system.adb", setting.adbEnabled)

        script.putBoolean("system.mobiledata", setting.mobileDataEnabled)
        script.putBoolean("system.navigation", setting.navigationEnabled)
        script.putBoolean("system.safemode", setting.safeModeEnabled)
        script.putBoolean("system.camera", setting.cameraEnabled)
        script.putBoolean("system.airplane", setting.airplaneEnabled)

        script.putFlagged("system.changekeyboard", setting.keyboardChange, true)
        script.putString("system.setlauncher", mapOf(Pair("app", setting.launcherApp), Pair("perform", false)))
        script.putFlagged("system.locale", setting.locale, true)

        script.putBoolean("time.synctime", setting.syncTime)
        script.putBoolean("time.syncdate", setting.syncDate)
        script.putInt("time.hourformat", setting.hourFormat)
        script.putFlagged("time.timezone", setting.timezone, true)
        script.putFlagged("time.ntp", setting.ntp, true)
        script.putLong("time.unixtime", setting.unixTime)

        Logger.info("[BackupClient]: end prepare settings")

        //------------- import settings -------------//
        DeviceApplication.dispatcher.importSettings(script.text, context, handler, true)
    }

    override fun run() {
        // Counts the attempts left. Four failed attempts take it from 4 to 0 and trigger onGiveUp.
        // A successful connect sets it to 0, the decrement after the session makes it -1, and the
        // loop ends without giving up.
        var connectionCount = 4

        while (connectionCount > 0) {
            try {
                Logger.info("[BackupClient]: Try to connect to $host:$port, attempt $connectionCount")
                client = Socket()
                // Each attempt waits at most 5000 ms to connect; a timeout or refusal falls to the
                // outer catch, which logs it, and the next attempt follows after a one-second
                // pause.
                client.connect(InetSocketAddress(host, port), 5000) // 5 seconds waiting for connecting
                connectionCount = 0
                Logger.info("[BackupClient]: Connected \"${client.inetAddress}\"")
                listener?.showReceiveSetting()
                val input = PushbackInputStream(client.getInputStream())
                // Constructing the ObjectInputStream reads the serialization stream header, so
                // this blocks until the server's ObjectOutputStream has written it.
                objectInput = object : ObjectInputStream(input) {
                    // Only the classes a DeviceSetting is made of are read from the network.
                    override fun resolveClass(desc: ObjectStreamClass): Class<*> {
                        // Any class outside SETTING_CLASSES, even one nested inside a
                        // DeviceSetting, fails with InvalidClassException, which the generic catch
                        // below logs before disconnecting.
                        if (desc.name !in SETTING_CLASSES) throw InvalidClassException(desc.name, "not a device setting")
                        return super.resolveClass(desc)
                    }
                }
                running = true

                try {
                    while (running) {

                        listener?.showMessage(context.resources.getString(R.string.backup_client_wait_for_settings))
                        Logger.error("[BackupClient]: wait for settings")
                        // Waits for the first byte of the settings; -1 once the server has closed
                        // the connection.
                        val readyBytes = input.read().let { if (it == -1) -1 else { input.unread(it); input.available() } }
                        if (readyBytes > 0) {
                            listener?.showMessage(context.resources.getString(R.string.backup_client_download_settings))
                            Logger.error("[BackupClient]: download settings...")
                            // If an allowed type other than DeviceSetting arrives at the top
                            // level, the cast throws ClassCastException, which the generic catch
                            // handles.
                            val setting = objectInput.readObject() as DeviceSetting
                            applySettings(setting)
                            // Disconnecting here clears running, so the loop ends and each session
                            // applies at most one setting.
                            disconnect()
                        } else if (readyBytes == -1) {
                            disconnect()
                        }

                        sleep(500)
                    }

                } catch (ex: SocketException) {
                    Logger.info("[BackupClient]: User \"$host\" disconnected")
                } catch (ex: StreamCorruptedException) {
                    Logger.warn("[BackupClient]: Data is not correct!")
                } catch (e: Exception) {
                    Logger.warn("[BackupClient]: Remote host dropped connection")
                    e.printStackTrace()
                } finally {
                    // Closes the socket on every exit path, even after the loop has already
                    // disconnected; closing a Socket that is already closed has no further effect.
                    disconnect()
                }
            } catch (e: Exception) {
                Logger.error("[BackupClient]: ${e.message}")
                e.printStackTrace()
            }
            connectionCount--
            sleep(1000)
        }
        if (connectionCount == 0) {
            listener?.onGiveUp()
        }
    }


    /**
     * Closing the socket also makes a read blocked in run fail with a SocketException; the flag is
     * then cleared and the listener notified.
     */
    fun disconnect() {
        client.close()
        running = false
        listener?.onDisconnect()
    }

    companion object {
        /**
         * Lists the boxed primitives, collection classes and array types, in JVM notation, that
         * DeviceSetting fields may serialize as; a field type missing here makes every transfer
         * fail.
         */
        private val SETTING_CLASSES = setOf(
            DeviceSetting::class.java.name, DeviceSetting.WifiNetwork::class.java.name,
            "java.lang.Boolean", "java.lang.Integer", "java.lang.Float", "java.lang.Long", "java.lang.Number",
            "java.lang.String", "java.util.ArrayList", "java.util.Collections\$SingletonList",
            "kotlin.collections.EmptyList", "java.util.BitSet", "[B", "[J", "[Ljava.lang.String;"
        )
    }
}
