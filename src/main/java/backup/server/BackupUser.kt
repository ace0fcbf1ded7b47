/*
 * Serves one connected backup client on its own thread. It sends the server's DeviceSetting as one
 * serialized object, then reads and discards input until the client closes, and then closes the
 * socket. Users compare equal by remote address, so a set holds one entry per host.
 */
package backup.server

import app.settings.Logger
import java.io.ObjectOutputStream
import java.io.StreamCorruptedException
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException

/**
 * Client, connected to server
 */
class BackupUser(private val socket: Socket, private val setting: DeviceSetting) : Thread() {
    /**
     * The ObjectOutputStream writes its stream header as soon as it is constructed, which is what
     * the client's ObjectInputStream constructor waits for.
     */
    private val output = ObjectOutputStream(socket.outputStream)
    private val address: String = socket.inetAddress.hostAddress ?: ""

    init {
        start()
    }

    fun disconnect() {
        Logger.info("[BackupUser]: Client ${socket.inetAddress} disconnected")
        socket.close()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BackupUser

        if (address != other.address) return false

        return true
    }

    override fun hashCode(): Int {
        return address.hashCode()
    }

    override fun run() {
        try {
            output.writeObject(setting)
            output.flush()
            val data = ByteArray(256)
            // Reading until -1 keeps the socket open until the client disconnects; the received
            // bytes are never used.
            while (socket.getInputStream().read(data) != -1) {
                Logger.info("STAGE 3")
            }
        } catch (ex: SocketException) {
            Logger.info("[BackupUser]: User \"${socket.inetAddress}\" disconnected")
        } catch (ex: SocketTimeoutException) {
            Logger.info("[BackupUser]: User \"${socket.inetAddress}\" disconnected")
        } catch (ex: StreamCorruptedException) {
            Logger.warn("[BackupUser]: Data is not correct!")
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            disconnect()
        }
    }

}
