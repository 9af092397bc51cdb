/*
 * Drives Security, built from the application and an admin ComponentName, against Robolectric's
 * DevicePolicyManager shadow, and checks what reaches the manager. Most calls need the admin to be
 * active. Without it, they return false and change nothing. Policies set while the admin is
 * inactive are kept and pushed along with a later call once the admin is active. Keyguard state
 * and the external storage folder are read back to check locking and wiping.
 */
package com.almevel.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDevicePolicyManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    private Application app;
    private DevicePolicyManager dpm;
    private ShadowDevicePolicyManager shadowDpm;
    private ComponentName admin;
    private Security security;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dpm = app.getSystemService(DevicePolicyManager.class);
        shadowDpm = shadowOf(dpm);
        admin = new ComponentName(app, "com.almevel.mcbuildpackage.AdminReceiver");
        security = new Security(app, admin);
    }

    @Test
    public void policiesReachTheDevicePolicyManager() {
        shadowDpm.setActiveAdmin(admin);

        // Quality code 1 becomes PASSWORD_QUALITY_NUMERIC, and 6 is the minimum length, as the
        // asserts below show.
        security.setPolicies(1, 6);
        security.setMaxFailedPw(5);

        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(6, dpm.getPasswordMinimumLength(admin));
        assertEquals(5, security.getMaximumFailedPasswordsForWipe());
    }

    @Test
    public void storedPoliciesAreAllPushedOnceTheAdminIsActive() {
        // The admin is not active yet, so Security keeps these values. The second call keeps
        // quality 3 (alphanumeric) because 9 leaves the quality unchanged, and -1 turns the length
        // into 0.
        security.setPolicies(3, 8);
        security.setPolicies(9, -1); // 9 keeps the quality, -1 is no minimum length

        shadowDpm.setActiveAdmin(admin);
        // The first call made with an active admin applies the stored quality and length together
        // with the new wipe limit of 2.
        security.setMaxFailedPw(2);

        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC, dpm.getPasswordQuality(admin));
        assertEquals(0, dpm.getPasswordMinimumLength(admin));
        assertEquals(2, dpm.getMaximumFailedPasswordsForWipe(admin));
    }

    @Test
    public void aNewPasswordIsSetAndTheDeviceLocked() {
        shadowDpm.setActiveAdmin(admin);
        // setTimeout takes seconds; the manager holds milliseconds, so 30 s becomes 30,000 ms.
        assertTrue(security.setTimeout(30));

        // A non-empty password is set and the keyguard is then locked.
        assertTrue(security.setPassword("1234"));

        assertEquals("1234", shadowDpm.getLastSetPassword());
        assertTrue(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
        assertEquals(30_000L, dpm.getMaximumTimeToLock(admin));
    }

    @Test
    public void anEmptyPasswordClearsThePoliciesFirstAndDoesNotLock() {
        shadowDpm.setActiveAdmin(admin);
        security.setPolicies(2, 8);

        // The numeric length-8 policies set just before are cleared to unspecified and 0, and no
        // lock follows an empty password.
        assertTrue(security.setPassword(""));

        assertEquals("", shadowDpm.getLastSetPassword());
        assertEquals(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED, dpm.getPasswordQuality(admin));
        assertEquals(0, dpm.getPasswordMinimumLength(admin));
        assertFalse(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void wipeDataEmptiesTheMemoryCardThenWipes() throws Exception {
        // A nested folder with a file and a top-level file are created, so the card has to be
        // emptied recursively. The card folder itself stays and ends up empty.
        File card = Environment.getExternalStorageDirectory();
        File folder = new File(card, "Movies/2021");
        assertTrue(folder.mkdirs());
        assertTrue(new File(folder, "clip.mp4").createNewFile());
        assertTrue(new File(card, "notes.txt").createNewFile());
        shadowDpm.setActiveAdmin(admin);

        assertTrue(security.wipeData());

        // The manager's wipe is called exactly once.
        assertEquals(1, shadowDpm.getWipeCalledTimes());
        assertArrayEquals(new String[0], card.list());
    }

    @Test
    public void withoutAnActiveAdminNothingIsDone() {
        assertFalse(security.setPassword("1234"));
        assertFalse(security.lockNow());
        assertFalse(security.setTimeout(30));
        assertFalse(security.wipeData());
        assertFalse(security.isActivePasswordSufficient());

        // A null last password shows that nothing reached the manager, not even an empty one.
        assertNull(shadowDpm.getLastSetPassword());
        assertEquals(0, shadowDpm.getWipeCalledTimes());
        assertFalse(app.getSystemService(KeyguardManager.class).isKeyguardLocked());
    }

    @Test
    public void safeModeFollowsTheBlockSetting() {
        shadowDpm.setActiveAdmin(admin);
        // isSafeModeAllowed is static and takes only a context, so it shows what the system holds.
        // It follows each setBlockSafeMode call.
        assertTrue(Security.isSafeModeAllowed(app));

        assertTrue(security.setBlockSafeMode(true));
        assertFalse(Security.isSafeModeAllowed(app));

        assertTrue(security.setBlockSafeMode(false));
        assertTrue(Security.isSafeModeAllowed(app));
    }
}
