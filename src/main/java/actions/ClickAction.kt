package actions

import android.content.DialogInterface
import app.filechooser.FileChooserDialog
import app.server.settings.SettingsFragment
import app.server.settings.SettingsListFragment
import rs.device.configurator.ui.SettingActivity
import java.io.File

/**
 * The dialog buttons' click listener; the code picks what the owner does:
 * 1 SettingActivity cancels the certificate collection, 3 FileChooserDialog saves under the typed
 * name, 4 SettingsFragment and 5 SettingsListFragment close their dialogs.
 */
class ClickAction(private val owner: Any, private val code: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (code) {
            1 -> (owner as SettingActivity).let {
                it.certsReady = false
                it.finishApply()
            }
            3 -> (owner as FileChooserDialog).let {
                it.listener.onFileSelected(File(it.adapter.currentFile, it.fileNameInput.text.toString()), true)
            }
            4 -> (owner as SettingsFragment).dismissDialogs()
            5 -> (owner as SettingsListFragment).dismissDialog()
        }
    }
}
