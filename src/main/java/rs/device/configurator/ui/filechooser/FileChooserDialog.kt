/*
 * Shows a dialog for browsing external storage from its root, in one of two modes. In open mode a
 * tapped entry is reported to the listener, and in save mode the positive button reports the
 * current folder joined with the typed name. FileChooserAdapter holds the current directory: the
 * dialog reads it for saving and for going back, and the adapter calls onChangeSize after each
 * listing. Open the dialog through show(isSave), which builds it, sets the mode and loads the
 * root.
 */
package rs.device.configurator.ui.filechooser

import android.app.AlertDialog
import android.content.Context
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import java.io.File

import rs.device.configurator.R
import rs.device.configurator.ui.filechooser.adapter.FileChooserAdapter

/**
 * Classes for dialogs operation
 * like save file object and close them
 */
internal class FileChooserDialog(
    private val title: String,
    context: Context,
    private val listener: OnFileSelectedListener,
) :
    AlertDialog(context, R.style.DialogTheme), ItemSizeListener {

    private val rootDir = Environment.getExternalStorageDirectory()
    /**
     * Counts back presses at the root: the first press shows a toast and the second closes the
     * dialog.
     */
    private var exitStep = 2

    private lateinit var adapter: FileChooserAdapter
    private lateinit var listObject: ListView
    private lateinit var folderEmptyView: TextView
    private lateinit var objectListBlock: RelativeLayout
    private lateinit var settingFileName: EditText
    private lateinit var settingFileNameBlock: LinearLayout

    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.file_chooser, null)
        setView(view)
        setTitle(title)

        listObject = view.findViewById(R.id.lv_folders)
        folderEmptyView = view.findViewById(R.id.folder_is_empty)
        objectListBlock = view.findViewById(R.id.folder_list_block)
        settingFileName = view.findViewById(R.id.setting_file_name)
        settingFileNameBlock = view.findViewById(R.id.input_file_name_block)

        adapter = FileChooserAdapter(context, listener, this)
        listObject.setDivider(null)
        listObject.setAdapter(adapter)
        listObject.setOnItemClickListener(adapter)
    }

    override fun create() {
        // The file is passed with isNew true, which tells the listener it comes from the save path
        // rather than from a tapped entry.
        setButton(BUTTON_POSITIVE, "${context.resources.getString(R.string.save_str)} ") { _, _ ->
            val curdir = adapter.currentFile
            val filename = settingFileName.text.toString()
            listener.onFileSelected(File(curdir, filename), true)
        }
        // Before super.create() the button may not exist yet, so getButton can return null and the
        // safe call in showButton does nothing. The visibility is set for real in show(isSave).
        showButton(false)
        super.create()
    }

    fun show(isSave: Boolean) {
        // create() runs first so that the positive button exists when showButton is called below.
        create()
        adapter.isSaveFile = isSave
        settingFileNameBlock.visibility = if (isSave) View.VISIBLE else View.GONE
        // Every show restarts at the root, and the listing also refreshes the empty-folder view
        // through onChangeSize.
        adapter.update(rootDir)
        showButton(isSave)
        show()
    }

    private fun showButton(isShow: Boolean) {
        val btn: Button? = getButton(BUTTON_POSITIVE)
        btn?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Example at the root: exitStep goes 2→1 and a toast is shown, then 1→0 on the next press,
     * which dismisses and resets it to 2. Below the root, the adapter moves up to the parent
     * folder.
     */
    override fun onBackPressed() {
        var newLevel: File = adapter.currentFile
        if (newLevel == rootDir) {
            // Next level is exit
            exitStep--
            when (exitStep) {
                0 -> {
                    exitStep = 2;
                    dismiss()
                }
                1 -> {
                    Toast.makeText(
                        context.applicationContext,
                        context.resources.getString(R.string.folder_exit_dialog_text),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            newLevel = adapter.currentFile.parentFile
        }
        // Runs in both branches, so at the root the root is listed again, even right after
        // dismiss.
        adapter.update(newLevel);
    }

    /**
     * A size of 0 shows the empty-folder message in place of the list, including when the folder
     * could not be listed.
     */
    override fun onChangeSize(size: Int) {
        if (size == 0) {
            folderEmptyView.visibility = View.VISIBLE
            objectListBlock.visibility = View.GONE
        } else {
            folderEmptyView.visibility = View.GONE
            objectListBlock.visibility = View.VISIBLE
        }
    }
}
