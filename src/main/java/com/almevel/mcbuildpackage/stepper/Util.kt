/*
 * Keeps the setup stepper's progress as flags in the app's default shared preferences, turns
 * device-identity placeholders into device values, launches the companion apps and tears the setup
 * down. Each step has a set/is pair built on isPrefSet and setPref, so a boolean flag that was
 * never written reads false, and resetSteps writes defaults for most of them in one batch.
 * startMediaContact and startMedia4Display re-send a launch intent on a background coroutine until
 * the install receivers set their static flags. stepClear runs the teardown in a fixed order and
 * calls resetSteps last, after a two-second delay. evaluateUserIdentifier maps placeholder tokens
 * to device values and falls back to a placeholder when a value cannot be read.
 */
package com.almevel.mcbuildpackage.stepper

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.bluetooth.BluetoothAdapter
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import android.preference.PreferenceManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log

import androidx.core.content.ContextCompat

import com.almevel.addon.manager.AddonManager
import com.almevel.afw.AddonAfwManager
import com.almevel.mcbuildpackage.Media4DisplayInstallReceiver
import com.almevel.mcbuildpackage.MediaContactInstallReceiver
import com.almevel.mcbuildpackage.trace.Trace

import java.io.File
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Has no instance state: every member lives in the companion object and is called as Util.x. The
 * preference keys below are shared by the step getters, the setters and resetSteps.
 */
class Util {

