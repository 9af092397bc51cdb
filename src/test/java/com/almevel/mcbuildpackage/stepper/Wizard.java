/*
 * Drives MainActivity's wizard under Robolectric for the three wizard test classes. reset puts the
 * static wizard state, the receiver flags and the package folder back before each test.
 * passStepsBefore and the file helpers prepare preferences and package files, start builds the
 * activity and drains the main looper, and until polls a condition between looper drains. finish
 * must close every test, so that delayed work the test set off ends before the next reset; it
 * judges progress by counting the wizard's log lines under the tag Util. The step helpers read
 * VerticalStepperItemView states to tell selected, passed and skipped steps apart.
 */
package com.almevel.mcbuildpackage.stepper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import com.almevel.addon.manager.AddonManager;
import com.almevel.afw.AddonAfwManager;
import com.almevel.mcbuildpackage.Media4DisplayInstallReceiver;
import com.almevel.mcbuildpackage.MediaContactInstallReceiver;
import com.almevel.mcbuildpackage.MediaContactInstallService;
import com.almevel.mcbuildpackage.R;
import com.almevel.mcbuildpackage.trace.Trace;
import com.almevel.standin.ApkFiles;
import com.almevel.standin.MediaContact;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import kotlin.io.FilesKt;
import moe.feng.common.stepperview.VerticalStepperItemView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the wizard on the Robolectric device, lays packages, pumps the main looper, resets static state. */
final class Wizard {
    /** One external storage for the whole run: StepperInitialization and FileProvider keep the first one they see. */
    private static final Path EXT;

