/*
 * Builds the core against a fake MeSdkService and checks what that fake records. Before each test
 * the brand and the fake binder are set up, so that building DeviceApplication picks
 * DeviceController, and core() then returns it from DeviceApplication.currentDevice. Each test
 * drives the controller or the dispatcher and asserts on the fake's recorded state.
 */
package app.device

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Looper
import app.broadcast.ReceiverState
import app.device2.DeviceApplication
import com.quariza.sdk.IProfileManager
import com.quariza.sdk.MeSdkService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers
import rs.device.configurator.DeviceHost

/** On a "quariza" device the core drives the device through the MeSdkService system service. */
@RunWith(RobolectricTestRunner::class)
class DeviceControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val service = MeSdkService()

    @Before fun quarizaDevice() {
        DeviceHost.registerSystemServices()
        // Build.BRAND is static and final, so it is set by reflection; it must be set before
        // core() runs for the brand to count.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "quariza")
        // The fake is registered under the service name the core looks up, so those lookups reach
        // it.
        ShadowServiceManager.addBinderService("MeSdkService", IProfileManager::class.java, service)
    }

    private fun core(): DeviceController {
        // Building DeviceApplication fills DeviceApplication.currentDevice; the cast throws if a
        // back-end other than DeviceController was chosen.
        DeviceApplication(app)
        return DeviceApplication.currentDevice as DeviceController
    }

    @Test fun corePicksDeviceControllerAndScannerRoundTrips() {
        // This value is set before core() because the build number is logged while the core is
        // being built.
        service.restrictions.values["ro.build.display.id"] = "QZ-7.1"
        val device = core()
        assertTrue(ShadowLog.getLogsForTag("RSMaster").any { it.msg == "[INFO]: Build number: QZ-7.1" })

        device.setScannerEnabled(false)
        assertFalse(service.scanner.enabled)
        assertFalse(device.isScannerEnabled())
        device.setScannerEnabled(true)
        assertTrue(device.isScannerEnabled())
    }

    @Test fun deviceConfigScriptReachesTheService() {
        val home = ComponentName("com.example.home", "com.example.home.Home")
        shadowOf(app.packageManager).apply {
            // A flags entry of 0 leaves CAMERA not granted, so the script's grant has something to
            // change.
            installPackage(PackageInfo().apply { packageName = "com.example.one"; requestedPermissions = arrayOf("android.permission.CAMERA"); requestedPermissionsFlags = intArrayOf(0) })
            addActivityIfNotPresent(home)
            // The MAIN/LAUNCHER filter makes Home the launcher activity that system.setlauncher
            // finds for its package.
            addIntentFilterForActivity(home, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        core()
        DeviceApplication.dispatcher.applySettings(app, "#!DeviceConfig\nwifi.country=\"DE\";\nsystem.statusbar=false;\n" +
            "keys.remap=true;\napp.grantpermissions=\"com.example.one\";\nsystem.setlauncher=\"com.example.home\";\n" +
            "app.addwhitelist=\"com.example.one, com.example.two\";\n", null, true)
        shadowOf(Looper.getMainLooper()).idle()
        val end = System.currentTimeMillis() + 10_000 // the core applies the lines on a thread of their own
        // Polls every 20 ms for the whitelist to fill, up to the 10 s deadline; past the deadline
        // the loop just stops, and the assertions below report what is missing.
        while (service.restrictions.restricted.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)

        assertEquals("DE", service.network.countryCode)
        assertEquals("0", service.restrictions.values["System-statusbar_pull_enable"])
        assertTrue(service.keyRemap.remapEnabled)
        // The comma-separated whitelist value is split and trimmed into two entries.
        assertEquals(listOf("com.example.one", "com.example.two"), service.restrictions.restricted)
        assertEquals(setOf("com.example.one/android.permission.CAMERA"), service.applications.grantedPermissions)
        assertEquals(home, service.applications.defaultLauncher)
        // an installer source that is let through reports success
        assertEquals(0, (DeviceApplication.currentDevice as DeviceController).setPackageInstaller("com.example.store", true))
        assertEquals(listOf("com.example.store"), service.restrictions.allowed)
    }

    @Test fun packageInstallReportsThroughReceiverState() {
        val state = ReceiverState()
        core().addPackageObserver("com.example.app", state)
        // The fake reports an install with result 0, which reaches the observer registered just
        // before.
        service.applications.packageInstalled("com.example.app", 0)
        assertTrue(state.completed)
    }
}
