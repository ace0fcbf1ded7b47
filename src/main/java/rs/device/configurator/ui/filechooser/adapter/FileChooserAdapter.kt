/*
 * Lists the entries of one directory for the dialog's ListView and handles taps on them. update()
 * records each entry's type, adds directories before files, reports the count and refreshes the
 * list. getView then picks a folder or file icon from the recorded type.
 */
package rs.device.configurator.ui.filechooser.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import java.io.File

import rs.device.configurator.R
import rs.device.configurator.ui.filechooser.ItemSizeListener
import rs.device.configurator.ui.filechooser.OnFileSelectedListener

internal class FileChooserAdapter(
    context: Context,
    private val listener: OnFileSelectedListener,
    private val itemSizeListener: ItemSizeListener,
) : ArrayAdapter<File>(context, 0), AdapterView.OnItemClickListener {

    /**
     * The declaration order is the sort order, so DIRECTORY entries come before FILE entries.
     */
    enum class TYPES {
        DIRECTORY,
        FILE
    }

    /**
     * Maps each listed entry to its type. It is rebuilt on every update, and its size is the count
     * that gets reported.
     */
    private val entryTypes: MutableMap<File, TYPES> = mutableMapOf()
    /**
     * Set by update(), which must run before any read. The dialog's save button and back handling
     * depend on it.
     */
    lateinit var currentFile: File
    var isSaveFile = false

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val selectedFile: File? = getItem(position)
        if (selectedFile != null) {
            // In open mode, tapping a directory both opens it and reports it to the listener with
            // isNew false.
            if (selectedFile.isDirectory()) {
                update(selectedFile)
                currentFile = selectedFile
            }
            if (!isSaveFile)
                listener.onFileSelected(selectedFile, false)
        }
    }

    fun update(newLevel: File) {
        // Update the current directory level
        currentFile = newLevel;
        entryTypes.clear()
        clear()
        val files = newLevel.listFiles()

        if (files != null) {
            // Anything that is not a regular file is treated as a directory. The sort is stable
            // and the map keeps insertion order, so within each type the order from listFiles is
            // kept.
            files.map { file -> entryTypes.put(file, if (file.isFile) TYPES.FILE else TYPES.DIRECTORY) }

            // Sort files regarding type of files
            addAll(entryTypes.toList().sortedWith { file1, file2 -> compareValues(file1.second, file2.second) }
                .toMap().keys)
        }

        // Reports 0 when listFiles returned null, for example for an unreadable folder.
        itemSizeListener.onChangeSize(entryTypes.size)

        // Update the adapter object
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView: View?  = convertView;

        // Rows are inflated only when no recycled view is given.
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(
                R.layout.file_chooser_item,
                parent, false
            )
        }

        rowView?.let {
            // Item name
            val folderName: TextView = rowView.findViewById(R.id.folder_name)
            folderName.setText(getItem(position)?.name)

            // Item icon of file or folder
            val listIcon: ImageView = rowView.findViewById(R.id.folder_type_icon)
            // A null result (no recorded type) leaves the icon unchanged.
            when (entryTypes.get(getItem(position))) {
                TYPES.DIRECTORY -> listIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        listIcon.context.resources, R.drawable.folder, listIcon.context.theme
                    )
                )
                TYPES.FILE -> listIcon.setImageDrawable(
                    ResourcesCompat.getDrawable(
                        listIcon.context.resources, R.drawable.file, listIcon.context.theme
                    )
                )
                null -> {}
            }

            return rowView

        }

        return super.getView(position, convertView, parent)
    }
}
