package com.almevel.mcbuildpackage.stepper

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context

object UtilCompanionExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun m(str: String, charSequence: CharSequence, i: Int): NotificationChannel {
        return NotificationChannel(str, charSequence, i)
    }

    @JvmStatic
    fun m(context: Context, str: String): Notification.Builder {
        // Builds a Notification.Builder bound to a channel id; this constructor also needs API 26.
        return Notification.Builder(context, str)
    }

    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun m1() {
    }
}
