/*
 * Callback that receives a chosen File and a flag for save mode.
 */
package app.filechooser;

import java.io.File;

public interface FileSelectListener {
    void onFileSelected(File file, boolean isSaveFile);
}
