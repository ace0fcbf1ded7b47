/*
 * Copies assets and files on disk, packs a list of files into a zip archive, writes raw bytes to
 * external storage and unpacks an archive into a fixed backup folder under external storage. All
 * of this work is done by the nested FileOps, which callers reach through the shared fileOps
 * instance, except for the static unzip. Each stream is closed by CloseableKt.closeFinally, which
 * receives the throwable caught in its block, so a failure on close does not hide the first error.
 * Failures are rethrown unchecked through sneakyThrow, except in write, which only logs them, and
 * in copyAsset, which returns null for a missing asset.
 */
package app.settings;

import android.content.Context;
import android.os.Environment;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FileAlreadyExistsException;
import kotlin.io.FileSystemException;
import kotlin.io.NoSuchFileException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class FileHelper {
    /**
     * Single shared instance; FileOps holds no fields, so one instance serves every caller.
     */
    public static final FileHelper.FileOps fileOps = new FileHelper.FileOps();

    public static final class FileOps {

        /**
         * Copies the asset with the same name as the file into the file, unless the file already exists
         * @param assetFile Target file, its name is the asset name
         * @param context Context used to open the assets
         * @return File object, or null if there is no such asset
         */
        public final File copyAsset(File assetFile, Context context) {
            try {
                // An existing file is returned as it is, even if it is empty or differs from the
                // asset; only a missing file is filled.
                if (!assetFile.exists()) {
                    // Opening the stream creates an empty target. If this fails, for example
                    // because the parent folder is missing, the FileNotFoundException is thrown
                    // outside the inner catch, so it reaches sneakyThrow instead of returning
                    // null.
                    FileOutputStream fileOutputStream = new FileOutputStream(assetFile);
                    Throwable fileError = null;

                    try {
                        try {
                            // The asset is looked up by the bare file name, so a target at
                            // /x/y/data.db reads the asset data.db. A missing asset throws
                            // FileNotFoundException here, which leads to the null result below.
                            InputStream inputStream = context.getAssets().open(assetFile.getName());
                            Throwable inputStreamError = null;

                            try {
                                ByteStreamsKt.copyTo(inputStream, fileOutputStream, 8192);
                            } catch (Throwable localError) {
                                inputStreamError = localError;
                                throw localError;
                            } finally {
                                CloseableKt.closeFinally(inputStream, inputStreamError);
                            }

                            // Returns a new File for the same path, not the absolute File that is
                            // returned when the target already existed.
                            return new File(assetFile.getPath());
                        } catch (FileNotFoundException fileNotFoundException) {
                            Logger.writer.warn("[File]: Could not find the file at the specified path \"" +
                                            assetFile.getAbsolutePath() + "\""
                            );
                            // the empty target is not left to pass for the asset next time
                            assetFile.delete();

                            return null;
                        }
                    } catch (Throwable localError) {
                        fileError = localError;
                        throw localError;
                    } finally {
                        // Runs on every exit, including the null return, so the output stream is
                        // closed only after the empty target has been deleted.
                        CloseableKt.closeFinally(fileOutputStream, fileError);
                    }
                } else {
                    return assetFile.getAbsoluteFile();
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Copies one file to path and overwrites an existing target. It returns false, touching
         * nothing, when the source is missing. For a directory source only the target directory is
         * created and its contents are not copied. The target's parent folders are created first,
         * and errors such as FileAlreadyExistsException or FileSystemException are rethrown
         * unchecked.
         */
        public final boolean copyFile(File file, String path) throws FileNotFoundException {
            try {
                if (file.exists()) {
                    File targetLocation = new File(path);
                    File targetPath = targetLocation.getParentFile();
                    if (targetPath != null) {
                        targetPath.mkdirs();
                    }

                    if (!file.exists()) {
                        throw new NoSuchFileException(
                                file, null, "The source file doesn't exist.");
                    } else {
                        // An existing target is deleted before copying. A target that is a
                        // non-empty directory cannot be deleted, so the copy ends with
                        // FileAlreadyExistsException.
                        if (targetLocation.exists() && !targetLocation.delete()) {
                            throw new FileAlreadyExistsException(
                                    file, targetLocation, "Tried to overwrite the destination, but failed to delete it."
                            );
                        } else if (!file.isDirectory()) {
                            targetPath = targetLocation.getParentFile();
                            if (targetPath != null) {
                                targetPath.mkdirs();
                            }

                            FileInputStream fileInput = new FileInputStream(file);
                            Throwable inputError = null;

                            try {
                                FileOutputStream fileOutput = new FileOutputStream(targetLocation);
                                Throwable fileError = null;

                                try {
                                    // Copies in 8192-byte blocks. The nested finally blocks unwind
                                    // from the inside out, so the output is closed before the
                                    // input.
                                    ByteStreamsKt.copyTo(fileInput, fileOutput, 8192);
                                } catch (Throwable localError) {
                                    fileError = localError;
                                    throw localError;
                                } finally {
                                    CloseableKt.closeFinally(fileOutput, fileError);
                                }

                                // Returning here still runs the finally below, which closes the
                                // input.
                                return true;
                            } catch (Throwable localError) {
                                inputError = localError;
                                throw localError;
                            } finally {
                                CloseableKt.closeFinally(fileInput, inputError);
                            }
                        } else if (!targetLocation.mkdirs()) {
                            throw new FileSystemException(file, targetLocation, "Failed to create target directory.");
                        } else {
                            return true;
                        }
                    }
                } else {
                    // A missing source is reported by false, not by an exception. The
                    // NoSuchFileException above is reached only if the source disappears between
                    // the two exists checks.
                    return false;
                }
            } catch (Throwable error) {
                throw sneakyThrow(error);
            }
        }

        /**
         * Packs the files into apps.zip in the given directory and deletes each packed file
         * @param externalDir Directory of the archive
         * @param files Paths of the files to pack
         * @return Archive file; a failure is thrown to the caller
         */
        public final File zipFiles(File externalDir, String[] files) {
            // The source files are deleted once the archive is written and closed. The first
            // failure stops the packing, and every source file stays on disk.
            Logger.writer.info("[File.zip]: Create archive from files.. \"" + files.length + "\" size");
            String zipPath = externalDir.getAbsolutePath();
            // The archive is always apps.zip inside externalDir; the stream opened below truncates
            // an existing apps.zip.
            File zipFile = new File(zipPath,"apps.zip");

            try {
                // Opens the same file that zipFile names. Closing the outer ZipOutputStream writes
                // the archive's central directory and closes the buffered and file streams beneath
                // it.
                FileOutputStream fileOutputStream = new FileOutputStream(externalDir.getAbsolutePath() + "/apps.zip");
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                ZipOutputStream zipOutputStream = new ZipOutputStream(bufferedOutputStream);
                Throwable zipError = null;

                try {
                    int i = 0;
                    int length = files.length;

                    while(i < length) {
                        String path = files[i];
                        FileInputStream fileInput = new FileInputStream(path);
                        Throwable inputError = null;

                        try {
                            BufferedInputStream bufferedInput = new BufferedInputStream(fileInput);
                            Throwable bufferedInputError = null;

                            try {
                                // The entry name is the text from the last '/' on, with the
                                // leading slash kept: /sdcard/apps/a.apk gives /a.apk. A path
                                // without '/' makes lastIndexOf return -1, so substring throws and
                                // the packing stops. Two paths with the same file name give the
                                // same entry name, and putNextEntry then throws ZipException.
                                String entryName = path.substring(path.lastIndexOf("/"));
                                ZipEntry entry = new ZipEntry(entryName);
                                zipOutputStream.putNextEntry(entry);

                                // Copies in 1024-byte blocks; the entry is ended by the next
                                // putNextEntry or when the stream is closed.
                                ByteStreamsKt.copyTo(bufferedInput, zipOutputStream, 1024);
                            } catch (Throwable localError) {
                                bufferedInputError = localError;
                                throw localError;
                            } finally {
                                CloseableKt.closeFinally(bufferedInput, bufferedInputError);
                            }
                        } catch (Throwable localError) {
                            inputError = localError;
                            throw localError;
                        } finally {
                            CloseableKt.closeFinally(fileInput, inputError);
                        }

                        ++i;
                    }
                } catch (Throwable localError) {
                    zipError = localError;
                    throw localError;
                } finally {
                    CloseableKt.closeFinally(zipOutputStream, zipError);
                }
                // Reached only after the archive has closed without error. Delete results are
                // ignored, so a file that cannot be deleted stays on disk without notice.
                for (String path : files) {
                    new File(path).delete();
                }
            } catch (Exception err) {
                err.printStackTrace();
                throw sneakyThrow(err);
            }
            Logger.writer.info("[File.zip]: Zip file created successfully \"" + zipFile.getAbsolutePath() + '"');
            return zipFile.getAbsoluteFile();

        }

        /**
         * Write bytes in new file in external directory
         * @param bytes File data
         * @param fileName File name (e.g. file.txt)
         */
        public final void write(byte[] bytes, String fileName) {
            // bytes must not be null: its length is read here, before the try, so a null array
            // throws instead of being logged.
            Logger.writer.info("[saveFile]: save " + bytes.length + " size in " + fileName);

            // The file goes to the root of external storage. fileName may name subfolders, but
            // they are not created.
            File externalFile = new File(Environment.getExternalStorageDirectory(), fileName);

            try {
                // An existing file of the same name is truncated and replaced.
                FileOutputStream fs = new FileOutputStream(externalFile);
                Throwable writeError = null;

                try {
                    fs.write(bytes);
                } catch (Throwable localError) {
                    writeError = localError;
                    throw localError;
                } finally {
                    CloseableKt.closeFinally(fs, writeError);
                }

            } catch (Exception e) {
                // The failure is only logged, at info level, and not thrown, so the caller cannot
                // tell whether the file was saved.
                Logger.writer.info("[saveFile]: Failed to save file! " + e.getMessage());
            }
        }

        /**
         * Unpack zip archive
         * @param ar file
         * @return list of files from archive; a failure is thrown to the caller
         */
        public static List<String> unzip(File ar) {
            // Always false here, so the replace below runs for every file entry.
            Boolean keepAbsolutePath = Boolean.FALSE;
            List<String> files = new ArrayList<>();

            // The extraction folder is fixed. It is created before the archive is checked, even
            // when nothing ends up extracted.
            File backupDir = new File(Environment.getExternalStorageDirectory(), "RS/backup/backup_apps");
            if (!backupDir.exists()) {
                backupDir.mkdirs();
            }

            // An empty or missing archive gives an empty list without being opened, since
            // File.length returns 0 in both cases.
            if (ar.length() > 0L) {
                try {
                    ZipFile zip = new ZipFile(ar.getAbsolutePath());
                    Throwable zipError = null;

                    try {
                        Enumeration entries = zip.entries();
                        // Collections.list copies all entries into a list first, and the loop then
                        // walks that list.
                        Iterator iterator = Collections.list(entries).iterator();

                        while (iterator.hasNext()) {
                            ZipEntry entry = (ZipEntry) iterator.next();
                            InputStream input = zip.getInputStream(entry);
                            Throwable inputError = null;

                            try {
                                Logger.writer.info("[Zip]: extract " + entry.getName() + " to RS/backup/backup_apps");

                                // Entry names are appended as they are, so a name such as
                                // apps/a.apk lands in a subfolder. That subfolder must already
                                // exist, for example from an earlier directory entry, because only
                                // backupDir is created with mkdirs.
                                String path = backupDir.getAbsolutePath() + "/" + entry.getName();
                                // entries that would land outside the backup folder are skipped
                                if (!new File(path).getCanonicalPath()
                                        .startsWith(backupDir.getCanonicalPath() + File.separator)) {
                                    // continue still runs the finally below, so the entry's input
                                    // stream is closed.
                                    continue;
                                }
                                if (entry.isDirectory()) {
                                    (new File(path)).mkdirs();
                                } else {
                                    // The output is opened with the unchanged path, so the replace
                                    // below alters only the recorded name, not where the bytes are
                                    // written.
                                    FileOutputStream output = new FileOutputStream(new File(path));
                                    Throwable outputError = null;

                                    try {
                                        if (keepAbsolutePath != null && !keepAbsolutePath.booleanValue()) {
                                            // Removes every occurrence of that text from the
                                            // recorded path.
                                            path = path.replace("/storage/emulated/0/storage", "");
                                        }

                                        // The path is recorded before its bytes are copied; a
                                        // failure returns no list.
                                        files.add(path);

                                        ByteStreamsKt.copyTo(input, output, 8192);
                                    } catch (Throwable localError) {
                                        outputError = localError;
                                        throw localError;
                                    } finally {
                                        CloseableKt.closeFinally(output, outputError);
                                    }
                                }
                            } catch (Throwable localError) {
                                inputError = localError;
                                throw localError;
                            } finally {
                                CloseableKt.closeFinally(input, inputError);
                            }
                        }
                    } catch (Throwable localError) {
                        zipError = localError;
                        throw localError;
                    } finally {
                        CloseableKt.closeFinally(zip, zipError);
                    }
                } catch (Exception e) {
                    Logger.writer.warn("[Zip]: Failed to unpack archive! " + e.getMessage());
                    e.printStackTrace();
                    throw sneakyThrow(e);
                }
            }

            // Directory entries and skipped entries are not in the list.
            return files;
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // At each call site T is inferred as RuntimeException, so the compiler requires no
            // throws clause. The cast is unchecked at run time, so the original throwable is
            // thrown unchanged. The return type lets callers write throw sneakyThrow(e), although
            // the method never returns.
            throw (T) thrown;
        }
    }
}
