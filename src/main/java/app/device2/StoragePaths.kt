package app.device2

import android.os.Environment
import java.io.File

object StoragePaths {
    val storageRoot: File
        get() = Environment.getExternalStorageDirectory()
}
