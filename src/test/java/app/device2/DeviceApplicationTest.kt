/*
 * Starts the core directly and feeds it work the way the device would: files closed in the RS
 * folder, hardware scanner broadcasts, setting-action broadcasts, media mounts and a verification
 * server. The core works on its own threads and posts to the main looper, so each check goes
 * through await, which idles the looper and polls. Results are read from the shadow application's
 * broadcasts, started activities and services, the log and the preferences.
 */
package app.device2

import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.FileObserver
import android.os.Looper
import android.view.View
import app.settings.Logger
import app.settings.SettingsPrefs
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
import org.robolectric.shadows.ShadowLog
import rs.device.configurator.DeviceHost
import rs.device.configurator.R
import rs.device.configurator.ui.SettingActivity
import rs.device.configurator.utils.CryptUtils
import verify.VerificationServer
import java.io.File

/** The core that ConfiguratorService makes, and the jobs it takes from files, scans and broadcasts. */
@RunWith(RobolectricTestRunner::class)
class DeviceApplicationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A one-line script whose only effect is the broadcast rs.test.APPLIED, so seeing that
     * broadcast shows the script was applied.
     */
    private val config = "#!DeviceConfig\nsystem.broadcast=\"rs.test.APPLIED\";\n"

    @Before fun host() = DeviceHost.registerSystemServices()

    /**
     * Each pair is stored through SettingsPrefs, so the core reads it like a setting chosen on the
     * device.
     */
    private fun prefs(vararg values: Pair<String, Any>) =
        values.forEach { SettingsPrefs.prefs.putPreference(it.first, it.second, app) }

    /** What ConfiguratorService.onCreate does (the service itself: ConfiguratorServiceTest). */
    private fun startCore() = DeviceApplication(app)

    /** Runs the main looper while the core's threads work, until [found] gives a value (10 s at most). */
    private fun <T> await(found: () -> T?): T {
        // Runs up to 100 rounds of idling the main looper, checking and sleeping 100 ms; a null
        // from found means try again.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            found()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("timed out")
    }

    private fun sent(action: String) = shadowOf(app).broadcastIntents.lastOrNull { it.action == action }

    private fun started(className: String) = await {
        // Drains the started-activity queue until an activity of that class turns up. Others are
        // consumed and dropped, and an empty queue yields null, so await tries again.
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == className }
    }

    /**
     * Uses the same action and extra as the hardware scanner's decode broadcast.
     */
    private fun scan(data: String) =
        app.sendBroadcast(Intent("scanner.intent.ACTION_DECODE").putExtra("data_string", data))

    @Test
    fun filesWrittenIntoRsAreImported() {
        prefs("use_settings_folder" to true, "silent_setup" to true)
        val core = startCore()
        Thread.sleep(300) // the start-up pass over RS/ is done
        fun write(name: String, text: String) {
            File(DeviceApplication.rsFolder, name).writeText(text)
            core.folderObserver.onEvent(FileObserver.CLOSE_WRITE, name) // what inotify reports
        }
        // With silent_setup on, an .rs file is applied without a screen, so its broadcast is the
        // sign that it ran.
        write("silent.rs", config)
        await { sent("rs.test.APPLIED") }
        write("profile.scan", "<scanner/>") // the scanner app gets it as RS/profile.xml
        await { ShadowLog.getLogs().firstOrNull { it.msg.startsWith("[importScannerSettings]: import") && "RS/profile.xml" in it.msg } }
        write("keys.remap", "<keys/>")
        // A .remap file starts the programmable key service, with the file's path in the filepath
        // extra.
        val keys = await { generateSequence { shadowOf(app).nextStartedService }.firstOrNull { it.action == "action.PROGRAMMABLE_KEY_SERVICE" } }
        assertTrue(keys.getStringExtra("filepath")!!.endsWith("RS/keys.remap"))

        // With silent_setup off, the same kind of file opens SettingActivity with the script in
        // system_barcode instead.
        prefs("silent_setup" to false)
        write("shown.rs", config)
        val intent = started(SettingActivity::class.java.name)
        assertEquals(config, intent.getStringExtra("system_barcode"))
        // Built with that intent, the activity shows its dialog with the apply progress visible.
        val activity = Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()
        await { activity.dialog?.takeIf { it.isShowing } }
        assertEquals(View.VISIBLE, activity.dialogView.findViewById<View>(R.id.default_progress_setting_apply).visibility)
    }

    @Test
    fun scannedConfigInBarcodeSetupModeOpensTheApply() {
        startCore()
        // These settings are stored after the core starts, yet the scan below still opens the
        // apply screen, so they are read when a scan arrives.
        prefs("use_scanner" to true, "secret_key" to "0123456789abcdef")
        scan(config)
        var intent = started(SettingActivity::class.java.name)
        assertEquals(config, intent.getStringExtra("system_barcode"))
        // Each default is the opposite of the expected value, so a missing crypt extra fails the
        // check.
        assertFalse(intent.getBooleanExtra("crypt", true))

        // The encrypted form decrypts back to the same script, and crypt marks that it came
        // encrypted.
        scan(CryptUtils.encrypt(app, config))
        intent = started(SettingActivity::class.java.name)
        assertEquals(config, intent.getStringExtra("system_barcode"))
        assertTrue(intent.getBooleanExtra("crypt", false))
    }

    @Test
    fun settingActionBroadcastIsApplied() {
        startCore()
        // key, setting and params make up the script line system.broadcast="rs.test.KEY", and
        // silent applies it with no screen.
        app.sendBroadcast(Intent("rs.master.SETTING_ACTION").putExtra("key", "system")
            .putExtra("setting", "broadcast").putExtra("params", "\"rs.test.KEY\"").putExtra("silent", true))
        await { sent("rs.test.KEY") }

        // settings_full_data carrying script text opens the apply screen instead.
        app.sendBroadcast(Intent("rs.master.SETTING_ACTION").putExtra("settings_full_data", config))
        assertEquals(config, started(SettingActivity::class.java.name).getStringExtra("system_barcode"))

        // a file named by the broadcast is applied; once applied, only one on the storage is removed
        prefs("delete_temp_files" to true)
        for ((dir, removed) in listOf(app.filesDir to false, Environment.getExternalStorageDirectory() to true)) {
            val file = File(dir, "sent.rs").apply { parentFile!!.mkdirs(); writeText(config) }
            app.sendBroadcast(Intent("rs.master.SETTING_ACTION").putExtra("settings_full_data", Uri.fromFile(file).toString()))
            assertEquals(config, started(SettingActivity::class.java.name).getStringExtra("system_barcode"))
            assertEquals(!removed, file.exists())
        }
    }

    @Test
    fun scannedProvisioningJsonStartsManagedProvisioning() {
        startCore()
        // The JSON keys are DevicePolicyManager extra names. The short component
        // com.example.mdm/.Admin expands to com.example.mdm.Admin, and the SSID comes out wrapped
        // in quotes.
        scan("""{"android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME":"com.example.mdm/.Admin",""" +
            """"android.app.extra.PROVISIONING_WIFI_SSID":"Office","android.app.extra.PROVISIONING_SKIP_ENCRYPTION":true}""")
        val intent = await { shadowOf(app).nextStartedActivity }
        assertEquals(DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE_FROM_TRUSTED_SOURCE, intent.action)
        assertEquals(ComponentName("com.example.mdm", "com.example.mdm.Admin"),
            intent.getParcelableExtra<ComponentName>(DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME))
        assertEquals("\"Office\"", intent.getStringExtra(DevicePolicyManager.EXTRA_PROVISIONING_WIFI_SSID))
        assertTrue(intent.getBooleanExtra(DevicePolicyManager.EXTRA_PROVISIONING_SKIP_ENCRYPTION, false))
    }

    @Test
    fun mountedCardIsUnmountedWhenCardMountingIsOff() {
        prefs("card_mount" to false)
        startCore()
        app.sendBroadcast(Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///storage/sdcard1")))
        // The log line records the mount state false that card_mount asks for.
        await { ShadowLog.getLogs().firstOrNull { it.msg == "[mountAllStorage]: mounting state false" } }
    }

    @Test
    fun refusedVerificationSendsTheDeviceToTheLockScreen() {
        // The core checks this local server at start; its refusal opens the lock screen with the
        // server's last uuid.
        VerificationServer().use { server ->
            prefs("verify_server" to "http://127.0.0.1:${server.port}")
            startCore()
            val intent = started("rs.lock.screen.verify.MainActivity")
            assertEquals(server.lastUuid, intent.getStringExtra("uuid"))
            // the lock screen's apk is not among the assets here: no empty copy is left for next time
            assertFalse(File(app.cacheDir, "lock_launcher.apk").exists())
            // The device is left marked as not verified.
            assertFalse(SettingsPrefs.prefs.isVerifyDevice(app))
        }
    }

    @Test
    fun logLinesLandInRsLog() {
        startCore()
        scan("no settings here")
        shadowOf(Looper.getMainLooper()).idle()
        // The log file sits at RS/Log/RSMaster.log, and each line ends with a tab, the level
        // letter D, a tab and the message.
        assertEquals(File(DeviceApplication.rsFolder, "Log/RSMaster.log").path, Logger.logFile.path)
        assertTrue(Logger.logFile.readLines().any { it.endsWith("\tD\tReceive: no settings here") })
    }
}
