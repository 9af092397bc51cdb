/*
 * Runs the setup stepper and starts the external screens its steps need: permission screens in the
 * MEDIACONTACT_PACKAGE_NAME package, system dialogs for battery optimization and device admin,
 * package installers and another app's launcher activity. onCreate registers two broadcast
 * receivers, resets AddonManager, sets a lock-task callback on AddonAfwManager and puts a
 * StepperFragment in the container. Each ask method starts its screen with its own request code.
 * onActivityResult switches on that code, records finished steps through Util and posts DONE or
 * ERROR messages to whatever StepperFragment.getInstance() returns. The write-storage runtime
 * permission takes a separate path through onRequestPermissionsResult and two dialogs, and any
 * message is skipped when getInstance() returns null.
 */
package com.almevel.mcbuildpackage.stepper

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.admin.DevicePolicyManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.almevel.addon.manager.AddonManager
import com.almevel.afw.AddonAfwManager
import com.almevel.mcbuildpackage.Media4DisplayInstallReceiver
import com.almevel.mcbuildpackage.MediaContactInstallReceiver
import com.almevel.mcbuildpackage.R
import com.almevel.mcbuildpackage.trace.Trace
import com.almevel.util.ApkManager

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class MainActivity : AppCompatActivity() {
    /**
     * Both receivers are assigned and registered in onCreate and unregistered in onDestroy, so
     * onCreate must reach the registration lines before onDestroy can run cleanly.
     */
    private lateinit var m4dInstallReceiver: Media4DisplayInstallReceiver
    private lateinit var mcInstallReceiver: MediaContactInstallReceiver

    /** Drawer */

    private var mDrawerLayout: DrawerLayout? = null
    /**
     * Built in onCreate from the launch intent's EMM mode and placed in R.id.container; result
     * handling reaches the live fragment through StepperFragment.getInstance(), not through this
     * field.
     */
    private lateinit var mVerticalStepperDemoFragment: StepperFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.app_title)

        setContentView(R.layout.activity_main)
        Trace.d(TAG, "onCreate starts")
        // When the launching intent carries no "emmMode" extra, the fragment is created with
        // EXTRA_VALUE_EMM_MODE_DEDICATED_DEVICE, which is 1.
        val emmMode = intent.getIntExtra(EXTRA_COMPANY_EMM_MODE, EXTRA_VALUE_EMM_MODE_DEDICATED_DEVICE)
        mVerticalStepperDemoFragment = StepperFragment.newInstance(emmMode)
        Trace.d(TAG, "onCreate starts emmMode = $emmMode")
        mcInstallReceiver = MediaContactInstallReceiver()
        val filter = IntentFilter()
        // The receiver classes are not defined here; this activity only decides which broadcast
        // actions reach them and for how long.
        filter.addAction("com.almevel.mediacontactlib.ACTION_INSTALLED")
        filter.addAction("com.almevel.mediacontactlib.ACTION_LAUNCHED")
        registerReceiver(mcInstallReceiver, filter)
        m4dInstallReceiver = Media4DisplayInstallReceiver()
        val filter1 = IntentFilter()
        filter1.addAction("com.almevel.m4dplayer.ACTION_LAUNCHED")
        // This second receiver listens to one launch action only, separately from the two actions
        // above.
        registerReceiver(m4dInstallReceiver, filter1)

        // The same clear call is made again in the add-on install result branch before
        // AddonManager is bound a second time.
        AddonManager.clear(applicationContext)
        Trace.d(TAG, "onCreate waitForInstance")
        // The callback is held by the AddonAfwManager singleton and captures this activity. When
        // it fires, it records the binding through Util.setAfwBind and pins the screen only if
        // setLockTask() returns true.
        AddonAfwManager.getInstance(applicationContext).setCallback({
            Trace.d(TAG, "onCreate Callback")
            Util.setAfwBind(applicationContext)
            if (AddonAfwManager.getInstance(applicationContext).setLockTask()) {
                Trace.d(TAG, "onCreate startLockTask")
                try {
                    // Any exception from startLockTask is logged and the activity keeps running
                    // without lock task.
                    startLockTask()
                } catch (e: Exception) {
                    Trace.e(TAG, "onCreate startLockTask Exception : " + e.message)
                }
            }
        })

        mDrawerLayout = findViewById(R.id.drawer_layout)

        // commit() schedules the transaction rather than running it at once, so the fragment may
        // not be attached yet when onCreate returns.
        replaceFragment(mVerticalStepperDemoFragment)
        Trace.d(TAG, "onCreate ends")
    }

    /**
     * Replaces whatever occupies R.id.container without adding a back stack entry, so Back does
     * not return to an earlier fragment.
     */
    private fun replaceFragment(fragment: Fragment) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit()
    }

    override fun onDestroy() {
        super.onDestroy()
        Trace.d(TAG, "onDestroy starts bundle APK uninstall")
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so these calls depend on the registration in onCreate.
        unregisterReceiver(mcInstallReceiver)
        unregisterReceiver(m4dInstallReceiver)
        Trace.d(TAG, "onDestroy End bundle APK uninstall")
    }

    /**
     * Opens the permission activity with "permission"="settings". The answer returns under
     * REQUEST_CODE_SETTINGS_PERMISSION (1). If the package is not installed, nothing is started
     * and no result callback follows.
     */
    fun askMediaContactSettingsPermission() {
        Trace.d(TAG, "askMediaContactSettingsPermission Starts")
        if (Util.isPackageInstalled(applicationContext, MEDIACONTACT_PACKAGE_NAME)) {
            val sendIntent = Intent()
            // This method and the next two hard-code the same package and class as
            // MEDIACONTACT_PACKAGE_NAME and MEDIACONTACT_PERMISSION_ACTIVITY, so a change to those
            // constants must be repeated here.
            sendIntent.component = ComponentName("com.almevel.mediacontact", "com.almevel.mediacontactlib.McPermissionsActivity")
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY_PERMISSION, EXTRA_VALUE_SETTINGS)
            sendIntent.putExtras(bundle)
            // Unlike askMediaContact, no exception is caught here, so a failure to start the
            // activity reaches the caller.
            startActivityForResult(sendIntent, REQUEST_CODE_SETTINGS_PERMISSION)
        }
        Trace.d(TAG, "askMediaContactSettingsPermission ends")
    }

    /**
     * Same screen with the "runtime_permissions" value. The answer comes back under
     * REQUEST_CODE_RUNTIME_PERMISSIONS (8) and yields either a DONE or an ERROR message.
     */
    fun askMediaContactRuntimePermissions() {
        Trace.d(TAG, "askMediaContactRuntimePermissions Starts")
        if (Util.isPackageInstalled(applicationContext, MEDIACONTACT_PACKAGE_NAME)) {
            val sendIntent = Intent()
            sendIntent.component = ComponentName("com.almevel.mediacontact", "com.almevel.mediacontactlib.McPermissionsActivity")
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY_PERMISSION, EXTRA_VALUE_RUNTIME_PERMISSIONS)
            sendIntent.putExtras(bundle)
            startActivityForResult(sendIntent, REQUEST_CODE_RUNTIME_PERMISSIONS)
        }
        Trace.d(TAG, "askMediaContactRuntimePermissions ends")
    }

    /**
     * Asks for WRITE_EXTERNAL_STORAGE only when it is not yet granted; the answer arrives in
     * onRequestPermissionsResult under code 11. When the permission is already held, nothing is
     * requested and no callback or fragment message follows.
     */
    fun askMcBuildPackageRuntimePermission() {
        Trace.d(TAG, "askMcBuildPackageRuntimePermission Starts")

        val permissions = arrayOfNulls<String>(1)
        permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE


        if (ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Trace.d(TAG, "askMcBuildPackageRuntimePermission permission not granted, asking user")
            requestPermissions(
                    permissions,
                    REQUEST_CODE_WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Same screen with "overlay_permission" under code 9. A non-OK answer leads to the delayed
     * recheck through isMediaContactOverlayPermission in onActivityResult.
     */
    fun askMediaContactOverlayPermission() {
        Trace.d(TAG, "askMediaContactOverlayPermission Starts")
        if (Util.isPackageInstalled(applicationContext, MEDIACONTACT_PACKAGE_NAME)) {
            val sendIntent = Intent()
            sendIntent.component = ComponentName("com.almevel.mediacontact", "com.almevel.mediacontactlib.McPermissionsActivity")
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY_PERMISSION, EXTRA_VALUE_OVERLAY_PERMISSION)
            sendIntent.putExtras(bundle)
            startActivityForResult(sendIntent, REQUEST_CODE_OVERLAY_PERMISSION)
        }
        Trace.d(TAG, "askMediaContactOverlayPermission ends")
    }

    /**
     * Sends "is_overlay_permission" under code 12. Its result branch handles only RESULT_OK and
     * ignores any other result, so this query does not start another retry.
     */
    private fun isMediaContactOverlayPermission() {
        Trace.d(TAG, "isMediaContactOverlayPermission Starts")
        if (Util.isPackageInstalled(applicationContext, MEDIACONTACT_PACKAGE_NAME)) {
            val sendIntent = Intent()
            sendIntent.component = ComponentName("com.almevel.mediacontact", "com.almevel.mediacontactlib.McPermissionsActivity")
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY_PERMISSION, EXTRA_VALUE_IS_OVERLAY_PERMISSION)
            sendIntent.putExtras(bundle)
            startActivityForResult(sendIntent, REQUEST_CODE_IS_OVERLAY_PERMISSION)
        }
        Trace.d(TAG, "isMediaContactOverlayPermission ends")
    }

    //  Ask to ignore battery optimizations (doze)
    fun askMediaContactDozePermission() {
        Trace.d(TAG, "askMediaContactDozePermission Starts")
        // The action string equals Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, and that
        // screen expects a package: URI naming the app to exempt.
        val intent = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
        intent.data = Uri.parse("package:$MEDIACONTACT_PACKAGE_NAME")
        try {
            // If no activity handles the action, the catch treats the step as done. It re-enters
            // lock task for a device owner, marks STEPS_ID_DOZE done and sends the same
            // WHAT_DOZE_DONE message a RESULT_OK would.
            startActivityForResult(intent, REQUEST_CODE_DOZE_PERMISSION)
        } catch (e: ActivityNotFoundException) {
            Trace.e(TAG, "askMediaContactDozePermission ActivityNotFoundException : " + e.message)
            // Lock task is entered again here and in the doze result branch, in both places only
            // when AddonAfwManager reports device owner.
            if (AddonAfwManager.getInstance(this).isDeviceOwner()) {
                startLockTask()
            }
            val fragment = StepperFragment.getInstance()
            fragment?.setStepDone(StepperFragment.STEPS_ID_DOZE)
            // getInstance() is called again rather than reusing the local variable; both calls are
            // null-safe, so either message is skipped when no fragment instance exists.
            StepperFragment.getInstance()?.sendMessage(StepperFragment.WHAT_DOZE_DONE, 0)
        }

        Trace.d(TAG, "askMediaContactDozePermission ends")
    }

    //  Ask to make MediaContact a device admin
    fun askMediaContactAdminPermission() {
        Trace.d(TAG, "askMediaContactAdminPermission Starts")

        // The admin component is the receiver inside the companion package, built from the two
        // constants in the companion object.
        val mDeviceAdmin = ComponentName(MEDIACONTACT_PACKAGE_NAME, MEDIACONTACT_ADMIN_RECEIVER)
        // start intent
        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
        // The system add-admin screen returns RESULT_OK only when the user activates the admin,
        // which is what the code-10 branch tests.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin)
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                getString(R.string.text_description_admin_permission))
        // REORDER_TO_FRONT brings an already running instance of the target activity forward in
        // the task instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        startActivityForResult(intent, REQUEST_CODE_ADMIN_PERMISSION)
        Trace.d(TAG, "askMediaContactAdminPermission ends")
    }

    // Open PermissionActivity of MC packageName to ask for data access
    fun askMediaContactDataAccessPermission() {
        Trace.d(TAG, "askMediaContactDataAccessPermission Starts")
        // As for the other MediaContact screens, nothing is launched when it is not installed.
        if (Util.isPackageInstalled(applicationContext, MEDIACONTACT_PACKAGE_NAME)) {
            val sendIntent = Intent()
            // Same component as the hard-coded screens above, but written with the named
            // constants.
            sendIntent.component = ComponentName(MEDIACONTACT_PACKAGE_NAME, MEDIACONTACT_PERMISSION_ACTIVITY)
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY_PERMISSION, EXTRA_VALUE_DATA)
            sendIntent.putExtras(bundle)
            startActivityForResult(sendIntent, REQUEST_CODE_DATA_PERMISSION)
        }
        Trace.d(TAG, "askMediaContactDataAccessPermission ends")
    }

    // Ask user to install addon
    fun askInstallAddon(apk: String) {
        // Both public install entry points share askInstall and differ only in the request code
        // that decides which result branch runs.
        askInstall(apk, REQUEST_CODE_INSTALL_ADDON)
    }

    // Ask user to install
    fun askInstallApk(apk: String) {
        askInstall(apk, REQUEST_CODE_INSTALL_APK)
    }

    private fun askInstall(apkFileName: String, requestCode: Int) {
        Trace.d(TAG, "askInstall Starts for apk = $apkFileName")
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Trace.d(TAG, "askInstall Silent install of $apkFileName failed, ask user to install the package < N")
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.fromFile(File(apkFileName)), "application/vnd.android.package-archive")
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // EXTRA_RETURN_RESULT asks the installer to report a result code back to
                // onActivityResult.
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                startActivityForResult(Intent.createChooser(intent, "install"), requestCode)
            } else {
                Trace.d(TAG, "askInstall Silent install of $apkFileName failed, ask user to install the package >= N")
                val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                val file = File(apkFileName)
                // The authority must match the provider declared for this app, and the file must
                // lie in one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                val uri = FileProvider.getUriForFile(applicationContext, "com.almevel.mcbuildpackage.provider", file)
                intent.data = uri
                // Assigning flags replaces any earlier value. The read grant lets the installer
                // open the content URI.
                intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
                startActivityForResult(intent, requestCode)
            }
        } catch (e: Exception) {
            Trace.e(TAG, "askInstall Unable to manually install $apkFileName, Exception : " + e.message)
        }

        Trace.d(TAG, "askInstall ends for apk = $apkFileName")
    }

    //  Using PermissionsActivity - need_external_storage
    fun askMediaContactIsNeedExternalStorage() {
        // Uses the "need_external_storage" value under code 6. Its result branch records an answer
        // for OK and non-OK results alike.
        askMediaContact(MEDIACONTACT_PERMISSION_ACTIVITY, EXTRA_VALUE_NEED_EXTERNAL_STORAGE, REQUEST_CODE_NEED_EXTERNAL_STORAGE)
    }

    // Using ExternalSdCardActivity - ask if external storage allowed
    fun askMediaContactExternalStorage() {
        // Uses the SD-card activity with "external_storage" under code 7. Its result always
        // advances the same step as code 6.
        askMediaContact(MEDIACONTACT_EXTERNAL_SD_CARD_ACTIVITY, EXTRA_VALUE_EXTERNAL_STORAGE, REQUEST_CODE_EXTERNAL_STORAGE)
    }

    // Using PermissionsActivity
    fun askMediaContactNotificationAccess() {
        // Uses the "notification_access" value under code 13. The answer is reported as either
        // WHAT_NOTIFICATION_ACCESS_DONE or WHAT_NOTIFICATION_ACCESS_ERROR.
        askMediaContact(MEDIACONTACT_PERMISSION_ACTIVITY, EXTRA_VALUE_NOTIFICATION_ACCESS, REQUEST_CODE_NOTIFICATION_ACCESS)
    }

    /**
     * Builds the component from MEDIACONTACT_PACKAGE_NAME and the given class, with the permission
     * value as the only extra. Any exception, such as ActivityNotFoundException when the package
     * is absent, is caught and logged, so callers need no install check.
     */
    private fun askMediaContact(activity: String, permission: String, requestCode: Int) {
        try {
            Trace.d(TAG, "askMediaContact Starts")
            val sendIntent = Intent()
            sendIntent.component = ComponentName(MEDIACONTACT_PACKAGE_NAME, activity)
            val bundle = Bundle()
            bundle.putString(EXTRA_KEY_PERMISSION, permission)
            sendIntent.putExtras(bundle)
            startActivityForResult(sendIntent, requestCode)
        } catch (e: Exception) {
            Trace.e(TAG, "askMediaContact Exception : " + e.message)
        }
        Trace.d(TAG, "askMediaContact ends")
    }

    /**
     * Starts another app's launcher activity on a new thread. The step is marked done through the
     * matching Util setter only if startActivity returns without throwing. The context argument
     * may be null and is passed to Util as is.
     */
    fun stepConfigWisemo(context: Context?) {
        Trace.i(TAG, "stepConfigWisemo starts, launch Host")
        Thread(Runnable {
            try {
                val name = ComponentName("com.wisemo.host.v10", "com.wisemo.host.Host")
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                intent.component = name
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                Trace.i(TAG, "stepConfigWisemo call startActivity")
                startActivity(intent)

                Util.setWisemoDone(context)
            } catch (e: Exception) {
                Trace.e(TAG, "stepConfigWisemo Exception : " + e.message)
            }
        }).start()
        // This line is logged as soon as the thread is started, usually before the launch inside
        // it has run.
        Trace.i(TAG, "stepConfigWisemo ends")
    }

    /**
     * Dispatches on the request codes from the companion object. Codes with no branch, including
     * 11 (which belongs to onRequestPermissionsResult), reach the empty else branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Trace.d(TAG, "onActivityResult code = $requestCode, resultCode = $resultCode")

        when (requestCode) {
            // A RESULT_OK only records the flag through Util and sends no DONE message; any other
            // result sends WHAT_SETTINGS_ERROR.
            REQUEST_CODE_SETTINGS_PERMISSION ->
                if (resultCode == Activity.RESULT_OK) {
                    Util.setSettingsDone(applicationContext)
                } else {
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_SETTINGS_ERROR, 0)
                }

            REQUEST_CODE_DOZE_PERMISSION -> {
                // The device-owner re-pin happens before the result is examined, so it runs for
                // both OK and non-OK results.
                if (AddonAfwManager.getInstance(this).isDeviceOwner()) {
                    startLockTask()
                }
                if (resultCode == Activity.RESULT_OK) {
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_DOZE_DONE, 0)
                } else {
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_DOZE_ERROR, 0)

                }
            }

            // Only RESULT_OK is handled; a cancelled data-access screen sends no message.
            REQUEST_CODE_DATA_PERMISSION ->
                if (resultCode == Activity.RESULT_OK) {
                    // Set data permissions checked
                    Util.setDataAccessDone(applicationContext)
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_DATA_DONE, 0)
                }

            // The install counts as failed only when the result is not OK and Util still finds no
            // add-on. For example, RESULT_CANCELED with the add-on present takes the success
            // branch.
            REQUEST_CODE_INSTALL_ADDON ->
                if (resultCode != Activity.RESULT_OK && !Util.checkIfAddonInstalled(applicationContext)) {
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_ADDON_INSTALL_ERROR, 0)
                } else {
                    Trace.d(TAG, "onActivityResult REQUEST_CODE_INSTALL_ADDON clear")
                    AddonManager.clear(applicationContext)
                    Trace.d(TAG, "onActivityResult REQUEST_CODE_INSTALL_ADDON bind addonmanager")
                    // WHAT_ADDON_INSTALL_DONE is not sent here. It is posted later, when
                    // AddonManager invokes this callback after waitForInstance.
                    AddonManager.setCallback {
                        Trace.d(TAG, "onActivityResult REQUEST_CODE_INSTALL_ADDON bind addonmanager callback")
                        val fragment = StepperFragment.getInstance()
                        fragment?.sendMessage(StepperFragment.WHAT_ADDON_INSTALL_DONE, 0)
                    }
                    // The callback is set before waitForInstance is called, and clear runs before
                    // both.
                    AddonManager.waitForInstance(applicationContext)
                }

            // The result code is ignored. Success means the package named by
            // StepperInitialization.mCurrentPackageName is now installed. On success the queue
            // head is removed, and apk is marked done when the queue becomes empty. With two
            // queued APKs, the first success leaves one and sets nothing; the second leaves zero
            // and calls Util.setApkDone.
            REQUEST_CODE_INSTALL_APK -> {
                val package_name = StepperInitialization.getInstance().mCurrentPackageName
                if (ApkManager.isPackageInstalled(this, package_name)) {
                    // Remove from list of apk to install
                    StepperInitialization.getInstance().mApkQueue.removeFirst()
                    // no more Apk to install
                    if (StepperInitialization.getInstance().mApkQueue.size == 0) {
                        // Set apk done
                        Util.setApkDone(applicationContext)
                    }
                } else {
                    // The failed package stays at the head of mApkQueue, so the queue still holds
                    // it after the error message is sent.
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_INSTALL_APK_ERROR, 0)
                }
            }

            // Any result counts as an answer: RESULT_OK stores Util.NEED, anything else stores
            // Util.NOT_NEED. WHAT_NEED_EXTERNAL_STORAGE_DONE is then always sent.
            REQUEST_CODE_NEED_EXTERNAL_STORAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // 1 == true
                    Util.setNeedExternalStorage(applicationContext, Util.NEED)
                } else {
                    // 0 == false
                    Util.setNeedExternalStorage(applicationContext, Util.NOT_NEED)
                }
                val fragment = StepperFragment.getInstance()
                fragment?.sendMessage(StepperFragment.WHAT_NEED_EXTERNAL_STORAGE_DONE, 0)
            }

            REQUEST_CODE_EXTERNAL_STORAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only RESULT_OK records the step, but the code below sends the same
                    // WHAT_NEED_EXTERNAL_STORAGE_DONE message for every result, as the code-6
                    // branch does.
                    Util.setExternalStorageDone(applicationContext)
                }
                val fragment = StepperFragment.getInstance()
                fragment?.sendMessage(StepperFragment.WHAT_NEED_EXTERNAL_STORAGE_DONE, 0)
            }

            REQUEST_CODE_RUNTIME_PERMISSIONS -> {
                if (resultCode == Activity.RESULT_OK) {
                    Util.setRuntimePermissionsDone(applicationContext)
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_RUNTIME_PERMISSIONS_DONE, 0)
                } else {
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_RUNTIME_PERMISSIONS_ERROR, 0)
                }
            }

            // This query result shares the flag and DONE message of the code-9 branch but has no
            // error path.
            REQUEST_CODE_IS_OVERLAY_PERMISSION ->
                if (resultCode == Activity.RESULT_OK) {
                    Util.setOverlayPermissionDone(applicationContext)
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_OVERLAY_PERMISSION_DONE, 0)
                }

            // On a non-OK overlay answer, the error message goes out at once. Independently, a
            // GlobalScope coroutine waits and then asks the code-12 query, whose OK result can
            // still mark the overlay step done.
            REQUEST_CODE_OVERLAY_PERMISSION ->
                if (resultCode == Activity.RESULT_OK) {
                    Util.setOverlayPermissionDone(applicationContext)
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_OVERLAY_PERMISSION_DONE, 0)
                } else {
                    // Check the overlay permission again after a short delay
                    GlobalScope.async {
                        // 1 * 1000L is a one-second pause, in milliseconds, before the recheck.
                        Thread.sleep(1 * 1000L)
                        isMediaContactOverlayPermission()
                    }
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_OVERLAY_PERMISSION_ERROR, 0)
                }

            REQUEST_CODE_ADMIN_PERMISSION -> {
                // Util.isMediaContactAdmin is only logged here; the branch below decides from
                // resultCode alone.
                Trace.d(TAG, "onActivityResult admin = " + Util.isMediaContactAdmin(applicationContext))

                if (resultCode == Activity.RESULT_OK) {
                    // marks ADMIN as done
                    Util.setAdminPermissionDone(applicationContext)
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_ADMIN_PERMISSION_DONE, 0)
                } else {
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_ADMIN_PERMISSION_ERROR, 0)
                }
            }

            REQUEST_CODE_NOTIFICATION_ACCESS -> {
                if (resultCode == Activity.RESULT_OK) {
                    // marks notification access as done
                    Util.setNotificationAccessDone(applicationContext)
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_NOTIFICATION_ACCESS_DONE, 0)
                } else {
                    val fragment = StepperFragment.getInstance()
                    fragment?.sendMessage(StepperFragment.WHAT_NOTIFICATION_ACCESS_ERROR, 0)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Handles only code 11. Success is judged by Util.isPermissionGranted rather than by
     * grantResults. A grant is only logged. A denial always sends WHAT_PERMISSION_ERROR and then
     * picks a dialog when grantResults[0] is PERMISSION_DENIED.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        Trace.d(TAG, "onRequestPermissionsResult Starts")
        if (requestCode == REQUEST_CODE_WRITE_EXTERNAL_STORAGE) {
            // Check whether the permission has been granted
            val is_permission_granted = Util.isPermissionGranted(applicationContext)
            if (is_permission_granted) {
                Trace.d(TAG, "onRequestPermissionsResult OK")
            } else {
                Trace.d(TAG, "onRequestPermissionsResult ERROR")
                val fragment = StepperFragment.getInstance()
                fragment?.sendMessage(StepperFragment.WHAT_PERMISSION_ERROR, 0)

                // grantResults is empty when the request was interrupted; then only the error
                // message above is sent and no dialog appears.
                if (grantResults.isNotEmpty()
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {

                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // not to be asked again, which leads to the finishing dialog rather than a
                    // retry.
                    @Suppress("LocalVariableName") val WRITE_EXTERNAL_STORAGE_showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)

                    Trace.d(TAG, " onRequestPermissionsResult() - WRITE_EXTERNAL_STORAGE PERMISSION_DENIED [PERMISSION] showRationale = $WRITE_EXTERNAL_STORAGE_showRationale")

                    if (!WRITE_EXTERNAL_STORAGE_showRationale) {
                        Trace.d(TAG, "onRequestPermissionsResult() - WRITE_EXTERNAL_STORAGE PERMISSION_DENIED [PERMISSION] Finished call step")
                        createDialogPermissionDeniedSoFinish()
                    } else {
                        Trace.d(TAG, "onRequestPermissionsResult() - WRITE_EXTERNAL_STORAGE PERMISSION_DENIED [PERMISSION] createDialogPermission")
                        createDialogPermission()
                    }
                } else {
                    Trace.d(TAG, "onRequestPermissionsResult() - WRITE_EXTERNAL_STORAGE PERMISSION_DENIED [PERMISSION] grantResults == 0 call step")
                }
            }
        }
    }

    /**
     * The dialog has no buttons, and WHAT_FINISH is sent right after show() without waiting for
     * the user to close it.
     */
    private fun createDialogPermissionDeniedSoFinish() {
        Trace.d(TAG, "createDialogPermissionDeniedSoFinish Starts [PERMISSION]")
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.permission_required))
        builder.setMessage(getString(R.string.permission_finish))

        val dialog = builder.create()

        dialog.show()
        val fragment = StepperFragment.getInstance()
        fragment?.sendMessage(StepperFragment.WHAT_FINISH, 0)

        Trace.d(TAG, "createDialogPermissionDeniedSoFinish ends [PERMISSION]")
    }

    /**
     * Closing this dialog by button, cancel or dismiss requests the permission again, once, from
     * the dismiss listener that each of them ends in. The loop ends only on a grant or on the
     * user choosing not to be asked again.
     */
    private fun createDialogPermission() {
        Trace.d(TAG, "createDialogPermission [PERMISSION]")
        // this@MainActivity is the same object as this in this scope.
        val builder = AlertDialog.Builder(this@MainActivity)

        builder.setTitle(getString(R.string.permission_required))
        builder.setMessage(getString(R.string.permission_retry))

        builder.setPositiveButton(R.string.permission_btn_ok) { _, _ ->
            Trace.d(TAG, "createDialogPermission onClick setPositiveButton [PERMISSION]")
        }

        builder.setOnCancelListener { dialogInterface ->
            Trace.d(TAG, "createDialogPermission onCancel [PERMISSION]")
        }

        val dialog = builder.create()
        // The button and cancel listeners above only log; this dismiss listener is where the
        // permission request is repeated.
        dialog.setOnDismissListener { dialogInterface ->
            Trace.d(TAG, "createDialogPermission onDismiss [PERMISSION]")
            askMcBuildPackageRuntimePermission()
        }
        dialog.show()
    }

    companion object {


        const val TAG = "MainActivity"
        const val MEDIACONTACT_SIGNATURE = "MIIBwTCCASqgAwIBAgIET0ZaszANBgkqhkiG9w0BAQUFADAlMQ8wDQYDVQQIEwZGcmFuY2UxEjAQBgNVBAoTCVRlbGVsb2dvczAeFw0xMjAyMjMxNTI2NDNaFw0zNzAyMTYxNTI2NDNaMCUxDzANBgNVBAgTBkZyYW5jZTESMBAGA1UEChMJVGVsZWxvZ29zMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIMPiS8BgYcIX0wKFQn+ebxCumqAEEoC7IU2inYNG1rAgICLQKsvZfdU75NU+RuFT4QqAlgH0K2zONUsMfQx2lqx/WgFaqmyfd8lhYhzqGpPoWf2vRqEq8A9n4xGIdqqcipKFTz/Jfv5Qe7HFphLnL229+GMwrUEZL8InU9H1XSwIDAQABMA0GCSqGSIb3DQEBBQUAA4GBAG4FCpwFUxZoQQ80LxjoU03qDmOncskbPKu/6D0qVaInh/7BX8x4bYpcJmg4WISDXPOZbS1dHsn21Llanxy/JPKn13SaGFBhDfrwDNl3tH2PWeZ42XkJpqPSmfy8FzFL7ZkTMeThQsXMKC+KgK3Zaz3N5xk0SaIfSycAcIqWu6DC"
        const val MEDIACONTACT_PACKAGE_NAME = "com.almevel.mediacontact"
        /**
         * Resolves to "com.almevel.mediacontact.McDeviceAdminReceiver".
         */
        const val MEDIACONTACT_ADMIN_RECEIVER = "$MEDIACONTACT_PACKAGE_NAME.McDeviceAdminReceiver"
        /**
         * Classes named under com.almevel.mediacontactlib are launched inside the
         * com.almevel.mediacontact package. ComponentName takes package and class separately, so
         * they need not share a prefix.
         */
        const val MEDIACONTACT_PERMISSION_ACTIVITY = "com.almevel.mediacontactlib.McPermissionsActivity"
        const val MEDIACONTACT_MAIN_ACTIVITY = "com.almevel.mediacontactlib.McClientTabsActivity"

        const val MEDIACONTACT_EXTERNAL_SD_CARD_ACTIVITY = "com.almevel.mediacontactlib.McExternalSdCardActivity"

        const val MEDIACONTACT_NOTIFICATION_LISTENER = "com.almevel.mckiosk.McNotificationListenerService"

        const val MEDIA4DISPLAY_PACKAGE_NAME = "com.almevel.m4dplayer"
        const val MEDIA4DISPLAY_MAIN_ACTIVITY = "com.almevel.m4dplayer.M4DConfigActivity"

        const val ADDON_ADMIN_RECEIVER = "com.almevel.addon.AddonDeviceAdminReceiver"

        /**
         * Default EMM mode passed to StepperFragment when the launch intent has no "emmMode"
         * extra.
         */
        const val EXTRA_VALUE_EMM_MODE_DEDICATED_DEVICE = 1
        const val EXTRA_COMPANY_EMM_MODE = "emmMode"
        /**
         * Every request to the companion package's activities carries this key; its value picks
         * which question the target screen handles.
         */
        const val EXTRA_KEY_PERMISSION = "permission"
        const val EXTRA_VALUE_DATA = "data"
        const val EXTRA_VALUE_SETTINGS = "settings"
        const val EXTRA_VALUE_RUNTIME_PERMISSIONS = "runtime_permissions"
        const val EXTRA_VALUE_OVERLAY_PERMISSION = "overlay_permission"
        const val EXTRA_VALUE_IS_OVERLAY_PERMISSION = "is_overlay_permission"
        const val EXTRA_VALUE_NEED_EXTERNAL_STORAGE = "need_external_storage"
        const val EXTRA_VALUE_EXTERNAL_STORAGE = "external_storage"
        const val EXTRA_VALUE_NOTIFICATION_ACCESS = "notification_access"
        /**
         * Request codes must stay distinct, since onActivityResult and onRequestPermissionsResult
         * route solely on them.
         */
        const val REQUEST_CODE_SETTINGS_PERMISSION = 1
        const val REQUEST_CODE_DOZE_PERMISSION = 2
        const val REQUEST_CODE_DATA_PERMISSION = 3
        const val REQUEST_CODE_INSTALL_ADDON = 4
        const val REQUEST_CODE_INSTALL_APK = 5
        const val REQUEST_CODE_NEED_EXTERNAL_STORAGE = 6

        const val REQUEST_CODE_EXTERNAL_STORAGE = 7
        const val REQUEST_CODE_RUNTIME_PERMISSIONS = 8
        const val REQUEST_CODE_OVERLAY_PERMISSION = 9

        const val REQUEST_CODE_ADMIN_PERMISSION = 10
        /**
         * Used only with requestPermissions and checked in onRequestPermissionsResult, never in
         * onActivityResult.
         */
        const val REQUEST_CODE_WRITE_EXTERNAL_STORAGE = 11
        const val REQUEST_CODE_IS_OVERLAY_PERMISSION = 12
        const val REQUEST_CODE_NOTIFICATION_ACCESS = 13
    }
}
