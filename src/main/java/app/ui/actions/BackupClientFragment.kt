/*
 * Turns a scanned pairing code into a settings-backup session. A code comes from the camera
 * scanner launcher or from a hardware scanner broadcast and reaches cloneDevice. On an IO
 * coroutine, cloneDevice reads SSID, PASS, HOST and PORT from the code, joins that Wi-Fi network
 * if needed and opens a BackupClient. The client reports through the BackupListener callbacks,
 * whose screen changes all go through showStatus, and through messageHandler, which follows the
 * apply stages. The wifiInfo and p2pPoint values set in cloneDevice let onDestroyView remove the
 * backup network and return to the network used before.
 */
package app.ui.actions

import android.annotation.SuppressLint
import android.net.wifi.WifiInfo
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import app.device2.DeviceApplication
import app.settings.Logger
import backup.client.BackupClient
import backup.client.BackupListener
import com.journeyapps.barcodescanner.ScanContract as BarcodeScanContract
import com.journeyapps.barcodescanner.ScanOptions as BarcodeScanOptions
import databinding.ClientBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import config.P2pPoint
import rs.device.configurator.R
import rs.device.configurator.settings.SettingApply

class BackupClientFragment : Fragment(), BackupListener {

    lateinit var binding: ClientBinding

    private var wifiClient: BackupClient? = null

    private var wifiInfo: WifiInfo? = null

    private lateinit var p2pPoint: P2pPoint

   private val scanFilter = android.content.IntentFilter("scanner.intent.ACTION_DECODE")

    /**
     * Created as a field initializer, so the launcher exists before the fragment is created; a
     * cancelled scan gives null contents, which callBack drops.
     */
    @JvmField val scanLauncher: ActivityResultLauncher<BarcodeScanOptions> = registerForActivityResult(BarcodeScanContract()) {
        if(it!=null) callBack(it.contents)
    }

