package rs.device.configurator

import android.content.Context
import android.os.IDeviceIdleController
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

/**
 * The host's part that Robolectric lacks: a device registers the system services that the app
 * looks up by name. Call it before the app's device class is made (tests and AppStart).
 */
object DeviceHost {
    fun registerSystemServices() {
        ShadowServiceManager.addBinderService(
            Context.DEVICE_IDLE_CONTROLLER,
            IDeviceIdleController::class.java,
            ReflectionHelpers.createNullProxy(IDeviceIdleController::class.java)
        )
    }
}
