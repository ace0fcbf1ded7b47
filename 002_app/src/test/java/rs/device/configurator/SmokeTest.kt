package rs.device.configurator

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test fun runs() {
        val ctx = RuntimeEnvironment.getApplication()
        assertEquals("rs.device.configurator", ctx.packageName)
        assertEquals("Device Configurator", ctx.getString(R.string.app_name))
    }
}
