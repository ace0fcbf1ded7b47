/*
 * Makes an asset available as a real file: if the receiver file is missing, the asset with the
 * same name is copied into it, otherwise the existing file is returned untouched.
 */
package rs.device.configurator.utils

import android.content.Context
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

class FileUtil {
    companion object {
        @Throws(FileNotFoundException::class)
        fun File.getFileFromAssets(context: Context): File? {
            return if(!exists()) {
                FileOutputStream(this).use { output ->
                    val stream = try {
                        // Only the file's name is looked up, at the root of assets, whatever
                        // directory the receiver sits in.
                        context.assets.open(name)
                    } catch (e: FileNotFoundException) {
                        LogHelper.w("[File]: Could not find the file at the specified path \"${this.absolutePath}\"")
                        // the empty file is not left to pass for the asset next time
                        delete()
                        return null
                    }

                    stream.use { input ->
                        input.copyTo(output)
                    }
                    return File(this.path)
                }
            } else {
                absoluteFile
            }
        }
    }
}
