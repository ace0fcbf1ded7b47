/*
 * Robolectric tests for MainActivity: the two tabs it opens with, the password dialog that the app
 * lock shows on every resume, and the barcode setup button. That button hands a scanner profile to
 * an import receiver and then reacts to scanned configs. Preferences are written before the
 * activity is built, so its first resume already sees them. The barcode test starts
 * ConfiguratorService from the intent the activity asked for, and then sends the broadcasts a
 * scanner would.
 */
package rs.device.configurator.ui

import android.app.AlertDialog
import android.content.ComponentName
import android.device.ScanManager
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.text.InputType
import android.widget.EditText
import app.server.settings.SettingsFragment
import app.settings.SettingsPrefs
import com.google.android.material.tabs.TabLayout
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rs.device.configurator.ConfiguratorService
import rs.device.configurator.DeviceHost
import rs.device.configurator.R

/** The main screen, its app lock and barcode setup. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the service the activity asked for, as Android would. */
    private fun startService() {
        DeviceHost.registerSystemServices()
        // nextStartedService is the intent the activity passed to startService. startCommand(0, 1)
        // then runs onStartCommand with no flags and start id 1.
        Robolectric.buildService(ConfiguratorService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        idle()
    }

    @Test fun opensWithTwoTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.main_tab_layout)
        // The tab titles must appear in this order.
        assertEquals(listOf("General", "Server"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        idle()
        // The first page exists only after the looper has run.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("f0") is SettingsFragment)
    }

    @Test fun appLockAsksForThePassword() {
        // Written before the activity is built, so the lock applies from the first resume.
        SettingsPrefs.prefs.putPreference("lock_app", true, app)
        SettingsPrefs.prefs.putPreference("lock_app_pass", "1234", app)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        idle()
        val dialog = activity.passwordDialog!!
        assertTrue(dialog.isShowing)
        val field = dialog.findViewById<EditText>(R.id.value_et)
        // The password field masks what is typed.
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, field.inputType)
        val enter = dialog.getButton(DialogInterface.BUTTON_POSITIVE)

        field.setText("12")
        enter.performClick()
        // A wrong entry clears the field and shows the "incorrect" toast.
        assertEquals("", field.text.toString())
        assertEquals(app.getString(R.string.password_incorrect), ShadowToast.getTextOfLatestToast())
        // The field is now empty, so the same button gives the "empty" toast and the dialog stays
        // open.
        enter.performClick()
        assertEquals(app.getString(R.string.passwords_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        field.setText("1234")
        enter.performClick()
        // The stored password closes the dialog.
        assertFalse(dialog.isShowing)

        // coming back asks again; Cancel closes the app
        controller.pause().resume()
        idle()
        // A new dialog is asked for after resuming; its Cancel finishes the activity.
        activity.passwordDialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test fun barcodeSetupImportsTheProfileAndAppliesAScannedConfig() {
        val importer = ComponentName("com.obrovik.datawedge", "com.obrovik.datawedge.ImportReceiver")
        // Registers a receiver for the import action with the shadow package manager, so the
        // activity finds something that handles that action.
        shadowOf(app.packageManager).apply {
            addReceiverIfNotPresent(importer)
            addIntentFilterForReceiver(importer, IntentFilter("action.IMPORT_SCANNER_CONFIG"))
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        startService()

        activity.findViewById<android.view.View>(R.id.barcode_setup_device_btn).performClick()
        idle()
        // Takes the last broadcast sent with the import action.
        val sent = shadowOf(app).broadcastIntents.last { it.action == "action.IMPORT_SCANNER_CONFIG" }
        assertEquals("DC", sent.getStringExtra("profileName"))
        // The path in the broadcast must hold a byte-for-byte copy of the bundled profile asset.
        assertEquals(app.assets.open("DC_scanner_property.xml").readBytes().toList(),
            File(sent.getStringExtra("configFilepath")!!).readBytes().toList())
        val dialog: AlertDialog = activity.barcodeSetupDialog!!
        // After setup the dialog stays open and the scanner preference is on.
        assertTrue(dialog.isShowing && SettingsPrefs.prefs.isScannerEnabled(app))

        val config = "#!DeviceConfig\n system.wifi=on;"
        // Simulates a decode from the scanner that carries the config text.
        app.sendBroadcast(Intent("scanner.intent.ACTION_DECODE").putExtra("data_string", config))
        idle()
        val apply = shadowOf(app).nextStartedActivity
        // The scanned config is handed to SettingActivity under the system_barcode extra.
        assertEquals(SettingActivity::class.java.name, apply.component!!.className)
        assertEquals(config, apply.getStringExtra("system_barcode"))
        // the trigger is locked while the scanned config is applied, and unlocked when its screen ends
        assertTrue(ScanManager().triggerLockState)
        val applying = Robolectric.buildActivity(SettingActivity::class.java, apply).setup().get()
        val end = System.currentTimeMillis() + 20_000
        // Polls for up to 20 seconds of real time. Each pass idles the looper and sleeps, giving
        // work off the main thread time to finish, until the applying screen finishes.
        while (!applying.isFinishing && System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertFalse(ScanManager().triggerLockState)

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Cancel closes the dialog and turns the scanner preference off.
        assertFalse(dialog.isShowing || SettingsPrefs.prefs.isScannerEnabled(app))
    }
}
