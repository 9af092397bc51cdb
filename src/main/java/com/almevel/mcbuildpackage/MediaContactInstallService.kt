/*
 * Foreground IntentService that records MediaContact events in MediaContactInstallReceiver's flags
 * and, on install, may tell the stepper to finish. onCreate promotes the service with
 * startForeground: from Android O it first creates a silent channel and notification, and on older
 * versions it uses a bare Notification. onHandleIntent then runs each queued intent in turn on the
 * IntentService worker thread. An install sends a message to StepperFragment only when an instance
 * exists and Util reports MC_APP as the app to launch.
 */
package com.almevel.mcbuildpackage

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.almevel.mcbuildpackage.stepper.StepperFragment
import com.almevel.mcbuildpackage.stepper.Util
import com.almevel.mcbuildpackage.trace.Trace

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class MediaContactInstallService : IntentService("MediaContactInstallService") {

    override fun onCreate() {
        super.onCreate()
        Trace.d(TAG, "onCreate")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The app name serves as the channel id, name and description alike.
            val channelId = getString(R.string.app_name)
            val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = channelId
            // A null sound makes the channel's notifications silent.
            channel.setSound(null, null)
            notificationManager.createNotificationChannel(channel)
            val notification = Notification.Builder(this, channelId)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .build()

            // startForeground requires a nonzero notification id, and 1 meets that.
            startForeground(1, notification)
        } else {
            // Before Android O
            startForeground(1, Notification())
        }
    }

    /**
     * Intent service for process MediaContact installed event
     * @param intent
     */
    override fun onHandleIntent(intent: Intent?) {
        // A null intent or a null action throws NullPointerException here. The action comparison
        // ignores case.
        if (intent!!.action!!.equals("com.almevel.mediacontactlib.ACTION_INSTALLED", true)) {
            Trace.d(TAG, "onHandleIntent ACTION_INSTALLED")
            MediaContactInstallReceiver.isMediaContactInstalled = true

            // When no stepper fragment exists, only the flag is set.
            if (StepperFragment.getInstance() != null) {
                val appToBeLaunched = Util.getAppToLaunch(applicationContext)
                if (appToBeLaunched == Util.MC_APP) {
                    val fragment = StepperFragment.getInstance()
                    // Notify the stepper that MediaContact is installed
                    fragment!!.sendMessage(StepperFragment.WHAT_FINISH, 0)
                }
            }
        } else if (intent.action!!.equals("com.almevel.mediacontactlib.ACTION_LAUNCHED", true)) {
            // A launch only sets the flag and sends no stepper message.
            MediaContactInstallReceiver.isMediaContactLaunched = true
            Trace.d(TAG, "onHandleIntent ACTION_LAUNCHED")
        } else {
            Trace.d(TAG, "onHandleIntent UNKNOWN")
        }
    }

    companion object {
        private const val TAG = "MediaContactInstallSrv"
    }
}
