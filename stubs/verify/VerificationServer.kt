// Stand-in for the device verification server that DeviceApplication.checkVerifyDevice asks
// (GET /verify/check/<serial>,<imei>). The real server can't be had; this one runs on this machine
// (point the "verify_server" setting at it) and always refuses: every request is answered
// 404 Not Found with a fresh "uuid" header, so no device ever passes the check.
package verify

import java.io.Closeable
import java.net.InetAddress
import java.net.ServerSocket
import java.util.UUID
import kotlin.concurrent.thread

class VerificationServer(port: Int = 0) : Closeable {
    private val socket = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    val port: Int get() = socket.localPort
    @Volatile var lastUuid: String? = null
        private set

    init {
        thread(isDaemon = true, name = "verification-server") {
            while (!socket.isClosed) {
                val client = try { socket.accept() } catch (e: Exception) { break }
                client.use {
                    val reader = it.getInputStream().bufferedReader()
                    while (!reader.readLine().isNullOrEmpty()) { /* request line and headers */ }
                    val uuid = UUID.randomUUID().toString()
                    lastUuid = uuid
                    it.getOutputStream().write(("HTTP/1.1 404 Not Found\r\nuuid: $uuid\r\n" +
                        "Content-Length: 0\r\nConnection: close\r\n\r\n").toByteArray())
                }
            }
        }
    }

    override fun close() = socket.close()
}
