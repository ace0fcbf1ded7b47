/*
 * Robolectric tests for the General tab of MainActivity. Each test builds the activity, takes the
 * SettingsFragment that the ViewPager2 added under tag "f0", clicks its switches and rows, and
 * then checks the stored preferences, the row texts and the latest toast. Editor dialogs are
 * reached through ShadowAlertDialog's latest dialog, and export and import go through the
 * fragment's fileChooserDialog on files in external storage. One test also creates
 * ConfiguratorService, so it can check whether server polling runs after an import.
 */
package rs.device.configurator.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.device2.DeviceApplication
import app.server.settings.SettingsFragment
import app.settings.SettingsPrefs
import com.bitvale.switcher.SwitcherX
import java.io.File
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
import org.robolectric.shadows.ShadowToast
import rs.device.configurator.ConfiguratorService
import rs.device.configurator.DeviceHost
import rs.device.configurator.R
import rs.device.configurator.utils.CryptUtils

/** The General tab (SettingsFragment) on the main screen. */
@RunWith(RobolectricTestRunner::class)
class GeneralSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tests read and write the preferences directly, beside the UI, both to set up
     * preconditions and to check what the tab stored.
     */
    private val prefs = SettingsPrefs.prefs
    private lateinit var activity: MainActivity
    private lateinit var tab: SettingsFragment

    /**
     * Robolectric's paused main looper only runs queued work when it is idled, so this is called
     * after each click whose effects are posted.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before fun setUp() {
        // setup() drives create, start and resume; the idle that follows lets the ViewPager2
        // attach its first page before the tag lookup.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // FragmentStateAdapter tags each page "f" plus its item id, which defaults to the
        // position, so "f0" is the first page.
        tab = activity.supportFragmentManager.findFragmentByTag("f0") as SettingsFragment
    }

    /**
     * Looks only inside the tab's own view, so ids that live in the activity or in a dialog are
     * not found here.
     */
    private fun <T : View> find(id: Int): T = tab.requireView().findViewById(id)

    /** Opens the editor behind [row], fills its two fields and presses Save. */
    private fun edit(row: Int, first: String, second: String? = null): AlertDialog {
        find<View>(row).performClick()
        idle()
        // Depends on the row click having just shown a new dialog; otherwise this returns
        // whichever dialog was shown last.
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.value_et).setText(first)
        // A null second value leaves the confirmation field untouched, which suits single-field
        // editors.
        second?.let { dialog.findViewById<EditText>(R.id.value_two_et).setText(it) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog is returned whether or not Save closed it, so callers use isShowing to tell
        // an accepted entry from a refused one.
        return dialog
    }

    @Test fun switchesAndEditors() {
        // Maps each switch id to the preference key it must write.
        val switches = mapOf(
            R.id.auto_import_settings_switch to "use_settings_folder", R.id.remove_file_setting_switch to "delete_temp_files",
            R.id.silent_install_switch to "silent_setup", R.id.protect_setting_apply_switch to "lock_setting",
            R.id.protect_app_switch to "lock_app", R.id.crypt_app_switch to "lock_app_setting_pass")
        switches.forEach { (id, key) ->
            val switch = find<SwitcherX>(id)
            switch.performClick()
            // The default passed is the opposite of the new state, so a key that was never written
            // fails. For example, if the click turns the switch on, the read falls back to false
            // and only passes if true was stored.
            assertEquals(key, switch.isChecked, prefs.getPreference(key, app, !switch.isChecked))
        }
        // After the loop the app lock block is shown, and a second click on the settings-lock
        // switch hides its block again.
        assertEquals(View.VISIBLE, find<View>(R.id.lock_app_child_block).visibility)
        find<SwitcherX>(R.id.protect_setting_apply_switch).performClick()
        assertEquals(View.GONE, find<View>(R.id.settings_lock_child_block).visibility)

        // app password: two different entries, then empty ones, are refused
        var dialog = edit(R.id.lock_app_child_block, "abc", "abd")
        assertEquals(app.getString(R.string.passwords_not_match), ShadowToast.getTextOfLatestToast())
        // A mismatch clears only the confirmation field and leaves the dialog open.
        assertEquals("", dialog.findViewById<EditText>(R.id.value_two_et).text.toString())
        dialog = edit(R.id.lock_app_child_block, "", "")
        assertEquals(app.getString(R.string.passwords_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // Matching entries close the dialog, store the password and show it on the row.
        assertFalse(edit(R.id.lock_app_child_block, "pw1", "pw1").isShowing)
        assertEquals("pw1", prefs.getLockAppPass(app))
        assertEquals("pw1", find<TextView>(R.id.app_password).text.toString())

        // settings code: prefilled with the stored one
        find<View>(R.id.settings_lock_child_block).performClick()
        idle()
        // With no code saved yet, the editor opens showing "admin".
        assertEquals("admin", (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
            .findViewById<EditText>(R.id.value_et).text.toString())
        // A single-field editor, so no second value is passed.
        edit(R.id.settings_lock_child_block, "4321")
        assertEquals("4321", prefs.getLockSettingPass(app))
        assertEquals("4321", find<TextView>(R.id.settings_lock_password).text.toString())

        // encryption key: 16 characters only
        assertTrue(edit(R.id.crypt_setting, "short").isShowing)
        // The toast names the required length, 16.
        assertEquals(app.getString(R.string.line_size_is_not_correct, 16), ShadowToast.getTextOfLatestToast())
        // Exactly 16 characters are accepted and stored as the key.
        assertFalse(edit(R.id.crypt_setting, "0123456789abcdef").isShowing)
        assertEquals("0123456789abcdef", prefs.getSecretKey(app))
    }

    @Test fun exportAndImportSettings() {
        // A 16-character key is stored directly; this is the length the key editor insists on.
        prefs.putPreference("secret_key", "0123456789abcdef", app)
        find<SwitcherX>(R.id.crypt_app_switch).performClick()
        find<SwitcherX>(R.id.silent_install_switch).performClick()
        prefs.putPreference("server_address", "127.0.0.1/exported", app)

        find<View>(R.id.export_app_setting).performClick()
        val chooser = tab.fileChooserDialog
        chooser.fileNameInput.setText("app.cfg")
        // Typing a name and pressing OK writes the export; the idle lets that work finish before
        // the file is read.
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val file = File(Environment.getExternalStorageDirectory(), "app.cfg")
        // The file holds text that CryptUtils.decrypt turns back into JSON. Its root key is
        // configurator, and silentSetting is true because silent install was switched on before
        // exporting.
        val json = CryptUtils.decrypt(app, file.readText())
        assertTrue(json, json.startsWith("{\"configurator\":") && "\"silentSetting\":true" in json)

        // the settings change; the Server tab shows the change
        find<SwitcherX>(R.id.silent_install_switch).performClick()
        prefs.putPreference("server_address", "127.0.0.1/changed", app)
        // Switches to the second page without animation; the idle lets fragment "f1" be created.
        activity.findViewById<ViewPager2>(R.id.main_view_pager).setCurrentItem(1, false)
        idle()
        val serverAddress = activity.supportFragmentManager.findFragmentByTag("f1")!!.requireView()
            .findViewById<TextView>(R.id.http_address_view)
        assertEquals("127.0.0.1/changed", serverAddress.text.toString())

        // The import has to restore the exported values into views that already exist. The same
        // TextView reference, held since before the import, must now show the exported address.
        importFile(file)
        assertTrue(prefs.isSilentSetup(app) && find<SwitcherX>(R.id.silent_install_switch).isChecked)
        assertEquals("127.0.0.1/exported", serverAddress.text.toString())
        assertTrue(ShadowToast.showedToast(app.getString(R.string.import_settings_success)))

        // A file that is not an encrypted export is refused with the syntax error toast.
        val bad = File(Environment.getExternalStorageDirectory(), "bad.cfg").apply { writeText("not settings") }
        importFile(bad)
        assertTrue(ShadowToast.showedToast(app.getString(R.string.import_settings_app_err_syntax)))
    }

    @Test fun importTurnsServersOverAndKeepsPollingItLeaves() {
        DeviceHost.registerSystemServices()
        Robolectric.buildService(ConfiguratorService::class.java).create()
        // Port 0 takes a free port, and use closes the socket at once, so nothing listens on that
        // port when polling connects.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        prefs.putPreference("ftp_server_port", closedPort.toString(), app)
        prefs.setFtpServerEnabled(true, app)
        // Each call rewrites server.cfg and picks it through the import chooser.
        fun import(json: String) = importFile(File(Environment.getExternalStorageDirectory(), "server.cfg").apply { writeText(json) })
        try {
            // FTP is on; the file turns HTTP on and FTP off
            import("""{"configurator":{"serverSettings":{"http":{"useServer":true,"address":"127.0.0.1/cfg","port":$closedPort},""" +
                """"ftp":{"address":"127.0.0.1/ftp","useServer":false}}}}""")
            assertTrue(prefs.isUseHttpServer(app))
            assertFalse(prefs.isUseFtpServer(app))
            // A non-null activeClient means a polling client is running after the import.
            assertTrue(DeviceApplication.activeClient != null)
            // a file without servers leaves the polling as it is
            import("""{"configurator":{"silentSetting":true}}""")
            assertTrue(prefs.isSilentSetup(app) && DeviceApplication.activeClient != null)
        } finally {
            // Stops the client even when an assertion fails, so it does not outlive the test.
            DeviceApplication.dispatcher.setClientRunning(false, app)
        }
    }

    /** Picks [file] in the chooser that the import row opens. */
    private fun importFile(file: File) {
        find<View>(R.id.import_app_setting).performClick()
        val chooser = tab.fileChooserDialog
        // The import row must have opened the chooser.
        assertTrue(chooser.isShowing)
        val files = chooser.listObject.adapter
        // Finds the chooser row whose item equals the file (File equality compares paths) and
        // clicks it. first throws if the file is not listed.
        chooser.listObject.performItemClick(null, (0 until files.count).first { files.getItem(it) == file }, 0)
        // Lets the import finish before the caller asserts.
        idle()
    }
}
