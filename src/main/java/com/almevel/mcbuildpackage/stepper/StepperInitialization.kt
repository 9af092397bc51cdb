/*
 * Does the wizard's setup work on background threads and reports each outcome to StepperFragment
 * as a message code, never touching views directly. stepInit reads the package folder into fields
 * and Util flags, and the later steps depend on those fields: stepInstallAddon and installPackages
 * resolve files under mApkFolder, and installPackages consumes mApkQueue. Steps that receive a
 * context remember it, so steps given none and callbacks such as AddonPostInstall can still reach
 * one. Add-on binding is asynchronous, so the install step moves on through an AddonManager
 * callback instead of waiting.
 */
package com.almevel.mcbuildpackage.stepper

import android.Manifest
import android.content.Context
import android.os.Environment

import com.almevel.addon.manager.AddonManager
import com.almevel.addon.manager.AddonSamsungELM
import com.almevel.afw.AddonAfwManager
import com.almevel.mcbuildpackage.R
import com.almevel.mcbuildpackage.trace.Trace
import com.almevel.util.ApkManager
import com.almevel.util.IniFile

import java.io.File
import java.util.Deque
import java.util.concurrent.ConcurrentLinkedDeque

/**
 * State and work of the wizard's steps 0 to 5: storage permission, package reading, add-on
 * install, add-on administration, Samsung licence and APK installs. One shared instance, reached
 * as StepperInitialization.instance or StepperInitialization.getInstance().
 *
 * The package is the folder McBuildPackage at the root of the external storage. It holds the APKs
 * and one settings file ending in .ini (the first in name order if there are several):
 *
 *   [package]
 *   addon = addon.apk                  add-on APK file; empty or absent: no add-on
 *   licence = no                       yes: ask the Samsung (ELM) licence; default no
 *   apks = first.apk, second.apk       APK files to install, in order; default none
 *   wisemo = no                        yes: configure the Wisemo host; default no
 *   reboot = no                        yes: reboot the device at the end; default no
 *   launch = mc                        app to launch at the end: mc, m4d or both; default mc
 *   ask_settings = yes                 ask MediaContact's write-settings permission; default yes
 *   ask_doze = yes                     ask the battery optimization exemption; default yes
 *   ask_data_access = yes              ask the usage data access; default yes
 *   ask_overlay_permission = yes       ask the overlay permission; default yes
 *   ask_notification_access = yes      ask the notification access; default yes
 *
 * yes/no values also accept true/false and 1/0, in any case.
 */
class StepperInitialization {

    /**
     * APK file names still to install, head first.
     */
    val mApkQueue: Deque<String> = ConcurrentLinkedDeque()

    /**
     * Paths of every file of the package, deleted at the end by Util.clearData.
     */
    val mConfigFileQueue: Deque<String> = ConcurrentLinkedDeque()

    /**
     * Evaluated once, when the shared instance is built, so the path does not follow any later
     * change of storage.
     */
    val mCopyPackagePath: String =
        Environment.getExternalStorageDirectory().toString() + File.separator + PACKAGE_FOLDER
    /**
     * Starts equal to mCopyPackagePath. Every add-on and APK path is built by joining mApkFolder
     * with a file name taken from the ini.
     */
    var mApkFolder: String = mCopyPackagePath
    var mAddonApk: String = ""
    /**
     * Read from the add-on APK file itself rather than from the ini. It is null when the ini names
     * no add-on.
     */
    var mAddonPackageName: String? = null
    /**
     * Set by installPackages for each APK before it installs it, and keeps the last value after
     * the loop ends or stops.
     */
    var mCurrentPackageName: String? = null
    /**
     * Becomes true only when stepInit reaches its end; any early return leaves it as it was.
     */
    var mInitComplete = false
    var mIsWisemo = false
    var mReboot = false

    /**
     * Application context of the last caller, for the steps that are given none.
     */
    private var mContext: Context? = null

