/*
 * Builds DeviceControlApi on the shadow application, then checks the Wi-Fi channel lists and how
 * the maker's service gets bound.
 */
package app.install

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import rs.device.configurator.DeviceHost

/** The default brand back-end, made as DeviceApplication makes it, with the maker's service bound. */
@RunWith(RobolectricTestRunner::class)
class DeviceControlApiTest {
    @Test
    fun wifiChannelsReadBackAsTheyWereSet() {
        DeviceHost.registerSystemServices()
        // Idling the main looper lets the service binding started by the constructor complete
        // before the calls.
        val api = DeviceControlApi(RuntimeEnvironment.getApplication()).also { ShadowLooper.idleMainLooper() }
        // Band 1 takes the 5 GHz list, here in bracket form, and band 2 takes the 2.4 GHz list,
        // here as a range; both calls return 0.
        assertEquals(0, api.changeWifiChannels(1, "[36, 40, 149]"))
        assertEquals(0, api.changeWifiChannels(2, "1-6"))
        // The clone device sends these back to changeWifiChannels, so they must be channel numbers.
        assertEquals("36,40,149", api.getWifiChannels5Ghz())
        assertEquals("1,2,3,4,5,6", api.getWifiChannels24Ghz())
        // Channel 7 in a 5 GHz list is refused with a code other than 0.
        assertEquals(235, api.changeWifiChannels(1, "36,7"))
    }

    @Test
    fun callsBeforeTheMakersServiceAnswersBindItOnce() {
        DeviceHost.registerSystemServices()
        val app = RuntimeEnvironment.getApplication()
        val api = DeviceControlApi(app)
        val bound = shadowOf(app).boundServiceConnections.size
        repeat(3) { api.enableEthernet(true) } // each finds the maker's device manager not yet bound
        ShadowLooper.idleMainLooper()
        // The three early calls add no service connection beyond those already there after the
        // constructor.
        assertEquals(bound, shadowOf(app).boundServiceConnections.size)
    }
}