    static {
        try {
            // Created once in the static initializer, so every test in the JVM shares one
            // directory; an IOException here surfaces as ExceptionInInitializerError on the first
            // use of Wizard.
            EXT = Files.createTempDirectory("mcbp-external");
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Static helpers only; the class is never instantiated.
     */
    private Wizard() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static StepperInitialization init() {
        return StepperInitialization.getInstance();
    }

    /** Clears what outlives a test (singletons, receiver flags, the package folder). */
    static Application reset() {
        Application app = app();
        // Set before anything else reads external storage, so the package folder resolved below
        // lies under EXT.
        ShadowEnvironment.setExternalStorageDirectory(EXT);
        AddonManager.clear(app);
        // A RuntimeException from this clear is swallowed so the remaining resets below still run.
        try {
            AddonAfwManager.clear(app);
        } catch (RuntimeException e) {
            // bound by an earlier test's application
        }
        StepperFragment.Companion.setInstance(null);
        // The StepperInitialization singleton outlives each activity, so every field a test can
        // change is put back: both queues emptied, the flags cleared, the add-on names reset and
        // the APK folder pointed back at the copy-package path.
        StepperInitialization si = init();
        si.getMApkQueue().clear();
        si.getMConfigFileQueue().clear();
        si.setMInitComplete(false);
        si.setMIsWisemo(false);
        si.setMReboot(false);
        si.setMAddonApk("");
        si.setMAddonPackageName(null);
        si.setMCurrentPackageName(null);
        si.setMApkFolder(si.getMCopyPackagePath());
        // False flags make the MediaContact step wait for its broadcasts again.
        flags(false);
        Trace.Companion.setDelete(true);
        // Removes everything file() and apk() wrote, so no package file leaks into the next test.
        FilesKt.deleteRecursively(folder());
        return app;
    }

    /** Ends the launch loops and waits for the clear step's delayed resets this test started, then resets. */
    static void finish() {
        // Each poll sets the receiver flags true so the launch loops see their app installed and
        // launched and stop. The condition then needs at least one resetSteps line per stepClear
        // STEPS_ID_CLEAR line, as many startMedia4Display end lines as doAsync starts, and an end
        // line whenever startMediaContact doAsync was logged; for example, 2 clear steps with 1
        // resetSteps line keep it polling.
        until("the launch loops' end and the clear step's reset", () -> {
            flags(true);
            return count("resetSteps") >= count("stepClear STEPS_ID_CLEAR")
                    && count("startMedia4Display end") >= count("startMedia4Display doAsync starts")
                    && (count("startMediaContact doAsync") == 0 || count("startMediaContact end") > 0);
        });
        // Runs only after the wait, so delayed callbacks cannot write state back after it.
        reset();
    }

    /**
     * Sets the three static receiver flags together: false in reset, true while finish waits.
     */
    private static void flags(boolean value) {
        MediaContactInstallReceiver.Companion.setMediaContactInstalled(value);
        MediaContactInstallReceiver.Companion.setMediaContactLaunched(value);
        Media4DisplayInstallReceiver.Companion.setMedia4DisplayLaunched(value);
    }

    /**
     * Counts the log entries under the tag Util whose message starts with prefix; finish uses
     * these counts as markers of the wizard's progress.
     */
    static long count(String prefix) {
        return ShadowLog.getLogsForTag("Util").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    /**
     * Add-on services connect inside bindService. Robolectric otherwise still delivers a connection
     * unbound before it arrived (Android drops it), so the wizard's AddonManager.clear-then-rebind
     * would run its pending callback on the dropped instance, before the new one is bound.
     */
    static void connectOnBind() {
        shadowOf(app()).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    static ActivityController<MainActivity> start() {
        return start(null);
    }

    /**
     * A null emmMode leaves EXTRA_COMPANY_EMM_MODE out of the intent; any value, 0 included, is
     * put in.
     */
    static ActivityController<MainActivity> start(Integer emmMode) {
        Intent intent = new Intent(app(), MainActivity.class);
        if (emmMode != null) {
            intent.putExtra(MainActivity.EXTRA_COMPANY_EMM_MODE, emmMode);
        }
        // setup() takes the activity through create, start and resume, and idle then runs what
        // those steps posted to the main looper.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        // Runs the main-looper tasks that are due now; it does not advance the clock, so delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void until(String what, BooleanSupplier condition) {
        until(what, 8000, condition);
    }

    /**
     * Polls in real time: each round drains the looper, tests the condition, fails once past the
     * deadline, then sleeps 20 ms so background threads can move. The condition is tested once
     * more after the deadline before fail, so a late true still passes; with the default 8000 ms
     * that is about 400 rounds at most.
     */
    static void until(String what, long timeoutMs, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption becomes an AssertionError, so the test fails instead of looping
                // on.
                throw new AssertionError(e);
            }
        }
    }

    static File folder() {
        // Recomputed on each call from the singleton's copy-package path, so it follows that path
        // as it stands at call time.
        return new File(init().getMCopyPackagePath());
    }

    /** A file of the package folder. */
    static File file(String name, String content) {
        File file = new File(folder(), name);
        // Parent folders are made first, so names with subfolders work; the text is written as
        // UTF-8 and replaces any existing content.
        file.getParentFile().mkdirs();
        FilesKt.writeText(file, content, kotlin.text.Charsets.UTF_8);
        return file;
    }

    /** A real APK of the package folder. */
    static File apk(String name, String packageName, long versionCode) {
        return ApkFiles.write(new File(folder(), name), packageName, versionCode);
    }

    /** The permission granted and the preference flags set so that the wizard walks past steps 0 .. step-1. */
    static void passStepsBefore(int step) {
        Application app = app();
        Util.Companion u = Util.Companion;
        // Granted for every step value, so step 0 can always pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each threshold marks every step below it as done; for example, passStepsBefore(6) grants
        // the permission, completes initialization, sets no add-on install, no add-on licence and
        // APKs done, and leaves step 6 first. No line here covers step 3 alone.
        if (step > 1) init().setMInitComplete(true);
        if (step > 2) u.setNoAddonInstall(app);
        if (step > 4) u.setNoAddonLicence(app);
        if (step > 5) u.setApkDone(app);
        if (step > 6) u.setWisemoDone(app);
        if (step > 7) u.setSettingsDone(app);
        // Step 8 is passed by the power manager reporting MediaContact.PACKAGE as ignoring battery
        // optimizations, not by a preference.
        if (step > 8) shadowOf(app.getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(MediaContact.PACKAGE, true);
        if (step > 9) u.setDataAccessDone(app);
        if (step > 10) u.setRuntimePermissionsDone(app);
        if (step > 11) u.setOverlayPermissionDone(app);
        if (step > 12) u.setAdminPermissionDone(app);
        if (step > 13) u.setNeedExternalStorage(app, Util.NOT_NEED);
        if (step > 14) u.setNotificationAccessDone(app);
        // Step 15 rests on both receiver flags, which reset and finish overwrite.
        if (step > 15) {
            MediaContactInstallReceiver.Companion.setMediaContactInstalled(true);
            MediaContactInstallReceiver.Companion.setMediaContactLaunched(true);
        }
    }

    static VerticalStepperItemView stepper(Activity a, int step) {
        // STEPS_ID maps a step index to its view id, so step must be a valid index into it.
        return a.findViewById(StepperFragment.Companion.getSTEPS_ID().get(step));
    }

    static int selected(Activity a) {
        // Returns the first index in STATE_SELECTED, or -1 when no step is selected.
        for (int i = 0; i < StepperFragment.Companion.getSTEPS_ID().size(); i++) {
            if (stepper(a, i).getState() == VerticalStepperItemView.STATE_SELECTED) return i;
        }
        return -1;
    }

    /** Passed rather than skipped (done in grey with a cross). */
    static boolean passed(Activity a, int step) {
        return stepper(a, step).getState() == VerticalStepperItemView.STATE_DONE && !grey(a, step);
    }

    static boolean skipped(Activity a, int step) {
        return stepper(a, step).getState() == VerticalStepperItemView.STATE_DONE && grey(a, step);
    }

    private static boolean grey(Activity a, int step) {
        // A step is grey when its view is not activated; passed and skipped both need STATE_DONE
        // and differ only in this test.
        return !stepper(a, step).isActivated();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    static void tap(View view, int times) {
        // performClick runs the listener at once; nothing is idled between taps.
        for (int i = 0; i < times; i++) view.performClick();
    }

    static boolean pendingForResult(Activity a) {
        // Peeks without consuming, so later getNextStartedActivityForResult calls still see the
        // request.
        return shadowOf(a).peekNextStartedActivityForResult() != null;
    }

    /** The MediaContact activity started for a result answers; the wizard comes back to the front. */
    static Intent answer(ActivityController<MainActivity> c, int resultCode) {
        // Pausing before the answer and resuming after takes the wizard through onPause and
        // onResume, as when another activity covers it. MediaContact.answer returns the request it
        // answered, or null, which the assertion rejects.
        until("a MediaContact request", () -> pendingForResult(c.get()));
        c.pause();
        Intent asked = MediaContact.answer(c.get(), resultCode, null);
        assertNotNull("the pending request is not MediaContact's", asked);
        c.resume();
        idle();
        return asked;
    }

    /** Runs MediaContactInstallService for each start the receiver asked for, as the system would. */
    static void runStartedServices() {
        Intent intent;
        // Drains the started-service queue; each intent gets its own service, built, created and
        // given one start command with flags 0 and start id 1.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Robolectric.buildService(MediaContactInstallService.class, intent).create().startCommand(0, 1);
        }
    }
}
