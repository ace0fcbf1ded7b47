/*
 * Supplies what a real device host would: a device-idle controller binder registered by name, and
 * a bind target for the maker's profile-service intent. Each call to registerSystemServices makes
 * a new profile Stub and keeps it in profileService, so a test can inspect what the app did
 * through it. It must run before the app's device classes look these services up.
 */
package rs.device.configurator

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IDeviceIdleController
import com.obrovik.usdkplus.IProfileManagerPlus
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

/**
 * The host's part that Robolectric lacks: a device registers the system services that the app
 * looks up by name, and serves the maker's profile service that its managers bind to. Call it
 * before the app's device class is made (tests and AppStart).
 */
object DeviceHost {
    /** The maker's profile service that the last call serves. */
    lateinit var profileService: IProfileManagerPlus.Stub

    fun registerSystemServices() {
        // The null proxy answers every method with a default value, enough for code that only
        // needs the lookup to succeed.
        ShadowServiceManager.addBinderService(
            Context.DEVICE_IDLE_CONTROLLER,
            IDeviceIdleController::class.java,
            ReflectionHelpers.createNullProxy(IDeviceIdleController::class.java)
        )
        // Bind requests are matched on this action and package, so an intent that differs in
        // either gets no connection.
        val profileIntent = Intent("com.obrovik.usdkplus.profileserviceplus").setPackage("com.obrovik.usdk.profile")
        // A bindService with a matching intent connects with this component name and the new Stub
        // as its binder. Because the Stub is new per call, its recorded state starts empty in each
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
            profileIntent, ComponentName("com.obrovik.usdk.profile", "ProfileServicePlus"),
            IProfileManagerPlus.Stub().also { profileService = it }
        )
    }
}
