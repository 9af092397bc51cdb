/*
 * Checks that WifiHelper.getWifiList lists the SSIDs of the networks that setUp adds through
 * Robolectric's WifiManager, and that it needs both ACCESS_FINE_LOCATION and ACCESS_WIFI_STATE.
 */
package com.almevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WifiHelperTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The input holds a duplicate Office and a blank SSID, so the test can show that
        // duplicates collapse to their first position and the blank entry is dropped.
        for (String ssid : new String[]{"\"Office\"", "\"Guest\"", "\"Office\"", " ", "\"Lab\""}) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = ssid;
            wifi.addNetwork(config);
        }
    }

    @Test
    public void configuredSsidsAreListedOnceInOrder() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE);

        // SSIDs keep the quotes they were stored with, in order of first appearance.
        assertEquals(Arrays.asList("\"Office\"", "\"Guest\"", "\"Lab\""), WifiHelper.INSTANCE.getWifiList(app));
    }

    @Test
    public void withoutBothPermissionsTheListIsEmpty() {
        // Only ACCESS_WIFI_STATE is granted; the result is then an empty list, not null.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);

        assertTrue(WifiHelper.INSTANCE.getWifiList(app).isEmpty());
    }
}