    companion object {
        private const val TAG = "Util"
        /**
         * Keys of boolean step flags in the default shared preferences; a key that was never
         * written reads as false through isPrefSet.
         */
        private const val PREF_SETTINGS_DONE = "pref_settings_done"
        private const val PREF_DATA_DONE = "pref_data_done"
        private const val PREF_RUNTIME_PERMISSIONS_DONE = "pref_runtime_permissions_done"
        private const val PREF_OVERLAY_PERMISSION_DONE = "pref_overlay_permission_done"
        private const val PREF_ADMIN_PERMISSION_DONE = "pref_admin_permission_done"

        private const val PREF_ADDON_ADMIN_DONE = "pref_addon_admin_done"
        private const val PREF_ADDON_LICENCE_DONE = "pref_addon_licence_done"
        private const val PREF_ADDON_NO_LICENCE = "pref_addon_no_licence"
        private const val PREF_APK_DONE = "pref_apk_done"
        private const val PREF_AFW_BIND = "pref_afw_bind"
        private const val PREF_WISEMO_DONE = "pref_wisemo_done"
        private const val PREF_EXTERNAL_STORAGE_DONE = "pref_external_storage_done"
        private const val PREF_NOTIFICATION_ACCESS_DONE = "pref_notification_access_done"

        /**
         * Stores an Int, which getNeedExternalStorage reads with UNKNOWN as its default, so -1
         * means the need has not been decided yet.
         */
        private const val PREF_NEED_EXTERNAL_STORAGE = "pref_need_external_storage"
        private const val PREF_ADDON_NO_INSTALL = "pref_addon_no_install_done"
        private const val PREF_MEDIACONTACT_LAUNCHED = "pref_mediacontact_launched"


        /**
         * The manual flags are only ever set to true here, and only resetSteps clears them.
         */
        private const val PREF_APK_MANUAL = "pref_apk_manual"
        private const val PREF_ADDON_INSTALL_MANUAL = "pref_addon_install_manual"
        private const val PREF_PERMISSION_MANUAL = "pref_permission_manual"

        /**
         * App ids stored under PREF_APP_TO_LAUNCH. getAppToLaunch falls back to MC_APP, and
         * clearData keeps .ini files only for M4D_APP.
         */
        const val MC_APP = 0
        const val M4D_APP = 1
        const val BOTH_APP = 2
        const val UNKNOWN = -1
        /**
         * Values for PREF_NEED_EXTERNAL_STORAGE, next to UNKNOWN for the unset case.
         */
        const val NOT_NEED = 0
        const val NEED = 1

        const val MC_INSTALLED = "com.almevel.mediacontactlib.ACTION_INSTALLED"

        const val MC_LAUNCHED = "com.almevel.mediacontactlib.ACTION_LAUNCHED"
        const val M4D_LAUNCHED = "com.almevel.m4dplayer.ACTION_LAUNCHED"
        private const val PREF_APP_TO_LAUNCH = "pref_app_to_launch"
        private const val PREF_MEDIA4DISPLAY_LAUNCHED = "pref_media4display_launched"

        /**
         * Unlike the done flags, these ask flags and PREF_NOTIFICATION_ACCESS_DONE are not written
         * by resetSteps, so they keep their values across a stepClear.
         */
        private const val PREF_ASK_OVERLAY_PERMISSION = "pref_ask_overlay_permission"
        private const val PREF_ASK_SETTINGS = "pref_ask_write_settings"
        private const val PREF_ADDON_INSTALL_DONE = "pref_addon_install_done"
        private const val PREF_ASK_DOZE = "pref_ask_doze"
        private const val PREF_ASK_DATA_ACCESS = "pref_ask_data_access"
        private const val PREF_ASK_NOTIFICATION_ACCESS = "pref_ask_notification_access"

        /**
         * Joins a child onto a parent path with java.io.File, which inserts the separator; for
         * example "/sdcard" and "apk" give "/sdcard/apk".
         */
        fun combine(path1: String, path2: String): String {
            val file1 = File(path1)
            val file2 = File(file1, path2)
            return file2.path
        }

        /**
         * Asks the package manager for the package's info and maps NameNotFoundException to false.
         * With a null context there is no package manager, and the method then returns true rather
         * than false.
         */
        fun isPackageInstalled(context: Context?, packageName: String): Boolean {
            val pm = context?.packageManager
            if (pm != null) {
                return try {
                    pm.getPackageInfo(packageName, PackageManager.GET_META_DATA)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            }
            return true
        }

        /**
         * Lists every launcher activity on the device and returns true as soon as one belongs to a
         * package whose name starts with the given prefix, so any package under that prefix
         * counts. A null context yields no list, and the result is false.
         */
        fun isPackageWisemoInstalled(context: Context?): Boolean {
            val intentToResolve = Intent(Intent.ACTION_MAIN, null)
            intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER)
            val packageManager = context?.packageManager
            val apps = if (context != null && packageManager != null)
                packageManager.queryIntentActivities(intentToResolve, 0) else null
            if (apps != null) {
                for (info in apps) {
                    Trace.d(TAG, "isPackageWisemoInstalled " + info.resolvePackageName)
                    val resolvePackage = info.activityInfo.packageName
                    if (resolvePackage.startsWith("com.wisemo.host"))
                        return true
                }
            }
            return false
        }

        /**
         * @return true if MediaContact is already exempted from battery optimizations
         */
        fun isDozeDone(context: Context?) : Boolean {
            // Reads the exemption from PowerManager for the named package, not for this app's own
            // package.
            val powerManager: PowerManager = (context?.getSystemService(Context.POWER_SERVICE)) as PowerManager
            return powerManager.isIgnoringBatteryOptimizations("com.almevel.mediacontact")
        }

        fun isAskSettings(context: Context?): Boolean {
            return isPrefSet(PREF_ASK_SETTINGS, context)
        }

        fun setAskSettings(context: Context?, value: Boolean) {
            setPref(PREF_ASK_SETTINGS, value, context)
        }

        fun setAskDoze(context: Context?, value: Boolean) {
            setPref(PREF_ASK_DOZE, value, context)
        }
        fun isAskDoze(context: Context?): Boolean {
            return isPrefSet(PREF_ASK_DOZE, context)
        }

        fun setAskDataAccess(context: Context?, value: Boolean) {
            setPref(PREF_ASK_DATA_ACCESS, value, context)
        }
        fun isAskDataAccess(context: Context?): Boolean {
            return isPrefSet(PREF_ASK_DATA_ACCESS, context)
        }

        fun setAskNotificationAccess(context: Context?, value: Boolean) {
            setPref(PREF_ASK_NOTIFICATION_ACCESS, value, context)
        }
        fun isAskNotificationAccess(context: Context?): Boolean {
            return isPrefSet(PREF_ASK_NOTIFICATION_ACCESS, context)
        }

        fun setAskOverlayPermission(context: Context?, value: Boolean) {
            setPref(PREF_ASK_OVERLAY_PERMISSION, value, context)
        }

        fun isAskOverlayPermission(context: Context?): Boolean {
            return isPrefSet(PREF_ASK_OVERLAY_PERMISSION, context)
        }

        /**
         * Shared reader for every boolean step flag: it uses the default shared preferences and
         * gives false when the key is absent.
         */
        private fun isPrefSet(pref: String, context: Context?) : Boolean {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            return preferences.getBoolean(pref, false)
        }

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background,
         * so a following isPrefSet sees the new value immediately.
         */
        private fun setPref(pref: String, value: Boolean, context: Context?) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            val editor = preferences.edit()
            editor.putBoolean(pref, value)
            editor.apply()
        }

        fun setApkManual(context: Context?) {
            setPref(PREF_APK_MANUAL, true, context)
        }

        fun isApkManual(context: Context?) : Boolean {
            return isPrefSet(PREF_APK_MANUAL, context)
        }

        fun setAddonInstallManual(context: Context?) {
            setPref(PREF_ADDON_INSTALL_MANUAL, true, context)
        }

        fun isAddonInstallManual(context: Context?) : Boolean {
            return isPrefSet(PREF_ADDON_INSTALL_MANUAL, context)
        }

        fun setAddonInstallDone(context: Context?) {
            setPref(PREF_ADDON_INSTALL_DONE, true, context)
        }

        fun isAddonInstallDone(context: Context?) : Boolean {
            return isPrefSet(PREF_ADDON_INSTALL_DONE, context)
        }

        fun setNoAddonInstall(context: Context?) {
            setPref(PREF_ADDON_NO_INSTALL, true, context)
        }

        fun isNoAddonInstall(context: Context?) : Boolean {
            return isPrefSet(PREF_ADDON_NO_INSTALL, context)
        }

