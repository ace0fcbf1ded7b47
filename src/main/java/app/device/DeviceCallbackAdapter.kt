/*
 * Bridges application-policy service callbacks to a ReceiverState: each install, uninstall, start
 * and stop notification first runs the Stub's default handler, then passes the request id and
 * error code on, with uninstall reported as onAppRemoved and stop as onAppClose.
 */
package app.device

import app.broadcast.ReceiverState
import app.callback.ApplicationPolicyCallback

class DeviceCallbackAdapter(private val receiverState: ReceiverState) : ApplicationPolicyCallback.Stub() {
    override fun onAppInstallEnd(reqId: Int, errCode: Int) {
        super.onAppInstallEnd(reqId, errCode)
        receiverState.onAppInstalled(reqId, errCode)
    }

    override fun onAppUninstallEnd(reqId: Int, errCode: Int) {
        super.onAppUninstallEnd(reqId, errCode)
        receiverState.onAppRemoved(reqId, errCode)
    }

    override fun onAppStart(reqId: Int, errCode: Int) {
        super.onAppStart(reqId, errCode)
        receiverState.onAppStart(reqId, errCode)
    }

    override fun onAppStop(reqId: Int, errCode: Int) {
        super.onAppStop(reqId, errCode)
        receiverState.onAppClose(reqId, errCode)
    }
}
