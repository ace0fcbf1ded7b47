package rs.device.configurator.data

import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Environment
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rs.device.configurator.DeviceHost
import rs.device.configurator.library.Const

@RunWith(RobolectricTestRunner::class)
class DeviceHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val device: DeviceHelper

    init {
        DeviceHost.registerSystemServices()
        device = DeviceHelper(app)
    }

    @Test
    fun screenSleepIsWrittenToSystemSettingsAndReadBack() {
        assertEquals(Const.EXECUTE_COMPLETE, device.screenSleep(2f))
        assertEquals(120000, Settings.System.getInt(app.contentResolver, "screen_off_timeout"))
        assertEquals(2f, device.getDisplaySleep())
        // A value outside the fixed list is refused and leaves the setting as it was.
        assertEquals(Const.INCORRECT_VALUE, device.screenSleep(3f))
        assertEquals(2f, device.getDisplaySleep())
    }

    @Test
    fun wifiIsSwitchedAndItsNetworksClearedThroughWifiManager() {
        val wifi = app.getSystemService(WifiManager::class.java)
        device.enableWifi(false)
        assertFalse(wifi.isWifiEnabled)
        assertEquals(Const.EXECUTE_COMPLETE, device.addWifi("Office", "secret123"))
        assertTrue(wifi.isWifiEnabled)
        assertEquals(listOf("\"Office\""), wifi.configuredNetworks.map(WifiConfiguration::SSID))
        assertEquals(Const.EXECUTE_COMPLETE, device.clearWifiList())
        assertTrue(wifi.configuredNetworks.isEmpty())
    }

    @Test
    fun installWaitsForTheInstallCallbackAndRemovesTheInstaller() {
        val apk = File(Environment.getExternalStorageDirectory(), "RS/app.apk")
        apk.parentFile!!.mkdirs()
        apk.writeText("apk")
        assertEquals(Const.EXECUTE_COMPLETE, device.installApplication(listOf("RS/app.apk")))
        assertFalse(apk.exists())
    }
}
