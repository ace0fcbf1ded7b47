/*
 * Robolectric tests for ServerSettingsFragment, hosted alone in a plain FragmentActivity.
 * ConfiguratorService is created first, and both server ports point at a port nobody listens on.
 * One test checks that the master switch enables and disables the HTTP and FTP switches, and that
 * those two turn each other off. The other checks that each editor dialog stores its typed value
 * and updates its row. tearDown stops any polling client the switches started and waits for its
 * thread.
 */
package rs.device.configurator.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.device2.DeviceApplication
import app.settings.SettingsPrefs
import com.bitvale.switcher.SwitcherX
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import rs.device.configurator.ConfiguratorService
import rs.device.configurator.DeviceHost
import rs.device.configurator.R

/** The server tab's switches and editors. */
@RunWith(RobolectricTestRunner::class)
class ServerSettingsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var tab: ServerSettingsFragment

    @Before fun setUp() {
        DeviceHost.registerSystemServices()
        Robolectric.buildService(ConfiguratorService::class.java).create()
        // polling that the switches start finds nothing listening on this port
        val closedPort = ServerSocket(0).use { it.localPort }.toString()
        // The HTTP and FTP ports both get the same closed port.
        SettingsPrefs.prefs.putPreference("server_port", closedPort, app)
        SettingsPrefs.prefs.putPreference("ftp_server_port", closedPort, app)
        // commitNow adds the fragment synchronously, so requireView works as soon as setup
        // returns.
        tab = ServerSettingsFragment.newInstance()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
    }

    @After fun tearDown() {
        // The thread is captured before the client is stopped. It is then joined for up to 5
        // seconds so a poll thread does not run on into the next test; it is null when no client
        // ran.
        val thread = DeviceApplication.clientThread
        DeviceApplication.dispatcher.setClientRunning(false, app)
        thread?.join(5000)
    }

    private fun switch(id: Int) = tab.requireView().findViewById<SwitcherX>(id)

    @Test fun masterSwitchAndExclusiveProtocols() {
        // Destructures the three switches in the order listed: master, HTTP, FTP.
        val (server, http, ftp) = listOf(R.id.use_server_switch, R.id.use_http_server_switch, R.id.use_ftp_server_switch).map(::switch)
        // While the master switch is off, both protocol switches are disabled.
        assertFalse(http.isEnabled || ftp.isEnabled)
        server.performClick()
        assertTrue(http.isEnabled && ftp.isEnabled)
        http.performClick()
        assertTrue(SettingsPrefs.prefs.isUseHttpServer(app))
        ftp.performClick()
        assertTrue(ftp.isChecked && SettingsPrefs.prefs.isUseFtpServer(app))
        // Turning FTP on turned HTTP off, both on screen and in the preferences.
        assertFalse(http.isChecked || SettingsPrefs.prefs.isUseHttpServer(app))
        server.performClick()
        // Turning the master switch off disables both protocol switches and also clears FTP.
        assertFalse(http.isEnabled || ftp.isEnabled || ftp.isChecked || SettingsPrefs.prefs.isUseFtpServer(app))
    }

    /** Opens the editor of [block], lets [edit] fill it in and saves it. */
    private fun save(block: Int, edit: (AlertDialog) -> Unit) {
        tab.requireView().findViewById<android.view.View>(block).performClick()
        // Relies on the block click having just shown its editor.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        edit(dialog)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The idle lets the row text update after Save.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun text(id: Int) = tab.requireView().findViewById<TextView>(id).text.toString()

    @Test fun editorsSaveTheirValues() {
        // mapOf keeps insertion order, so the editors are filled in this order. passwordType ends
        // up holding the input type of the last editor, the FTP password one.
        val typed = mapOf(
            R.id.http_address_block to "127.0.0.1/cfg", R.id.http_port_block to "8080",
            R.id.ftp_address_block to "127.0.0.1/ftp/cfg", R.id.ftp_port_block to "2121",
            R.id.ftp_user_block to "operator", R.id.ftp_password_block to "s3cret")
        var passwordType = 0
        typed.forEach { (block, value) ->
            save(block) { d -> d.findViewById<EditText>(R.id.value_et).also { passwordType = it.inputType }.setText(value) }
        }
        // Only the password editor's masking is checked, since later editors overwrite earlier
        // values.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, passwordType)
        assertEquals("127.0.0.1/cfg", SettingsPrefs.prefs.getServerAddress(app))
        // The port is typed as text but read back as an Int.
        assertEquals(8080, SettingsPrefs.prefs.getServerPort(app))
        assertEquals("127.0.0.1/ftp/cfg", SettingsPrefs.prefs.getFtpServerAddress(app))
        assertEquals(2121, SettingsPrefs.prefs.getFtpServerPort(app))
        assertEquals(listOf("operator", "s3cret"), SettingsPrefs.prefs.getFtpCredentials(app).toList())
        // The password row is left out of the text check; only the other five rows are compared.
        assertEquals(listOf("127.0.0.1/cfg", "8080", "127.0.0.1/ftp/cfg", "2121", "operator"),
            listOf(R.id.http_address_view, R.id.http_port, R.id.ftp_address_view, R.id.ftp_port_view, R.id.ftp_user).map(::text))

        save(R.id.server_interval_block) { d ->
            val picker = d.findViewById<NumberPicker>(R.id.value_picker)
            // The interval picker spans 1 to 120.
            assertEquals(1 to 120, picker.minValue to picker.maxValue)
            picker.value = 30
        }
        assertEquals(30, SettingsPrefs.prefs.getServerInterval(app))
        // The picked value is stored and shown on its row as text.
        assertEquals("30", text(R.id.server_check_interval))
    }
}
