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
    private var running = false
    private lateinit var client: Socket
    private lateinit var objectInput: ObjectInputStream

    init {
        start()
    }

    @Throws(NoSuchFieldException::class)
    fun applySettings(setting: DeviceSetting) {
        //------------- show status -------------//
        listener?.showMessage(context.resources.getString(R.string.backup_client_p2p_disconnect))

        //------------- prepare settings  -------------//
        Logger.info("[BackupClient]: prepare settings...")

        val p = P2pPoint("#!DeviceConfig\n")

        p.putBoolean("wifi.enable", setting.wifiEnabled)
        p.putBoolean("wifi.wifisleeppolicy", setting.wifiSleepPolicy)
        if (!setting.wifiNetworks.isNullOrEmpty()) {
            // throws NoSuchFieldException when WifiConfiguration has no CREATOR field
            WifiConfiguration::class.java.getField("CREATOR")

            for (b in setting.wifiNetworks!!) {
                val conf = WifiConfiguration()
                conf.SSID = b.ssid
                conf.BSSID = b.bssid
                conf.hiddenSSID = b.hiddenSsid
                conf.preSharedKey = b.preSharedKey
                conf.priority = b.priority
                conf.wepKeys = b.wepKeys
                conf.allowedKeyManagement = b.allowedKeyManagement
                conf.allowedProtocols = b.allowedProtocols
                conf.allowedAuthAlgorithms = b.allowedAuthAlgorithms
                conf.allowedPairwiseCiphers = b.allowedPairwiseCiphers
                conf.allowedGroupCiphers = b.allowedGroupCiphers
                val byteArray: ByteArray = b.enterpriseConfig
                val creator = WifiEnterpriseConfig.CREATOR
                val parcel = Parcel.obtain()
                parcel.unmarshall(byteArray, 0, byteArray.size)
                parcel.setDataPosition(0)
                conf.enterpriseConfig = creator.createFromParcel(parcel)
                conf.setHttpProxy(b.httpProxy)
                Logger.info("[BackupClient]: add wifi ${conf.SSID}")
                val netId = DeviceApplication.dispatcher.currentDevice.wifiManager.addNetwork(conf)
                if (netId != -1) {
                    DeviceApplication.dispatcher.currentDevice.wifiManager.enableNetwork(netId, false)
                } else {
                    Logger.warn("[BackupClient]: Failed to add network!")
                }
            }
        }

        p.putInt("wifi.rssidelta", setting.wifiRssiDelta)
        p.putInt("wifi.rssithreshold", setting.wifiRssiThreshold)
        p.putBoolean("wifi.powersave", setting.wifiPowerSave)

        p.putString("wifi.channel", mapOf(Pair("band", 2), Pair("channels", setting.wifiChannels2)))
        p.putString("wifi.channel", mapOf(Pair("band", 1), Pair("channels", setting.wifiChannels1)))

        p.putFlagged("wifi.country", setting.wifiCountry, true)
        p.putBoolean("wifi.throttling", setting.wifiThrottling)

        p.putBoolean("display.adaptive", setting.displayAdaptive)
        p.putInt("display.brightness", setting.displayBrightness)

        setting.displaySleep?.let {
            p.text += "display.sleep=$it;\n"
        }

        p.putBoolean("display.autorotate", setting.displayAutoRotate)
        p.putBoolean("display.nightlight", setting.displayNightLight)
        p.putBoolean("display.darktheme", setting.displayDarkTheme)

        p.putFlagged("display.fontsize", setting.displayFontSize, true)
        p.putFlagged("display.density", setting.displayDensity, true)
        setting.appsFile?.let {
            val file = File(Environment.getExternalStorageDirectory(), "RS/backup/apps.zip")
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }
            file.writeBytes(it)
            p.putFlagged("app.install", file.path, true)
            Logger.info("[BackupClient]: save apps file")
        }

        setting.disabledApps?.let {
            if (it.isNotEmpty()) {
                for (app in it) {
                    p.putFlagged("app.disable", app, true)
                }
            }
        }

        setting.notificationApps?.let {
            if (it.isNotEmpty()) {
                for (app in it) {
                    p.putFlagged("app.notification", "[app =\"$app\", enabled = false]", false)
                }
            }
        }


        p.putFlagged("display.density", setting.displayDensity, true)
        p.putInt("sound.mode", setting.soundMode)
        p.putInt("sound.call", setting.soundCall)
        p.putInt("sound.media", setting.soundMedia)
        p.putInt("sound.ring", setting.soundRing)
        p.putInt("sound.alarm", setting.soundAlarm)

        p.putBoolean("location.enable", setting.locationEnabled)
        p.putFlagged("location.providers", setting.locationProviders, true)

        p.putBoolean("bluetooth.enable", setting.bluetoothEnabled)

        p.putBoolean("nfc.enable", setting.nfcEnabled)

        setting.adminPackages?.let {
            if (it.isNotEmpty()) {
                for (app in it) {
                    p.putFlagged("security.setadmin", app, true)
                }
            }
        }

        setting.scannerProperty?.let {
            FileHelper.fileOps.write(it, "RS/backup/Default_scanner_property.xml")
            p.putFlagged("scanner.import", "RS/backup/Default_scanner_property.xml", true)
        }

        setting.keysFile?.let {
            FileHelper.fileOps.write(it, "RS/backup/keys.xml")
            p.putFlagged("keys.import", "RS/backup/keys.xml", true)
        }

        p.putBoolean("system.sdcard", setting.sdCardEnabled)
        p.putBoolean("system.statusbar", setting.statusBarEnabled)
        p.putFlagged("system.ota", setting.otaSetting, true)
        p.putFlagged("system.usbmode", setting.usbMode, true)
        p.putBoolean("system.adb", setting.adbEnabled)

        p.putBoolean("system.mobiledata", setting.mobileDataEnabled)
        p.putBoolean("system.navigation", setting.navigationEnabled)
        p.putBoolean("system.safemode", setting.safeModeEnabled)
        p.putBoolean("system.camera", setting.cameraEnabled)
        p.putBoolean("system.airplane", setting.airplaneEnabled)

        p.putFlagged("system.changekeyboard", setting.keyboardChange, true)
        p.putString("system.setlauncher", mapOf(Pair("app", setting.launcherApp), Pair("perform", false)))
        p.putFlagged("system.locale", setting.locale, true)

        p.putBoolean("time.synctime", setting.syncTime)
        p.putBoolean("time.syncdate", setting.syncDate)
        p.putInt("time.hourformat", setting.hourFormat)
        p.putFlagged("time.timezone", setting.timezone, true)
        p.putFlagged("time.ntp", setting.ntp, true)
        p.putLong("time.unixtime", setting.unixTime)

        Logger.info("[BackupClient]: end prepare settings")

        //------------- import settings -------------//
        DeviceApplication.dispatcher.importSettings(p.text, context, handler, true)
    }

    override fun run() {
        var connectionCount = 4

        while (connectionCount > 0) {
            try {
                Logger.info("[BackupClient]: Try to connect to $host:$port, attempt $connectionCount")
                client = Socket()
                client.connect(InetSocketAddress(host, port), 5000) // 5 seconds waiting for connecting
                connectionCount = 0
                Logger.info("[BackupClient]: Connected \"${client.inetAddress}\"")
                listener?.showReceiveSetting()
                val input = PushbackInputStream(client.getInputStream())
                objectInput = object : ObjectInputStream(input) {
                    // Only the classes a DeviceSetting is made of are read from the network.
                    override fun resolveClass(desc: ObjectStreamClass): Class<*> {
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
                            val setting = objectInput.readObject() as DeviceSetting
                            applySettings(setting)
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


    fun disconnect() {
        client.close()
        running = false
        listener?.onDisconnect()
    }

    companion object {
        private val SETTING_CLASSES = setOf(
            DeviceSetting::class.java.name, DeviceSetting.WifiNetwork::class.java.name,
            "java.lang.Boolean", "java.lang.Integer", "java.lang.Float", "java.lang.Long", "java.lang.Number",
            "java.lang.String", "java.util.ArrayList", "java.util.Collections\$SingletonList",
            "kotlin.collections.EmptyList", "java.util.BitSet", "[B", "[J", "[Ljava.lang.String;"
        )
    }
}
