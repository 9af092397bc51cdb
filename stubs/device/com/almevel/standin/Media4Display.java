/*
 * Stand-in for the companion app Media4Display (com.almevel.m4dplayer): installed with its
 * activity M4DConfigActivity; it sends com.almevel.m4dplayer.ACTION_LAUNCHED once launched.
 */
package com.almevel.standin;

import android.app.Application;

public final class Media4Display {

    public static final String PACKAGE = "com.almevel.m4dplayer";
    public static final String MAIN_ACTIVITY = "com.almevel.m4dplayer.M4DConfigActivity";
    public static final String ACTION_LAUNCHED = "com.almevel.m4dplayer.ACTION_LAUNCHED";

    private final Application app;

    Media4Display(Application app) {
        this.app = app;
    }

    /** Media4Display has started: sends ACTION_LAUNCHED. */
    public void sendLaunched() {
        MediaContact.broadcast(app, ACTION_LAUNCHED);
    }
}
