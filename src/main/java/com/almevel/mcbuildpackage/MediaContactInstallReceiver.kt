/*
 * Forwards the installed and launched broadcasts to MediaContactInstallService and ignores every
 * other action, matching without regard to case. The service gets the same action string, so it
 * can tell the two events apart. This receiver never changes the flags in its companion.
 */
package com.almevel.mcbuildpackage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.almevel.mcbuildpackage.stepper.Util
import com.almevel.mcbuildpackage.trace.Trace

/**
 * Receives MediaContact's installed and launched events and hands them to
 * MediaContactInstallService, which sets the flags below and tells the stepper.
 */
class MediaContactInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        Trace.d(TAG, "onReceive action = $action")
        if (Util.MC_INSTALLED.equals(action, true) || Util.MC_LAUNCHED.equals(action, true)) {
            val serviceIntent = Intent(context, MediaContactInstallService::class.java)
            serviceIntent.action = action
            // The service goes foreground in onCreate, as a service started this way must.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26, calling startService while the app is in the background can throw
                // IllegalStateException, which startForegroundService avoids. Older versions lack
                // startForegroundService, hence the version split.
                context.startForegroundService(serviceIntent)
            } else {
                context.startService(serviceIntent)
            }
        }
    }

    companion object {
        private const val TAG = "MediaContactInstallRcv"

        // Read by threads that poll them, hence volatile.
        @Volatile
        var isMediaContactInstalled = false

        @Volatile
        var isMediaContactLaunched = false
    }
}
