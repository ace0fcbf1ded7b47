/*
 * Checks that launching MainActivity asks Android to start ConfiguratorService, and that creating
 * the service runs it in the foreground on the app's service channel. It also checks that the
 * app's global DeviceApplication instance is then based on that service.
 */
package rs.device.configurator

import app.device2.DeviceApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rs.device.configurator.ui.MainActivity

/** MainActivity starts ConfiguratorService, which goes foreground and makes the core. */
@RunWith(RobolectricTestRunner::class)
class ConfiguratorServiceTest {
    @Test
    fun mainActivityStartsTheServiceInTheForeground() {
        val app = RuntimeEnvironment.getApplication()
        DeviceHost.registerSystemServices()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Robolectric records the start request without running it, so the test builds the service
        // itself from that same intent.
        val intent = shadowOf(app).nextStartedService
        assertEquals(ConfiguratorService::class.java.name, intent.component?.className)
        // Only create() runs, so the foreground notification must already be posted in onCreate,
        // not in onStartCommand.
        val service = Robolectric.buildService(ConfiguratorService::class.java, intent).create().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notification)
        assertEquals(app.getString(R.string.channel_service_name), notification.channelId)
        // The service becomes the base context of the shared DeviceApplication, so the core runs
        // on the service's context.
        assertEquals(service, DeviceApplication.instance.baseContext)
    }
}
