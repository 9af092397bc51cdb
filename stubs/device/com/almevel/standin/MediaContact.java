/*
 * Stand-in for the companion app MediaContact (com.almevel.mediacontact): installed with its
 * activities McPermissionsActivity, McExternalSdCardActivity and McClientTabsActivity (package
 * com.almevel.mediacontactlib); once launched it sends ACTION_LAUNCHED and, at its first launch
 * (an app runs no code at its install), ACTION_INSTALLED, which tells the wizard MediaContact is
 * set up (the app then selects its last step); its activities answer the request the app
 * started for a result.
 */
package com.almevel.standin;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

public final class MediaContact {

    public static final String PACKAGE = "com.almevel.mediacontact";
    public static final String PERMISSIONS_ACTIVITY = "com.almevel.mediacontactlib.McPermissionsActivity";
    public static final String EXTERNAL_SD_CARD_ACTIVITY = "com.almevel.mediacontactlib.McExternalSdCardActivity";
    public static final String CLIENT_TABS_ACTIVITY = "com.almevel.mediacontactlib.McClientTabsActivity";
    static final String[] ACTIVITIES = {PERMISSIONS_ACTIVITY, EXTERNAL_SD_CARD_ACTIVITY, CLIENT_TABS_ACTIVITY};
    public static final String ACTION_INSTALLED = "com.almevel.mediacontactlib.ACTION_INSTALLED";
    public static final String ACTION_LAUNCHED = "com.almevel.mediacontactlib.ACTION_LAUNCHED";

    private final Application app;
    private boolean launched;

    MediaContact(Application app) {
        this.app = app;
    }

    /** Sends ACTION_INSTALLED (done by sendLaunched at the first launch). */
    public void sendInstalled() {
        broadcast(app, ACTION_INSTALLED);
    }

    /** MediaContact has started: sends ACTION_LAUNCHED, then at the first launch ACTION_INSTALLED. */
    public void sendLaunched() {
        broadcast(app, ACTION_LAUNCHED);
        if (!launched) {
            launched = true;
            sendInstalled();
        }
    }

    /**
     * The MediaContact activity that activity started for a result finishes with resultCode and
     * data. Returns the intent it answered, or null when the next activity started for a result
     * is not one of MediaContact's (that one is left in place).
     */
    public static Intent answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult next = shadow.peekNextStartedActivityForResult();
        if (next == null || next.intent.getComponent() == null
                || !PACKAGE.equals(next.intent.getComponent().getPackageName())) {
            return null;
        }
        shadow.getNextStartedActivityForResult();
        shadow.receiveResult(next.intent, resultCode, data);
        return next.intent;
    }

    /** Sends a broadcast as another app would; delivered at once when called on the main thread. */
    static void broadcast(Application app, String action) {
        // The broadcast goes out from the app under test, so it bears that app's identity rather
        // than MediaContact's.
        app.sendBroadcast(new Intent(action));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
