/*
 * Grants special permissions without user interaction, mostly to one fixed companion package, by
 * delegating to AddonManager through shell command strings passed to launchCommand or through its
 * dedicated setter methods. Each public suspend function does its AddonManager work on
 * Dispatchers.Default, does nothing when the context is null, and logs any caught exception
 * instead of rethrowing it. Only the battery-optimization call reports an outcome, as a Boolean.
 * The data-access and battery-optimization calls block afterwards, polling the system until the
 * change shows or a retry limit runs out. Runtime permissions to grant are found by
 * getRuntimePermissions, which filters a package's requested permissions through
 * isRuntimePermission.
 */
package com.almevel.mcbuildpackage.stepper

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.os.Build
import android.os.PowerManager
import com.almevel.addon.manager.AddonManager
import com.almevel.mcbuildpackage.trace.Trace
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no mutable state, only constants, so its functions can be called in any order and from any
 * thread.
 */
object PermissionManagement {
    private const val TAG = "PermissionManagement"
    /**
     * Target package for every grant that takes no packageName argument, and the package whose
     * usage-stats op waitIsUseStats polls.
     */
    private const val MEDIACONTACT_PKG = "com.almevel.mediacontact"
    /**
     * Receiver class passed together with MEDIACONTACT_PKG to setDeviceAdministrator.
     */
    private const val MEDIACONTACT_CLS = "com.almevel.mediacontact.McDeviceAdminReceiver"
    /**
     * Joined to MEDIACONTACT_PKG as "package/class" to form the notification listener component
     * string in both command forms.
     */
    private const val MEDIACONTACT_CLS_NOTIFICATION_LISTENER = "com.almevel.mckiosk.McNotificationListenerService"
    /**
     * Passed unchanged as the second argument to the overlay, external storage and data access
     * setters of AddonManager.
     */
    private const val COMMON_CERTIF = "MIIBwTCCASqgAwIBAgIET0ZaszANBgkqhkiG9w0BAQUFADAlMQ8wDQYDVQQIEwZGcmFuY2UxEjAQBgNVBAoTCVRlbGVsb2dvczAeFw0xMjAyMjMxNTI2NDNaFw0zNzAyMTYxNTI2NDNaMCUxDzANBgNVBAgTBkZyYW5jZTESMBAGA1UEChMJVGVsZWxvZ29zMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIMPiS8BgYcIX0wKFQn+ebxCumqAEEoC7IU2inYNG1rAgICLQKsvZfdU75NU+RuFT4QqAlgH0K2zONUsMfQx2lqx/WgFaqmyfd8lhYhzqGpPoWf2vRqEq8A9n4xGIdqqcipKFTz/Jfv5Qe7HFphLnL229+GMwrUEZL8InU9H1XSwIDAQABMA0GCSqGSIb3DQEBBQUAA4GBAG4FCpwFUxZoQQ80LxjoU03qDmOncskbPKu/6D0qVaInh/7BX8x4bYpcJmg4WISDXPOZbS1dHsn21Llanxy/JPKn13SaGFBhDfrwDNl3tH2PWeZ42XkJpqPSmfy8FzFL7ZkTMeThQsXMKC+KgK3Zaz3N5xk0SaIfSycAcIqWu6DC"

    /**
     * Only MODE_ALLOWED counts as true, so a mode such as MODE_DEFAULT or MODE_IGNORED reads as
     * not granted.
     */
    private fun isUsageStats(context: Context, packageName: String): Boolean {
        var result = false
        try {
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // Any exception here, a package that is not installed included, is logged and counts
            // as not allowed. The op is checked for the package's own uid.
            val mode = appOpsManager.checkOpNoThrow("android:get_usage_stats",
                    context.packageManager.getApplicationInfo(packageName, 0).uid, packageName)
            result = mode == AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) {
            Trace.e(TAG, "isUsageStats Exception : " + e.message)
        }
        Trace.d(TAG, "isUsageStats " + packageName + " result = " + result)
        return result
    }

    /**
     * Blocks the calling thread, checking up to 20 times with 300 ms sleeps, so about 6 seconds at
     * most; for example, if the op turns allowed on the third check, count ends at 2 and 600 ms
     * were slept.
     */
    internal fun waitIsUseStats(context: Context): Boolean {
        var count = 0
        while (count < 20 && !isUsageStats(context, MEDIACONTACT_PKG)) {
            count++
            try {
                // An interrupt is only logged and the loop keeps counting, so the wait does not
                // end early.
                Thread.sleep(300)
            } catch (e: InterruptedException) {
                Trace.e(TAG, "waitIsUseStats InterruptedException : " + e.message)
            }
            Trace.d(TAG, "waitIsUseStats isUsageStats")
        }
        // Checks once more after the loop, so the result reflects the state after the last sleep
        // even when the limit was hit.
        return isUsageStats(context, MEDIACONTACT_PKG).also { ok ->
            if (ok) {
                Trace.d(TAG, "waitIsUseStats isUsageStats ends OK")
            } else {
                Trace.w(TAG, "waitIsUseStats isUsageStats ends FAIL")
            }
        }
    }

