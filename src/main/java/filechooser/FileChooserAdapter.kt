/*
 * Shows a directory's entries in a list view and lets the user step into folders or pick entries.
 * loadDirectory fills both the adapter and a File-to-type map from the directory listing. getView
 * later reads that map to choose each row's icon, so rows must come from the latest load.
 * onItemClick reloads the adapter when a folder is tapped, then reports the tapped entry to the
 * listener unless suppressClick is set.
 */
package filechooser

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import app.filechooser.ChooserView
import app.filechooser.FileSelectListener

import rs.device.configurator.R

import java.io.File

internal class FileChooserAdapter(context: Context, private val listener: FileSelectListener, private val chooserView: ChooserView) : ArrayAdapter<File>(context, 0), AdapterView.OnItemClickListener {
    /**
     * Filled only by loadDirectory; its insertion order is the listing order, which the stable
     * sort below keeps within each type.
     */
    private val entryTypes: MutableMap<File, EntryType> = mutableMapOf()
    lateinit var currentFile: File
    var suppressClick = false
    fun loadDirectory(current: File) {
        currentFile = current
        entryTypes.clear()
        clear()
        // listFiles returns null for a non-directory or unreadable path; the list then stays empty
        // and updateFolderState receives 0.
        current.listFiles()?.let { files ->
            files.forEach {
                entryTypes[it] = if (it.isFile) EntryType.FILE else EntryType.DIRECTORY
            }
            // Directories before files, listing order kept within each type
            addAll(entryTypes.map{ Pair(it.key, it.value)}.sortedWith(EntryComparator()).map{it.first})
        }
        chooserView.updateFolderState(entryTypes.size)
        notifyDataSetChanged()
    }
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        getItem(position)?.let {
            if (it.isDirectory) {
                loadDirectory(it)
                currentFile = it
            }

            // Folders are reported too, after the adapter has already switched to them; every tap
            // passes false.
            if(!suppressClick) {
                listener.onFileSelected(it, false)
            }
        }
    }
    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val inflatedView = view ?: LayoutInflater.from(context).inflate(R.layout.file_chooser_item, parent, false)
        inflatedView?.let {
            it.findViewById<TextView>(R.id.folder_name).text = getItem(position)?.name
            val imageView = inflatedView.findViewById<ImageView>(R.id.folder_type_icon)
            // A lookup that finds no entry leaves the icon unchanged, so a recycled row keeps its
            // earlier icon.
            when(entryTypes[getItem(position)]) {
                null -> {}
                EntryType.FILE -> imageView.setImageDrawable(ResourcesCompat.getDrawable(imageView.context.resources, R.drawable.file, imageView.context.theme))
                EntryType.DIRECTORY ->imageView.setImageDrawable(ResourcesCompat.getDrawable(imageView.context.resources, R.drawable.folder, imageView.context.theme))
            }
            return inflatedView
        }
        return super.getView(position, view, parent)
    }
    enum class EntryType {
        DIRECTORY,
        FILE
    }
    class EntryComparator: Comparator<Pair<File, EntryType>>{
        override fun compare(a: Pair<File, EntryType>?, b: Pair<File, EntryType>?): Int {
            // Enum order decides: DIRECTORY (ordinal 0) sorts before FILE (1), so [a.txt FILE, b
            // DIRECTORY] becomes [b, a.txt]. Null pairs throw.
            return a!!.second.compareTo(b!!.second)
        }
    }
}
