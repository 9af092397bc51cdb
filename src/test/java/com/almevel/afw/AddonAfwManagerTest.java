/*
 * Checks AddonAfwManager against the AFW add-on that the Device helper installs and serves. A
 * fresh getInstance only starts a bind, and idling the main looper delivers the connection. Until
 * then, calls return defaults and each one tries the bind again. Once bound, calls go to the
 * service, and a RemoteException thrown there becomes a failed result without a new bind.
 */
package com.almevel.afw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.almevel.afw.manager.R;
import com.almevel.common.Result;
import com.almevel.standin.AfwAddon;
import com.almevel.standin.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddonAfwManagerTest {

    private Application app;
    private AfwAddon afw;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AddonAfwManager.clear(app);
        afw = Device.installAfwAddon(app);
    }

    @After
    public void tearDown() {
        AddonAfwManager.clear(app);
    }

    /**
     * Returns a connected manager: getInstance starts the bind and the idle delivers it.
     */
    private AddonAfwManager bound() {
        AddonAfwManager manager = AddonAfwManager.getInstance(app);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void boundManagerReturnsTheServiceAnswers() {
        AddonAfwManager manager = bound();

        assertTrue(manager.isDeviceOwner());
        assertEquals(AfwAddon.NAME, manager.getName());
        Result result = manager.setDefaultSsid("office");
        assertTrue(result.status);
        assertEquals("office", result.message);
        assertEquals("office", afw.defaultSsid());
    }

    @Test
    public void unboundManagerReturnsDefaultsAndBindsAgain() {
        AddonAfwManager manager = AddonAfwManager.getInstance(app);
        // Counted after getInstance, so the bind it started is not part of the difference checked
        // below.
        int binds = shadowOf(app).getBoundServiceConnections().size();

        assertFalse(manager.isDeviceOwner());
        // An unbound manager reports the name as an empty string rather than null.
        assertEquals("", manager.getName());
        // Each of the two calls above started another bind, hence two more connections, while
        // neither call reached the service.
        assertEquals(binds + 2, shadowOf(app).getBoundServiceConnections().size());
        assertTrue(afw.calls().isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AfwAddon.NAME, manager.getName());
    }

    @Test
    public void callbackSetOnAConnectedManagerRunsAtOnce() {
        AddonAfwManager manager = bound();
        int[] runs = {0};

        // On a manager that is already connected, setCallback runs the callback at once instead of
        // waiting for another connection.
        manager.setCallback(() -> runs[0]++);

        assertEquals(1, runs[0]);
    }

    @Test
    public void callsThatNeverReachTheServiceReportFailure() {
        AddonAfwManager unbound = AddonAfwManager.getInstance(app);
        // All four calls report false while unbound, whatever their arguments.
        assertFalse(unbound.setDeviceAccount("host", 0, "proxy", 8080, "", ""));
        assertFalse(unbound.sendEmmDeviceId("host", 0, "id", null, 0, null, null));
        assertFalse(unbound.saveAndSetAppsPermissions("com.example:CAMERA"));
        assertFalse(unbound.setAppPermissions("com.example:CAMERA"));

        AddonAfwManager manager = bound();
        // From here the add-on throws RemoteException for this method, and the manager turns it
        // into false.
        afw.failWithRemoteException("setPermissionPolicy");
        assertFalse(manager.setPermissionPolicy(1));
    }

    @Test
    public void remoteExceptionInSetDefaultSsidGivesFailedResultWithMessage() {
        AddonAfwManager manager = bound();
        afw.failWithRemoteException("setDefaultSsid");
        int binds = shadowOf(app).getBoundServiceConnections().size();

        Result result = manager.setDefaultSsid("office");

        // A remote failure gives a Result with status false and the message from the add-on
        // manager's string resources.
        assertFalse(result.status);
        assertEquals(app.getString(R.string.addon_manager_remote_exception), result.message);
        // Unlike an unbound call, a remote failure starts no new bind.
        assertEquals(binds, shadowOf(app).getBoundServiceConnections().size());
    }
}
