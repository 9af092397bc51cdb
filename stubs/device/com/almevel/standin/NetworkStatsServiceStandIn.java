/*
 * Stand-in for the device's network statistics service ("netstats"): Robolectric 4.18 has no
 * shadow of NetworkStatsManager and publishes no netstats service, so getSystemService gives
 * null. publish() hands this service to Robolectric's ShadowServiceManager, and the framework's
 * own NetworkStatsManager and NetworkStats then read from it: the device summary set with
 * setDeviceUsage and the history buckets added per uid with addUidBucket. It answers only the
 * session calls of NetworkStatsManager.querySummaryForDevice and queryDetailsForUid.
 */
package com.almevel.standin;

import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.HashMap;
import java.util.Map;

public class NetworkStatsServiceStandIn extends INetworkStatsService.Default {
    private static final long BUCKET_DURATION = 3600_000L;
    private android.net.NetworkStats mDeviceSummary = new android.net.NetworkStats(0L, 1);
    private final Map<Integer, NetworkStatsHistory.Builder> mUidHistory = new HashMap<>();

    public static NetworkStatsServiceStandIn publish() {
        NetworkStatsServiceStandIn service = new NetworkStatsServiceStandIn();
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class, service);
        return service;
    }

    public void setDeviceUsage(long rxBytes, long txBytes) {
        mDeviceSummary = new android.net.NetworkStats(0L, 1)
                .insertEntry(null, android.net.NetworkStats.UID_ALL, 0, 0, rxBytes, 1L, txBytes, 1L, 0L);
    }

    public void addUidBucket(int uid, long bucketStart, long rxBytes, long txBytes) {
        NetworkStatsHistory.Builder history = mUidHistory.get(uid);
        if (history == null) {
            history = new NetworkStatsHistory.Builder(BUCKET_DURATION, 4);
            mUidHistory.put(uid, history);
        }
        history.addEntry(new NetworkStatsHistory.Entry(bucketStart, 0L, rxBytes, 1L, txBytes, 1L, 0L));
    }

    @Override
    public INetworkStatsSession openSessionForUsageStats(int flags, String callingPackage) {
        return new INetworkStatsSession.Default() {
            @Override
            public android.net.NetworkStats getDeviceSummaryForNetwork(NetworkTemplate template, long start, long end) {
                // The template, start and end are ignored, so every network and time range gets
                // the same summary, where the real service filters by them.
                return mDeviceSummary;
            }

            @Override
            public NetworkStatsHistory getHistoryIntervalForUid(NetworkTemplate template, int uid, int set, int tag,
                    int fields, long start, long end) {
                // All buckets added for the uid come back whatever the template, set, tag, fields
                // or time range.
                NetworkStatsHistory.Builder history = mUidHistory.get(uid);
                return history != null ? history.build() : new NetworkStatsHistory.Builder(BUCKET_DURATION, 0).build();
            }
        };
    }
}
