/*
 * Reports mobile network traffic over a time window through NetworkStatsManager, either for the
 * whole device or for one installed package. Both methods query TYPE_MOBILE with a null subscriber
 * id. Each returns a Result whose status is true on success, with the kilobyte total as text in
 * message. A caught exception instead puts its description in message and sets status false.
 */
package com.almevel.util

import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import com.almevel.common.Result
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.roundToLong

object DataUsage {
    fun getGlobalDataUsage(context: Context, startTime: Long, endTime: Long): Result {

        // Starts as failed with an empty message, and only a completed query sets status true.
        val result = Result(false, "")

        try {
            val networkStatsManager = context.getSystemService(NetworkStatsManager::class.java)
            // The !! throws if the service is unavailable, and the catch below turns that into a
            // failed Result.
            val networkStats = networkStatsManager!!.querySummaryForDevice(ConnectivityManager.TYPE_MOBILE, null, startTime, endTime)
            // Whole kilobytes come from integer division, so 1,500 bytes received plus 700 sent
            // gives 2200 / 1024 = 2.
            val dataKb = (networkStats.rxBytes + networkStats.txBytes) / 1024
            val start = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date(startTime))
            val end = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date(endTime))

            result.message = dataKb.toString()
            result.status = true

            Log.d(TAG, "getGlobalDataUsage bucket starts[$start] ends[$end]  result=$result")
        } catch (e: Exception) {
            result.message = "DataUsage Exception ${e.message}"
            result.status = false
        }
        return result
    }

    fun getAppDataUsage(context: Context, filter: String, startTime: Long, endTime: Long): Result {

        val result = Result(false, "")

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val pckMgr: PackageManager = context.packageManager
                // An unknown package name throws NameNotFoundException, which becomes a failed
                // Result.
                val app: ApplicationInfo = pckMgr.getApplicationInfo(filter, 0)
                val uid: Int = app.uid
                val networkStatsManager = context.getSystemService(NetworkStatsManager::class.java)
                val networkStatsBucket = networkStatsManager!!.queryDetailsForUid(ConnectivityManager.TYPE_MOBILE, null, startTime, endTime, uid)
                var dataByte: Double = 0.0
                // One bucket is read before hasNextBucket is checked. A fresh Bucket that gets
                // nothing filled in adds 0. The stats are closed once read, or on a read error.
                try {
                    do {
                        val bucket = NetworkStats.Bucket()
                        networkStatsBucket.getNextBucket(bucket)
                        dataByte += (bucket.rxBytes + bucket.txBytes).toDouble()
                    } while (networkStatsBucket.hasNextBucket())
                } finally {
                    networkStatsBucket.close()
                }

                // With zero bytes, the Result keeps status false and an empty message.
                if (dataByte != 0.0) {
                    // Rounds to the nearest kilobyte, so 1,536 bytes gives 1.5, which rounds to 2.
                    result.message = (dataByte / 1024).roundToLong().toString()
                    result.status = true
                    Log.d(TAG, "getAppDataUsage package[${app.packageName}] dataByte[$dataByte] dataKilo[${result.status}/${result.message}]")
                }
            } else {
                // On releases older than N, the query is never made.
                result.message = "DataUsage Android < N "
                result.status = false
            }
        } catch (e: Exception) {
            result.message = "DataUsage Exception ${e.message}"
            result.status = false
        }
        return result
    }

    const val TAG = "DataUsage"
}
