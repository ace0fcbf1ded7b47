/*
 * Broadcast receiver that acts once. It sets the shared BooleanRef, which the registering code
 * also holds, to true. It deletes the referenced config file when the delete-file preference is
 * on, then unregisters itself.
 */
package rs.device.configurator.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import java.io.File

import kotlin.jvm.internal.Ref

import rs.device.configurator.utils.PreferencesUtils

class ImportScannerReceiver(
    private val state: Ref.BooleanRef,
    private val helper: DeviceHelper,
    private val config: Ref.ObjectRef<File>
) : BroadcastReceiver() {

    override fun onReceive(ctx: Context, intent: Intent?) {
        state.element = true
        if (PreferencesUtils.deleteFileState(helper.context)) {
            config.element.delete()
        }
        helper.context.unregisterReceiver(this)
    }
}
