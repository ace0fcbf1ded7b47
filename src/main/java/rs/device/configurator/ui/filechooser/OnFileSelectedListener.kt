/*
 * Callback for a chosen file and whether it is a new save target.
 */
package rs.device.configurator.ui.filechooser

import java.io.File

internal interface OnFileSelectedListener {

    fun onFileSelected(file: File, isNew: Boolean)

}