        /**
         * Takes a non-null result from AddonManager.getConstructorAddonInstalled as proof of
         * installation and records PREF_ADDON_INSTALL_DONE. A null result returns false without
         * clearing a flag that was set earlier.
         */
        fun checkIfAddonInstalled(context: Context?) : Boolean {
            AddonManager.getConstructorAddonInstalled(context?.applicationContext)?.let {
                setAddonInstallDone(context)
                return true
            }
            return false
        }

        /**
         * Needs both isAddonInstalled and isAdministrator from the AddonManager instance before it
         * records PREF_ADDON_ADMIN_DONE; if either is false, the preference is left as it was.
         */
        fun checkIfAddonAdmin(context: Context?) : Boolean {
            Trace.d(TAG, "checkIfAddonAdmin isAdministrator = ${AddonManager.getInstance(context?.applicationContext).isAdministrator}"
                    + " isAddonInstalled = ${AddonManager.getInstance(context?.applicationContext).isAddonInstalled}")
            if (AddonManager.getInstance(context?.applicationContext).isAddonInstalled &&
                AddonManager.getInstance(context?.applicationContext).isAdministrator) {
                setAddonAdminDone(context)
                return true
            }
            return false
        }

        fun setAddonAdminDone(context: Context?) {
            setPref(PREF_ADDON_ADMIN_DONE, true, context)
        }

        fun isAddonAdminDone(context: Context?) : Boolean {
            return isPrefSet(PREF_ADDON_ADMIN_DONE, context)
        }

        /**
         * Asks DevicePolicyManager whether the named receiver in the other package is an active
         * device admin; the answer says nothing about this app's own admin state.
         */
        fun isMediaContactAdmin( context: Context?) :Boolean {
            val componentName: ComponentName = ComponentName(
                "com.almevel.mediacontact", "com.almevel.mediacontact.McDeviceAdminReceiver")
            val mDevicePolicyManager = context?.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            return mDevicePolicyManager.isAdminActive(componentName)
        }

        fun setAdminPermissionDone(context: Context?) {
            setPref(PREF_ADMIN_PERMISSION_DONE, true, context)
        }

        fun isAdminPermissionDone(context: Context?) : Boolean {
            return isPrefSet(PREF_ADMIN_PERMISSION_DONE, context)
        }

        fun setAddonLicenceDone(context: Context?) {
            setPref(PREF_ADDON_LICENCE_DONE, true, context)
        }

        fun isAddonLicenceDone(context: Context?) : Boolean {
            return isPrefSet(PREF_ADDON_LICENCE_DONE, context)
        }

        fun setNoAddonLicence(context: Context?) {
            setPref(PREF_ADDON_NO_LICENCE, true, context)
        }

        fun isNoAddonLicence(context: Context?) : Boolean {
            return isPrefSet(PREF_ADDON_NO_LICENCE, context)
        }

        fun setApkDone(context: Context?) {
            setPref(PREF_APK_DONE, true, context)
        }

        fun isApkDone(context: Context?) : Boolean {
            return isPrefSet(PREF_APK_DONE, context)
        }

        fun setWisemoDone(context: Context?) {
            setPref(PREF_WISEMO_DONE, true, context)
        }

        fun isWisemoDone(context: Context?) : Boolean {
            return isPrefSet(PREF_WISEMO_DONE, context)
        }

        fun setDataAccessDone(context: Context?) {
            setPref(PREF_DATA_DONE, true, context)
        }

        fun isDataAccessDone(context: Context?) : Boolean {
            return isPrefSet(PREF_DATA_DONE, context)
        }

        fun setRuntimePermissionsDone(context: Context?) {
            setPref(PREF_RUNTIME_PERMISSIONS_DONE, true, context)
        }

        fun isRuntimePermissionsDone(context: Context?) : Boolean {
            return isPrefSet(PREF_RUNTIME_PERMISSIONS_DONE, context)
        }

        fun setOverlayPermissionDone(context: Context?) {
            setPref(PREF_OVERLAY_PERMISSION_DONE, true, context)
        }

        fun isOverlayPermissionDone(context: Context?) : Boolean {
            return isPrefSet(PREF_OVERLAY_PERMISSION_DONE, context)
        }

        fun setExternalStorageDone(context: Context?) {
            setPref(PREF_EXTERNAL_STORAGE_DONE, true, context)
        }

        fun isExternalStorageDone(context: Context?) : Boolean {
            return isPrefSet(PREF_EXTERNAL_STORAGE_DONE, context)
        }

        fun setNotificationAccessDone(context: Context?) {
            setPref(PREF_NOTIFICATION_ACCESS_DONE, true, context)
        }

        fun isNotificationAccessDone(context: Context?) : Boolean {
            return isPrefSet(PREF_NOTIFICATION_ACCESS_DONE, context)
        }

