/*
 * Turns the launched broadcast into a process-wide flag that waiting code can poll. The action is
 * matched without regard to case, and every other action is ignored. The flag is only ever set to
 * true here and is never reset.
 */
package com.almevel.mcbuildpackage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.almevel.mcbuildpackage.stepper.Util
import com.almevel.mcbuildpackage.trace.Trace

/**
 * Receives Media4Display's launched event.
 */
class Media4DisplayInstallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        Trace.d(TAG, "onReceive action = " + intent.action)
        if (Util.M4D_LAUNCHED.equals(intent.action, true)) {
            isMedia4DisplayLaunched = true
        }
    }

    companion object {
        private const val TAG = "Media4DisplayInstallRcv"

        // Read by a thread that polls it, hence volatile.
        @Volatile
        var isMedia4DisplayLaunched = false
    }
}
