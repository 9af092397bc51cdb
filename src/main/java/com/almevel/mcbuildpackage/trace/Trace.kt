/*
 * Logging facade that sends each message to Logcat and also appends it, with a timestamp, to a
 * text file in a folder on external storage. Each call starts its own thread, and the synchronized
 * writer appends one line at a time. The order of lines across threads may not match the order of
 * the calls. The delete flag starts true and e clears it, so deleteTrace removes the log folder
 * only if no error has been logged in this process.
 */
package com.almevel.mcbuildpackage.trace

import android.os.Environment
import android.util.Log
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Trace {
    companion object {
        private const val PATTERN = "dd-MM-yyyy kk:mm:ss.SSS"
        private const val FILE_FOLDER = "AlmevelStepper"
        private const val FILE_NAME = "McBuildPackage_Log.txt"
        private const val TAG = "Trace"
        /**
         * The path is computed once, when the companion is first loaded, from the external storage
         * directory.
         */
        private val LOG_FOLDER = Environment.getExternalStorageDirectory().toString() + File.separator + FILE_FOLDER
        private val LOG_FILE = LOG_FOLDER + File.separator + FILE_NAME

        // Trace is deleted by default if no error
        var delete = true

        fun i(tag: String, msg: String) {
            Log.i(tag, msg)
            trace(tag, "INFO", msg)
        }

        fun d(tag: String, msg: String) {
            Log.d(tag, msg)
            trace(tag, "DEBUG", msg)
        }

        fun v(tag: String, msg: String) {
            Log.v(tag, msg)
            trace(tag, "VERBOSE", msg)
        }

        fun w(tag: String, msg: String) {
            Log.w(tag, msg)
            trace(tag, "WARN", msg)
        }

        /**
         * Log an error and keep the trace file
         * @param tag
         * @param msg
         */
        fun e(tag: String, msg: String) {
            Log.e(tag, msg)
            trace(tag, "ERROR", msg)

            // Trace isn't deleted in case of failure
            delete = false
        }

        private fun trace(tag: String, level: String, msg: String) {
            val runnable = Runnable {
                synchronizedTrace(tag, level, msg)
            }
            // Because the write runs on a new thread, the line may not yet be on disk when the
            // logging call returns.
            val threadTrace = Thread(runnable)
            threadTrace.start()
        }

        /**
         * Synchronized on the companion object, so the background threads append to the file one
         * at a time.
         */
        @Synchronized
        private fun synchronizedTrace(tag: String, level: String, msg: String) {
            val file = File(LOG_FILE)
            try {
                // The result of mkdirs is ignored. If the folder can't be made, FileWriter throws
                // and the catch below logs the failure.
                file.parentFile.mkdirs()
                val timeStamp = SimpleDateFormat(PATTERN, Locale.ENGLISH).format(Date())
                // trimIndent drops the blank first and last lines and the indentation, which
                // leaves one entry such as "timestamp DEBUG tag msg" followed by a single newline.
                val messageComplet = """
                    $timeStamp $level $tag $msg

                    """.trimIndent()
                // use closes the writer even when the write throws.
                BufferedWriter(FileWriter(file, true)).use { writer -> writer.write(messageComplet) }
            } catch (e: Exception) {
                // Write failures go only to Logcat, not through e, so they leave the delete flag
                // unchanged.
                Log.e(TAG, "synchronizedTrace Exception : " + e.message)
            }
        }

        fun deleteTrace() {
            Log.d(TAG, "deleteTrace starts, delete = $delete")
            // After any call to e, the folder is kept.
            if (!delete) return

            val logFolder =
                File(LOG_FOLDER)
            try {
                if (logFolder.exists()) {
                    Log.d(TAG, "deleteTrace Traces Directory detected")
                    // deleteRecursively removes the folder and everything in it, and it returns
                    // false if any part can't be deleted.
                    if (logFolder.deleteRecursively()) {
                        Log.d(TAG, "Trace deleteTrace Traces Directory deleted successfully")
                    } else {
                        Log.e(TAG, "Trace deleteTrace unable to delete Traces directory")
                    }
                } else {
                    Log.w(TAG, "deleteTrace Traces Directory not found, check Logcat errors")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Trace deleteTrace Exception : " + e.message)
            }
        }
    }
}
