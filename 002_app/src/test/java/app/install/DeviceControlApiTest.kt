package app.install

import android.content.ComponentName
import android.content.Intent
import com.obrovik.usdkplus.IProfileManagerPlus
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import rs.device.configurator.DeviceHost
import java.io.File

/** Issue 3: the default brand back-end, made as DeviceApplication makes it, with the maker's service bound. */
@RunWith(RobolectricTestRunner::class)
class DeviceControlApiTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The device maker's profile service, served to the back-end's bindService as the device would. */
    private fun boundApi(): DeviceControlApi {
        DeviceHost.registerSystemServices()
        val intent = Intent("com.obrovik.usdkplus.profileserviceplus").setPackage("com.obrovik.usdk.profile")
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName("com.obrovik.usdk.profile", "ProfileServicePlus"), IProfileManagerPlus.Stub()
        )
        return DeviceControlApi(app).also { ShadowLooper.idleMainLooper() }
    }

    @Test
    fun wifiChannelsReadBackAsTheyWereSet() {
        val api = boundApi()
        assertEquals(0, api.changeWifiChannels(1, "[36, 40, 149]"))
        assertEquals(0, api.changeWifiChannels(2, "1-6"))
        // The clone device sends these back to changeWifiChannels, so they must be channel numbers.
        assertEquals("36,40,149", api.getWifiChannels5Ghz())
        assertEquals("1,2,3,4,5,6", api.getWifiChannels24Ghz())
        assertEquals(235, api.changeWifiChannels(1, "36,7"))
    }

    @Test
    fun installEndsWhenTheDeviceReportsTheResult() {
        val apk = File(app.cacheDir, "app.apk").apply { writeText("apk") }
        // Waits for the install callback (PackageInstallCallback); without it this gives 231 after a minute.
        assertEquals(0, boundApi().installApplication(listOf(apk.path), isDelete = false, specificPath = true))
    }
}