        /**
         * Expected values are NOT_NEED, NEED or UNKNOWN; the Int is stored as given, with no range
         * check.
         */
        fun setNeedExternalStorage(context: Context?, value: Int) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()
            editor.putInt(PREF_NEED_EXTERNAL_STORAGE, value)
            editor.apply()
        }

        fun getNeedExternalStorage(context: Context?) : Int {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            return preferences.getInt(PREF_NEED_EXTERNAL_STORAGE, UNKNOWN)
        }

        /**
         * Checks WRITE_EXTERNAL_STORAGE for this app; a null context gives a null result and
         * therefore false.
         */
        fun isPermissionGranted(context: Context?) : Boolean {
            val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
            val res = context?.let { ContextCompat.checkSelfPermission(it, permission) }
            return res != null && res == PackageManager.PERMISSION_GRANTED
        }

        fun setSettingsDone(context: Context?) {
            setPref(PREF_SETTINGS_DONE, true, context)
        }

        fun isSettingsDone(context: Context?) : Boolean {
            return isPrefSet(PREF_SETTINGS_DONE, context)
        }

        fun isAfwBind(context: Context?) : Boolean {
            return isPrefSet(PREF_AFW_BIND, context)
        }

        fun setAfwBind(context: Context?) {
            setPref(PREF_AFW_BIND, true, context)
        }

        fun isPermissionManual(context: Context?) : Boolean {
            return isPrefSet(PREF_PERMISSION_MANUAL, context)
        }

        fun setPermissionManual(context: Context?) {
            setPref(PREF_PERMISSION_MANUAL, true, context)
        }

        /**
         * Private, so the only place this flag is raised is the first step of startMediaContact.
         */
        private fun setMediaContactLaunched(context: Context?) {
            setPref(PREF_MEDIACONTACT_LAUNCHED, true, context)
        }

        fun isMediaContactLaunched(context: Context?) : Boolean {
            return isPrefSet(PREF_MEDIACONTACT_LAUNCHED, context)
        }

        private fun setMedia4DisplayLaunched(context: Context?) {
            setPref(PREF_MEDIA4DISPLAY_LAUNCHED, true, context)
        }

        fun isMedia4DisplayLaunched(context: Context?) : Boolean {
            return isPrefSet(PREF_MEDIA4DISPLAY_LAUNCHED, context)
        }

        /**
         * Stores one of MC_APP, M4D_APP or BOTH_APP as given, with no range check.
         */
        fun setAppToLaunch(context: Context?, appId : Int) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()
            editor.putInt(PREF_APP_TO_LAUNCH, appId)
            editor.apply()
        }

        /**
         * Defaults to MC_APP when never set, the same value that resetSteps writes back.
         */
        fun getAppToLaunch(context: Context?) : Int {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)

            return preferences.getInt(PREF_APP_TO_LAUNCH, MC_APP)
        }

        /**
         * Sets the launched flag first, then launches in the background. maxDelay is a budget of
         * about 300 one-second ticks that both loops share: the first loop re-sends the launch
         * intent each tick until MediaContactInstallReceiver reports a launch, and the second loop
         * just waits for the installed flag. For example, if the launch is seen after 10 ticks,
         * maxDelay is 290 and the second wait can last up to 290 more seconds. Both are do-while
         * loops, so each runs at least one tick even when the budget is already spent.
         */
        fun startMediaContact(context: Context?) {
            setMediaContactLaunched(context)
            GlobalScope.async {
                var maxDelay = 300
                do {
                    try {
                        val component = ComponentName(
                            "com.almevel.mediacontact",
                            "com.almevel.mediacontactlib.McClientTabsActivity"
                        )
                        val mediaContactLaunchIntent =
                            Intent(Intent.ACTION_MAIN)
                        mediaContactLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                        mediaContactLaunchIntent.component = component
                        // NEW_TASK is required when the context is not an Activity;
                        // RESET_TASK_IF_NEEDED makes an existing task start from its front door,
                        // as a launcher would.
                        mediaContactLaunchIntent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

                        Trace.d(TAG, "startMediaContact doAsync call startActivity")
                        context?.startActivity(mediaContactLaunchIntent)
                    } catch (e: Exception) {
                        Trace.e(TAG, "startMediaContact doAsync exception : " + e.message)
                    }
                    try {
                        Trace.d(TAG, "startMediaContact doAsync sleepy")
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                    }

                    maxDelay--
                    Trace.d(TAG, "startMediaContact run isMediaContactLaunched = ${MediaContactInstallReceiver.isMediaContactLaunched}, maxDelay = $maxDelay")
                } while (!MediaContactInstallReceiver.isMediaContactLaunched && maxDelay > 0)

                // Runs on whatever budget the first loop left, sleeping without re-launching until
                // the install receiver sets isMediaContactInstalled.
                do {
                    try {
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                    }
                    maxDelay--
                    Trace.d(TAG, "startMediaContact run isMediaContactInstalled = ${MediaContactInstallReceiver.isMediaContactInstalled}, maxDelay = $maxDelay")
                } while (!MediaContactInstallReceiver.isMediaContactInstalled && maxDelay > 0)

                Trace.d(TAG, "startMediaContact end while startActivity")
            }
        }

        /**
         * Same retry scheme as startMediaContact, but with a single loop: the launch intent is
         * re-sent about once a second, for at most 300 ticks, until Media4DisplayInstallReceiver
         * reports a launch. There is no second wait for an installed flag.
         */
        fun startMedia4Display(context: Context?) {
            setMedia4DisplayLaunched(context)
            GlobalScope.async {
                Trace.d(TAG, "startMedia4Display doAsync starts")
                var maxDelay = 300
                do {
                    try {
                        val component = ComponentName(
                            "com.almevel.m4dplayer",
                            "com.almevel.m4dplayer.M4DConfigActivity"
                        )
                        val media4DisplayLaunchIntent =
                            Intent(Intent.ACTION_MAIN)
                        media4DisplayLaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                        media4DisplayLaunchIntent.component = component
                        media4DisplayLaunchIntent.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

                        Trace.d(TAG, "startMedia4Display doAsync call startActivity")
                        context?.startActivity(media4DisplayLaunchIntent)
                    } catch (e: Exception) {
                        Trace.e(TAG, "startMedia4Display doAsync exception : " + e.message)
                    }
                    try {
                        Trace.d(TAG, "startMedia4Display doAsync sleepy")
                        Thread.sleep(1000)
                    } catch (e: InterruptedException) {
                    }

                    maxDelay--
                    Trace.d(TAG, "startMedia4Display run isMediaContactLaunched = ${Media4DisplayInstallReceiver.isMedia4DisplayLaunched}, maxDelay = $maxDelay")
                } while (!Media4DisplayInstallReceiver.isMedia4DisplayLaunched && maxDelay > 0)

                Trace.d(TAG, "startMedia4Display end while startActivity")
            }
        }

        /**
         * Deletes the queued config files and the APK folder, then the trace log. APK files in the
         * queue are always kept; .ini files are kept only when a context is given and the app to
         * launch is M4D_APP, and every other file is deleted. For example, with M4D_APP chosen,
         * "setup.ini" stays and "config.xml" goes.
         */
        private fun clearData(context: Context?) {
            Trace.d(TAG, "stepClearData "+"Clearing temporary data")

            //deleting stuff
            for (configFile in StepperInitialization.instance.mConfigFileQueue) {
                val currentFile = File(configFile)

                if (!getFileExtension(currentFile).equals("apk", true)) {
                    if (!getFileExtension(currentFile).equals("ini", true) ||
                            context == null || getAppToLaunch(context) != M4D_APP) {
                        currentFile.delete()
                    }
                    Log.v(TAG, "$configFile deleted")
                }
            }

            // The APK folder is emptied and removed only when it differs, ignoring case, from
            // mCopyPackagePath; otherwise it is left as it is. Its files are deleted one by one
            // first, because File.delete fails on a directory that still has entries.
            val apkDir = File(StepperInitialization.instance.mApkFolder)
            if (apkDir.isDirectory) {
                if (!StepperInitialization.instance.mApkFolder.equals(StepperInitialization.instance.mCopyPackagePath, true)) {
                    val children = apkDir.list()
                    for (i in children!!.indices) {
                        File(apkDir, children[i]).delete()
                        Log.v(TAG, children[i] + " deleted")
                    }
                    apkDir.delete()
                    Log.v(TAG, "$apkDir deleted")
                }
            }
            Trace.deleteTrace()
            Log.d(TAG, "End stepClearData")
        }

        /**
         * Returns the text after the last dot, so "app.apk" gives "apk". A name with no dot has
         * lastIndexOf -1, so substring starts at 0 and the whole name comes back, as with
         * "README".
         */
        private fun getFileExtension(file: File) : String {
            return try {
                val fileName = file.name
                fileName.substring(fileName.lastIndexOf(".") + 1)
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * Tries a silent uninstall of this app's own package through AddonAfwManager first, and
         * falls back to AddonManager only when that reports failure. The result is true if either
         * one succeeded.
         */
        private fun uninstall(context: Context?) : Boolean {
            var bSilentUninstallOk = AddonAfwManager.getInstance(context).uninstallApplication(context?.packageName)
            Log.d(TAG, "uninstall AddonAfwManager bSilentUninstallOk = $bSilentUninstallOk")


            if (!bSilentUninstallOk) {
                bSilentUninstallOk = AddonManager.getInstance(context).uninstallApplication(context?.packageName)
                Log.d(TAG, "uninstall AddonManager bSilentUninstallOk = $bSilentUninstallOk")
            }

            return bSilentUninstallOk
        }

        /**
         * Disables the given component with DONT_KILL_APP so the running process is not stopped; a
         * null context or component does nothing.
         */
        private fun disableMcBuildLauncher(context: Context?, componentName: ComponentName?) {
            if (componentName == null || context == null) {
                return
            }
            val packageManager = context.packageManager
            if (packageManager != null) {
                packageManager.setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP)
            }
        }

        /**
         * Clears the in-memory state first, meaning the stepper's init flag and the receivers'
         * static flags, then writes the step preferences back to their defaults in one editor that
         * is applied once. Booleans go to false, PREF_NEED_EXTERNAL_STORAGE goes to UNKNOWN and
         * PREF_APP_TO_LAUNCH goes to MC_APP.
         */
        internal fun resetSteps(context: Context?) {
            Log.d(TAG, "resetSteps")

            // If these static flags were not cleared, a later startMediaContact or
            // startMedia4Display would see the old launch and stop after its first tick.
            StepperInitialization.instance.mInitComplete = false

            MediaContactInstallReceiver.isMediaContactInstalled = false
            MediaContactInstallReceiver.isMediaContactLaunched = false
            Media4DisplayInstallReceiver.isMedia4DisplayLaunched = false

            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            val editor = preferences.edit()

            editor.putBoolean(PREF_SETTINGS_DONE, false)
            editor.putBoolean(PREF_DATA_DONE, false)
            editor.putBoolean(PREF_RUNTIME_PERMISSIONS_DONE, false)
            editor.putBoolean(PREF_OVERLAY_PERMISSION_DONE, false)
            editor.putBoolean(PREF_ADMIN_PERMISSION_DONE, false)
            editor.putBoolean(PREF_APK_DONE, false)
            editor.putBoolean(PREF_APK_MANUAL, false)
            editor.putBoolean(PREF_AFW_BIND, false)
            editor.putBoolean(PREF_WISEMO_DONE, false)
            editor.putBoolean(PREF_PERMISSION_MANUAL, false)
            editor.putBoolean(PREF_MEDIACONTACT_LAUNCHED, false)
            editor.putBoolean(PREF_ADDON_INSTALL_MANUAL, false)

            editor.putBoolean(PREF_ADDON_INSTALL_DONE, false)
            editor.putBoolean(PREF_ADDON_NO_INSTALL, false)
            editor.putBoolean(PREF_ADDON_ADMIN_DONE, false)
            editor.putBoolean(PREF_ADDON_LICENCE_DONE, false)
            editor.putBoolean(PREF_ADDON_NO_LICENCE, false)
            editor.putBoolean(PREF_EXTERNAL_STORAGE_DONE, false)
            editor.putInt(PREF_NEED_EXTERNAL_STORAGE, UNKNOWN)
            editor.putBoolean(PREF_MEDIACONTACT_LAUNCHED, false)
            editor.putBoolean(PREF_MEDIA4DISPLAY_LAUNCHED, false)
            editor.putInt(PREF_APP_TO_LAUNCH, MC_APP)

            editor.apply()
        }

        /**
         * The teardown runs in this order: turn off kiosk mode and the home activity, delete
         * temporary data, leave lock task, then uninstall this app or, if neither uninstall path
         * succeeds, disable the calling activity's launcher component. The last part runs on a
         * GlobalScope coroutine after two seconds, so the caller returns at once; that part resets
         * the step preferences, reboots through AddonManager when mReboot is set, and finishes the
         * activity.
         */
        fun stepClear(context: Context?, activity: Activity?) {
            Trace.i(TAG, "stepClear STEPS_ID_CLEAR")
            disableHomeActivity(context)
            clearData(context)
            stopLockTask(activity)
            if (!uninstall(context)) {
                disableMcBuildLauncher(context, activity?.componentName)
            }
            GlobalScope.async {
                try {
                    Thread.sleep(2000)
                } catch (e: InterruptedException) {
                }

                resetSteps(context)
                // mReboot is read only after resetSteps has run, so the preferences are reset
                // before the reboot request is made.
                if (StepperInitialization.instance.mReboot) {
                    AddonManager.getInstance(context).reboot()
                }
                activity?.finish()
            }
        }

        /**
         * Lock task is left only when AddonAfwManager reports device owner. The cast expects a
         * MainActivity, and any exception, including a failed cast, is logged and swallowed.
         */
        private fun stopLockTask(activity: Activity?) {
            try {
                if (AddonAfwManager.getInstance(activity).isDeviceOwner) {
                    (activity as MainActivity).stopLockTask()
                }
            }catch(e: Exception) {
                Log.e(TAG, "stopLockTask Exception : "+e.message)
            }
        }

        /**
         * Acts only when HomeActivity is explicitly in the ENABLED state; a component still in its
         * manifest default state does not match and is left as it is. Kiosk mode is turned off
         * through AddonManager before the component is disabled.
         */
        fun disableHomeActivity(context: Context?) {
            Trace.i(TAG, "disableHomeActivity starts context ok")
            if(context != null) {
                val packageManager = context.packageManager
                val component = ComponentName(context, HomeActivity::class.java)

                if(packageManager != null && packageManager.getComponentEnabledSetting(component)
                        == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                ) {
                    Trace.i(TAG, "disableHomeActivity disableKioskMode")
                    AddonManager.getInstance(context).disableKioskMode()

                    packageManager.setComponentEnabledSetting(component,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
                }

            }else {
                Trace.e(TAG, "disableHomeActivity starts context null")
            }

            Trace.i(TAG, "disableHomeActivity ends")
        }

        /**
         * Maps placeholder tokens, matched ignoring case, to device values; for example "<$imei>"
         * matches "<$IMEI>" and returns the result of getIMEI. Strings that do not start with
         * "<$", and unknown tokens such as "<$Other>", come back unchanged. A null input or a null
         * resolver result becomes an empty string.
         */
        fun evaluateUserIdentifier(userIdentifier: String?, context: Context?) : String {
            Trace.i(TAG, "EvaluateUserIdentifier start userIdentifier : $userIdentifier")
            var retval = userIdentifier

            if(userIdentifier != null && userIdentifier.startsWith("<$")) {
                retval =
                    if(userIdentifier.equals("<\$Hostname>", true))
                        getUserHostName(context)
                    else if(userIdentifier.equals("<\$MACAddress>", true))
                        getMACAddress(context)
                    else if(userIdentifier.equals("<\$LoginName>", true))
                        getUsername(context)
                    else if(userIdentifier.equals("<\$IMEI>", true))
                        getIMEI(context)
                    else if(userIdentifier.equals("<\$UUID>", true))
                        getUUID(context)
                    else if(userIdentifier.equals("<\$AndroidId>", true))
                        getAndroidID(context)
                    else if(userIdentifier.equals("<\$Serial>", true))
                        getSerial(context)
                    else
                        userIdentifier
            }
            if(retval == null) {
                retval = ""
            }
            Trace.i(TAG, "EvaluateUserIdentifier end returns userIdentifier : $retval")
            return retval
        }

        /**
         * Prefers the IMEI from AddonAfwManager, then TelephonyManager.deviceId when
         * READ_PHONE_STATE is granted. If both give nothing, the token itself is returned, so
         * evaluateUserIdentifier passes the placeholder through rather than an empty string.
         */
        private fun getIMEI(context: Context?) : String {
            var imei = AddonAfwManager.getInstance(context).imei
            if(imei.isNullOrEmpty()) {

                if(null != context && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                    val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                    if (null != telephonyManager.deviceId) {
                        imei = telephonyManager.deviceId
                    }
                }else {
                    Trace.i(TAG, "getIMEI context is null or android.permission.READ_PHONE_STATE NOT GRANTED")
                }
            }
            if(imei.isNullOrEmpty()) {
                imei = "<\$IMEI>"
            }
            Trace.i(TAG, "getIMEI returns : $imei")
            return imei
        }

        /**
         * Starts from the Bluetooth adapter name. On devices whose manufacturer contains
         * "samsung", a non-empty AddonManager device name takes precedence; if that is empty and
         * Bluetooth is off, the adapter is switched on for the read. Any exception, such as having
         * no adapter, is logged. Only a null name falls back to the token, so an empty name is
         * returned as empty.
         */
        private fun getUserHostName(context: Context?) : String {
            var hostName : String? = null
            try {
                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                hostName = bluetoothAdapter.getName()
                Trace.i(TAG, "getUserHostName getDeviceName BluetoothAdapter : ${bluetoothAdapter.name} Build MANUFACTURER = ${Build.MANUFACTURER}")

                if (Build.MANUFACTURER.lowercase(Locale.ENGLISH).contains("samsung")) {
                    val name = AddonManager.getInstance(context).deviceName
                    if (!name.isNullOrEmpty()) {
                        hostName = name
                    }
                    Trace.i(TAG, "getUserHostName McSamsung getDeviceName by AddonManager.getInstance, name = $name")
                    if (!bluetoothAdapter.isEnabled && hostName.isNullOrEmpty()) {
                        // Bluetooth is briefly switched on to read the adapter name
                        bluetoothAdapter.enable()
                        var counter = 0
                        // Polls every 100 ms, at most 100 times, so the wait for the adapter lasts
                        // about 10 seconds before the name is read regardless.
                        while (counter < 100 && !bluetoothAdapter.isEnabled) {
                            try {
                                Thread.sleep(100)
                            } catch (e: InterruptedException) {
                                Trace.e(TAG, "getUserHostName McSamsung bluetoothAdapter.enable Exception : " + e.message)
                            }
                            counter++
                        }
                        hostName = bluetoothAdapter.name
                        Trace.i(TAG, "getUserHostName McSamsung getDeviceName BluetoothAdapter was OFF : $hostName")
                        // Switched back off so the adapter ends in the state it was found in.
                        bluetoothAdapter.disable()
                    } else {
                        if (hostName.isNullOrEmpty()) {
                            hostName = bluetoothAdapter.getName();
                        }
                        Trace.i(TAG, "getUserHostName McSamsung getDeviceName BluetoothAdapter ON : $hostName")
                    }
                }
            } catch (e: Exception) {
                Trace.e(TAG, "getUserHostName Exception : "+e.message)
            }
            if(hostName == null) {
                hostName = "<\$Hostname>"
            }
            Trace.i(TAG, "getUserHostName returns : $hostName")
            return hostName
        }

        /**
         * Takes the first account of type com.google and returns the part before '@', so "abc@xyz"
         * gives "abc"; a name without '@' comes back whole. No account, or a null context, yields
         * the token "<$LoginName>".
         */
        private fun getUsername(context: Context?) : String {
            if(context != null) {
                val accounts = AccountManager.get(context).getAccountsByType("com.google")
                val possibleEmails: LinkedList<String?> = LinkedList()
                for (account in accounts) {
                    possibleEmails.add(account.name)
                }
                if (possibleEmails.isNotEmpty() && possibleEmails[0] != null) {
                    val email: String = possibleEmails[0]!!
                    val parts: Array<String> = email.split("@").toTypedArray()
                    if (!parts.isNullOrEmpty() && parts[0] != null) {
                        Trace.i(TAG, "getUsername returns : " + parts[0])
                        return parts[0]
                    }else {
                        Trace.i(TAG, "getUsername returns default")
                    }
                }else {
                    Trace.i(TAG, "getUsername returns default")
                }
            }else {
                Trace.i(TAG, "getUsername context is null, returns default")
            }
            return "<\$LoginName>"
        }

        /**
         * Walks all network interfaces and formats the hardware address of the one named wlan0 as
         * uppercase hex pairs, then strips the colons; for example, bytes 0x0A and 0x1B give
         * "0A:1B" and then "0A1B". When no address is read, the empty result becomes the token
         * "<$MACAddress>".
         */
        private fun getMACAddress(context: Context?): String {
            var macAddress = ""
            if(null != context) {
                try {
                    Trace.d(TAG, "getMACAddress getNetworkInterfaces")
                    val interfaces: List<NetworkInterface> =
                        Collections.list(NetworkInterface.getNetworkInterfaces())
                    for (networkInterface: NetworkInterface in interfaces) {

                            if (networkInterface.getName().equals("wlan0", ignoreCase = true)) {
                                // getHardwareAddress returns null when the address does not exist
                                // or is not accessible, which leaves macAddress empty.
                                val addr: ByteArray? = networkInterface.getHardwareAddress()
                            if (null != addr && addr.isNotEmpty()) {
                                val buf = StringBuilder()
                                buf.append(String.format("%02X", addr[0]))
                                var i = 1
                                while (i < addr.size) {
                                    buf.append(String.format(":%02X", addr[i]))
                                    i++
                                }
                                macAddress = buf.toString()
                                Trace.i(TAG, "getMACAddress(" + networkInterface.getName() + ") >= macAddress = " + macAddress)
                            }
                        }
                    }
                } catch (e: SocketException) {
                    Trace.e(TAG, "getMACAddress SocketException : " + e.message)
                }
            }else {
                Trace.i(TAG, "getMACAddress context is null")
            }
            var retval = macAddress.replace(":".toRegex(), "")
            if(retval.isNullOrEmpty()) {
                retval = "<\$MACAddress>"
            }
            Trace.i(TAG, "getMACAddress returns : $retval")
            return retval
        }

        /**
         * Needs READ_PHONE_STATE. It builds a UUID from hashes of the device id, the SIM serial
         * and ANDROID_ID, so the same three values give the same string on every call. Without the
         * permission or a context, it returns the token "<$UUID>".
         */
        private fun getUUID(context: Context?) : String? {
            var dualSimDeviceId = "<\$UUID>"
            if( null != context && PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                val mphonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                var mszImei = mphonyManager.deviceId

                var mszImsi = mphonyManager.simSerialNumber

                var mszAndroidId =  Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )

                // String concatenation turns a null into the text "null", so each hash is always
                // defined; a missing IMEI still contributes the hash of "null".
                mszImei = "" + mszImei
                mszImsi = "" + mszImsi
                mszAndroidId = "" + mszAndroidId

                val longAndroidId = mszAndroidId.hashCode().toLong()
                val longImei = mszImei.hashCode().toLong()
                val longImsi = mszImsi.hashCode().toLong()

                // The high 64 bits are the ANDROID_ID hash, sign-extended. The low 64 bits are the
                // IMEI hash shifted up 32, ORed with the SIM serial hash. The SIM serial hash is
                // kept to its own 32 bits, so a negative one does not cover the IMEI part.
                val deviceUuid =
                    UUID(longAndroidId, longImei shl 32 or (longImsi and 0xffffffffL))
                dualSimDeviceId = deviceUuid.toString()

                Trace.i(TAG, "getUUID returns : $dualSimDeviceId")
            }else {
                Trace.i(TAG, "getUUID context is null or android.permission.READ_PHONE_STATE NOT GRANTED, returns default")
            }
            return dualSimDeviceId
        }

        /**
         * Reads Settings.Secure.ANDROID_ID, which may be null; only a null context gives the
         * fallback token, written here as "<$AndroidID>".
         */
        private fun getAndroidID(context: Context?) : String? {
            var retval: String?
            if(null != context) {
                Trace.i(TAG, "getAndroidID returns : " + Settings.Secure.getString(
                    context?.contentResolver,
                    Settings.Secure.ANDROID_ID
                ))
                retval =
                    Settings.Secure.getString(context?.contentResolver, Settings.Secure.ANDROID_ID)
            }else {
                Trace.i(TAG, "getAndroidID context is null, returns default")
                retval = "<\$AndroidID>"
            }
            return retval
        }

        /**
         * Tries AddonAfwManager, then AddonManager, then the platform: Build.getSerial() on
         * Android O and later when READ_PHONE_STATE is granted, otherwise the Build.SERIAL field.
         * Unlike the other resolvers, it has no placeholder fallback, so a null serial ends up as
         * an empty string in evaluateUserIdentifier.
         */
        private fun getSerial(context: Context?) : String? {
            var serial = AddonAfwManager.getInstance(context).serial
            if(serial.isNullOrEmpty())
                serial = AddonManager.getInstance(context).serial
            if(serial.isNullOrEmpty()) {
                serial = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && context != null
                    && ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                )
                    Build.getSerial()
                else
                    Build.SERIAL
            }
            Trace.i(TAG, "getSerial returns : $serial")
            return serial
        }

    }
}
