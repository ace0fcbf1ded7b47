/*
 * Tests polling of a settings server over HTTP and FTP on localhost. Each test starts a server
 * that serves a one-line DeviceConfig script and switches polling on, either through the
 * dispatcher or by clicking switches in ServerSettingsFragment. It then idles the main looper
 * while the polling thread works. Success shows up as the broadcast the script sends. Failure is
 * checked once the thread has finished a round and sleeps, so that a missing broadcast is not just
 * a late one. tearDown stops the thread before stopping the servers.
 */
package rs.device.configurator.settings

import android.os.Environment
import android.os.Looper
import app.device2.DeviceApplication
import app.settings.SettingsPrefs
import androidx.fragment.app.FragmentActivity
import com.bitvale.switcher.SwitcherX
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.mockftpserver.fake.FakeFtpServer
import org.mockftpserver.fake.UserAccount
import org.mockftpserver.fake.filesystem.FileEntry
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import rs.device.configurator.ConfiguratorService
import rs.device.configurator.DeviceHost
import rs.device.configurator.R
import rs.device.configurator.ui.ServerSettingsFragment

/** The core polls a server on localhost every interval and applies the rssettings it fetches. */
@RunWith(RobolectricTestRunner::class)
class ServerSettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The broadcast action is the marker applied() looks for; no other part of the script is
     * checked.
     */
    private val config = "#!DeviceConfig\nsystem.broadcast=\"rs.test.FROM_SERVER\";\n"
    /**
     * Counted on the HTTP server's own thread and read from the test thread, hence atomic.
     */
    private val hits = AtomicInteger()
    private var http: HttpServer? = null
    private var ftp: FakeFtpServer? = null

    @Before fun setUp() {
        DeviceHost.registerSystemServices()
        Robolectric.buildService(ConfiguratorService::class.java).create()
        SettingsPrefs.prefs.putPreference("silent_setup", true, app)
        // Stored as a string preference.
        SettingsPrefs.prefs.putPreference("server_interval", "1", app)
    }

    @After fun tearDown() {
        // The thread reference is read before polling is turned off. It is then joined for up to 5
        // s, so no round outlives the test or reaches a stopped server.
        val thread = DeviceApplication.clientThread
        DeviceApplication.dispatcher.setClientRunning(false, app)
        thread?.join(5000)
        http?.stop(0)
        ftp?.stop()
    }

    private fun startHttp(status: Int) {
        // Port 0 lets the system choose a free port, and the chosen one is read back from
        // http.address below.
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/rssettings") { ex ->
                hits.incrementAndGet()
                val body = config.toByteArray()
                // A length of -1 sends no body, so a 404 reply is empty while a 200 carries the
                // script with its exact length.
                ex.sendResponseHeaders(status, if (status == 200) body.size.toLong() else -1)
                if (status == 200) ex.responseBody.write(body)
                ex.close()
            }
            start()
        }
        // The path goes in with the host; the port is stored separately.
        SettingsPrefs.prefs.putPreference("server_address", "127.0.0.1/rssettings", app)
        SettingsPrefs.prefs.putPreference("server_port", http!!.address.port, app)
        SettingsPrefs.prefs.setUseHttpServer(true, app)
    }

    private fun startFtp(password: String) {
        ftp = FakeFtpServer().apply {
            // Port 0 again picks a free port. After start() the fake server reports the port it
            // actually bound.
            serverControlPort = 0
            // The account's password is "secret", so any other password passed in makes the login
            // fail.
            addUserAccount(UserAccount("rs", "secret", "/"))
            fileSystem = UnixFakeFileSystem().apply { add(FileEntry("/dir/rssettings", config)) }
            start()
        }
        SettingsPrefs.prefs.putPreference("ftp_server_address", "127.0.0.1/dir/rssettings", app)
        SettingsPrefs.prefs.putPreference("ftp_server_port", ftp!!.serverControlPort, app)
        SettingsPrefs.prefs.setFtpCredentials("rs", password, app)
        SettingsPrefs.prefs.setFtpServerEnabled(true, app)
    }

    private fun applied() = shadowOf(app).broadcastIntents.any { it.action == "rs.test.FROM_SERVER" }

    /** Idles the main looper until [done] or about 10 s have passed. */
    private fun waitFor(done: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Clicks a switch of the server tab, shown in an activity. */
    private fun click(vararg ids: Int) {
        val tab = ServerSettingsFragment.newInstance()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // Clicks run in the order given, so the parent switch goes before a switch that depends on
        // it.
        ids.forEach { tab.requireView().findViewById<SwitcherX>(it).performClick() }
    }

    /** The polling thread has finished one round and sleeps until the next interval. */
    private fun sleeping() = DeviceApplication.clientThread?.state == Thread.State.TIMED_WAITING

    @Test fun httpConfigIsFetchedAndApplied() {
        startHttp(200)
        // Polling is turned on here through the UI rather than the dispatcher; both switches are
        // needed before the HTTP source is used.
        click(R.id.use_server_switch, R.id.use_http_server_switch)
        assertTrue(waitFor { applied() })
    }

    @Test fun httpNotFoundChangesNothing() {
        startHttp(404)
        DeviceApplication.dispatcher.setClientRunning(true, app)
        // Exactly one request and a sleeping thread mean the round with the 404 is over.
        assertTrue(waitFor { hits.get() == 1 && sleeping() })
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(applied())
        // After a failed fetch no rssettings copy is left in external storage.
        assertFalse(File(Environment.getExternalStorageDirectory(), "rssettings").exists())
    }

    @Test fun ftpConfigIsFetchedWithUserAndPasswordAndApplied() {
        startFtp("secret")
        DeviceApplication.dispatcher.setClientRunning(true, app)
        assertTrue(waitFor { applied() })
    }

    @Test fun wrongFtpPasswordIsLoggedAndNothingApplied() {
        startFtp("wrong")
        DeviceApplication.dispatcher.setClientRunning(true, app)
        // The wrong password must end in a logged login failure and a finished round, not a hang.
        assertTrue(waitFor { ShadowLog.getLogs().any { "Failed to login" in it.msg } && sleeping() })
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(applied())
    }

    @Test fun turningTheServerOffStopsThePollingThread() {
        startHttp(404)
        DeviceApplication.dispatcher.setClientRunning(true, app)
        // The preference must already be true so that the click below flips it to off, which stops
        // the thread.
        SettingsPrefs.prefs.putPreference("use_server", true, app)
        val thread = DeviceApplication.clientThread!!
        assertTrue(waitFor { sleeping() })
        click(R.id.use_server_switch)
        // The thread was captured before the click, since the reference may not be kept once
        // polling stops.
        thread.join(5000)
        assertFalse(thread.isAlive)
    }
}
