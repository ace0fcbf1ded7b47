/*
 * Runs both sides of a clone over loopback sockets. The sending test fakes a formed Wi-Fi Direct
 * group, decodes the QR code the screen draws, and reads the DeviceSetting the sender serves on
 * the code's port. The receiving tests scan a code by broadcast, fake the Wi-Fi connection and
 * answer from a local ServerSocket: with a real BackupUser, with an empty stream, or with nothing
 * listening. waitFor drives the main looper while the app's threads work, and each test ends on
 * what the screen shows.
 */
package backup

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.media.AudioManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pGroup
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.ui.actions.BackupServerFragment
import backup.server.BackupUser
import backup.server.DeviceSetting
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import config.P2pPoint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.device.configurator.ConfiguratorService
import rs.device.configurator.DeviceHost
import rs.device.configurator.R
import rs.device.configurator.ui.backup.DeviceBackupActivity
import wifidirect.P2pEventReceiver
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.TimeZone

/** Clone device over Wi-Fi: the sending screen, the receiving screen, and a sender that never answers. */
@RunWith(RobolectricTestRunner::class)
class CloneDeviceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager

    @Before
    fun device() {
        DeviceHost.registerSystemServices()
        // Creating the service starts the core, which receives the scanner broadcasts that the
        // receiving tests send.
        Robolectric.buildService(ConfiguratorService::class.java).create()
    }

    /**
     * Runs queued main-looper tasks one at a time, so work posted by the app's threads gets done,
     * and sleeps 20 ms whenever the queue is empty. After 20 s it fails, naming what it waited
     * for.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        val looper = shadowOf(Looper.getMainLooper())
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            if (looper.isIdle) Thread.sleep(20) else looper.runOneTask()
        }
    }

    /**
     * Reads a private field by reflection; a null value fails with a NullPointerException.
     */
    private fun field(owner: Any, name: String): Any =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)!!

    /**
     * Clicking the send or receive button and then idling lets the fragment change finish before
     * the test looks for the fragment or its views.
     */
    private fun openScreen(button: Int) = Robolectric.buildActivity(DeviceBackupActivity::class.java).setup().also {
        it.get().findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Saved SSIDs are stored in quotes, so the name is wrapped before comparing.
     */
    private fun wifiNetwork(ssid: String) = wifi.configuredNetworks.firstOrNull { it.SSID == "\"$ssid\"" }

    /** Scans a code with the hardware scanner and lets the device join the network the code names. */
    private fun receive(ssid: String, port: Int) {
        // The code text uses the same keys and form as the sender's QR code, with the test
        // server's loopback host and port.
        app.sendBroadcast(Intent("scanner.intent.ACTION_DECODE").putExtra("data_string",
            "SSID=\"$ssid\";\nPASS=\"secret123\";\nHOST=\"127.0.0.1\";\nPORT=$port;\n"))
        waitFor("the network to be added") { wifiNetwork(ssid) != null }
        // Fakes the connection to the joined network, since no real join happens here.
        shadowOf(wifi).setConnectionInfo(WifiInfo.Builder().setSsid(ssid.toByteArray()).build())
    }

    @Test
    fun sendCreatesGroupShowsCodeAndServesSettings() {
        // A saved network that the sender should include in the served settings, with its SSID
        // quoted as saved networks are.
        wifi.addNetwork(WifiConfiguration().apply { SSID = "\"Office\""; preSharedKey = "\"officepass\"" })
        val controller = openScreen(R.id.backup_send_button)
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.backup_fragment_container_view) as BackupServerFragment
        // The access point's private channel is fetched so that the shadow manager's answers are
        // tied to that channel.
        val channel = field(field(fragment, "accessPoint"), "channel") as WifiP2pManager.Channel
        val p2p = shadowOf(app.getSystemService(Context.WIFI_P2P_SERVICE) as WifiP2pManager)
        p2p.setConnectionInfo(channel, WifiP2pInfo().apply {
            groupFormed = true; isGroupOwner = true; groupOwnerAddress = InetAddress.getLoopbackAddress()
        })
        p2p.setGroupInfo(channel, WifiP2pGroup().apply { networkName = "DIRECT-ab-Clone"; passphrase = "p2ppass1" })
        // This broadcast makes P2pEventReceiver request the faked connection info; the QR code
        // appears only after that.
        app.sendBroadcast(Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION))
        waitFor("the QR code") { activity.findViewById<ImageView>(R.id.backup_qr_image).drawable != null }

        val bitmap = (activity.findViewById<ImageView>(R.id.backup_qr_image).drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // the image is the code alone: read as such, it decodes whatever port it carries
        val code = P2pPoint(QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))),
            mapOf(DecodeHintType.PURE_BARCODE to true)).text)
        assertEquals("DIRECT-ab-Clone", code.getString("SSID"))
        assertEquals("p2ppass1", code.getString("PASS"))
        assertEquals("127.0.0.1", code.getString("HOST"))

        // The port comes from the code, and the 20 s read timeout makes a silent sender fail the
        // test instead of hanging it.
        Socket("127.0.0.1", code.getInt("PORT")!!).use { socket ->
            socket.soTimeout = 20_000
            // The sender writes one serialized DeviceSetting as the first object on the
            // connection.
            val setting = ObjectInputStream(socket.getInputStream()).readObject() as DeviceSetting
            assertEquals(listOf("\"Office\""), setting.wifiNetworks!!.map { it.ssid })
            assertEquals(TimeZone.getDefault().id, setting.timezone)
        }
        controller.pause().stop().destroy()
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is P2pEventReceiver })
    }

    @Test
    fun receiveJoinsConnectsAndAppliesTheSetting() {
        val setting = DeviceSetting().apply {
            // A soundMedia of 100 must end as the stream's maximum volume, as the assertion below
            // checks.
            soundMedia = 100
            wifiNetworks = arrayListOf(DeviceSetting.WifiNetwork(WifiConfiguration().apply { SSID = "\"Warehouse\""; preSharedKey = "\"whpass123\"" }))
        }
        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The volume starts at 1, so raising it to the maximum shows the setting was applied.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0)
        // Port 0 picks any free port, and the backlog of 1 keeps it to one client. BackupUser on
        // the accepted socket plays the sender, and runCatching keeps a failure on that thread
        // from breaking the run.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            Thread { runCatching { BackupUser(server.accept(), setting) } }.start()
            val controller = openScreen(R.id.backup_receive_button)
            val activity = controller.get()
            receive("CloneNet", server.localPort)
            // This flag is latched because the progress bar shows only while the transfer runs and
            // is gone by the end.
            var progressShown = false
            waitFor("the finish button") {
                progressShown = progressShown || activity.findViewById<View>(R.id.progress_bar).visibility == View.VISIBLE
                activity.findViewById<View>(R.id.finish_btn).visibility == View.VISIBLE &&
                    activity.findViewById<TextView>(R.id.state_header).text.toString() == activity.getString(R.string.backup_client_end_configure)
            }
            assertTrue(progressShown)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
            assertTrue(wifiNetwork("Warehouse") != null)
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC))
            controller.pause().stop().destroy()
            // Destroying the screen removes the network it joined for the clone, while the network
            // from the setting stays.
            assertTrue(wifiNetwork("CloneNet") == null)
        }
    }

    @Test
    fun receiveEndsWhenTheSenderClosesWithoutSettings() {
        // The sender accepts the connection and writes only the stream header, then closes without
        // sending any object.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { server ->
            Thread { runCatching { server.accept().use { ObjectOutputStream(it.getOutputStream()).flush() } } }.start()
            val activity = openScreen(R.id.backup_receive_button).get()
            receive("CloneNet", server.localPort)
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.backup_fragment_container_view)!!
            // The client thread is read from the fragment's private field; a thread that has ended
            // means the client stopped reading.
            waitFor("the client to end") { (fragment.javaClass.getDeclaredField("wifiClient").apply { isAccessible = true }.get(fragment) as Thread?)?.isAlive == false }
            waitFor("the end shown") { activity.findViewById<TextView>(R.id.state_header).text.toString() == activity.getString(R.string.backup_client_apply_settings) }
        }
    }

    @Test
    fun receiveGivesUpWhenNoServerAnswers() {
        // This is the port of a socket that is already closed, so nothing listens on it.
        val port = ServerSocket(0).use { it.localPort }
        val activity = openScreen(R.id.backup_receive_button).get()
        receive("CloneNet", port)
        // With no answer, the screen ends on the no-server text, with the finish button shown and
        // the progress bar gone.
        waitFor("giving up") { activity.findViewById<TextView>(R.id.state_header).text.toString() == activity.getString(R.string.backup_client_no_server) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.finish_btn).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_bar).visibility)
    }
}