    /**
     * Reads the package, fills the fields and the Util flags. Runs in the background.
     */
    @Synchronized
    fun stepInit() {
        // stepInit is synchronized on this instance, so two overlapping runs cannot clear and
        // refill the queues at the same time.
        Trace.d(TAG, "stepInit starts")
        // stepInit is given no context, so it relies on the attached fragment or on one remembered
        // by an earlier step.
        val context = currentContext()
        if (context == null) {
            Trace.e(TAG, "stepInit no context")
            return
        }
        sendMessage(StepperFragment.WHAT_INITIALIZATION_MESSAGE, R.string.text_init_reading_package)

        val folder = File(mApkFolder)
        // A missing folder returns without setting mInitComplete or sending
        // WHAT_INITIALIZATION_DONE, as a missing .ini does below; only the error text is sent.
        if (!folder.isDirectory) {
            Trace.e(TAG, "stepInit package folder not found : $mApkFolder")
            sendMessage(StepperFragment.WHAT_INITIALIZATION_MESSAGE, R.string.text_init_no_package_folder)
            return
        }
        // listFiles returns null when the folder cannot be read, and that case is treated as an
        // empty folder. Sorting by name decides which .ini is read: with b.ini and a.ini both
        // present, a.ini wins, and SETUP.INI would also count because the suffix test ignores
        // case.
        val files = (folder.listFiles() ?: arrayOf<File>()).filter { it.isFile }.sortedBy { it.name }
        val iniFile = files.firstOrNull { it.name.endsWith(".ini", true) }
        if (iniFile == null) {
            Trace.e(TAG, "stepInit no .ini file in $mApkFolder")
            sendMessage(StepperFragment.WHAT_INITIALIZATION_MESSAGE, R.string.text_init_no_package_ini)
            return
        }
        Trace.d(TAG, "stepInit reads " + iniFile.path)
        val ini = IniFile(iniFile.path)

        // Every file goes on the cleanup queue, whether or not the ini names it, the .ini
        // included. The queue is cleared first so a second run does not list files twice.
        mConfigFileQueue.clear()
        for (file in files) {
            mConfigFileQueue.add(file.path)
        }

        // An empty or absent value marks the add-on install as not needed through Util.
        mAddonApk = ini.getString(SECTION, KEY_ADDON, "")
        if (mAddonApk.isEmpty()) {
            Util.setNoAddonInstall(context)
            mAddonPackageName = null
        } else {
            mAddonPackageName = ApkManager.getApkPackageName(context, Util.combine(mApkFolder, mAddonApk))
        }
        Trace.d(TAG, "stepInit addon = $mAddonApk, package = $mAddonPackageName")

        // Any value other than a yes form, an absent key included, turns the licence step off.
        if (!isYes(ini.getString(SECTION, KEY_LICENCE, "no"))) {
            Util.setNoAddonLicence(context)
        }

        mApkQueue.clear()
        // Each entry is trimmed and blank entries are dropped, so "a.apk, ,b.apk " gives the queue
        // a.apk then b.apk. An empty value splits into one empty entry, which is dropped, and the
        // APK step is then marked done at once.
        for (apk in ini.getString(SECTION, KEY_APKS, "").split(",")) {
            if (apk.trim().isNotEmpty()) {
                mApkQueue.add(apk.trim())
            }
        }
        if (mApkQueue.isEmpty()) {
            Util.setApkDone(context)
        }
        Trace.d(TAG, "stepInit apks = $mApkQueue")

        mIsWisemo = isYes(ini.getString(SECTION, KEY_WISEMO, "no"))
        mReboot = isYes(ini.getString(SECTION, KEY_REBOOT, "no"))

        // Any value other than m4d or both falls back to MC_APP. "M4D" gives M4D_APP, "Both" gives
        // BOTH_APP, and "x" gives MC_APP.
        val launch = ini.getString(SECTION, KEY_LAUNCH, "mc")
        Util.setAppToLaunch(context, when {
            launch.equals("m4d", true) -> Util.M4D_APP
            launch.equals("both", true) -> Util.BOTH_APP
            else -> Util.MC_APP
        })

        // These five default to yes, unlike licence, wisemo and reboot, so a missing key keeps the
        // permission asked.
        Util.setAskSettings(context, isYes(ini.getString(SECTION, KEY_ASK_SETTINGS, "yes")))
        Util.setAskDoze(context, isYes(ini.getString(SECTION, KEY_ASK_DOZE, "yes")))
        Util.setAskDataAccess(context, isYes(ini.getString(SECTION, KEY_ASK_DATA_ACCESS, "yes")))
        Util.setAskOverlayPermission(context, isYes(ini.getString(SECTION, KEY_ASK_OVERLAY_PERMISSION, "yes")))
        Util.setAskNotificationAccess(context, isYes(ini.getString(SECTION, KEY_ASK_NOTIFICATION_ACCESS, "yes")))

        mInitComplete = true
        sendMessage(StepperFragment.WHAT_INITIALIZATION_MESSAGE, R.string.text_init_done)
        sendMessage(StepperFragment.WHAT_INITIALIZATION_DONE, 0)
        Trace.d(TAG, "stepInit ends")
    }

