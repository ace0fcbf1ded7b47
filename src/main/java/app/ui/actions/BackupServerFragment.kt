package app.ui.actions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.device2.DeviceApplication
import app.settings.Logger
import backup.server.BackupUser
import backup.server.DeviceSetting
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import config.P2pPoint
import rs.device.configurator.R
import wifidirect.AccessPointConfig
import wifidirect.ConfigListener
import wifidirect.WifiAccessPoint
import java.net.ServerSocket

/**
 * The sending side of the clone: opens a Wi-Fi Direct group, shows a QR code with what a
 * receiving device needs to join it (SSID, PASS, HOST, PORT) and sends each device that connects
 * the settings of this one.
 */
class BackupServerFragment : Fragment(), ConfigListener {

    private var accessPoint: WifiAccessPoint? = null
    private var server: ServerSocket? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_backup_server, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        accessPoint = WifiAccessPoint(requireContext(), this)
    }

    override fun onConfig(config: AccessPointConfig) {
        val qr = P2pPoint("").apply {
            putString("SSID", config.ssid)
            putString("PASS", config.passphrase)
            putString("HOST", config.host)
            putInt("PORT", config.port)
        }.text
        val view = view ?: return
        view.findViewById<ImageView>(R.id.backup_qr_image)
            .setImageBitmap(BarcodeEncoder().encodeBitmap(qr, BarcodeFormat.QR_CODE, 600, 600))
        view.findViewById<TextView>(R.id.backup_server_state).setText(R.string.backup_server_scan_code)
        server?.close()
        val socket = ServerSocket(config.port)
        server = socket
        Thread {
            try {
                while (true) {
                    val client = socket.accept()
                    Logger.writer.info("[BackupServer]: client ${client.inetAddress} connected")
                    BackupUser(client, DeviceSetting.of(DeviceApplication.dispatcher.currentDevice))
                }
            } catch (e: Exception) {
                Logger.writer.info("[BackupServer]: stopped: ${e.message}")
            }
        }.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        server?.close()
        accessPoint?.release()
    }
}