    /**
     * Returns an empty list when the package is not installed or requests no permissions; the
     * order and any repeats of requestedPermissions are kept.
     */
    internal fun getRuntimePermissions(packageManager: PackageManager, packageName: String): List<String> {
        val runtimePermissions = mutableListOf<String>()
        val packageInfo: PackageInfo? = try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
        } catch (e: PackageManager.NameNotFoundException) {
            Trace.e(TAG, "getRuntimePermissions Could not retrieve info about the package : $packageName, NameNotFoundException : " + e.message)
            return runtimePermissions
        }
        Trace.d(TAG, "getRuntimePermissions $packageName")
        packageInfo?.requestedPermissions?.forEach { permission ->
            Trace.d(TAG, "getRuntimePermissions $permission")
            if (isRuntimePermission(packageManager, permission)) {
                runtimePermissions.add(permission)
            }
        }
        return runtimePermissions
    }

    /**
     * Masks off the flag bits before comparing, so a dangerous permission that also carries extra
     * flags still counts as runtime. A permission the system does not define is logged and
     * reported as not runtime.
     */
    private fun isRuntimePermission(packageManager: PackageManager, permission: String): Boolean {
        try {
            val permInfo = packageManager.getPermissionInfo(permission, 0)
            if (null != permInfo && permInfo.protectionLevel and PermissionInfo.PROTECTION_MASK_BASE == PermissionInfo.PROTECTION_DANGEROUS) {
                return true
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Trace.w(TAG, "isRuntimePermission Could not retrieve info about the permission: " + permission
                            + ". NameNotFoundException : " + e.message)
        }
        return false
    }

    /**
     * Fire-and-forget: launchCommand's return value is not read, so callers cannot learn whether
     * the app op was set.
     */
    suspend fun trySilentlySettings(context: Context?) = withContext(Dispatchers.Default) {
        Trace.d(TAG, "trySilentlySettings")
        if (context != null) {
            try {
                AddonManager.getInstance(context).launchCommand("appops set " + MEDIACONTACT_PKG + " WRITE_SETTINGS allow", "", 1)
            } catch (e: Exception) {
                Trace.e(TAG, "trySilentlySettings Exception : " + e.message)
            }
        }
        Trace.d(TAG, "trySilentlySettings try addon done")
    }

    /**
     * Permissions are read through this app's own PackageManager, so the target package must
     * already be installed here.
     */
    suspend fun trySilentlyMcRuntimePermissions(context: Context?, packageName: String) = withContext(Dispatchers.Default) {
        Trace.d(TAG, "trySilentlyMcRuntimePermissions try addon for package $packageName")
        if (context != null) {
            try {
                val packageMacManager: PackageManager = context.packageManager
                // One pm grant command is launched per permission; because the try wraps the whole
                // loop, an exception on one permission skips all that follow it.
                getRuntimePermissions(packageMacManager, packageName).forEach { permission ->
                    val cmd = "pm grant " + packageName + " " + permission
                    AddonManager.getInstance(context).launchCommand(cmd, "", -1)
                }
            } catch (e: Exception) {
                Trace.e(TAG, "trySilentlyMcRuntimePermissions Exception : " + e.message)
            }
        }
        Trace.d(TAG, "trySilentlyMcRuntimePermissions try addon done")
    }

    /**
     * The setter's result is only logged and never returned, so callers see no difference between
     * success and failure.
     */
    suspend fun trySilentlyOverlayPermission(context: Context?, packageName: String) = withContext(Dispatchers.Default) {
        Trace.d(TAG, "trySilentlyOverlayPermission try addon for package $packageName")
        if (context != null) {
            try {
                Trace.d(TAG, "trySilentlyOverlayPermission try addon")
                val result = AddonManager.getInstance(context).setOverlayPermission(packageName, COMMON_CERTIF)
                Trace.d(TAG, "trySilentlyOverlayPermission try addon done = $result")
            } catch (e: Exception) {
                Trace.e(TAG, "trySilentlyOverlayPermission Exception : " + e.message)
            }
        }
        Trace.d(TAG, "trySilentlyOverlayPermission try addon done")
    }

    /**
     * Same shape as the overlay grant: the result from AddonManager is logged and discarded.
     */
    suspend fun trySilentlyManageExternalStoragePermission(context: Context?, packageName: String) = withContext(Dispatchers.Default) {
            Trace.d(TAG, "trySilentlyManageExternalStoragePermission try addon for package $packageName")
            if (context != null) {
                try {
                    Trace.d(TAG, "trySilentlyManageExternalStoragePermission try addon")
                    val result = AddonManager.getInstance(context).setManageExternalStoragePermission(packageName, COMMON_CERTIF)
                    Trace.d(TAG, "trySilentlyManageExternalStoragePermission try addon done = $result")
                } catch (e: Exception) {
                    Trace.e(TAG, "trySilentlyManageExternalStoragePermission Exception : " + e.message)
                }
            }
            Trace.d(TAG, "trySilentlyManageExternalStoragePermission try addon done")
        }

    /**
     * Returns true only if PowerManager reports the companion package as exempt after the request;
     * a null context or any exception yields false.
     */
    suspend fun trySilentlyIgnoreBatteryOptimizations(context: Context?): Boolean {
        Trace.d(TAG, "trySilentlyIgnoreBatteryOptimizations starts")
        var ok = false
        if (context != null) {
            try {
                // PowerManager is obtained on the caller's dispatcher; only the request and the
                // polling run on Dispatchers.Default.
                val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
                withContext(Dispatchers.Default) {
                    AddonManager.getInstance(context).ignoreBatteryOptimizations(MEDIACONTACT_PKG)
                    var count = 0
                    // Polls at most 10 times with 50 ms sleeps, about 500 ms in all, because the
                    // exemption may not show immediately after the request.
                    while (!pm.isIgnoringBatteryOptimizations(MEDIACONTACT_PKG) && count < 10) {
                        count++
                        Trace.d(TAG, "trySilentlyIgnoreBatteryOptimizations isIgnoringBatteryOptimizations " + pm.isIgnoringBatteryOptimizations(MEDIACONTACT_PKG))
                        try {
                            Thread.sleep(50)
                        } catch (e: InterruptedException) {
                            Trace.e(TAG, "trySilentlyIgnoreBatteryOptimizations InterruptedException : " + e.message)
                        }
                    }
                }
                // Checked again after the loop so a change that lands during the last sleep still
                // counts as success.
                if (pm.isIgnoringBatteryOptimizations(MEDIACONTACT_PKG)) {
                    ok = true
                }
            } catch (e: Exception) {
                Trace.e(TAG, "trySilentlyIgnoreBatteryOptimizations Exception : " + e.message)
            }
        }
        Trace.d(TAG, "trySilentlyIgnoreBatteryOptimizations ends result = $ok")
        return ok
    }

    /**
     * Requests device admin for the fixed receiver; the result is only logged.
     */
    suspend fun trySilentlyMcAdminPermission(context: Context?) = withContext(Dispatchers.Default) {
        Trace.d(TAG, "trySilentlyMcAdminPermission starts")
        if (context != null) {
            try {
                val result = AddonManager.getInstance(context).setDeviceAdministrator(MEDIACONTACT_PKG, MEDIACONTACT_CLS)
                Trace.d(TAG, "trySilentlyMcAdminPermission adminResult = $result")
            } catch (e: Exception) {
                Trace.e(TAG, "trySilentlyMcAdminPermission Exception : " + e.message)
            }
        }
        Trace.d(TAG, "trySilentlyMcAdminPermission ends")
    }

    /**
     * After the setter, blocks for up to about 6 seconds in waitIsUseStats until the usage-stats
     * op reads as allowed; the wait's outcome does not change what this function does next.
     */
    suspend fun trySilentlyMcDataAccessPermission(context: Context?) = withContext(Dispatchers.Default) {
        Trace.d(TAG, "trySilentlyMcDataAccessPermission starts")
        if (context != null) {
            try {
                Trace.d(TAG, "trySilentlyMcDataAccessPermission try addon")
                AddonManager.getInstance(context).setDataAccessPermission(MEDIACONTACT_PKG, COMMON_CERTIF)
                waitIsUseStats(context)
                Trace.d(TAG, "trySilentlyMcDataAccessPermission try addon done")
            } catch (e: Exception) {
                Trace.e(TAG, "trySilentlyMcDataAccessPermission Exception : " + e.message)
            }
        }
        Trace.d(TAG, "trySilentlyMcDataAccessPermission ends")
    }

    /**
     * The logging before and after withContext runs on the caller's dispatcher, and only the
     * command itself moves to Dispatchers.Default.
     */
    suspend fun trySilentlyMcNotificationAccess(context: Context?) {
        Trace.d(TAG, "trySilentlyMcNotificationAccess starts")
        withContext(Dispatchers.Default) {
            if (context != null) {
                try {
                    Trace.d(TAG, "trySilentlyMcNotificationAccess try addon")
                    // From Android P on, a single cmd notification call allows the listener; older
                    // versions edit the secure setting directly.
                    val cmd = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        "cmd notification allow_listener $MEDIACONTACT_PKG/${MEDIACONTACT_CLS_NOTIFICATION_LISTENER}"
                    } else {
                        "clydListeners=\$(settings get secure enabled_notification_listeners) && settings put secure enabled_notification_listeners \$clydListeners:${MEDIACONTACT_PKG}/${MEDIACONTACT_CLS_NOTIFICATION_LISTENER}"
                    }
                    AddonManager.getInstance(context).launchCommand(cmd, "", 1)
                    Trace.d(TAG, "trySilentlyMcNotificationAccess try addon done")
                } catch (e: Exception) {
                    Trace.e(TAG, "trySilentlyMcNotificationAccess Exception : " + e.message)
                }
            }
        }
        Trace.d(TAG, "trySilentlyMcNotificationAccess ends")
    }


}
