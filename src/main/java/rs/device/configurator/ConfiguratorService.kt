/*
 * Runs as a foreground service, creating a low-importance notification channel and the foreground
 * notification in onCreate before it builds the DeviceApplication. Binding always returns one
 * ConfiguratorStub, through which clients reach the dispatcher's current device. onDestroy
 * reverses the setup: it drops the notification, stops the folder observer and unregisters the
 * decode receiver.
 */
package rs.device.configurator

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import app.device2.DeviceApplication

/**
 * NotificationChannel and createNotificationChannel exist only from API 26.
 */
@RequiresApi(android.os.Build.VERSION_CODES.O)
class ConfiguratorService: Service() {
    private val binder = ConfiguratorStub()
    /**
     * Assigned at the end of onCreate; onDestroy reads it, so it relies on onCreate having
     * finished.
     */
    private lateinit var application: DeviceApplication

    override fun onCreate() {
        super.onCreate()
        // Channel for notification.
        val id = getString(R.string.channel_service_name)
        val description = getString(R.string.channel_service_description)
        val importance = NotificationManager.IMPORTANCE_LOW
        // The same string serves as channel id and visible name.
        val channel = NotificationChannel(id, id, importance)
        channel.description = description
        applicationContext
            .getSystemService(NotificationManager::class.java)
            .createNotificationChannel(channel)
        // Set notification.
        val builder: NotificationCompat.Builder = NotificationCompat
            .Builder(this, id)
            .setSmallIcon(R.drawable.notification_mini_logo)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        val notification = builder.build()
        // The channel is created first because the notification refers to it by id.
        startForeground(Constants.NOTIFICATION_ID, notification)
        application = DeviceApplication(this)
    }

    override fun onDestroy() {
        stopForeground(true)
        application.folderObserver.stopWatching()
        // Unregistering a receiver that is not registered throws; any exception is discarded so
        // super.onDestroy still runs.
        try {
            application.appContext.applicationContext
                .unregisterReceiver(application.decodeReceiver)
        } catch (e: Exception) {}
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read.
        return START_STICKY
    }
}
