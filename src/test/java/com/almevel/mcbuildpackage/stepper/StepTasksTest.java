/*
 * Drives single stepper tasks against the shared StepperInitialization instance, with a package
 * folder on Robolectric's external storage. The instance and both add-on managers are static. So
 * setUp clears them, clears the stepper fragment, resets the init flag and the APK queue, and
 * points the instance at a new folder. Each test then runs one task and checks the state it leaves
 * in the instance and in the settings read through Util.
 */
package com.almevel.mcbuildpackage.stepper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.Looper;

import com.almevel.addon.manager.AddonManager;
import com.almevel.afw.AddonAfwManager;
import com.almevel.afw.IRemoteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepTasksTest {
    private Application app;
    private StepperInitialization steps;
    private File packageFolder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AddonAfwManager.clear(app);
        AddonManager.clear(app);
        // Clears the fragment instance so that none from an earlier test is reused.
        StepperFragment.Companion.setInstance(null);
        steps = StepperInitialization.getInstance();
        // Resetting the flag lets the init task's own completion be observed.
        steps.setMInitComplete(false);
        steps.getMApkQueue().clear();
        // The shared instance outlives Robolectric's per-test external storage.
        packageFolder = new File(Environment.getExternalStorageDirectory(), "McBuildPackage");
        // mkdirs returns true only when it created the folder, so this also proves the folder is
        // new for each test.
        assertTrue(packageFolder.mkdirs());
        steps.setMApkFolder(packageFolder.getPath());
    }

    @After
    public void tearDown() {
        AddonAfwManager.clear(app);
        AddonManager.clear(app);
    }

    @Test
    public void stepInitTaskReadsThePackageFromExternalStorage() throws Exception {
        // Sets four keys: two APK names separated by a comma and a space, reboot, the app to
        // launch, and ask_doze.
        Files.write(new File(packageFolder, "package.ini").toPath(), ("[package]\n"
                + "apks = first.apk, second.apk\nreboot = yes\nlaunch = both\nask_doze = no\n").getBytes(StandardCharsets.UTF_8));
        // Only first.apk exists on disk, yet both names end up queued.
        assertTrue(new File(packageFolder, "first.apk").createNewFile());
        steps.stepPermissions(app); // step 0 comes first and gives the steps their context

        new StepInitTask().run();

        assertTrue(steps.getMInitComplete());
        // The names keep their order and lose the space after the comma.
        assertEquals(Arrays.asList("first.apk", "second.apk"), new ArrayList<>(steps.getMApkQueue()));
        assertEquals(2, steps.getMConfigFileQueue().size());
        assertTrue(steps.getMReboot());
        assertFalse(steps.getMIsWisemo());
        // The add-on install and licence flags read true, and launch both maps to Util.BOTH_APP.
        // ask_doze no turns off the doze question, while the settings question stays on.
        assertTrue(Util.Companion.isNoAddonInstall(app));
        assertTrue(Util.Companion.isNoAddonLicence(app));
        assertEquals(Util.BOTH_APP, Util.Companion.getAppToLaunch(app));
        assertFalse(Util.Companion.isAskDoze(app));
        assertTrue(Util.Companion.isAskSettings(app));
    }

    @Test
    public void stepInstallApkTaskInstallsTheQueuedApksThroughTheAfwAddon() {
        List<String> installed = new ArrayList<>();
        // Binds an AFW service that records install paths before the queue is filled.
        bindAfwAddon(installed);
        steps.stepPermissions(app);
        steps.getMApkQueue().addAll(Arrays.asList("first.apk", "second.apk"));

        new StepInstallApkTask().run();

        // Each queued name is joined to the package folder and passed to installApplication in
        // queue order.
        assertEquals(Arrays.asList(new File(packageFolder, "first.apk").getPath(),
                new File(packageFolder, "second.apk").getPath()), installed);
        // The task drains the queue and records that the APK step is done.
        assertTrue(steps.getMApkQueue().isEmpty());
        assertTrue(Util.Companion.isApkDone(app));
    }

    /** Installs the AFW add-on package and binds a service that accepts every install and records its path. */
    private void bindAfwAddon(List<String> installed) {
        // Registers the add-on package so that the package manager reports it as installed.
        PackageInfo afw = new PackageInfo();
        afw.packageName = AddonAfwManager.ADDON_AFW_PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(afw);
        // A dynamic proxy serves every IRemoteService method; installApplication records its first
        // argument and reports success.
        Object service = Proxy.newProxyInstance(IRemoteService.class.getClassLoader(), new Class<?>[]{IRemoteService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("installApplication")) {
                        installed.add((String) args[0]);
                        return true;
                    }
                    // Other methods answer by return type. A primitive return needs a non-null
                    // value, because a proxy handler that returns null there makes the proxy throw
                    // NullPointerException.
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? Integer.valueOf(0)
                            : type == String.class ? "" : null;
                });
        Binder binder = new Binder();
        // attachInterface makes queryLocalInterface return the proxy, so the AIDL stub conversion
        // hands back the proxy itself instead of a remote wrapper.
        binder.attachInterface((IRemoteService) service, IRemoteService.class.getName());
        // Robolectric answers binds to the add-on's component with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(AddonAfwManager.ADDON_AFW_PACKAGE_NAME, AddonAfwManager.ADDON_AFW_SERVICE_NAME), binder);
        // getInstance starts the bind and the idle delivers the connection, so the task finds a
        // bound manager.
        AddonAfwManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
