/*
 * Checks the wizard's hidden tap gestures on the first and last stepper items, the kiosk setup
 * through a manufacturer add-on, HomeActivity's relaunch of the wizard and the handling of Trace's
 * log file. A gesture is a count of taps followed by one second of main-looper time, so that
 * delayed handling of the tap burst can run. homeState reads whether HomeActivity is enabled in
 * the package manager.
 */
package com.almevel.mcbuildpackage.stepper;

import static com.almevel.mcbuildpackage.stepper.Wizard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.almevel.mcbuildpackage.trace.Trace;
import com.almevel.standin.Device;
import com.almevel.standin.ManufacturerAddon;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import kotlin.io.FilesKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Hidden gestures, the kiosk home, HomeActivity and the trace file. */
@RunWith(RobolectricTestRunner.class)
public class WizardKioskTest {
    private Application app;
    private ComponentName home;

    @Before
    public void setUp() {
        app = reset();
        // The app's own HomeActivity component, which the kiosk tests enable and disable.
        home = new ComponentName(app, HomeActivity.class);
    }

    @After
    public void tearDown() {
        finish();
    }

    private int homeState() {
        return app.getPackageManager().getComponentEnabledSetting(home);
    }

    private static void tapsThenASecond(android.view.View stepper, int taps) {
        tap(stepper, taps);
        // idleFor advances the looper clock by one second and runs every task that falls due,
        // including ones posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void fiveTapsOnFirstStepResetOneShotPrompts() {
        passStepsBefore(7);
        Device.installMediaContact(app);
        Util.Companion.setAskSettings(app, true);
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        until("the settings request", () -> pendingForResult(a));
        // Consumes the first request, so pendingForResult below sees only new ones.
        shadowOf(a).getNextStartedActivityForResult();

        // Four taps are one short: after a pause and resume no new request appears.
        tapsThenASecond(stepper(a, 0), 4);
        c.pause().resume();
        idle();
        assertFalse("four taps leave the prompt spent", pendingForResult(a));

        // Five taps reset the one-shot prompt, so the next resume asks again with
        // REQUEST_CODE_SETTINGS_PERMISSION.
        tapsThenASecond(stepper(a, 0), 5);
        c.pause().resume();
        until("the settings request again", () -> pendingForResult(a));
        assertEquals(MainActivity.REQUEST_CODE_SETTINGS_PERMISSION,
                shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void fiveTapsOnLastStepDisableHomeActivityAndStopLockTask() {
        passStepsBefore(1);
        Device.installAfwAddon(app);
        // HomeActivity is enabled first, so the test can see the five-tap gesture disable it; the
        // AFW add-on puts the activity in lock task.
        app.getPackageManager().setComponentEnabledSetting(home,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        MainActivity a = start().get();
        until("lock task", () -> shadowOf(a).isLockTask());

        // Index 16 is the last step item; four taps change neither lock task nor HomeActivity.
        tapsThenASecond(stepper(a, 16), 4);
        assertTrue(shadowOf(a).isLockTask());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, homeState());

        tapsThenASecond(stepper(a, 16), 5);
        assertFalse(shadowOf(a).isLockTask());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, homeState());
    }

    @Test
    public void addonFrom1550EnablesHomeActivityAndKioskMode() {
        passStepsBefore(2);
        Util.Companion.setNoAddonLicence(app);
        // Installed with version code 1550; the wizard then sets this app as the add-on's kiosk
        // package, enables HomeActivity and passes step 3.
        ManufacturerAddon addon = Device.installManufacturerAddon(app, ManufacturerAddon.PACKAGE, 1550);
        init().setMAddonPackageName(ManufacturerAddon.PACKAGE);
        // Needed before start, so the add-on's connection arrives on the binding the wizard keeps.
        connectOnBind();
        MainActivity a = start().get();
        until("kiosk mode", () -> addon.kioskPackage() != null);
        assertEquals(app.getPackageName(), addon.kioskPackage());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, homeState());
        assertTrue(passed(a, 3));
    }

    @Test
    public void homeActivityBringsWizardToFront() {
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).create().get();
        Intent intent = shadowOf(h).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The mask checks only these two flags; others may also be set.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
        assertEquals(flags, intent.getFlags() & flags);
        assertTrue(h.isFinishing());
    }

    @Test
    public void traceWritesItsFileAndDeleteKeepsItOnlyAfterAnError() throws Exception {
        // The trace path comes from the static LOG_FILE field through reflection, so get takes
        // null.
        Field field = Trace.class.getDeclaredField("LOG_FILE");
        field.setAccessible(true);
        File log = new File((String) field.get(null));
        // A nanoTime mark keeps these lines unique, since the file may hold lines from earlier
        // tests.
        String mark = "mark" + System.nanoTime();
        Trace.Companion.d("TraceTest", mark);
        Trace.Companion.e("TraceTest", "failed " + mark);
        // The lines are written asynchronously, so both are polled for, each as level, tag and
        // message.
        until("the trace lines", () -> logHas(log, "DEBUG TraceTest " + mark)
                && logHas(log, "ERROR TraceTest failed " + mark));

        // After the error logged above, deleteTrace keeps the file; only once delete is set true
        // again does the next deleteTrace remove the mark.
        Trace.Companion.deleteTrace();
        assertTrue("kept after an error", logHas(log, mark));
        Trace.Companion.setDelete(true);
        Trace.Companion.deleteTrace();
        assertFalse(logHas(log, mark));
    }

    private static boolean logHas(File log, String text) {
        // A missing file counts as not containing the text.
        return log.exists() && FilesKt.readText(log, kotlin.text.Charsets.UTF_8).contains(text);
    }
}
