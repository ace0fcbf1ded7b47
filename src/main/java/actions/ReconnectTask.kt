package actions

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import rs.device.configurator.ConfiguratorService

/**
 * Posted by SettingActivity once an apply has finished: reconnects the app to its core service,
 * starting ConfiguratorService again if the applied settings stopped it.
 */
class ReconnectTask(private val activity: Activity, @Suppress("UNUSED_PARAMETER") code: Int) : Runnable {
    override fun run() {
        val context = activity.applicationContext
        val running = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .getRunningServices(Integer.MAX_VALUE)
            .any { it.service.className == ConfiguratorService::class.java.name }
        if (!running) ContextCompat.startForegroundService(context, Intent(context, ConfiguratorService::class.java))
    }
}
