/*
 * Drives the configurator's bound-service interface the way a remote client would. The binder
 * comes from ConfiguratorService.onBind, and every call writes an interface token plus arguments
 * into a Parcel, runs transact() and reads the reply. Results are checked through Robolectric's
 * shadows of Wi-Fi, the package manager and system settings. A shadowed ActivityManagerNative
 * holds the Configuration that locale changes go through. @Before registers the host's system
 * services before the service is built, because the service looks them up when it is created.
 */
package configurator.ipc

import android.app.ActivityManagerNative
import android.app.IActivityManager
import android.content.Context
import android.content.res.Configuration
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.IBinder
import android.os.Parcel
import configurator.ipc.RSMasterServiceStub.Companion as Tx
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import rs.device.configurator.ConfiguratorService
import rs.device.configurator.DeviceHost
import java.io.File
import java.lang.reflect.Proxy
import java.util.Locale
import java.util.TimeZone

/** The bound-service API, driven through transact() on the binder ConfiguratorService hands out. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RSMasterServiceTest.ActivityManagerHost::class])
class RSMasterServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var binder: IBinder

    @Before
    fun bind() {
        // Must run before the service is built, since creating it looks up these services and
        // binds to the maker's profile service.
        DeviceHost.registerSystemServices()
        val service = Robolectric.buildService(ConfiguratorService::class.java).create().get()
        // onBind answers this action with the binder whose onTransact the tests call directly.
        binder = service.onBind(Intent("rs.device.configurator.REMOTE_CONNECTION"))
    }

    /** Writes the call as a client's proxy would and returns the reply, read past the no-exception header. */
    private fun call(code: Int, descriptor: String = "rs.device.configurator.library.IRSMasterService",
                     args: Parcel.() -> Unit = {}): Parcel {
        // The token must come first: the stub checks it against its descriptor before reading
        // arguments, which is why wrongInterfaceIsRefused fails.
        val data = Parcel.obtain().apply { writeInterfaceToken(descriptor); args() }
        val reply = Parcel.obtain()
        // onTransact returns false for a code it does not know, so an unknown transaction fails
        // here rather than returning an empty reply.
        assertTrue(binder.transact(code, data, reply, 0))
        // If the service wrote an exception instead of a result, readException rethrows it here.
        // Otherwise it leaves the parcel positioned at the return value.
        reply.readException()
        return reply
    }

    /**
     * Booleans go over the wire as an int, 1 or 0, as generated AIDL proxies write them.
     */
    private fun Parcel.bool(b: Boolean) = writeInt(if (b) 1 else 0)
    /**
     * The leading 1 is the non-null flag that AIDL readers check before unparcelling. Writing a
     * bare 0 instead sends null, as the setAutoTimeConfig case below does.
     */
    private fun Parcel.parcelable(p: android.os.Parcelable) { writeInt(1); p.writeToParcel(this, 0) }
    private fun installPackage(name: String) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = name })

    @Test
    fun settersReachTheDeviceAndReadBack() {
        // Wi-Fi: the transaction named setCameraDisabled is the one that reaches enableWifi.
        call(Tx.TRANSACTION_setCameraDisabled) { bool(false) }
        assertEquals(0, call(Tx.TRANSACTION_isWifiEnabled).readInt())
        call(Tx.TRANSACTION_setCameraDisabled) { bool(true) }
        assertEquals(1, call(Tx.TRANSACTION_isWifiEnabled).readInt())

        assertEquals(0, call(Tx.TRANSACTION_setScreenBrightness) { writeInt(80) }.readInt())
        assertEquals(80, call(Tx.TRANSACTION_getScreenBrightness).readInt())
        // A value of 101 is refused with 216, where 80 above got 0. Only the return code is
        // checked, not whether the brightness stayed at 80.
        assertEquals(216, call(Tx.TRANSACTION_setScreenBrightness) { writeInt(101) }.readInt())

        // The locale goes through the shadowed activity manager, which sets the JVM default
        // Locale. getSystemLanguage then reads "de" back from it.
        assertEquals(0, call(Tx.TRANSACTION_setLocale) { writeString("de") }.readInt())
        assertEquals("de", call(Tx.TRANSACTION_getSystemLanguage).readString())

        val zone = AppConfig(0L, "Asia/Taipei", -1, -1)
        assertEquals(0, call(Tx.TRANSACTION_setAutoTimeConfig) { parcelable(zone) }.readInt())
        // Applying the AppConfig changes the JVM's default time zone.
        assertEquals("Asia/Taipei", TimeZone.getDefault().id)
        // A zero flag stands for a null AppConfig. The service answers 228 for it, the same code
        // the null package list gets below.
        assertEquals(228, call(Tx.TRANSACTION_setAutoTimeConfig) { writeInt(0) }.readInt())

        installPackage("com.example.game")
        // The boolean reads as "enabled": false leaves the package in the disabled state and true
        // enables it again.
        assertEquals(0, call(Tx.TRANSACTION_setPackageRestricted) { writeString("com.example.game"); bool(false) }.readInt())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            app.packageManager.getApplicationEnabledSetting("com.example.game"))
        call(Tx.TRANSACTION_setPackageRestricted) { writeString("com.example.game"); bool(true) }
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.packageManager.getApplicationEnabledSetting("com.example.game"))
    }

    @Test
    fun addWifiNetworkAddsWpaAndOpenNetworks() {
        val wpa = WifiConfig(0, "Office", "secret123", "", null, null)
        val open = WifiConfig(1, "Guest", "", "", null, null)
        assertEquals(0, call(Tx.TRANSACTION_addWifiNetwork) { parcelable(wpa) }.readInt())
        assertEquals(0, call(Tx.TRANSACTION_addWifiNetwork) { parcelable(open) }.readInt())
        // Keys are the SSIDs as WifiConfiguration stores them, wrapped in double quotes, so
        // lookups use "\"Office\"".
        val nets = (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).configuredNetworks.associateBy { it.SSID }
        // The pre-shared key is quoted as well, which is how WifiManager takes an ASCII
        // passphrase.
        assertEquals("\"secret123\"", nets.getValue("\"Office\"").preSharedKey)
        assertTrue(nets.getValue("\"Office\"").allowedKeyManagement[WifiConfiguration.KeyMgmt.WPA_PSK])
        // An empty password gives an open network with no key management.
        assertTrue(nets.getValue("\"Guest\"").allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE])
        assertTrue(nets.getValue("\"Guest\"").hiddenSSID)
    }

    @Test
    fun installAndDeleteReportTheDeviceResult() {
        // The path passed below is relative. The service resolves it against external storage, so
        // the file has to exist at exactly this place.
        val apk = File(Environment.getExternalStorageDirectory(), "RS/app.apk").apply { parentFile!!.mkdirs(); writeText("apk") }
        // The APK is installed, then removed (second argument) once the device reports the install done.
        assertEquals(0, call(Tx.TRANSACTION_setPackageWhitelist) { writeStringList(listOf("RS/app.apk")); bool(true) }.readInt())
        assertFalse(apk.exists())
        // Reads the device manager's static record of installs. Its last entry must be the
        // absolute path the relative one resolved to.
        assertEquals(apk.path, ReflectionHelpers.getStaticField<List<String>>(android.device.DeviceManager::class.java, "installed").last())
        // A download that fails makes the device answer SERVER_ERROR.
        assertEquals(219, call(Tx.TRANSACTION_setPackageWhitelist) { writeStringList(listOf("http://127.0.0.1:1/a.apk")); bool(true) }.readInt())
        assertEquals(228, call(Tx.TRANSACTION_setPackageWhitelist) { writeStringList(null); bool(true) }.readInt())

        installPackage("com.example.old")
        assertEquals(0, call(Tx.TRANSACTION_deleteApplications) { writeStringList(listOf("com.example.old")) }.readInt())
        assertTrue("com.example.old" in ReflectionHelpers.getStaticField<Set<String>>(android.device.DeviceManager::class.java, "uninstalled"))
        // An empty package list is refused with 211 instead of 0.
        assertEquals(211, call(Tx.TRANSACTION_deleteApplications) { writeStringList(emptyList()) }.readInt())
    }

    /** The system's activity manager, which a device has and Robolectric leaves empty: it keeps and applies the configuration. */
    @Implements(ActivityManagerNative::class)
    class ActivityManagerHost {
        companion object {
            /**
             * One Configuration shared by every proxy that getDefault returns, so a change written
             * through one is seen through the next.
             */
            private val configuration = Configuration()
            /**
             * Each call builds a fresh dynamic proxy. Only getConfiguration and
             * updatePersistentConfiguration do anything; every other method returns null.
             */
            @JvmStatic @Implementation
            fun getDefault(): IActivityManager = Proxy.newProxyInstance(
                IActivityManager::class.java.classLoader, arrayOf(IActivityManager::class.java)
            ) { _, method, args ->
                when (method.name) {
                    "getConfiguration" -> configuration
                    "updatePersistentConfiguration" -> Locale.setDefault((args[0] as Configuration).locales[0])
                    else -> null
                }
            } as IActivityManager
        }
    }

    @Test(expected = SecurityException::class)
    fun wrongInterfaceIsRefused() {
        // The stub's interface check throws SecurityException for a foreign descriptor before it
        // reads any argument.
        call(Tx.TRANSACTION_setLocale, "some.other.IService") { writeString("de") }
    }
}
