/*
 * Sends each message to logcat under a fixed tag and appends it to a log file on external storage.
 * Every level wrapper goes through the private Log function, which picks the logcat call and a
 * one-letter level, then opens the file in append mode, writes one line plus any stack frames, and
 * closes it. The file location is settled once, when the companion object is initialised.
 */
package rs.device.configurator.utils

import android.os.Environment
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogHelper {

    companion object {

        private const val LOG_INFO = 1
        private const val LOG_DEBUG = 2
        private const val LOG_WARN = 3
        private const val LOG_ERROR = 4

        /**
         * hh is a 12-hour clock with no AM/PM marker or date, so 01:05:00 may be either 1 a.m. or
         * 1 p.m.
         */
        private val dateFormat = SimpleDateFormat("hh:mm:ss", Locale.ENGLISH)

        private var logFile = File(Environment.getExternalStorageDirectory(), "RS/Log").also {
            if(!it.exists()) {
                it.mkdirs()
            }
        }

        init {
            // If the directory could not be created or written, logFile stays the directory
            // itself, opening it for writing fails with an IOException, and messages reach only
            // logcat.
            if(logFile.exists() && logFile.canWrite()) {
                logFile = File(logFile, "RSMaster.log")
            }
        }

        private fun Log(level: Int, message: String, throwable: Throwable?) {
            val levelChar = when(level) {
                LOG_INFO -> {
                    Log.i("RSMaster", message, throwable)
                    'I'
                }
                LOG_DEBUG -> {
                    Log.d("RSMaster", message, throwable)
                    'D'
                }
                LOG_WARN -> {
                    Log.w("RSMaster", message, throwable)
                    'W'
                }
                LOG_ERROR -> {
                    Log.e("RSMaster", message, throwable)
                    'E'
                }
                else -> 'I'
            }

            try {
                val fileStream = FileOutputStream(logFile, true)
                fileStream.write("${dateFormat.format(Date(System.currentTimeMillis()))}\t${levelChar}\t$message\n".toByteArray())

                if(throwable != null) {
                    // Only the frames are written, as class.method at line number, one per
                    // tab-indented line.
                    throwable.stackTrace.forEach {
                        fileStream.write("\t${it.className}.${it.methodName} at ${it.lineNumber}\n".toByteArray())
                    }
                }
                fileStream.close()
            } catch (e: IOException) {
                // writing to the log file is best-effort
            }
        }

        fun i(message: String) = Log(LOG_INFO, message, null)

        fun i(message: String, t: Throwable) = Log(LOG_INFO, message, t)

        fun d(message: String) = Log(LOG_DEBUG, message, null)

        fun d(message: String, t: Throwable) = Log(LOG_DEBUG, message, t)

        fun w(message: String) = Log(LOG_WARN, message, null)

        fun w(message: String, t: Throwable) = Log(LOG_WARN, message, t)

        fun e(message: String) = Log(LOG_ERROR, message, null)

        fun e(message: String, t: Throwable) = Log(LOG_ERROR, message, t)

    }


}
