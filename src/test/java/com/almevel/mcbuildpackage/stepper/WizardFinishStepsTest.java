/*
 * Runs the wizard from step 6 onward with the earlier steps marked done by passStepsBefore. The
 * tests check which steps end passed, skipped or selected, which activities were started, and what
 * the final clear step leaves on disk and in the preferences. Each test starts from reset and ends
 * with finish, so the static wizard state and the package folder start fresh. launched and
 * requestCodes read what the activity started through Robolectric's shadow of the application or
 * activity.
 */
package com.almevel.mcbuildpackage.stepper;

import static com.almevel.mcbuildpackage.stepper.Wizard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import com.almevel.mcbuildpackage.MediaContactInstallReceiver;
import com.almevel.mcbuildpackage.R;
import com.almevel.standin.Device;
import com.almevel.standin.ManufacturerAddon;
import com.almevel.standin.Media4Display;
import com.almevel.standin.MediaContact;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Steps 6 to 16 (Wisemo, MediaContact's permissions, launch, clear). */
@RunWith(RobolectricTestRunner.class)
public class WizardFinishStepsTest {
    /**
     * The component that the Wisemo tests install and register as a launcher activity.
     */
    private static final ComponentName WISEMO_HOST = new ComponentName("com.wisemo.host.v10", "com.wisemo.host.Host");
    private Application app;
    private final Util.Companion u = Util.Companion;

    @Before
    public void setUp() {
        app = reset();
    }

    @After
    public void tearDown() {
        finish();
    }

    private boolean launched(String activityClass) {
        // Peeks without consuming, so it can be polled inside until; true only when the next
        // started activity names this class.
        Intent intent = shadowOf(app).peekNextStartedActivity();
        return intent != null && activityClass.equals(intent.getComponent().getClassName());
    }

    /** Request codes of the activities started for a result (plain starts have -1). */
    private static List<Integer> requestCodes(Activity a) {
        List<Integer> codes = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        // Consumes the whole for-result queue and drops negative request codes, so a second call
        // right after returns an empty list.
        while ((next = shadowOf(a).getNextStartedActivityForResult()) != null) {
            if (next.requestCode >= 0) codes.add(next.requestCode);
        }
        return codes;
    }

    @Test
    public void wisemoHostLaunchedWhenAskedAndInstalled() {
        passStepsBefore(6);
        init().setMIsWisemo(true);
        // Installing the package and giving its activity a MAIN/LAUNCHER filter lets the wizard
        // resolve a launch intent for it.
        Device.installPackage(app, WISEMO_HOST.getPackageName(), 1);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(WISEMO_HOST);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(WISEMO_HOST, launcher);
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        until("Wisemo done", () -> u.isWisemoDone(a));
        // getNextStartedActivity consumes the launch, unlike launched().
        assertEquals(WISEMO_HOST, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(6, selected(a));
        // Step 6 stays selected until a pause and resume, as on return from the launched app; only
        // then does it show as passed.
        c.pause().resume();
        assertTrue("passed once back from Wisemo", passed(a, 6));
    }

    @Test
    public void wisemoSkippedWhenAskedButNotInstalled() {
        passStepsBefore(6);
        init().setMIsWisemo(true);
        MainActivity a = start().get();
        // Without the package the step is skipped at once, nothing is launched and the done
        // preference stays unset.
        assertTrue(skipped(a, 6));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(u.isWisemoDone(a));
    }

    @Test
    public void settingsResultOkPassesThenDozeIsGrantedSilentlyByTheAddon() {
        passStepsBefore(7);
        Device.installMediaContact(app);
        ManufacturerAddon addon = Device.installManufacturerAddon(app);
        u.setAskSettings(app, true);
        u.setAskDoze(app, true);
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        // RESULT_OK passes step 7; the installed manufacturer add-on then lets step 8 pass with no
        // system request.
        Intent asked = answer(c, Activity.RESULT_OK);
        assertEquals(MainActivity.EXTRA_VALUE_SETTINGS, asked.getStringExtra(MainActivity.EXTRA_KEY_PERMISSION));
        until("step 8 passed", () -> passed(a, 8));
        assertTrue(passed(a, 7));
        // The add-on received a deviceidle whitelist command, and the power manager now reports
        // MediaContact as ignoring optimizations.
        assertTrue(addon.commands().stream().anyMatch(s -> s.startsWith("dumpsys deviceidle whitelist")));
        assertTrue(app.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(MediaContact.PACKAGE));
        // requestCodes drains the queue here, so this checks every request started so far, not
        // only the latest one.
        assertFalse("no system doze request", requestCodes(a).contains(MainActivity.REQUEST_CODE_DOZE_PERMISSION));
    }

    @Test
    public void runtimePermissionsRefusalShowsErrorThenResultOkPasses() {
        passStepsBefore(10);
        Device.installMediaContact(app);
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        // RESULT_CANCELED keeps step 10 selected and puts the same error text on the stepper and
        // in its text view.
        Intent asked = answer(c, Activity.RESULT_CANCELED);
        assertEquals(MainActivity.EXTRA_VALUE_RUNTIME_PERMISSIONS, asked.getStringExtra(MainActivity.EXTRA_KEY_PERMISSION));
        String error = a.getString(R.string.text_error_runtime_permissions);
        assertEquals(error, stepper(a, 10).getErrorText());
        assertEquals(error, text(a, R.id.textViewRuntimePermissions));
        assertEquals(10, selected(a));

        // The button asks again; answering OK then clears the stepper error and sets the done
        // preference.
        a.findViewById(R.id.buttonRuntimePermissions).performClick();
        answer(c, Activity.RESULT_OK);
        until("step 10 passed", () -> passed(a, 10));
        assertNull(stepper(a, 10).getErrorText());
        assertTrue(u.isRuntimePermissionsDone(a));
    }

    @Test
    public void dataAccessAskedInDedicatedModeAndItsButtonStartsNothingOnceMediaContactIsGone() {
        passStepsBefore(9);
        Device.installMediaContact(app);
        Device.installManufacturerAddon(app);
        u.setAskDataAccess(app, true);
        // Dedicated-device EMM mode with the add-on present makes step 9 ask for data access;
        // exactly one for-result request is queued.
        MainActivity a = start(MainActivity.EXTRA_VALUE_EMM_MODE_DEDICATED_DEVICE).get();
        until("data access asked", () -> pendingForResult(a));
        assertEquals(List.of(MainActivity.REQUEST_CODE_DATA_PERMISSION), requestCodes(a));

        Device.uninstall(app, MediaContact.PACKAGE);
        // With checkActivities on, Robolectric refuses starts that no installed activity resolves;
        // the click after the uninstall must leave no request queued.
        shadowOf(app).checkActivities(true);
        a.findViewById(R.id.buttonDataAccess).performClick();
        assertEquals("nothing asked for a result", List.of(), requestCodes(a));
    }

    @Test
    public void emmModeOtherThanDedicatedSkipsDataAndNotificationAccess() {
        passStepsBefore(9);
        Device.installMediaContact(app);
        u.setAskDataAccess(app, true);
        u.setAskNotificationAccess(app, true);
        u.setRuntimePermissionsDone(app);
        u.setOverlayPermissionDone(app);
        u.setAdminPermissionDone(app);
        u.setNeedExternalStorage(app, Util.NOT_NEED);
        // EMM mode 0 is not the dedicated-device value, so steps 9 and 14 are skipped though both
        // asks are set; steps 10 to 13 are marked done beforehand so the wizard can reach 15.
        MainActivity a = start(0).get();
        until("step 15", () -> selected(a) == 15);
        assertTrue(skipped(a, 9));
        assertTrue(skipped(a, 14));
        assertEquals("nothing asked for a result", List.of(), requestCodes(a));
    }

    @Test
    public void mediaContactLaunchedAndItsTwoBroadcastsPassTheStep() {
        passStepsBefore(15);
        MediaContact mc = Device.installMediaContact(app);
        MainActivity a = start().get();
        until("MediaContact launched", () -> launched(MediaContact.CLIENT_TABS_ACTIVITY));
        mc.sendLaunched();
        mc.sendInstalled();
        // Robolectric queues started services without running them, so they are run here before
        // polling.
        runStartedServices();
        until("step 15 passed", () -> passed(a, 15));
        assertEquals(16, selected(a));
        assertTrue(MediaContactInstallReceiver.Companion.isMediaContactInstalled());
        assertTrue(MediaContactInstallReceiver.Companion.isMediaContactLaunched());
    }

    @Test
    public void media4DisplayLaunchedWhenItIsTheAppToLaunch() {
        passStepsBefore(15);
        u.setAppToLaunch(app, Util.M4D_APP);
        Media4Display m4d = Device.installMedia4Display(app);
        File ini = file("package.ini", "[package]\nlaunch = m4d\n");
        File csv = file("contacts.csv", "name");
        // The config queue holds the .ini and a .csv; after the launch only the .csv is deleted.
        init().getMConfigFileQueue().addAll(List.of(ini.getPath(), csv.getPath()));
        MainActivity a = start().get();
        until("Media4Display launched", () -> launched(Media4Display.MAIN_ACTIVITY));
        m4d.sendLaunched();
        // Here the launched broadcast alone passes the step, unlike the MediaContact test, which
        // also sends the installed broadcast.
        assertTrue(passed(a, 15));
        // The launch button keeps the MediaContact view id but shows the Media4Display label when
        // M4D_APP is the app to launch.
        assertEquals(a.getString(R.string.text_button_launch_media4display), text(a, R.id.buttonLaunchMediacontact));
        // the clear step that follows keeps the .ini for Media4Display
        assertTrue(ini.exists());
        assertFalse(csv.exists());
    }

    @Test
    public void clearDeletesPackageConfigKeepsApksResetsStepsAndDisablesLauncher() {
        passStepsBefore(16);
        File ini = file("package.ini", "[package]\n");
        File csv = file("contacts.csv", "name");
        File apk = file("a.apk", "apk");
        // a.apk is in the config queue too, yet it must survive the clear step while the .ini and
        // the .csv are deleted.
        init().getMConfigFileQueue().addAll(List.of(ini.getPath(), csv.getPath(), apk.getPath()));
        MainActivity a = start().get();
        assertEquals(16, selected(a));
        // The clear step resets the steps and then finishes the activity; polling isFinishing
        // waits for both.
        until("steps reset and the wizard closed", a::isFinishing);
        assertFalse(init().getMInitComplete());
        assertFalse(ini.exists() || csv.exists());
        assertTrue(apk.exists());
        // No add-on is installed here, so the wizard disables its own launcher component.
        assertEquals("no add-on could uninstall the app", PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(a.getComponentName()));
        assertFalse(u.isApkDone(a) || u.isSettingsDone(a));
        assertFalse(MediaContactInstallReceiver.Companion.isMediaContactLaunched());
    }
}
