/*
 * Checks DataUsage's mobile-data totals against the netstats object that setUp publishes, which
 * each test fills with device totals or per-uid buckets before the call. Results come back as a
 * Result: on success its message is a count of whole kilobytes, and when status is false it is an
 * error text.
 */
package com.almevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.almevel.common.Result;
import com.almevel.standin.NetworkStatsServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataUsageTest {
    private static final long START = 1_600_000_000_000L;
    /**
     * A one-day window: END is START plus 86,400,000 ms.
     */
    private static final long END = START + 86_400_000L;
    private Application app;
    private NetworkStatsServiceStandIn netstats;

    @Before
    public void setUp() {
        netstats = NetworkStatsServiceStandIn.publish();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void globalUsageIsTheDeviceMobileTotalInWholeKilobytes() {
        netstats.setDeviceUsage(1536, 1000);

        Result result = DataUsage.INSTANCE.getGlobalDataUsage(app, START, END);

        assertTrue(result.status);
        assertEquals("2", result.message);
    }

    @Test
    public void appUsageSumsTheBucketsOfThePackageUidRounded() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.player";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.uid = 10123;
        // Installing the package gives the package manager uid 10123, which getAppDataUsage must
        // look up to pick the right buckets.
        shadowOf(app.getPackageManager()).installPackage(info);
        // The uid 10123 buckets add up to 1000 + 200 + 300 + 36 = 1536 bytes.
        netstats.addUidBucket(10123, START, 1000, 200);
        netstats.addUidBucket(10123, START + 3_600_000L, 300, 36);
        // This bucket belongs to another uid and must be left out; counting it would add 100,000
        // bytes.
        netstats.addUidBucket(10999, START, 50_000, 50_000);

        Result result = DataUsage.INSTANCE.getAppDataUsage(app, "com.example.player", START, END);

        assertTrue(result.status);
        assertEquals("2", result.message); // 1536 bytes = 1.5 kB, rounded up
    }

    @Test
    public void anUnknownPackageIsAFailure() {
        // No package of this name is installed, so the uid lookup fails and the message is an
        // exception text instead of a count.
        Result result = DataUsage.INSTANCE.getAppDataUsage(app, "com.example.absent", START, END);

        assertFalse(result.status);
        assertTrue(result.message, result.message.startsWith("DataUsage Exception"));
    }
}
