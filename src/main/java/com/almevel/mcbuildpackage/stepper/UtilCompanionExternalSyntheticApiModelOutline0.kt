/*
 * Wraps the NotificationChannel and Notification.Builder constructors in static JVM methods, so
 * callers can create a channel from an id, a name and an importance, and a builder bound to a
 * channel id.
 */
package com.almevel.mcbuildpackage.stepper

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context

object UtilCompanionExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun createNotificationChannel(id: String, name: CharSequence, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    @JvmStatic
    fun createNotificationBuilder(context: Context, channelId: String): Notification.Builder {
        return Notification.Builder(context, channelId)
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun m1() {
    }
}
