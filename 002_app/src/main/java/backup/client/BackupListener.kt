package backup.client

/** What a [BackupClient] tells the screen that started it. */
interface BackupListener {
    /** Connected to the sending device: its settings are on their way. */
    fun showReceiveSetting()

    /** The connection has ended, or no connection could be made. */
    fun onDisconnect()

    /** A step of the transfer, to be shown as it is. */
    fun showMessage(message: String)
}