   private val scanReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(ctx: android.content.Context, intent: android.content.Intent) {
            if (intent.action == "scanner.intent.ACTION_DECODE") {
                // The decoded text arrives in the data_string extra; if that extra is absent, the
                // !! throws inside onReceive.
                cloneDevice(intent.getStringExtra("data_string")!!)
            }
        }

    }
    /**
     * Bound to the main looper, so the binding and resources are touched on the UI thread
     * whichever thread BackupClient posts from; any exception is printed and swallowed.
     */
    private val messageHandler = object : android.os.Handler(Looper.getMainLooper()) {
        @SuppressLint("StringFormatMatches")
        override fun handleMessage(msg: android.os.Message) {
            try {
                when (msg.what) {
                    SettingApply.MESSAGE_START_APPLY_SETTINGS -> {
                        Logger.debug("START APPLY")
                    }
                    SettingApply.MESSAGE_END_APPLY_SETTINGS -> {
                        Thread.sleep(1000)
                        // first, for the screen may have gone and its resources with it
                        DeviceApplication.dispatcher.currentDevice.setBackupMode(false)
                        val state = resources.getString(R.string.backup_client_end_configure)
                        val desc = resources.getString(R.string.backup_client_end_configure_desc)
                        showStatus(state,desc,false,true)
                    }

                    SettingApply.MESSAGE_STAGE_SETTINGS -> {
                        // Stage messages carry an IntArray whose first two values fill the
                        // configure_device_message format.
                        val data = (msg.obj as IntArray)
                        binding.descHeader.text = String.format(resources.getString(R.string.configure_device_message,data[0],data[1]))

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun showReceiveSetting() {
        val state = resources.getString(R.string.backup_client_receive_setting)
        showStatus(state,null,true,false)
        // Backup mode stays on from the first received setting until MESSAGE_END_APPLY_SETTINGS is
        // handled.
        DeviceApplication.dispatcher.currentDevice.setBackupMode(true)
    }

    private fun callBack(contents: String?) {
        if (contents != null) {
            cloneDevice(contents)
        }
    }

    fun cloneDevice(code: String) {
        binding.stateHeader.text = resources.getString(R.string.backup_client_wait_server)
        binding.descHeader.text = resources.getString(R.string.backup_client_wait_server_desc)
        binding.selectCamSetting.visibility = View.GONE
        // Runs off the main thread because the one-second polling below would otherwise block the
        // UI.
        CoroutineScope(Dispatchers.IO).launch {
            p2pPoint = P2pPoint(code)
            val ssid = p2pPoint.getString("SSID")
            val pass = p2pPoint.getString("PASS")
            val host = p2pPoint.getString("HOST")
            val port = p2pPoint.getInt("PORT")
            // If any of the four values is missing, the coroutine ends without touching Wi-Fi and
            // the waiting text stays on screen.
            if (ssid != null && pass != null && host != null && port != null) {
                Logger.info("Wifi Info: SSID=$ssid, HOST=$host, PORT=$port")
                // This is saved before switching so onDestroyView can return to it. WifiInfo
                // reports SSIDs in double quotes, so a code with SSID BackupNet is matched against
                // "BackupNet" with the quotes added.
                wifiInfo = DeviceApplication.dispatcher.currentDevice.wifiConnectionInfo
                if (wifiInfo?.ssid != "\"${ssid}\"") {
                    DeviceApplication.dispatcher.currentDevice.addWpaWifi(ssid, pass, false)
                }
                // Wait up to five seconds for the connection to the server's network
                for (i in 5 downTo 1){
                    // If the network is still not joined after five checks, about five seconds,
                    // the loop ends and no client is created.
                    val currentWifi = DeviceApplication.dispatcher.currentDevice.wifiConnectionInfo
                    if(currentWifi?.ssid == "\"${ssid}\"")
                    {
                        // A client from an earlier scan is disconnected before being replaced, so
                        // repeated scans keep at most one client.
                        wifiClient?.disconnect()
                        // the screen may have been left while the network was awaited
                        wifiClient = BackupClient(context ?: break,host,port,this@BackupClientFragment,messageHandler)
                        break
                    }
                    Thread.sleep(1000)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_backup_client, container, false)
        binding = ClientBinding.bind(view)
        binding.finishBtn.setOnClickListener(ModeClickListener(this, 0))
        binding.selectCamSetting.setOnClickListener(ModeClickListener(this, 1))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        requireContext().unregisterReceiver(scanReceiver)
        // p2pPoint is set only once a code has been scanned, so without a scan no Wi-Fi change is
        // undone.
        if (this::p2pPoint.isInitialized) {
            val ssid = p2pPoint.getString("SSID")?.replace("\"", "")
            if (ssid != null) {
                DeviceApplication.dispatcher.currentDevice.clearWifiList(listOf(ssid))
            }
            // If the network in use before the scan differs from the backup one, the device
            // reconnects to it; otherwise that network is cleared too.
            wifiInfo?.let {
                if (it.ssid != ssid) {

                    DeviceApplication.dispatcher.currentDevice.connectWifi(it.ssid)
                }
                else{
                    DeviceApplication.dispatcher.currentDevice.clearWifiList(listOf(it.ssid))
                }
            }
        }
        wifiClient?.disconnect()
    }

    override fun onDisconnect() {
        Logger.info("[BackupClient]: disconnect server")
        val state =  resources.getString(R.string.backup_client_apply_settings)
        showStatus(state,null,true,false)
    }

    override fun showMessage(message: String) {
        showStatus(message,null,true,false)
    }

    override fun onGiveUp() {
        showStatus(resources.getString(R.string.backup_client_no_server), null, false, true)
    }

    fun showStatus(state: String?, desc: String?, showProgress: Boolean?, showFinish:Boolean?) {
        // Listener callbacks may arrive off the UI thread, so the update is posted to it; while
        // the fragment has no activity, the update is dropped.
        activity?.runOnUiThread(UiUpdateRunnable(this,state, desc,showProgress,showFinish))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mainColor = resources.getColor(R.color.main_menu_header_color, requireActivity().theme)
        requireActivity().window.statusBarColor = mainColor

    }

    override fun onDetach() {
        super.onDetach()

    }

    override fun onStart() {
        super.onStart()
        requireContext().registerReceiver(scanReceiver, scanFilter, android.content.Context.RECEIVER_EXPORTED)
    }
}
