/*
 * Formats and writes the add-on managers' log lines through android.util.Log, under one
 * process-wide switch that gates only the debug level. e and i ignore the switch, while d checks
 * it before building the string, so a silenced debug line costs no formatting.
 */
package com.almevel.addon.manager;

import android.content.Context;
import android.util.Log;

/**
 * Logcat tracing for the add-on managers. Each line names the source file and the method, then
 * the message, under the "addonmanager" tag that the managers also use with Log directly.
 */
public class Trace {

    private static final String TAG = "addonmanager";

    /**
     * Switched by setJavaLog. Errors and info lines are always written; debug lines only while
     * the add-on log is activated.
     */
    private static boolean sLogActivated = false;

    /**
     * Switches local tracing together with the add-on's own log. The context is not needed for
     * logcat and may be null.
     */
    public static void setJavaLog(Context context, boolean activated) {
        sLogActivated = activated;
    }

    public static void e(String file, String method, String message) {
        Log.e(TAG, format(file, method, message));
    }

    public static void i(String file, String method, String message) {
        Log.i(TAG, format(file, method, message));
    }

    public static void d(String file, String method, String message) {
        if (sLogActivated) {
            Log.d(TAG, format(file, method, message));
        }
    }

    private static String format(String file, String method, String message) {
        // For example, file "AddonSamsungELM", method "reboot" and message "failed" give the line
        // "AddonSamsungELM::reboot failed".
        return file + "::" + method + " " + message;
    }
}
