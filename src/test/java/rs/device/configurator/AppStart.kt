/*
 * Starts the whole app inside Robolectric and reports what it did. It registers the device's
 * system services, and optionally a brand-specific one chosen by the brand system property. It
 * points the verification preference at a local VerificationServer and launches MainActivity. It
 * then drains the queue of started services, creating each and handing it a start command, and
 * idles the main looper. Finally it prints logcat and the app's log file and renders the decor
 * view into a PNG.
 */
package rs.device.configurator

import android.app.Service
import android.os.Build
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.os.Looper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers
import com.quariza.sdk.IProfileManager
import com.quariza.sdk.MeSdkService
import app.settings.SettingsPrefs
import rs.device.configurator.ui.MainActivity
import verify.VerificationServer

/**
 * The start (README): runs the app as Android would, with Robolectric as the host. It launches
 * MainActivity, starts the services the app asks Android to start, lets the main looper settle,
 * prints the log (logcat and RS/Log/RSMaster.log) and writes a screenshot of the main screen.
 * Run by `mvn -q test -Dtest=AppStart` only (`-Dbrand=quariza` for that brand): surefire's default test names leave it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        // The device's part: its system services, and with -Dbrand=quariza that brand's own one.
        DeviceHost.registerSystemServices()
        // When the brand property is set, Build.BRAND is overwritten before anything reads it. One
        // brand value also gets its own binder service registered under "MeSdkService".
        System.getProperty("brand")?.let { brand ->
            ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)
            if (brand == "quariza") ShadowServiceManager.addBinderService("MeSdkService", IProfileManager::class.java, MeSdkService())
        }
        val app = RuntimeEnvironment.getApplication()
        // The verification server that the device asks is the stand-in on this machine.
        val verification = VerificationServer()
        // The preference holds the full base URL with the server's ephemeral port, so the app's
        // verification requests stay on loopback.
        SettingsPrefs.prefs.putPreference("verify_server", "http://127.0.0.1:${verification.port}", app)
        // setup() runs create, start, post-create and resume, which is where the app asks for its
        // services to be started.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Android's part: a service the app starts is created and handed its start command.
        while (true) {
            // Robolectric only records started services. Each nextStartedService call pops one, so
            // services started by other services are picked up on later turns, and the loop ends
            // when the queue is empty.
            val intent = shadowOf(app).nextStartedService ?: break
            val name = intent.component?.className
                ?: app.packageManager.resolveService(intent, 0)?.serviceInfo?.name ?: continue
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name) as Class<out Service>
            // create() runs onCreate, then startCommand delivers the intent with flags 0 and start
            // id 1.
            Robolectric.buildService(type, intent).create().startCommand(0, 1)
        }
        // Runs every task the activity and services posted to the main thread, so the log and
        // screen show the settled state.
        shadowOf(Looper.getMainLooper()).idle()

        println("---- logcat ----")
        ShadowLog.getLogs().forEach { println("${it.tag}: ${it.msg}" + (it.throwable?.let { t -> " ($t)" } ?: "")) }
        val log = File(Environment.getExternalStorageDirectory(), "RS/Log/RSMaster.log")
        println("---- $log ----")
        println(if (log.exists()) log.readText() else "(none)")

        // The decor view's size comes from the qualifiers; at xhdpi's density of 2, a full window
        // of 400 by 700 dp is 800 by 1400 pixels.
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The screenshot property overrides the output path. absoluteFile makes the printed
        // location usable from any working directory.
        val png = File(System.getProperty("screenshot", "target/main-screen.png")).absoluteFile
        png.parentFile?.mkdirs()
        // PNG is lossless, so the quality value of 100 is ignored by the compressor.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the main screen: $png")
    }
}
