/*
 * Runs settings scripts through DeviceApplication.applySettings and checks their effects on the
 * shadowed device. The handler copies each message it gets. apply() idles the main looper until
 * the end message 10002 arrives or 20 s pass, and returns the message codes in order. In those
 * codes 10001 comes first, then one 10003 per line run, each carrying its position and the line
 * count. Other tests call SettingParser and SettingObject directly to pin down the parsing rules
 * and the lock-password block.
 */
package rs.device.configurator.settings

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Process
import android.os.storage.StorageManager
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import app.device2.DeviceApplication
import app.settings.SettingsPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import org.robolectric.shadows.StorageVolumeBuilder
import rs.device.configurator.ConfiguratorService
import rs.device.configurator.DeviceHost
import rs.device.configurator.ui.SettingActivity
import rs.device.configurator.utils.BrightnessUtil
import rs.device.configurator.utils.CryptUtils
import rs.device.configurator.utils.PreferencesUtils
import java.io.File
import java.util.Base64

/** Settings scripts applied through DeviceApplication's dispatcher, as SettingActivity applies them. */
@RunWith(RobolectricTestRunner::class)
class SettingScriptTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val messages = mutableListOf<Message>()
    private val handler = object : Handler(Looper.getMainLooper()) {
        // Looper recycles a message after dispatch, so a copy is kept instead of the original.
        override fun handleMessage(msg: Message) { messages += Message.obtain(msg) }
    }

    @Before
    fun start() {
        SettingsPrefs.prefs.putPreference("verify_device", true, app) // no look-up of the verify server
        DeviceHost.registerSystemServices()
        Robolectric.buildService(ConfiguratorService::class.java).create()
    }

    /** Runs a script as SettingActivity does and waits for the end message. */
    private fun apply(script: String): List<Int> {
        messages.clear()
        DeviceApplication.applySettings(app, script, handler, false)
        val end = System.currentTimeMillis() + 20000
        // The script runs off the main thread and posts its messages to the main looper, which has
        // to be idled for handleMessage to run.
        while (messages.none { it.what == 10002 } && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return messages.map { it.what }
    }

    /**
     * -1 means the setting was never written.
     */
    private fun brightness() = Settings.System.getInt(app.contentResolver, "screen_brightness", -1)

    @Test
    fun plainScriptChangesTheDevice() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.other"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.other" }
            requestedPermissions = arrayOf("android.permission.CAMERA")
            // Flag 0 means the permission is requested but not granted, so the grant line has
            // something to grant.
            requestedPermissionsFlags = intArrayOf(0) // requested, not granted
        })
        val wifi = app.getSystemService(WifiManager::class.java)
        shadowOf(wifi).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setNetworkId(1) })
        val codes = apply("""#!DeviceConfig
            wifi.addwifi=[ssid="Office", password="secret12"];
            display.brightness=40;
            sound.media=60;
            time.hourformat=24;
            app.disable="com.example.other";
            app.grantpermissions="com.example.other";""")

        // Six lines give six 10003 messages between the start and end codes.
        assertEquals(listOf(10001, 10003, 10003, 10003, 10003, 10003, 10003, 10002), codes)
        // Each progress message carries an int array of the line's position and the total count:
        // [1, 6] up to [6, 6].
        assertEquals((1..6).map { listOf(it, 6) }, messages.filter { it.what == 10003 }.map { (it.obj as IntArray).toList() })
        assertTrue(wifi.configuredNetworks.any { it.SSID == "\"Office\"" })
        // The percentage indexes BrightnessUtil.screenTable, so 40 must land on entry 40.
        assertEquals(BrightnessUtil.screenTable[40], brightness())
        val audio = app.getSystemService(AudioManager::class.java)
        // The volume is the percentage of the stream maximum, rounded up: with a maximum of 15,
        // ceil(60 * 15 / 100.0) = 9.
        assertEquals(Math.ceil(60 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100.0).toInt(),
            audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals("24", Settings.System.getString(app.contentResolver, Settings.System.TIME_12_24))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            app.packageManager.getApplicationEnabledSetting("com.example.other"))
        // the default brand grants through DeviceControlApi, that is the maker's device manager
        assertEquals(setOf("com.example.other/android.permission.CAMERA"), DeviceHost.profileService.deviceManagerEx.grantedPermissions)
    }

    @Test
    fun encryptedScriptAndPasswordBlock() {
        PreferencesUtils.changeSecretKey("0123456789abcdef", app)
        // An encrypted script is decrypted with the key set just above before it is parsed.
        apply(CryptUtils.encrypt(app, "#!DeviceConfig\ndisplay.brightness=70;"))
        assertEquals(BrightnessUtil.screenTable[70], brightness())

        PreferencesUtils.changeLockSetting(true, app)
        PreferencesUtils.changeLockPassword("1234", app)
        // A locked device given the wrong password in the block runs nothing: only the end message
        // arrives and brightness stays at 70.
        assertEquals(listOf(10002), apply("#!DeviceConfig\n[\"4321\"]\ndisplay.brightness=10;"))
        assertEquals(BrightnessUtil.screenTable[70], brightness())
    }

    @Test
    fun displayLinesAndAnUnknownGroupThatEndsTheRun() {
        // 14 % has no entry of its own: the entry below it counts. 3 minutes is no sleep time and
        // leaves the 2 minutes set before.
        val codes = apply("#!DeviceConfig\ndisplay.brightness=14;\ndisplay.sleep=2;\ndisplay.sleep=3;\nfoo.bar=1;\ndisplay.brightness=90;")
        // Four progress messages cover the lines up to foo.bar. The unknown group ends the run
        // there, so brightness=90 never applies.
        assertEquals(listOf(10001, 10003, 10003, 10003, 10003, 10002), codes)
        assertEquals(BrightnessUtil.screenTable[11], brightness())
        // 2 minutes is 120000 ms of screen-off timeout.
        assertEquals(120000, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT))
    }

    @Test
    fun keyAndBandLines() {
        // A key list with an empty entry is skipped, and the lines after it still run.
        val codes = apply("#!DeviceConfig\nkeys.disable=\"19,\";\nwifi.band=1;\ndisplay.brightness=40;")
        // Only the end code and the later effects are checked, not how many progress messages the
        // skipped line produced.
        assertEquals(10002, codes.last())
        assertEquals(BrightnessUtil.screenTable[40], brightness())
        // band 1 is 2.4 GHz
        assertEquals(66, Settings.System.getInt(app.contentResolver, "wifi_24.config"))
        assertEquals(0, Settings.System.getInt(app.contentResolver, "wifi_5.config"))
    }

    @Test
    fun scannerImportFromTheMediaCard() {
        val card = File(app.filesDir, "card")
        // One primary emulated volume and one removable card, so /mediacard/ has a removable
        // volume to resolve to.
        shadowOf(app.getSystemService(StorageManager::class.java)).apply {
            addStorageVolume(StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build())
            addStorageVolume(StorageVolumeBuilder("card", card, "SD card", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsRemovable(true).build())
        }
        File(card, "RS/profile.scan").apply { parentFile!!.mkdirs(); writeText("<scanner/>") }
        assertEquals(10002, apply("#!DeviceConfig\nscanner.import=\"/mediacard/RS/profile.scan\";").last())
        // found on the card under the path that follows /mediacard/, and handed on as .xml
        assertTrue(File(card, "RS/profile.xml").exists())
    }

    @Test
    fun rsCoreScriptReachesTheDevice() {
        // A script with the RSCore header uses call syntax instead of key=value lines and reaches
        // the same device code.
        val codes = apply("#!RSCore\nUROVOService.setBrightness(0, 29);\nUROVOService.setTime(true, false);")
        assertEquals(10002, codes.last())
        assertEquals(BrightnessUtil.screenTable[29], brightness())
        // setTime(true, false) turns automatic time on and automatic time zone off.
        assertEquals(1, Settings.Global.getInt(app.contentResolver, Settings.Global.AUTO_TIME))
        assertEquals(0, Settings.Global.getInt(app.contentResolver, Settings.Global.AUTO_TIME_ZONE))
    }

    @Test
    fun wifiCertChunksAreWrittenUnderRS() {
        // The PEM text is sent base64-encoded. Splitting at 12 characters, a multiple of 4, leaves
        // two chunks that each decode on their own, the first to 9 bytes.
        val data = Base64.getEncoder().encodeToString("-----BEGIN CERTIFICATE-----\nMIIB\n".toByteArray())
        val line = "security.addwificert=[ssid=\"Office\", file=\"ca.pem\", part=%d, parts=2, data=\"%s\"];"
        // Part 2 comes before part 1, so the written file is right only if the chunks are ordered
        // by part number, not by arrival.
        val script = "#!DeviceConfig\n" + line.format(2, data.substring(12)) + "\n" + line.format(1, data.substring(0, 12))
        // The core makes RS/ once per process (its rsFolder); this test's storage is new.
        val file = File(Environment.getExternalStorageDirectory(), "RS/ca.pem").also { it.parentFile!!.mkdirs() }
        // This action and the system_barcode extra are how SettingActivity takes a script to
        // apply.
        val intent = Intent(app, SettingActivity::class.java).setAction("rs.settings.APPLY_DEVICE_SETTING")
            .putExtra("system_barcode", script)
        Robolectric.buildActivity(SettingActivity::class.java, intent).setup()
        val end = System.currentTimeMillis() + 20000
        // Nothing else signals the end here, so the test waits until the file appears or 20 s
        // pass.
        while (!file.exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("-----BEGIN CERTIFICATE-----\nMIIB\n", file.readText())
    }

    @Test
    fun parserRules() {
        // Parsing drops comments and blank lines and removes whitespace outside quotes, including
        // around the dot and inside brackets. A semicolon inside quotes does not end a line.
        val lines = SettingParser().parse("#!DeviceConfig\n// a comment; \"quoted\"\n" +
            " app . notification = [app =\"x y\", enabled = false]; // trailing\n\n" +
            "wifi.addwifi=[ssid=\"My Net\", password=\"p;w\"];\n  wifi.enable = true ;", app)!!
        assertEquals(listOf("app.notification=[app=\"x y\",enabled=false];",
            "wifi.addwifi=[ssid=\"My Net\",password=\"p;w\"];", "wifi.enable=true;"), lines)
        assertEquals("x y", SettingObject(lines[0]).getString("app"))
        assertEquals(false, SettingObject(lines[0]).getBoolean("enabled"))
        assertEquals("p;w", SettingObject(lines[1]).getString("password"))
        assertEquals("enable", SettingObject(lines[2]).getChildSetting()?.getName())
        // A final line without its semicolon makes the whole parse return null, not just drop that
        // line.
        assertNull(SettingParser().parse("#!DeviceConfig\nwifi.enable=true;\nwifi.enable=false", app))
    }

    @Test
    fun passwordBlockWhenLocked() {
        PreferencesUtils.changeLockSetting(true, app)
        PreferencesUtils.changeLockPassword("1234", app)
        // The password block may stand on its own line or run straight on from the header. Either
        // way it is removed from the result.
        assertEquals(listOf("wifi.enable=true;"), SettingParser().parse("#!DeviceConfig\n[\"1234\"]\nwifi.enable=true;", app))
        assertEquals(listOf("wifi.enable=true;"), SettingParser().parse("#!DeviceConfig[\"1234\"]wifi.enable=true;", app))
        // When the device is locked, a script without the block parses to null.
        assertNull(SettingParser().parse("#!DeviceConfig\nwifi.enable=true;", app))
    }
}
