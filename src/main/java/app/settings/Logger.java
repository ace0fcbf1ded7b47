/*
 * Sends messages to Android Logcat under the RSMaster tag and appends each one to a log file under
 * external storage, with a time and a level letter. The static block picks the file once, when the
 * class loads. LogWriter does the writing, and the static helpers on Logger forward to the shared
 * writer. The level numbers are 1 info, 2 debug, 3 warn and 4 error.
 */
package app.settings;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class Logger {
    public static final Logger.LogWriter writer = new Logger.LogWriter();
    public static File logFile;
    /**
     * hh is the 12-hour clock with no AM/PM marker, so 13:05:09 is written as 01:05:09.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);

    static {
        // logFile first holds the folder itself and becomes RSMaster.log only if the folder exists
        // and can be written. Otherwise, opening it as a file fails, and the file part of every
        // log call is skipped without notice.
        File logDir = logFile = new File((Environment.getExternalStorageDirectory()), "RS/Log");

        if (!logDir.exists()) {
            logDir.mkdirs();
        }

        if (logDir.exists() && logDir.canWrite()) {
            logFile = new File(logDir, "RSMaster.log");
        }
    }

    public static final class LogWriter {

        /**
         * Any type other than 1 to 4 gives no Logcat output but is still written to the file with
         * the level I.
         */
        public final void log(int type, String message, Throwable t) {
            // level letter written to the log file: 'I', 'D', 'W' or 'E'
            char level = 'I';
            if (type == 1) {
                Log.i("RSMaster", message, t);
            } else if (type == 2) {
                Log.d("RSMaster", message, t);
                level = 'D';
            } else if (type == 3) {
                Log.w("RSMaster", message, t);
                level = 'W';
            } else if (type == 4) {
                Log.e("RSMaster", message, t);
                level = 'E';
            }

            try {
                // The file is opened in append mode and closed on each call. Any IOException,
                // whether from opening or from writing, is swallowed.
                FileOutputStream stream = new FileOutputStream(Logger.logFile, true);
                byte[] bytes = (Logger.timeFormat.format(new Date(System.currentTimeMillis())) + "\t" + level
                        + "\t" + message + "\n").getBytes(StandardCharsets.UTF_8);
                stream.write(bytes);
                // Only the frames go to the file, each as class.method at line. The throwable's
                // type, message and cause are not written there, though Logcat receives the whole
                // throwable.
                if (t != null) {
                    StackTraceElement[] stackTrace = t.getStackTrace();
                    for (StackTraceElement stack : stackTrace) {
                        byte[] line = ("\t" + stack.getClassName() + "." + stack.getMethodName() + " at "
                                + stack.getLineNumber() + "\n").getBytes(StandardCharsets.UTF_8);
                        stream.write(line);
                    }
                }
                stream.close();
            } catch (IOException ignored) {
            }
        }

        public final void error(String message) {
            this.log(4, message, null);
        }

        public final void error(String message, Throwable t) {
            this.log(4, message, t);
        }

        public final void info(String message) {
            this.log(1, message, null);
        }


        public final void warn(String message) {
            this.log(3, message, null);
        }

        public final void d(String message) {
            this.log(2, message, null);
        }

        public final void e(String message, Throwable t) {
            this.log(4, message, t);
        }
    }

    public static void d(String message) { writer.log(2, message, null); }

    public static void debug(String message) { writer.log(2, message, null); }

    public static void i(String message) { writer.log(1, message, null); }

    public static void info(String message) { writer.log(1, message, null); }

    public static void warn(String message) { writer.log(3, message, null); }

    public static void e(String message) { writer.log(4, message, null); }

    public static void error(String message) { writer.log(4, message, null); }
}
