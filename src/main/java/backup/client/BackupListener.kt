package backup.client

/** What a [BackupClient] tells the screen that started it. */
interface BackupListener {
    /** Connected to the sending device: its settings are on their way. */
    fun showReceiveSetting()

    /** The connection has ended. */
    fun onDisconnect()

    /** No connection could be made: the transfer is over. */
    fun onGiveUp()

    /** A step of the transfer, to be shown as it is. */
    fun showMessage(message: String)
}
