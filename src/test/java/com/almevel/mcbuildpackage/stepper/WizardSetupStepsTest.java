/*
 * Exercises wizard steps 0 to 5 on Robolectric. Step 0 covers the storage permission, granted by
 * the AFW add-on or asked of the system. Step 1 reads the package folder's .ini into the
 * StepperInitialization queues and the preferences. The later steps cover add-on install,
 * administration and licence, and queued APKs installed by hand when a silent install fails. Each
 * test lays out the folder and add-ons it needs before start, polls with until because the wizard
 * works asynchronously, and asserts stepper states, texts and the requests left on the activity's
 * shadow. assertInstaller holds the shared shape of an install request through the app's
 * FileProvider.
 */
package com.almevel.mcbuildpackage.stepper;

import static com.almevel.mcbuildpackage.stepper.Wizard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.almevel.mcbuildpackage.R;
import com.almevel.standin.AfwAddon;
import com.almevel.standin.Device;
import com.almevel.standin.ManufacturerAddon;
import com.almevel.standin.SamsungElmAddon;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps 0 to 5 (storage permission, package, add-on install, administration, licence, APKs). */
@RunWith(RobolectricTestRunner.class)
public class WizardSetupStepsTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;

    @Before
    public void setUp() {
        app = reset();
    }

    @After
    public void tearDown() {
        finish();
    }

    @Test
    public void silentGrantThroughAfwAddonPassesStepZero() {
        // The AFW add-on grants the storage permission itself, records a setPermissions call and
        // puts the activity in lock task.
        AfwAddon afw = Device.installAfwAddon(app);
        MainActivity a = start().get();
        until("step 0 passed", () -> passed(a, 0));
        assertTrue(Util.Companion.isPermissionGranted(a));
        assertTrue(afw.calls().contains("setPermissions"));
        assertEquals(1, selected(a));
        assertTrue("lock task asked of the AFW add-on", shadowOf(a).isLockTask());
    }

    @Test
    public void withoutAfwAddonStepZeroShowsManualButtonAndAsksTheSystem() {
        MainActivity a = start().get();
        // With no AFW add-on to grant the permission, the wizard shows the manual button and asks
        // the system itself; this wait allows 10000 ms instead of the default 8000.
        until("the manual button", 10000, () -> shown(a, R.id.buttonPermission));
        assertEquals(a.getString(R.string.text_description_manual_permission), text(a, R.id.textViewPermission));
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(MainActivity.REQUEST_CODE_WRITE_EXTERNAL_STORAGE, request.requestCode);
        assertEquals(Arrays.asList(STORAGE), Arrays.asList(request.requestedPermissions));
        assertEquals(0, selected(a));
    }

    @Test
    public void storageDenialOffersRetryThenClosingDialog() {
        // Manual mode is set first, so the wizard asks the system for the permission right after
        // start.
        Util.Companion.setPermissionManual(app);
        MainActivity a = start().get();
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        PackageManager pm = app.getPackageManager();

        // With rationale allowed, a denial delivered by calling onRequestPermissionsResult
        // directly brings a retry dialog and the step-0 error; OK on that dialog makes a new
        // request object.
        shadowOf(pm).setShouldShowRequestPermissionRationale(STORAGE, true);
        a.onRequestPermissionsResult(11, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.permission_retry), shadowOf(retry).getMessage());
        assertEquals(a.getString(R.string.text_error_manual_permission), stepper(a, 0).getErrorText());
        retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest again = shadowOf(a).getLastRequestedPermission();
        assertNotSame("OK asks again", first, again);

        // With rationale disallowed, a denial brings a separate closing dialog and no new request.
        shadowOf(pm).setShouldShowRequestPermissionRationale(STORAGE, false);
        a.onRequestPermissionsResult(11, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog closing = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(retry, closing);
        assertEquals(a.getString(R.string.permission_finish), shadowOf(closing).getMessage());
        assertEquals("no further request", again, shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void packageGivesQueueFlagsAndInitializationDone() {
        passStepsBefore(1);
        // Upper-case TRUE still counts as true for reboot.
        File ini = file("package.ini", "[package]\nlicence = yes\napks = a.apk, b.apk\nwisemo = yes\n"
                + "reboot = TRUE\nlaunch = m4d\nask_doze = no\n");
        File a1 = apk("a.apk", "com.example.a", 1);
        File b1 = apk("b.apk", "com.example.b", 1);
        MainActivity a = start().get();
        until("step 1 passed", () -> passed(a, 1));
        StepperInitialization si = init();
        assertEquals(a.getString(R.string.text_init_done), text(a, R.id.textViewInitializationProgress));
        // Worked result: the APK queue is a.apk then b.apk, and the config queue lists both APK
        // paths then the .ini. No add-on APK is named, so no add-on install. licence = yes keeps
        // the licence step. ask_doze = no turns doze off, while settings and notification access
        // stay asked.
        assertEquals(Arrays.asList("a.apk", "b.apk"), List.copyOf(si.getMApkQueue()));
        assertEquals(Arrays.asList(a1.getPath(), b1.getPath(), ini.getPath()), List.copyOf(si.getMConfigFileQueue()));
        assertTrue(si.getMIsWisemo() && si.getMReboot());
        Util.Companion u = Util.Companion;
        assertTrue(u.isNoAddonInstall(a));
        assertFalse(u.isNoAddonLicence(a) || u.isApkDone(a) || u.isAskDoze(a));
        assertTrue(u.isAskSettings(a) && u.isAskNotificationAccess(a));
        assertEquals(Util.M4D_APP, u.getAppToLaunch(a));
    }

    @Test
    public void missingFolderThenMissingIniLeaveInitializationIncomplete() {
        passStepsBefore(1);
        ActivityController<MainActivity> c = start();
        MainActivity a = c.get();
        until("no folder message", () -> text(a, R.id.textViewInitializationProgress)
                .equals(a.getString(R.string.text_init_no_package_folder)));
        // An APK alone makes the folder exist but leaves no .ini; the pause and resume run
        // initialization again.
        file("a.apk", "not read");
        c.pause().resume();
        until("no ini message", () -> text(a, R.id.textViewInitializationProgress)
                .equals(a.getString(R.string.text_init_no_package_ini)));
        // In both cases initialization stays incomplete and step 1 stays selected.
        assertFalse(init().getMInitComplete());
        assertEquals(1, selected(a));
    }

    @Test
    public void failedSilentAddonInstallAsksTheInstallerThroughTheFileProvider() {
        passStepsBefore(2);
        apk("addon.apk", ManufacturerAddon.PACKAGE, 1550);
        // The silent install of addon.apk fails here, so the wizard falls back to the system
        // installer and marks the add-on install as manual.
        init().setMAddonApk("addon.apk");
        MainActivity a = start().get();
        until("the installer", () -> pendingForResult(a));
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertInstaller(asked, MainActivity.REQUEST_CODE_INSTALL_ADDON, "addon.apk");
        assertTrue(Util.Companion.isAddonInstallManual(a));
        assertTrue(shown(a, R.id.buttonAddonInstall));

        // Cancelling the installer leaves step 2 selected with its error.
        shadowOf(a).receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(a.getString(R.string.text_error_addon_install), stepper(a, 2).getErrorText());
        assertEquals(2, selected(a));
    }

    @Test
    public void failedSilentApkInstallShowsManualInstallAndSkip() {
        passStepsBefore(5);
        apk("a.apk", "com.example.a", 1);
        apk("b.apk", "com.example.b", 1);
        // Two APKs are queued; the manual button names the package of the first one.
        init().getMApkQueue().addAll(Arrays.asList("a.apk", "b.apk"));
        MainActivity a = start().get();
        until("the manual button", () -> shown(a, R.id.buttonApkInstall));
        assertEquals("Install com.example.a", text(a, R.id.buttonApkInstall));
        a.findViewById(R.id.buttonApkInstall).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        assertInstaller(asked, MainActivity.REQUEST_CODE_INSTALL_APK, "a.apk");

        // answered with the package still missing: error and skip button; skip offers the next APK
        shadowOf(a).receiveResult(asked.intent, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(a.getString(R.string.text_error_install_apk), stepper(a, 5).getErrorText());
        // Skip drops a.apk from the queue, relabels the button for b.apk and hides itself.
        a.findViewById(R.id.buttonApkSkip).performClick();
        idle();
        assertEquals(List.of("b.apk"), List.copyOf(init().getMApkQueue()));
        assertEquals("Install com.example.b", text(a, R.id.buttonApkInstall));
        assertFalse(shown(a, R.id.buttonApkSkip));
        assertEquals(5, selected(a));
    }

    /**
     * Checks the request code, the install action, a content URI under the app's provider
     * authority ending in the APK name, and the read grant the installer needs to open it.
     */
    private static void assertInstaller(ShadowActivity.IntentForResult asked, int requestCode, String apk) {
        assertEquals(requestCode, asked.requestCode);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, asked.intent.getAction());
        Uri uri = asked.intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.almevel.mcbuildpackage.provider", uri.getAuthority());
        assertEquals(apk, uri.getLastPathSegment());
        assertTrue((asked.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void addonPostInstallCallbackMarksAdministrationDone() {
        passStepsBefore(2);
        ManufacturerAddon addon = Device.installManufacturerAddon(app);
        // Lets the add-on's post-install callback reach the binding the wizard keeps.
        connectOnBind();
        MainActivity a = start().get();
        until("step 3 passed", () -> passed(a, 3));
        assertTrue(addon.isAdministrator());
        assertTrue(Util.Companion.isAddonAdminDone(a));
        assertTrue(passed(a, 2));
    }

    @Test
    public void refusedLicenceShowsNetworkErrorAndStays() {
        passStepsBefore(2);
        SamsungElmAddon elm = Device.installSamsungElmAddon(app);
        connectOnBind();
        MainActivity a = start().get();
        String error = a.getString(R.string.text_error_network_addon_licence);
        // The add-on becomes administrator, so step 3 passes, but its licence server refuses, so
        // the licence text shows the network error.
        until("the licence error", () -> error.equals(text(a, R.id.textViewAddonLicence)));
        // step 3 passed through the add-on, which became administrator
        assertTrue(passed(a, 3));
        assertTrue(elm.isAdministrator());
        // asked again by hand, once the add-on is bound: its licence server refuses
        a.findViewById(R.id.buttonAddonLicence).performClick();
        idle();
        // The recorded call shows that the hand request reached the add-on; the refusal sets the
        // step-4 error and leaves the licence not done.
        assertTrue(elm.calls().contains("activateLicenseSamsung"));
        assertEquals(error, stepper(a, 4).getErrorText());
        assertFalse(Util.Companion.isAddonLicenceDone(a));
        assertEquals(4, selected(a));
    }
}
