/*
 * Checks how AddonManager picks and connects a manager for the add-on that the Device helper
 * installs on Robolectric's package manager. getInstance or waitForInstance starts a service bind,
 * and its connection only arrives once the main looper is idled. The static callback runs on that
 * first connection. The shared instance and callback are static, so every test clears them before
 * and after it runs.
 */
package com.almevel.addon.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import com.almevel.standin.Device;
import com.almevel.standin.ManufacturerAddon;
import com.almevel.standin.SamsungElmAddon;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddonManagerTest {

    private Application app;
    /**
     * Counts callback runs; the callback is passed as a method reference that increments it.
     */
    private final AtomicInteger connected = new AtomicInteger();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AddonManager.clear(app);
    }

    @After
    public void tearDown() {
        AddonManager.clear(app);
    }

    /**
     * Runs the queued main-looper tasks, which is where Robolectric delivers onServiceConnected
     * for a bind.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void defaultAddonRunsTheCallbackOnceConnectedAndForwardsCalls() {
        ManufacturerAddon addon = Device.installManufacturerAddon(app);
        AddonManager.setCallback(connected::incrementAndGet);

        AddonManager.waitForInstance(app);
        // Nothing has connected yet: the callback waits for the looper, not for waitForInstance to
        // return.
        assertEquals(0, connected.get());
        idle();
        assertEquals(1, connected.get());
        // the service restarts and connects again: the callback is not run twice
        AddonManager manager = AddonManager.getInstance(app);
        // Feeds the same component and binder straight into the manager's connection, bypassing
        // the bind machinery.
        manager.mConnection.onServiceConnected(
                new ComponentName(addon.packageName, addon.serviceClassName), addon.binder());
        assertEquals(1, connected.get());

        assertTrue(manager instanceof AddonDefault);
        assertEquals(ManufacturerAddon.NAME, manager.getName());
        // The call goes to the bound add-on, so the add-on's own state is checked as well as the
        // manager's view of it.
        assertTrue(manager.setAdministratorAndWaitForResult());
        assertTrue(manager.isAdministrator());
        assertTrue(addon.isAdministrator());
    }

    @Test
    public void samsungElmAddonIsUsedWhenInstalled() {
        SamsungElmAddon elm = Device.installSamsungElmAddon(app);

        AddonManager manager = AddonManager.getInstance(app);
        idle();

        assertTrue(manager instanceof AddonSamsungELM);
        // The manager reports false, yet the call still reached the add-on, which recorded it.
        assertFalse(((AddonSamsungELM) manager).activateLicenseSamsung());
        assertTrue(elm.calls().contains("activateLicenseSamsung"));
    }

    @Test
    public void withoutAddonCallsReturnDefaultsAndNothingConnects() {
        AddonManager.setCallback(connected::incrementAndGet);

        AddonManager.waitForInstance(app);
        idle();
        AddonManager manager = AddonManager.getInstance(app);

        assertTrue(manager instanceof AddonDefault);
        // Without a bound service, calls return their defaults: false for booleans and null for
        // the name.
        assertFalse(manager.isAdministrator());
        assertFalse(manager.installApplication("/sdcard/McBuildPackage/app.apk"));
        assertNull(manager.getName());
        assertEquals(0, connected.get());
        // No bind is attempted when the add-on package is absent, so the callback can never run.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(AddonManager.isAddonAdminNeeded());
    }

    @Test
    public void clearUnbindsAndDropsTheInstanceAndItsCallback() {
        Device.installManufacturerAddon(app);
        AddonManager first = AddonManager.getInstance(app);
        ServiceConnection firstConnection = first.mConnection;
        idle();
        AddonManager.setCallback(connected::incrementAndGet);

        // Clearing after setCallback drops the callback together with the instance, so the second
        // connection below leaves the counter at 0.
        AddonManager.clear(app);
        AddonManager second = AddonManager.getInstance(app);
        idle();

        assertNotSame(first, second);
        // The first connection was unbound, and the new instance made its own bind.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(firstConnection));
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(second.mConnection));
        assertEquals(ManufacturerAddon.NAME, second.getName());
        assertEquals(0, connected.get());
    }
}