    /**
     * Asks the AFW add-on to grant this app's storage permission. Runs in the background.
     */
    fun stepPermissions(context: Context?) {
        Trace.d(TAG, "stepPermissions starts")
        remember(context)
        if (context == null) {
            Trace.e(TAG, "stepPermissions no context")
            return
        }
        // The argument is this app's package name and the permission joined by a colon, as in
        // "<package>:android.permission.WRITE_EXTERNAL_STORAGE".
        val result = AddonAfwManager.getInstance(context)
            .setPermissions(context.packageName + ":" + Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Trace.d(TAG, "stepPermissions setPermissions = $result, granted = " + Util.isPermissionGranted(context))
        // The outcome is judged by the actual grant, not by what setPermissions returned, which is
        // only logged. A missing grant sends the user down the manual path.
        if (Util.isPermissionGranted(context)) {
            sendMessage(StepperFragment.WHAT_PERMISSION_DONE, 0)
        } else {
            Util.setPermissionManual(context)
            sendMessage(StepperFragment.WHAT_PERMISSION_MANUAL, 0)
        }
    }

    /**
     * Installs the add-on silently through the AFW add-on, then binds the add-on manager.
     */
    fun stepInstallAddon(context: Context?) {
        Trace.d(TAG, "stepInstallAddon starts")
        remember(context)
        if (context == null) {
            Trace.e(TAG, "stepInstallAddon no context")
            return
        }
        val addonPath = Util.combine(mApkFolder, mAddonApk)
        val installed = AddonAfwManager.getInstance(context).installApplication(addonPath)
        Trace.d(TAG, "stepInstallAddon $addonPath installed = $installed")
        if (installed) {
            Util.setAddonInstallDone(context)
            val appContext = context.applicationContext
            // A manager built before the add-on existed chose its subclass without it. clear drops
            // that manager, so the next instance looks for the add-on again. clear also wipes any
            // pending callback, so it has to come before setCallback.
            AddonManager.clear(appContext)
            // Runs once, on the add-on connection, and only posts the done message. Nothing is
            // sent if the service never connects.
            AddonManager.setCallback {
                Trace.d(TAG, "stepInstallAddon addon manager connected")
                sendMessage(StepperFragment.WHAT_ADDON_INSTALL_DONE, 0)
            }
            // Returns at once: the step completes when the callback fires, not when this call
            // returns.
            AddonManager.waitForInstance(appContext)
        } else {
            Util.setAddonInstallManual(context)
            sendMessage(StepperFragment.WHAT_ADDON_INSTALL_MANUAL, 0)
        }
    }

    /**
     * Installs the queued APKs silently, head first. Runs in the background.
     */
    fun installPackages() {
        Trace.d(TAG, "installPackages starts, queue = $mApkQueue")
        val context = currentContext()
        if (context == null) {
            Trace.e(TAG, "installPackages no context")
            return
        }
        // The head is removed only after a successful install. A failure therefore leaves the
        // failed APK first in the queue, and a later call retries it before the rest.
        while (!mApkQueue.isEmpty()) {
            val apkPath = Util.combine(mApkFolder, mApkQueue.peekFirst())
            // Read before the install, so mCurrentPackageName names this APK even when its install
            // fails.
            mCurrentPackageName = ApkManager.getApkPackageName(context, apkPath)
            // The AFW add-on is tried first, and the manufacturer add-on only when that fails. For
            // example, false from the first and true from the second counts as installed.
            var installed = AddonAfwManager.getInstance(context).installApplication(apkPath)
            if (!installed) {
                installed = AddonManager.getInstance(context).installApplication(apkPath)
            }
            Trace.d(TAG, "installPackages $apkPath ($mCurrentPackageName) installed = $installed")
            if (!installed) {
                // Stops at the first APK that neither add-on can install; the rest of the queue
                // stays in place for the manual path.
                Util.setApkManual(context)
                sendMessage(StepperFragment.WHAT_APK_MANUAL, 0)
                return
            }
            mApkQueue.removeFirst()
        }
        // Reached only once the queue is empty, including when it was empty from the start.
        Util.setApkDone(context)
        sendMessage(StepperFragment.WHAT_INSTALL_APK_DONE, 0)
        Trace.d(TAG, "installPackages ends")
    }

    /**
     * Asks the Samsung ELM add-on to activate its licence. Only an add-on that then reports the
     * licence activated passes the step.
     */
    fun askSamsungLicence(context: Context?) {
        Trace.d(TAG, "askSamsungLicence starts")
        remember(context)
        if (context == null) {
            Trace.e(TAG, "askSamsungLicence no context")
            return
        }
        // getInstance may build a new manager here and start binding it. Until it connects, its
        // calls return their defaults.
        val addonManager = AddonManager.getInstance(context)
        var activated = false
        // Any other manager, AddonDefault included, leaves activated false.
        if (addonManager is AddonSamsungELM) {
            val result = addonManager.activateLicenseSamsung()
            // The step passes on the state read back afterwards, not on the return of
            // activateLicenseSamsung, which is only logged.
            activated = addonManager.isLicenseSamsungActivated
            Trace.d(TAG, "askSamsungLicence activateLicenseSamsung = $result, activated = $activated")
        } else {
            Trace.e(TAG, "askSamsungLicence no Samsung ELM add-on")
        }
        if (activated) {
            Util.setAddonLicenceDone(context)
            sendMessage(StepperFragment.WHAT_ADDON_LICENCE_DONE, 0)
        } else {
            // Every failure, a missing ELM add-on included, is reported with this same network
            // error code.
            sendMessage(StepperFragment.WHAT_ADDON_LICENCE_NETWORK_ERROR, 0)
        }
    }

    /**
     * Makes the add-on administrator. Waits for the answer, so it runs in the background.
     */
    private fun setAddonAdministrator() {
        Trace.d(TAG, "setAddonAdministrator starts")
        val context = currentContext()
        if (context == null) {
            Trace.e(TAG, "setAddonAdministrator no context")
            return
        }
        val addonManager = AddonManager.getInstance(context)
        val result = addonManager.setAdministratorAndWaitForResult()
        // As with the licence, success is judged by isAdministrator read afterwards; the return of
        // setAdministratorAndWaitForResult is only logged.
        val admin = addonManager.isAdministrator
        Trace.d(TAG, "setAddonAdministrator result = $result, isAdministrator = $admin")
        if (admin) {
            Util.setAddonAdminDone(context)
            sendMessage(StepperFragment.WHAT_ADDON_ADMIN_DONE, 0)
        } else {
            sendMessage(StepperFragment.WHAT_ADDON_ADMIN_ERROR, 0)
        }
    }

    private fun remember(context: Context?) {
        if (context != null) {
            // Keeps the application context, falling back to the given context when it has none. A
            // null argument leaves the last remembered context in place.
            mContext = context.applicationContext ?: context
        }
    }

    /**
     * The stepper fragment's context when it is attached, else the last one given.
     */
    private fun currentContext(): Context? {
        // Refreshes mContext whenever the fragment is attached, so a context is still at hand
        // after the fragment detaches.
        remember(StepperFragment.instance?.context)
        return mContext
    }

    private fun sendMessage(what: Int, stringId: Int) {
        // When no fragment instance exists, the message is dropped, not queued.
        StepperFragment.getInstance()?.sendMessage(what, stringId)
    }

    /**
     * Run when the add-on service connects in step 3: asks the add-on to become administrator.
     */
    class AddonPostInstall : AddonManager.ServiceConnectedCallback {
        override fun serviceConnected() {
            Trace.d(TAG, "AddonPostInstall serviceConnected")
            // The admin request waits for its answer, so it runs on its own thread instead of
            // holding the thread that delivered the connection.
            Thread { instance.setAddonAdministrator() }.start()
        }
    }

    companion object {
        private const val TAG = "StepperInitialization"

        private const val PACKAGE_FOLDER = "McBuildPackage"
        private const val SECTION = "package"
        private const val KEY_ADDON = "addon"
        private const val KEY_LICENCE = "licence"
        private const val KEY_APKS = "apks"
        private const val KEY_WISEMO = "wisemo"
        private const val KEY_REBOOT = "reboot"
        private const val KEY_LAUNCH = "launch"
        private const val KEY_ASK_SETTINGS = "ask_settings"
        private const val KEY_ASK_DOZE = "ask_doze"
        private const val KEY_ASK_DATA_ACCESS = "ask_data_access"
        private const val KEY_ASK_OVERLAY_PERMISSION = "ask_overlay_permission"
        private const val KEY_ASK_NOTIFICATION_ACCESS = "ask_notification_access"

        /**
         * Built on first use. Kotlin's lazy is synchronized by default, so concurrent first calls
         * still get one instance.
         */
        private val sInstance: StepperInitialization by lazy { StepperInitialization() }

        // Both forms are called: instance as a property, getInstance() as a function. The
        // property's getter is named instance() on the JVM so the two do not clash.
        @JvmStatic
        @get:JvmName("instance")
        val instance: StepperInitialization
            get() = sInstance

        @JvmStatic
        fun getInstance(): StepperInitialization = sInstance

        private fun isYes(value: String): Boolean {
            // Case is ignored for yes and true, but "1" must match exactly: "YES", "True" and "1"
            // count as yes, while "y", "on" and "01" count as no.
            return value.equals("yes", true) || value.equals("true", true) || value == "1"
        }
    }
}
