/*
 * Builds a list of the SSIDs of the device's saved Wi-Fi networks, read from
 * WifiManager.configuredNetworks. Unless both ACCESS_FINE_LOCATION and ACCESS_WIFI_STATE are
 * granted, it returns an empty list without querying.
 */
package com.almevel.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.util.Log
import androidx.core.app.ActivityCompat

/**
 * WifiHelper
 */
object WifiHelper {

    /**
     * Tag
     */
    const val TAG = "WifiHelper"

    /**
     * getWifiList
     * @param context the context
     * @return the wifi list
     */
    fun getWifiList(context: Context): List<String> {
        var wifiList: List<String> = listOf<String>()
        try {
            val wifiManager =
                context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val permissionWifi = (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_WIFI_STATE
            ) == PackageManager.PERMISSION_GRANTED)
            Log.d(
                TAG,
                "WifiHelper::getWifiList have ACCESS_FINE_LOCATION && ACCESS_WIFI_STATE permissions : $permissionWifi"
            )
            // If configuredNetworks returns null, the !! throws, the catch below logs it, and an
            // empty list is returned.
            val mWifiConfigurations: List<WifiConfiguration> =
                (if (permissionWifi) wifiManager.configuredNetworks else listOf())!!
            if (mWifiConfigurations.isNotEmpty()) {

                for (wifiConf in mWifiConfigurations) {
                    // Duplicates and null or blank SSIDs are skipped. SSIDs keep the form stored
                    // in WifiConfiguration, including any surrounding quotes, and list order
                    // follows the configuration list.
                    if (!wifiList.contains(wifiConf.SSID) && !wifiConf.SSID.isNullOrBlank() && wifiConf.SSID != "") {
                        wifiList = wifiList + wifiConf.SSID
                        Log.v(TAG, "WifiHelper::getWifiList add wifi : " + wifiConf.SSID)
                    }
                }
            }
        } catch (e: Exception) {
            // Errors are logged, and whatever list was built so far is returned, which is empty if
            // the failure came before the loop.
            Log.e(TAG, "WifiHelper::getWifiList exception " + e.message + " ")
        }
        Log.d(TAG, "WifiHelper::getWifiList returns $wifiList")
        return wifiList
    }
}
