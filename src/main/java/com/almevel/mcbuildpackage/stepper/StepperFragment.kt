/*
 * Drives a vertical setup wizard of seventeen steps, each shown by a VerticalStepperItemView whose
 * position in mSteppers equals its STEPS_ID_* constant. refreshCurrent finds the selected step and
 * runs that step's check, which either marks the step passed (tick) or skipped (grey cross) and
 * moves on, or leaves it selected while the user or background work acts. Each move on calls
 * refreshCurrent again, so a run of steps that are already satisfied passes in one go. Background
 * work and other code report back by posting WHAT_* codes through sendMessage to a main-thread
 * Handler, which mostly re-runs refreshCurrent or shows an error on a step. Per-step first-launch
 * flags let each automatic prompt fire once; five quick taps on the first step reset them, and
 * five on the last step stop lock task mode.
 */
package com.almevel.mcbuildpackage.stepper

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.ComponentName
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.almevel.addon.manager.AddonManager
import com.almevel.afw.AddonAfwManager
import com.almevel.mcbuildpackage.Media4DisplayInstallReceiver
import com.almevel.mcbuildpackage.MediaContactInstallReceiver
import com.almevel.mcbuildpackage.R
import com.almevel.mcbuildpackage.databinding.FragmentStepperBinding
import com.almevel.mcbuildpackage.trace.Trace
import com.almevel.util.ApkManager

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import moe.feng.common.stepperview.VerticalStepperItemView

/**
 * The static instance points at the fragment whose view was last created. Background code and the
 * message handler reach the live fragment through it rather than through a captured reference.
 */
class StepperFragment : Fragment(){

    /**
     * Null outside the view's lifetime. Everything that reads binding, including the message
     * handler and the uiScope blocks, therefore needs the view to exist when it runs.
     */
    private var _binding: FragmentStepperBinding? = null

    // This property is only valid between onCreateView and onDestroyView
    private val binding get() = _binding!!

    companion object {
        /**
         * Stores the mode in the arguments Bundle, so the value survives the fragment being
         * recreated by the framework; onCreate reads it back with 0 as the default.
         */
        fun newInstance(emmMode: Int): StepperFragment {
            val fragment = StepperFragment()
            val args = Bundle()
            args.putInt(EMM_MODE, emmMode)
            fragment.setArguments(args)
            return fragment
        }

        // getInstance() is called too: the property's JVM getter is renamed so the two do not clash.
        @get:JvmName("instance")
        var instance: StepperFragment? = null

        /**
         * Returns the same static reference as the property, for callers that use the method form.
         */
        fun getInstance() = instance

        const val TAG = "StepperFragment"

        /**
         * Each STEPS_ID_* value is the index of its view id in STEPS_ID, and so also the index
         * into mSteppers and mSteppersFirstLaunch. For example, STEPS_ID_DOZE = 8 selects
         * R.id.stepper_8_doze. STEPS_ID_CLEAR = 16 is the last index, STEPS_ID.size - 1.
         */
        const val STEPS_ID_PERMISSION = 0
        const val STEPS_ID_INIT = 1
        const val STEPS_ID_ADDON_INSTALL = 2
        const val STEPS_ID_ADDON_ADMIN = 3
        const val STEPS_ID_ADDON_LICENCE = 4
        const val STEPS_ID_INSTALL_APK = 5
        const val STEPS_ID_WISEMO = 6
        const val STEPS_ID_SETTING = 7
        const val STEPS_ID_DOZE = 8
        const val STEPS_ID_DATA_ACCESS = 9
        const val STEPS_ID_RUNTIME_PERMISSIONS = 10
        const val STEPS_ID_OVERLAY_PERMISSION = 11
        const val STEPS_ID_ADMIN_PERMISSION = 12
        const val STEPS_ID_EXTERNAL_STORAGE = 13
        const val STEPS_ID_NOTIFICATION_ACCESS = 14
        const val STEPS_ID_LAUNCH_MC_M4D = 15
        const val STEPS_ID_CLEAR = 16

        /**
         * Message codes handled by mHandler. The values are not in numeric order, but each number
         * from 1 to 32 is used exactly once, so no two codes collide in the when in handleMessage.
         */
        const val WHAT_INITIALIZATION_MESSAGE = 1
        const val WHAT_INITIALIZATION_DONE = 2
        const val WHAT_APK_DONE = 3
        const val WHAT_APK_MANUAL = 10
        const val WHAT_PERMISSION_MANUAL = 12
        const val WHAT_SETTINGS_DONE = 4
        const val WHAT_SETTINGS_ERROR = 5
        const val WHAT_DOZE_DONE = 6
        const val WHAT_DOZE_ERROR = 7
        const val WHAT_DATA_DONE = 8
        const val WHAT_DATA_ERROR = 9
        const val WHAT_PERMISSION_DONE = 11
        const val WHAT_ADDON_INSTALL_DONE = 14
        const val WHAT_ADDON_ADMIN_ERROR = 15
        const val WHAT_ADDON_LICENCE_NETWORK_ERROR = 18
        const val WHAT_ADDON_ADMIN_DONE = 16
        const val WHAT_INSTALL_APK_DONE = 20
        const val WHAT_INSTALL_APK_ERROR = 21
        const val WHAT_NEED_EXTERNAL_STORAGE_DONE = 22
        const val WHAT_FINISH = 13
        const val WHAT_RUNTIME_PERMISSIONS_DONE = 23
        const val WHAT_RUNTIME_PERMISSIONS_ERROR = 24
        const val WHAT_OVERLAY_PERMISSION_DONE = 25
        const val WHAT_OVERLAY_PERMISSION_ERROR = 26
        const val WHAT_ADMIN_PERMISSION_DONE = 27
        const val WHAT_ADMIN_PERMISSION_ERROR = 28
        const val WHAT_PERMISSION_ERROR = 29
        const val WHAT_ADDON_INSTALL_MANUAL = 30
        const val WHAT_ADDON_INSTALL_ERROR = 19
        const val WHAT_ADDON_LICENCE_DONE = 17
        const val WHAT_NOTIFICATION_ACCESS_DONE = 31
        const val WHAT_NOTIFICATION_ACCESS_ERROR = 32

        /**
         * Key shared by newInstance and onCreate for the mode argument.
         */
        const val EMM_MODE = "emmMode"

        // KEEP IN SAME ORDER AS XML FILE FOR AUTO NEXT SORTING STEP
        val STEPS_ID = arrayListOf(
                R.id.stepper_0_permission,
                R.id.stepper_1_initialization,
                R.id.stepper_2_addon_install,
                R.id.stepper_3_addon_administration,
                R.id.stepper_4_addon_licence,
                R.id.stepper_5_install_apk,
                R.id.stepper_6_wisemo,
                R.id.stepper_7_settings,
                R.id.stepper_8_doze,
                R.id.stepper_9_data_access,
                R.id.stepper_10_runtime_permissions,
                R.id.stepper_11_overlay_permission,
                R.id.stepper_12_admin_permission,
                R.id.stepper_13_external_storage,
                R.id.stepper_14_notification_access,
                R.id.stepper_15_launch_mc,
                R.id.stepper_16_clear
        )
    }

    /**
     * Compared with MainActivity.EXTRA_VALUE_EMM_MODE_DEDICATED_DEVICE by the data access and
     * notification access steps; any other value makes both steps skip.
     */
    private var mEmmMode = 0

    /**
     * The background setupPermissions run of stepPermission, if any.
     */
    private var mSetupPermissions: Deferred<Unit>? = null

    /**
     * Blocks launched here run on the main thread. Because Dispatchers.Main posts them rather than
     * running them in place, a step that uses launch decides its outcome only after the current
     * refreshCurrent call has returned.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)
    /**
     * Slots stay null when the layout lacks a step's view id, which is why every access below
     * null-checks first.
     */
    private val mSteppers = arrayOfNulls<VerticalStepperItemView>(STEPS_ID.size)
    /**
     * True means the step has not yet fired its automatic prompt. Steps clear their flag before or
     * right after prompting, so returning to a step (for example in onResume) does not prompt
     * again.
     */
    private val mSteppersFirstLaunch = BooleanArray(STEPS_ID.size)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key falls back to 0, the same default used when there are no arguments at
            // all.
            mEmmMode = it.getInt(EMM_MODE, 0)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The inflated view comes from the fragment's own layoutInflater; the inflater parameter
        // and container are not used.
        _binding = FragmentStepperBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending step blocks would read a binding and an activity that are gone, and background
        // code must not post to this fragment any more. A newer fragment may already have taken
        // the static reference; it keeps it.
        uiScope.cancel()
        if (instance === this) {
            instance = null
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Trace.d(TAG, "onViewCreated starts")
        // Set here rather than in onCreate, so the static reference only points at a fragment that
        // has a view for the handler to update.
        instance = this
        // Looks up each step view in STEPS_ID order and gives it its array position as its index.
        // currentStep later returns that index, which is how it maps back to a STEPS_ID_*
        // constant.
        for (i in STEPS_ID.indices) {
            mSteppers[i] = view.findViewById(STEPS_ID[i])
            if (mSteppers[i] != null) {
                mSteppers[i]!!.index = i
            }
            mSteppersFirstLaunch[i] = true
        }

        // Links the views in array order, so nextStep on one view advances the selection to the
        // next; this is why STEPS_ID must follow the layout order.
        VerticalStepperItemView.bindSteppers(*mSteppers)
        if (mSteppers[STEPS_ID.size - 1] != null) {
            // Tapping the last step counts toward the exit-lock gesture handled by
            // mLongPressedExitLock.
            mSteppers[STEPS_ID.size - 1]!!.setOnClickListener { v: View? -> touchScreenExitLock() }
        }
        if (mSteppers[0] != null) {
            // Tapping the first step counts toward the gesture that resets every first-launch
            // flag.
            mSteppers[0]!!.setOnClickListener { v: View? -> touchScreenTutorial() }
        }

        // Each manual button repeats its step's prompt on demand. The activity cast assumes the
        // host is MainActivity and fails with an exception otherwise.
        binding.buttonPermission.setOnClickListener {
            (activity as MainActivity?)!!.askMcBuildPackageRuntimePermission()
        }

        binding.buttonAddonInstall.setOnClickListener {
            installManualAddon()
        }

        binding.buttonAddonAdmin.setOnClickListener {
            setAddonAdmin()
        }

        binding.buttonAddonLicence.setOnClickListener {
            // Asks again for the licence through the shared initialisation object, the same call
            // stepAddonLicence makes on its first visit.
            StepperInitialization.instance.askSamsungLicence(context)
        }

        binding.buttonSettings.setOnClickListener {
            (activity as MainActivity?)!!.askMediaContactSettingsPermission()
        }

        binding.buttonDoze.setOnClickListener {
            (activity as MainActivity?)!!.askMediaContactDozePermission()
        }

        binding.buttonDataAccess.setOnClickListener {
            (activity as MainActivity?)!!.askMediaContactDataAccessPermission()
        }

        binding.buttonExternalStorage.setOnClickListener {
            (activity as MainActivity?)!!.askMediaContactExternalStorage()
        }

        binding.buttonNotificationAccess.setOnClickListener {
            (activity as MainActivity?)!!.askMediaContactNotificationAccess()
        }

        binding.buttonApkInstall.setOnClickListener {
            installManualApk()
        }

        binding.buttonAddonWisemo.setOnClickListener {
            (activity as MainActivity?)!!.stepConfigWisemo(context)
        }

        binding.buttonRuntimePermissions.setOnClickListener {
            (activity as MainActivity?)!!.askMediaContactRuntimePermissions()
        }

        binding.buttonOverlayPermission.setOnClickListener {
            (activity as MainActivity?)!!.askMediaContactOverlayPermission()
        }

        binding.buttonAdminPermission.setOnClickListener {
            (activity as MainActivity?)!!.askMediaContactAdminPermission()
        }

        binding.buttonLaunchMediacontact.setOnClickListener {
            Util.startMediaContact(context)
        }

        // Shown by setStepApkError after a failed install; lets the user drop the current APK from
        // the queue.
        binding.buttonApkSkip.setOnClickListener {
            skipApk()
        }

        binding.buttonNotificationAccessSkip.setOnClickListener {
            skipNotificationAccess()
        }

        binding.buttonClear.setOnClickListener {
            Util.stepClear(context, activity)
        }

        Trace.d(TAG, "onViewCreated ends")

        // The property is read and its value is discarded.
        if (Build.MANUFACTURER.lowercase(Locale.ENGLISH).contains("castles")) {
            AddonManager.getInstance(context).isCastles
        }
    }

    /**
     * Drops the head of the install queue. With two APKs queued, one skip leaves one, and the step
     * is re-run for it; a second skip empties the queue, marks the APK work done, and the refresh
     * then passes the step. With an empty queue nothing happens.
     */
    private fun skipApk() {
        if (StepperInitialization.instance.mApkQueue.size > 0) {
            StepperInitialization.instance.mApkQueue.removeFirst()
            if (StepperInitialization.instance.mApkQueue.isEmpty()) {
                Util.setApkDone(context)
            }
            clearStepApkError()
            refreshCurrent()
        }
    }

    /**
     * Marks the step done, hides the skip button, and lets the refresh pass the notification
     * access step.
     */
    private fun skipNotificationAccess() {
        Util.setNotificationAccessDone(context)
        displayNotificationAccessSkip(View.INVISIBLE)
        refreshCurrent()
    }

    /**
     * Clears the add-on manager, registers the post-install callback, then waits for a new
     * instance. The callback is set before waiting so that it is in place when the instance
     * arrives. Exceptions are only logged, so the step stays selected with its button as a retry.
     */
    private fun setAddonAdmin() {
        Trace.d(TAG, "setAddonAdmin")
        try {
            AddonManager.clear(context)
            AddonManager.setCallback(StepperInitialization.AddonPostInstall())
            AddonManager.waitForInstance(context)
        } catch (e: Exception) {
            Trace.e(TAG, "setAddonAdmin Exception : " + e.message)
        }
    }

    /**
     * Builds the add-on APK path from the shared folder and file name, then hands it to the
     * activity to install.
     */
    private fun installManualAddon() {
        Trace.d(TAG, "installManualAddon")

        val addonPath = Util.combine(StepperInitialization.instance.mApkFolder, StepperInitialization.instance.mAddonApk)
        // The package name is recorded before the install prompt, so code that reacts to the
        // install can compare against it.
        StepperInitialization.instance.mCurrentPackageName = ApkManager.getApkPackageName(requireContext(), addonPath)

        (activity as MainActivity?)!!.askInstallAddon(addonPath)
    }

    /**
     * Installs the head of the queue by hand without removing it; the entry only leaves the queue
     * through skipApk or code outside this fragment.
     */
    private fun installManualApk() {
        Trace.d(TAG, "installManualApk")
        if (StepperInitialization.instance.mApkQueue.size > 0) {
            // peekFirst reads without removing, so repeated presses retry the same APK.
            val apkPath = Util.combine(StepperInitialization.instance.mApkFolder, StepperInitialization.instance.mApkQueue.peekFirst())
            StepperInitialization.instance.mCurrentPackageName = ApkManager.getApkPackageName(requireContext(), apkPath)
            clearStepApkError()
            (activity as MainActivity?)!!.askInstallApk(apkPath)
        } else {
            // With nothing queued, there is nothing to install and the APK work is recorded as
            // done.
            Util.setApkDone(context)
        }
    }

    /**
     * Re-evaluating on resume picks up permissions or settings the user changed in another screen.
     */
    override fun onResume() {
        super.onResume()
        Trace.d(TAG, "onResume starts")

        refreshCurrent()

        Trace.d(TAG, "onResume ends")
    }

    /**
     * Central dispatcher of the wizard. Steps that pass call setOkAndGoNextStep or
     * setCancelAndGoNextStep, which call back into this method, so passed steps chain recursively
     * until a step waits.
     */
    private fun refreshCurrent() {
        
        // A detached fragment has no context, and every step check reads it.
        if(context == null){
            return
        }
        
        // -1 when no stepper is in the selected state. That falls to the else branch, and
        // focusOnView ignores it. The view is scrolled to the step selected once this one is
        // handled, so a chain of passed steps ends on its last step.
        val current = currentStep()
        // Only the selected step is evaluated; steps before it are already done and steps after it
        // wait their turn.
        when (current) {
            STEPS_ID_PERMISSION -> stepPermission()
            STEPS_ID_INIT -> stepInit()
            STEPS_ID_ADDON_INSTALL -> stepAddonInstall()
            STEPS_ID_ADDON_ADMIN -> stepAddonAdmin()
            STEPS_ID_ADDON_LICENCE -> stepAddonLicence()
            STEPS_ID_INSTALL_APK -> stepInstallApk()
            STEPS_ID_WISEMO -> stepWisemo()
            STEPS_ID_SETTING -> stepsSettings()
            STEPS_ID_DOZE -> setDoze()
            STEPS_ID_DATA_ACCESS -> stepDataAccess()
            STEPS_ID_RUNTIME_PERMISSIONS -> stepRuntimePermissions()
            STEPS_ID_OVERLAY_PERMISSION -> stepOverlayPermission()
            STEPS_ID_ADMIN_PERMISSION -> stepAdminPermission()
            STEPS_ID_EXTERNAL_STORAGE -> stepExternalStorage()
            STEPS_ID_NOTIFICATION_ACCESS -> stepNotificationAccess()
            STEPS_ID_LAUNCH_MC_M4D -> stepLaunchMcM4d()
            STEPS_ID_CLEAR -> Util.stepClear(context, activity)
            else -> Trace.d(TAG, "refreshCurrent no identified current step")
        }
        // Looked up again because the step handled above may have moved the selection.
        focusOnView(currentStep())
    }

    /**
     * Passes when the permission is granted. Otherwise it shows the manual button if manual mode
     * is set, or starts setupPermissions in the background, which may later set manual mode and
     * post WHAT_PERMISSION_MANUAL.
     */
    private fun stepPermission() {
        Trace.d(TAG, "stepPermission isPermissionGranted = " + Util.isPermissionGranted(context))
        if (Util.isPermissionGranted(context)) {
            Trace.d(TAG, "stepPermission isPermissionGranted = true")
            setOkAndGoNextStep(STEPS_ID_PERMISSION)
        } else {
            if (Util.isPermissionManual(context)) {
                showPermissionManual()
                // Only the first visit opens the system prompt; later refreshes leave the manual
                // button as the way to ask again.
                if (mSteppersFirstLaunch[STEPS_ID_PERMISSION]) {
                    mSteppersFirstLaunch[STEPS_ID_PERMISSION] = false
                    (activity as MainActivity?)!!.askMcBuildPackageRuntimePermission()
                }
            } else {
                // setupPermissions runs on a background dispatcher and its result is never
                // awaited. This step stays selected until a later refreshCurrent sees the
                // permission granted or the manual flag set. One run at a time.
                if (mSetupPermissions?.isActive != true) {
                    mSetupPermissions = GlobalScope.async { setupPermissions() }
                }
            }
        }
    }

    /**
     * Passes once the shared initialisation reports completion.
     */
    private fun stepInit() {
        Trace.d(TAG, "stepInit isInitDone = " + StepperInitialization.instance.mInitComplete)
        if (StepperInitialization.instance.mInitComplete) {
            setOkAndGoNextStep(STEPS_ID_INIT)
        } else {
           // Starts a background run each time this branch is reached; nothing here awaits it.
           GlobalScope.async { stepInitSuspend() }
        }
    }

    /**
     * Skipped when no add-on install applies, and passed when the add-on is already installed.
     * Otherwise it either runs the automatic install or, in manual mode, opens the installer once.
     */
    private fun stepAddonInstall() {
        Trace.d(TAG, "stepAddonInstall")
        if (Util.isNoAddonInstall(context)) {
            Trace.d(TAG, "stepAddonInstall isNoAddonInstall = true")
            setCancelAndGoNextStep(STEPS_ID_ADDON_INSTALL)
        } else {
            if (Util.checkIfAddonInstalled(context)) {
                Trace.d(TAG, "stepAddonInstall checkIfAddonInstalled = true")
                setOkAndGoNextStep(STEPS_ID_ADDON_INSTALL)
            } else {
                if (!Util.isAddonInstallManual(context)) {
                    // The automatic path has no first-launch guard, so it runs on every refresh
                    // that reaches this step while the add-on is missing.
                    StepperInitialization.instance.stepInstallAddon(context)
                } else {
                    // In manual mode the installer opens only on the first visit; the install
                    // button repeats it.
                    if (mSteppersFirstLaunch[STEPS_ID_ADDON_INSTALL]) {
                        mSteppersFirstLaunch[STEPS_ID_ADDON_INSTALL] = false
                        installManualAddon()
                    }
                }
            }
        }
    }

    /**
     * Skipped when there is no add-on or the add-on needs no admin right. Passed when admin was
     * recorded done or is detected; otherwise setAddonAdmin runs once.
     */
    private fun stepAddonAdmin() {
        Trace.d(TAG, "stepAddonAdmin firstLaunchAddonAdmin = " + mSteppersFirstLaunch[STEPS_ID_ADDON_ADMIN])
        if (Util.isNoAddonInstall(context) || !AddonManager.isAddonAdminNeeded()) {
            setCancelAndGoNextStep(STEPS_ID_ADDON_ADMIN)
        } else if (Util.isAddonAdminDone(context) || Util.checkIfAddonAdmin(context)) {
            setOkAndGoNextStep(STEPS_ID_ADDON_ADMIN)
            // Home activity and kiosk mode are enabled here only when there is no licence step;
            // otherwise stepAddonLicence enables them when the licence is done.
            if (Util.isNoAddonLicence(context)) {
                enableHomeActivity()
            }
        } else {
            if (mSteppersFirstLaunch[STEPS_ID_ADDON_ADMIN]) {
                mSteppersFirstLaunch[STEPS_ID_ADDON_ADMIN] = false
                setAddonAdmin()
            }
        }
    }

    /**
     * Skipped when no licence applies, passed once the licence is recorded done, and otherwise
     * requested once automatically.
     */
    private fun stepAddonLicence() {
        Trace.d(TAG, "stepAddonLicence isNoAddonLicence = " + Util.isNoAddonLicence(context))
        if (Util.isNoAddonLicence(context)) {
            setCancelAndGoNextStep(STEPS_ID_ADDON_LICENCE)
        } else {
            if (Util.isAddonLicenceDone(context)) {
                setOkAndGoNextStep(STEPS_ID_ADDON_LICENCE)
                // Runs after the step has already moved on, so the recursive refresh inside
                // setOkAndGoNextStep happens first.
                enableHomeActivity()
            } else {
                if (mSteppersFirstLaunch[STEPS_ID_ADDON_LICENCE]) {
                    mSteppersFirstLaunch[STEPS_ID_ADDON_LICENCE] = false
                    StepperInitialization.instance.askSamsungLicence(context)
                }
            }
        }
    }

    /**
     * Once the APK work is done, the result depends on whether the package checked by
     * mediaContactInstalled is present: a tick if it is, a grey cross if it is not.
     */
    private fun stepInstallApk() {
        Trace.d(TAG, "stepInstallApk done = " + Util.isApkDone(context) + ", manual = " + Util.isApkManual(context) + ", first = " + mSteppersFirstLaunch[STEPS_ID_INSTALL_APK])
        if (Util.isApkDone(context)) {
            // A finished queue without that package still leaves the wizard, but it is marked as
            // skipped.
            if (mediaContactInstalled()) {
                setOkAndGoNextStep(STEPS_ID_INSTALL_APK)
            } else {
                setCancelAndGoNextStep(STEPS_ID_INSTALL_APK)
            }
        } else {
            if(Util.isApkManual(context)) {
                showApkManual()
            } else {
                // The background install runs only on the first visit; later visits wait for its
                // messages, such as WHAT_APK_MANUAL or WHAT_INSTALL_APK_DONE.
                if (mSteppersFirstLaunch[STEPS_ID_INSTALL_APK]) {
                    mSteppersFirstLaunch[STEPS_ID_INSTALL_APK] = false
                    GlobalScope.async { stepInstallApkSuspend() }
                }
            }
        }
    }

    /**
     * Passed when recorded done. Skipped unless the shared flag is set and the package is
     * installed. Otherwise the configuration screen opens once.
     */
    private fun stepWisemo() {
        Trace.d(TAG, "stepWisemo")
        if (Util.isWisemoDone(context)) {
            setOkAndGoNextStep(STEPS_ID_WISEMO)
        } else {
            if (StepperInitialization.instance.mIsWisemo && Util.isPackageWisemoInstalled(context)) {
                // For one manufacturer, matched without regard to case, the description switches
                // to a different string resource.
                if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
                    binding.textViewAddonWisemo.text = getString(R.string.text_description_wisemo_samsung)
                }
                if (mSteppersFirstLaunch[STEPS_ID_WISEMO]) {
                    mSteppersFirstLaunch[STEPS_ID_WISEMO] = false
                    (activity as MainActivity?)!!.stepConfigWisemo(context)
                }
            } else {
                // A cleared flag or a missing package both skip the step with a grey cross.
                setCancelAndGoNextStep(STEPS_ID_WISEMO)
            }
        }
    }

    /**
     * Evaluated later on the main thread through uiScope, after the current refreshCurrent
     * returns.
     */
    private fun stepDataAccess() {
        uiScope.launch {
            Trace.d(TAG, "stepDataAccess")
            if (Util.isDataAccessDone(context)) {
                setOkAndGoNextStep(STEPS_ID_DATA_ACCESS)
            } else {
                // only asked in EMM mode 1
                if (mEmmMode != MainActivity.EXTRA_VALUE_EMM_MODE_DEDICATED_DEVICE) {
                    setCancelAndGoNextStep(STEPS_ID_DATA_ACCESS)
                } else {
                    if(mediaContactInstalled()) {
                        showDataAccessManual()
                        if(Util.isAskDataAccess(context)) {
                            if (mSteppersFirstLaunch[STEPS_ID_DATA_ACCESS]) {
                                // The silent attempt is made first. The system prompt still opens
                                // on this first visit, and later refreshes pass the step if the
                                // silent attempt was recorded done.
                                PermissionManagement.trySilentlyMcDataAccessPermission(context)
                                mSteppersFirstLaunch[STEPS_ID_DATA_ACCESS] = false
                                (activity as MainActivity?)!!.askMediaContactDataAccessPermission()
                            }
                        } else {
                            setCancelAndGoNextStep(STEPS_ID_DATA_ACCESS)
                        }
                    } else {
                        setCancelAndGoNextStep(STEPS_ID_DATA_ACCESS)
                    }
                }
            }
        }
    }

    /**
     * Passes when the package is installed and either the device is device owner or the
     * permissions were recorded done. Skips when the package is missing.
     */
    private fun stepRuntimePermissions() {
        uiScope.launch {
            // When the package is installed, neither being device owner nor the done flag passes
            // the step without the other condition holding; both conditions must be read together
            // with the installed check.
            if (mediaContactInstalled() && ( AddonAfwManager.getInstance(context).isDeviceOwner || Util.isRuntimePermissionsDone(context))) {
                Trace.d(TAG, "stepRuntimePermissions isRuntimePermissionsDone or isDeviceOwner")
                setOkAndGoNextStep(STEPS_ID_RUNTIME_PERMISSIONS)
            } else {
                if (!mediaContactInstalled()) {
                    setCancelAndGoNextStep(STEPS_ID_RUNTIME_PERMISSIONS)
                } else {
                    // On the first visit, tries to grant silently for the main package, and for
                    // the second package too when it is installed. It then shows the manual button
                    // and opens the prompt.
                    if (mSteppersFirstLaunch[STEPS_ID_RUNTIME_PERMISSIONS]) {
                        mSteppersFirstLaunch[STEPS_ID_RUNTIME_PERMISSIONS] = false
                        PermissionManagement.trySilentlyMcRuntimePermissions(context, "com.almevel.mediacontact")
                        if (Util.isPackageInstalled(context, "com.almevel.m4dplayer")) {
                            PermissionManagement.trySilentlyMcRuntimePermissions(context, "com.almevel.m4dplayer")
                        }
                        showRuntimePermissionsManual()
                        (activity as MainActivity?)!!.askMediaContactRuntimePermissions()
                    }
                }
            }
        }
    }

    /**
     * Passed when recorded done and skipped when the package is missing. Otherwise it shows the
     * manual button and, if asking is enabled, tries silently and then prompts once; with asking
     * disabled it skips.
     */
    private fun stepOverlayPermission() {
        uiScope.launch {
            Trace.d(TAG, "stepOverlayPermission")
            if (Util.isOverlayPermissionDone(context)) {
                setOkAndGoNextStep(STEPS_ID_OVERLAY_PERMISSION)
            } else {
                if (!mediaContactInstalled()) {
                    setCancelAndGoNextStep(STEPS_ID_OVERLAY_PERMISSION)
                } else {
                    showOverlayPermissionManual()
                    if(Util.isAskOverlayPermission(context)) {
                        if (mSteppersFirstLaunch[STEPS_ID_OVERLAY_PERMISSION]) {
                            PermissionManagement.trySilentlyOverlayPermission(context, "com.almevel.mediacontact")
                            if (Util.isPackageInstalled(context, "com.almevel.m4dplayer")) {
                                PermissionManagement.trySilentlyOverlayPermission(context, "com.almevel.m4dplayer")
                            }
                            mSteppersFirstLaunch[STEPS_ID_OVERLAY_PERMISSION] = false
                            (activity as MainActivity?)!!.askMediaContactOverlayPermission()
                        }
                    } else {
                        setCancelAndGoNextStep(STEPS_ID_OVERLAY_PERMISSION)
                    }
                }
            }
        }
    }

    /**
     * A device-owner device skips this step with a grey cross rather than passing it.
     */
    private fun stepAdminPermission() {
        uiScope.launch {
            Trace.d(TAG, "stepAdminPermission")
            // Checked before the done flag, so on a device owner the step is never ticked even if
            // admin was recorded.
            if (AddonAfwManager.getInstance(context).isDeviceOwner) {
                setCancelAndGoNextStep(STEPS_ID_ADMIN_PERMISSION)
            } else if (Util.isAdminPermissionDone(context)) {
                setOkAndGoNextStep(STEPS_ID_ADMIN_PERMISSION)
            } else {
                if (!mediaContactInstalled()) {
                    setCancelAndGoNextStep(STEPS_ID_ADMIN_PERMISSION)
                } else {
                    if (mSteppersFirstLaunch[STEPS_ID_ADMIN_PERMISSION]) {
                        PermissionManagement.trySilentlyMcAdminPermission(context)
                        mSteppersFirstLaunch[STEPS_ID_ADMIN_PERMISSION] = false
                        (activity as MainActivity?)!!.askMediaContactAdminPermission()
                    }
                }
            }
        }
    }

    /**
     * The storage need has three values. If not needed, the step is skipped. If unknown, the
     * activity is asked to find out, with no first-launch guard, so every refresh at this step
     * asks. If needed, the step passes when done or prompts once.
     */
    private fun stepExternalStorage() {
        Trace.d(TAG, "stepExternalStorage " + Util.getNeedExternalStorage(context))
        if (!mediaContactInstalled()) {
            setCancelAndGoNextStep(STEPS_ID_EXTERNAL_STORAGE)
        } else {
            // The need value is read again in each branch rather than stored.
            if (Util.getNeedExternalStorage(context) == Util.NOT_NEED) { // not needed
                setCancelAndGoNextStep(STEPS_ID_EXTERNAL_STORAGE)
            } else if (Util.getNeedExternalStorage(context) == Util.UNKNOWN) { // unknown
                (activity as MainActivity?)!!.askMediaContactIsNeedExternalStorage()
            } else { // needed
                if (Util.isExternalStorageDone(context)) {
                    setOkAndGoNextStep(STEPS_ID_EXTERNAL_STORAGE)
                } else {
                    if (mSteppersFirstLaunch[STEPS_ID_EXTERNAL_STORAGE]) {
                        mSteppersFirstLaunch[STEPS_ID_EXTERNAL_STORAGE] = false
                        (activity as MainActivity?)!!.askMediaContactExternalStorage()
                    }
                }
            }
        }
        // Runs on every visit whatever the branch above decided, and after it, because it is
        // posted through uiScope.
        uiScope.launch {
            Trace.d(TAG, "stepExternalStorage M4D : " + Util.isPackageInstalled(context, "com.almevel.m4dplayer"))
            if (Util.isPackageInstalled(context, "com.almevel.m4dplayer")) {
                PermissionManagement.trySilentlyManageExternalStoragePermission(context,
                    "com.almevel.m4dplayer"
                )
            }
        }
    }

    /**
     * Skipped outside the dedicated-device mode or when the package is missing. Passed when
     * recorded done; otherwise it shows the manual button and either prompts once or skips when
     * asking is disabled.
     */
    private fun stepNotificationAccess() {
        uiScope.launch {
            Trace.d(TAG, "stepNotificationAccess")
            // only asked in EMM mode 1
            if (mEmmMode != MainActivity.EXTRA_VALUE_EMM_MODE_DEDICATED_DEVICE) {
                setCancelAndGoNextStep(STEPS_ID_NOTIFICATION_ACCESS)
            } else {
                if (!mediaContactInstalled()) {
                    setCancelAndGoNextStep(STEPS_ID_NOTIFICATION_ACCESS)
                } else {
                    if (Util.isNotificationAccessDone(context)) {
                        setOkAndGoNextStep(STEPS_ID_NOTIFICATION_ACCESS)
                    } else {
                        showNotificationAccessManual()
                        if(Util.isAskNotificationAccess(context)) {
                            if (mSteppersFirstLaunch[STEPS_ID_NOTIFICATION_ACCESS]) {
                                PermissionManagement.trySilentlyMcNotificationAccess(context)
                                mSteppersFirstLaunch[STEPS_ID_NOTIFICATION_ACCESS] = false
                                (activity as MainActivity?)!!.askMediaContactNotificationAccess()
                            }
                        } else {
                            setCancelAndGoNextStep(STEPS_ID_NOTIFICATION_ACCESS)
                        }
                    }
                }
            }
        }
    }

    /**
     * MC_APP and BOTH_APP start with launchMediaContact, which hands over to launchMedia4Display
     * for BOTH_APP. Every other value goes straight to launchMedia4Display.
     */
    private fun stepLaunchMcM4d() {
        val appToLaunch = Util.getAppToLaunch(context)
        Trace.d(TAG, "stepLaunchMcM4d appToLaunch : $appToLaunch")
        when (appToLaunch) {
            Util.MC_APP, Util.BOTH_APP -> launchMediaContact()
            else -> launchMedia4Display()
        }
    }

    /**
     * The logged values are read before the launched block runs, so they can differ from the
     * values the block decides on.
     */
    private fun stepsSettings() {
        Trace.d(TAG, "stepsSettings isSettingsDone = " + Util.isSettingsDone(context) + ", isAskSettings = " + Util.isAskSettings(context))
        uiScope.launch {
            if (Util.isSettingsDone(context)) {
                setOkAndGoNextStep(STEPS_ID_SETTING)
            } else {
                if (!mediaContactInstalled()) {
                    setCancelAndGoNextStep(STEPS_ID_SETTING)
                } else {
                    showSettingsManual()
                    if(Util.isAskSettings(context)) {
                        if (mSteppersFirstLaunch[STEPS_ID_SETTING]) {
                            PermissionManagement.trySilentlySettings(context)
                            mSteppersFirstLaunch[STEPS_ID_SETTING] = false
                            (activity as MainActivity?)!!.askMediaContactSettingsPermission()
                        }
                    } else {
                        setCancelAndGoNextStep(STEPS_ID_SETTING)
                    }
                }
            }
        }
    }

    /**
     * Passed when recorded done and skipped when the package is missing. Otherwise it shows the
     * manual button and, on the first visit with asking enabled, tries to whitelist battery
     * optimisation silently.
     */
    private fun setDoze() {
        Trace.d(TAG, "setDoze isAskDoze is = " + Util.isAskDoze(context))
        uiScope.launch {
            if (Util.isDozeDone(context)) {
                setOkAndGoNextStep(STEPS_ID_DOZE)
            } else {
                if (!mediaContactInstalled()) {
                    setCancelAndGoNextStep(STEPS_ID_DOZE)
                } else {
                    showDozeManual()
                    if (Util.isAskDoze(context)) {
                        if (mSteppersFirstLaunch[STEPS_ID_DOZE]) {
                            mSteppersFirstLaunch[STEPS_ID_DOZE] = false
                            // A successful silent attempt advances the view directly and posts
                            // WHAT_DOZE_DONE. The handler then refreshes, which re-checks the step
                            // that is now selected.
                            val doze = PermissionManagement.trySilentlyIgnoreBatteryOptimizations(context)
                            if (doze) {
                                setStepDone(STEPS_ID_DOZE)
                                sendMessage(WHAT_DOZE_DONE, 0)
                            } else {
                                // On a device-owner device, lock task mode is stopped before the
                                // battery prompt is opened.
                                if (AddonAfwManager.getInstance(activity).isDeviceOwner) {
                                    (activity as MainActivity?)!!.stopLockTask()
                                }
                                (activity as MainActivity?)!!.askMediaContactDozePermission()
                            }
                        }
                    } else {
                        setCancelAndGoNextStep(STEPS_ID_DOZE)
                    }
                }
            }
        }
    }

    /**
     * Rebinds the shared launch button to this app, since launchMedia4Display rebinds the same
     * button to the other one.
     */
    private fun launchMediaContact() {
        Trace.d(TAG, "launchMediaContact")
        binding.buttonLaunchMediacontact.setOnClickListener { Util.startMediaContact(context) }

        // Both receiver flags must be set before the step counts as done; until then, each refresh
        // at this step re-checks and may start the app again.
        if (MediaContactInstallReceiver.isMediaContactInstalled && MediaContactInstallReceiver.isMediaContactLaunched)
        {
            if (Util.getAppToLaunch(context) == Util.BOTH_APP) {
                launchMedia4Display()
            } else {
                setOkAndGoNextStep(STEPS_ID_LAUNCH_MC_M4D)
            }
        } else {
            if (!mediaContactInstalled()) {
                Trace.e(TAG, "launchMediaContact not installed")
                showMcNotInstalledAlertDialog()
            } else {
                // Starts the app only when Util does not already report it launched, so refreshes
                // while it starts do not launch it twice.
                if(!Util.isMediaContactLaunched(context)) {
                    Util.startMediaContact(context)
                }
            }
        }
    }

    /**
     * Informs the user that the package is missing. Closing the dialog in any way skips the launch
     * step.
     */
    private fun showMcNotInstalledAlertDialog() {
        val builder = AlertDialog.Builder(context)

        val message = getString(R.string.text_error_mediacontact_not_installed)
        builder.setMessage(message)

        // The button only closes the dialog: the dismiss listener moves the step on, once.
        builder.setPositiveButton(R.string.permission_btn_ok, null)

        val alert = builder.create()
        // The dismiss listener covers the OK button, the back key and touches outside the dialog
        // alike.
        alert.setOnDismissListener { setCancelAndGoNextStep(STEPS_ID_LAUNCH_MC_M4D) }
        alert.show()
    }

    /**
     * Passes when its receiver reports a launch. Skips when the package is missing. Returns early,
     * leaving the step selected, when Util reports it already launched. Otherwise it starts the
     * app and passes at once, without waiting for the receiver.
     */
    private fun launchMedia4Display() {
        Trace.d(TAG, "launchMedia4Display")
        binding.buttonLaunchMediacontact.setOnClickListener { Util.startMedia4Display(context) }
        binding.buttonLaunchMediacontact.setText(R.string.text_button_launch_media4display)

        if (Media4DisplayInstallReceiver.isMedia4DisplayLaunched) {
            setOkAndGoNextStep(STEPS_ID_LAUNCH_MC_M4D)
        } else {
            if (!Util.isPackageInstalled(context, "com.almevel.m4dplayer")) {
                setCancelAndGoNextStep(STEPS_ID_LAUNCH_MC_M4D)
            } else {
                // Leaving the step selected here means a later refresh, after the receiver flag is
                // set, passes it.
                if (Util.isMedia4DisplayLaunched(context)) {
                   return
                }

                Util.startMedia4Display(context)
                setOkAndGoNextStep(STEPS_ID_LAUNCH_MC_M4D)
            }
        }
    }

    /**
     * Enables HomeActivity and kiosk mode only on a device that is not device owner and whose
     * add-on version code is at least 1550. For example, 1549 leaves both untouched, while 1550
     * enables them.
     */
    private fun enableHomeActivity() {
        // enable HomeActivity and kiosk mode
        Trace.d(TAG, "enableHomeActivity starts")
        val packageVersionCode = ApkManager.getPackageVersionCode(context, StepperInitialization.instance.mAddonPackageName)
        Trace.d(TAG, "enableHomeActivity " + StepperInitialization.instance.mAddonPackageName + " versionCode = " + packageVersionCode)
        if (context != null && !AddonAfwManager.getInstance(context).isDeviceOwner && packageVersionCode >= 1550) {
            val packageManager = context?.packageManager
            val componentName = ComponentName(requireContext(), HomeActivity::class.java)
            // DONT_KILL_APP keeps this process running while the component state changes.
            packageManager?.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)

            AddonManager.getInstance(context).enableKioskMode(requireContext().packageName)
        }
        Trace.d(TAG, "enableHomeActivity ends")
    }

    // -------------------------------- Utils --------------------------------

    private fun setOkAndGoNextStep(currentStepId: Int) {
        // Clears any error left on the step, advances the linked steppers past it, then re-runs
        // refreshCurrent for the newly selected step.
        Trace.d(TAG, "setOkAndGoNextStep currentStepId $currentStepId")
        if (null != mSteppers[currentStepId]) {
            // Permet d'enlever l'erreur message is step was already set
            mSteppers[currentStepId]!!.setErrorText(null)
        }
        if (null != mSteppers[currentStepId]) {
            mSteppers[currentStepId]!!.nextStep()
        }
        // This recursion is what chains passed steps; it ends at the first step that waits or when
        // no step is selected.
        refreshCurrent()
    }

    /**
     * Marks the step as skipped with a grey cross icon and colour, then takes the same path as a
     * passed step.
     */
    private fun setCancelAndGoNextStep(currentStepId: Int) {
        Trace.d(TAG, "setCancelAndGoNextStep currentStepId $currentStepId")
        if (null != mSteppers[currentStepId]) {
            mSteppers[currentStepId]!!.isActivated = false
        }
        if (null != mSteppers[currentStepId]) {
            mSteppers[currentStepId]!!.setDoneIconResource(R.drawable.ic_cross)
        }
        if (null != mSteppers[currentStepId]) {
            // Needs an attached activity for the colour lookup; the !! throws when the activity is
            // null.
            mSteppers[currentStepId]!!.setActivatedColor(activity?.applicationContext?.let { ContextCompat.getColor(it, R.color.vertical_stepper_view_grey_100) }!!)
        }
        setOkAndGoNextStep(currentStepId)
    }

    /**
     * Runs on a background thread. It polls up to 60 times at 100 ms, about six seconds, for the
     * add-on name to be non-empty and the bind to be recorded. On success it records the bind and
     * runs the permission setup. On timeout it switches to manual mode.
     */
    private fun setupPermissions() {
        if (!Util.isPermissionManual(context)) {
			var i = 0
            // Either condition keeps it waiting: an empty name or a missing bind.
            while ((AddonAfwManager.getInstance(context).getName()
                    .isEmpty() || !Util.isAfwBind(context)) && i < 60
            ) {
                Thread.sleep(100)
                Trace.d(TAG, "setupPermissions wait isAfwBind $i")
                i += 1
            }

            // The counter reaches 60 only when every poll found the setup not ready.
            if (i == 60) {
                // manual way
                Trace.d(TAG, "setupPermissions call setPermissionManual")
                Util.setPermissionManual(context)
                // Sent through the static instance because this runs off the main thread; the
                // handler's refresh then shows the manual button.
                instance?.sendMessage(WHAT_PERMISSION_MANUAL, 0)
                return
            } else {
                Util.setAfwBind(context)
                StepperInitialization.instance.stepPermissions(context)
            }
        }
    }

    /**
     * Package presence check used by most steps to skip themselves when the package is missing.
     */
    private fun mediaContactInstalled(): Boolean {
        return Util.isPackageInstalled(context, "com.almevel.mediacontact")
    }

    // -------------------------------- Steps Utils --------------------------------

    private fun currentStep(): Int {
        // Returns the index of the first selected stepper in array order. That index was set in
        // onViewCreated, so it equals a STEPS_ID_* constant; with none selected it returns -1.
        for (stepper in mSteppers) {
            if (stepper != null && stepper.state == VerticalStepperItemView.STATE_SELECTED) {
                Trace.d(TAG, "currentStep return = " + stepper.index)
                return stepper.index
            }
        }
        Trace.d(TAG, "currentStep default = -1")
        return -1
    }

    /**
     * Defaults to showing the button; the handler calls it on WHAT_NOTIFICATION_ACCESS_ERROR.
     */
    private fun displayNotificationAccessSkip(visibility: Int = View.VISIBLE) {
        binding.buttonNotificationAccessSkip.visibility = visibility
    }

    /**
     * Advances the selected step, unless it is the clear step, which the wizard never passes on
     * its own.
     */
    private fun setFinishStep() {
        for (stepper in mSteppers) {
            if (stepper != null && stepper.state == VerticalStepperItemView.STATE_SELECTED) {
                if (stepper.index != STEPS_ID_CLEAR) {
                    stepper.nextStep()
                }
            }
        }
    }

    /**
     * Shows the install error on the APK step and reveals the skip button, so the user can drop
     * the failing APK.
     */
    private fun setStepApkError() {
        if (null != mSteppers[STEPS_ID_INSTALL_APK]) {
            mSteppers[STEPS_ID_INSTALL_APK]!!.errorText = getString(R.string.text_error_install_apk)
        }
        binding.buttonApkSkip.visibility = View.VISIBLE
    }

    /**
     * Reverse of setStepApkError; called before each new install attempt and after a skip.
     */
    private fun clearStepApkError() {
        if (null != mSteppers[STEPS_ID_INSTALL_APK]) {
            mSteppers[STEPS_ID_INSTALL_APK]!!.errorText = null
        }
        binding.buttonApkSkip.visibility = View.INVISIBLE
    }

    /**
     * Puts the message on the text view only; the step header is left without an error.
     */
    private fun setStepErrorNoIcon(ressourceStringId: Int, textError: TextView) {
        textError.error = getString(ressourceStringId)
        textError.text = getString(ressourceStringId)
    }

    /**
     * Puts the message both on the step header and on the step's text view.
     */
    private fun setStepError(currentStepId: Int, ressourceStringId: Int, textError: TextView) {
        if (null != mSteppers[currentStepId]) {
            mSteppers[currentStepId]!!.errorText = getString(ressourceStringId)
        }
        textError.error = getString(ressourceStringId)
        textError.text = getString(ressourceStringId)
    }

    /**
     * Switches the APK step to manual mode: it hides the progress bar and shows the install button
     * labelled with the head APK's app label. It reads the queue head without checking that the
     * queue has an entry.
     */
    @SuppressLint("SetTextI18n")
    fun showApkManual() {
        binding.progressBarInstallApk.visibility = View.GONE
        binding.buttonApkInstall.visibility = View.VISIBLE
        binding.textViewInstallApkDescription.text = getString(R.string.text_description_manual_install_apk)
        val apkPath = Util.combine(StepperInitialization.instance.mApkFolder, StepperInitialization.instance.mApkQueue.peekFirst())
        val apkName = ApkManager.getApkPackageLabel(context, apkPath)
        binding.buttonApkInstall.text = (getString(R.string.text_button_install_apk, apkName))
    }

    @SuppressLint("SetTextI18n")
    private fun showPermissionManual() {
        binding.textViewPermission.text = getString(R.string.text_description_manual_permission)
        binding.progressBarPermission.visibility = View.GONE
        binding.buttonPermission.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun showSettingsManual() {
        binding.textViewSettings.text = getString(R.string.text_description_manual_settings)
        binding.progressBarSettings.visibility = View.GONE
        binding.buttonSettings.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun showDozeManual() {
        binding.textViewDoze.text = getString(R.string.text_description_manual_doze)
        binding.progressBarDoze.visibility = View.GONE
        binding.buttonDoze.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun showDataAccessManual() {
        binding.textViewDataAccess.text = getString(R.string.text_description_manual_data_access)
        binding.progressBarDataAccess.visibility = View.GONE
        binding.buttonDataAccess.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun showRuntimePermissionsManual() {
        binding.textViewRuntimePermissions.text = getString(R.string.text_description_manual_runtime_permissions)
        binding.progressBarRuntimePermissions.visibility = View.GONE
        binding.buttonRuntimePermissions.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun showOverlayPermissionManual() {
        binding.textViewOverlayPermission.text = getString(R.string.text_description_manual_overlay_permission)
        binding.progressBarOverlayPermission.visibility = View.GONE
        binding.buttonOverlayPermission.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun showNotificationAccessManual() {
        binding.textViewNotificationAccess.text = getString(R.string.text_description_manual_notification_access)
        binding.progressBarNotificationAccess.visibility = View.GONE
        binding.buttonNotificationAccess.visibility = View.VISIBLE
    }

    /**
     * Advances the step view without running refreshCurrent; a following message that reaches the
     * handler triggers the refresh.
     */
    fun setStepDone(currentStepId: Int) {
        if (null != mSteppers[currentStepId]) {
            mSteppers[currentStepId]!!.nextStep()
        }
    }

    /**
     * Builds a message for mHandler. A resource id greater than 0 puts the resolved string in obj,
     * while 0 leaves obj null. sendToTarget queues it on the handler's looper, so callers on any
     * thread end up on that thread.
     */
    fun sendMessage(what: Int, ressourceStringId: Int) {
        val message = Message.obtain()
        message.what = what
        if (ressourceStringId > 0) {
            message.obj = getString(ressourceStringId)
        }
        // The target is set by hand because the message comes from Message.obtain rather than from
        // the handler.
        message.target = mHandler
        Trace.d(TAG, "sendMessage what = " + what + ", message = " + message.obj)
        message.sendToTarget()
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so all message
     * handling runs there and may touch views through binding.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            Trace.d(TAG, "handleMessage what = " + msg.what)
            when (msg.what) {
                // The message must have been sent with a nonzero string id; a null obj cannot be
                // cast to String.
                WHAT_INITIALIZATION_MESSAGE -> {
                    binding.textViewInitializationProgress.text = msg.obj as String
                }
                WHAT_FINISH -> {
                    setFinishStep()
                }
                // Completion and manual-mode codes all re-run refreshCurrent, which re-checks the
                // selected step against its stored flags rather than trusting the message alone.
                WHAT_INITIALIZATION_DONE, WHAT_PERMISSION_DONE, WHAT_APK_DONE,
                WHAT_SETTINGS_DONE, WHAT_DOZE_DONE, WHAT_DATA_DONE,
                WHAT_ADDON_INSTALL_DONE, WHAT_ADDON_ADMIN_DONE, WHAT_INSTALL_APK_DONE,
                WHAT_NEED_EXTERNAL_STORAGE_DONE, WHAT_RUNTIME_PERMISSIONS_DONE, WHAT_OVERLAY_PERMISSION_DONE,
                WHAT_ADMIN_PERMISSION_DONE, WHAT_ADDON_LICENCE_DONE, WHAT_NOTIFICATION_ACCESS_DONE,
                WHAT_PERMISSION_MANUAL, WHAT_ADDON_INSTALL_MANUAL -> {
                    refreshCurrent()
                }
                WHAT_PERMISSION_ERROR -> {
                    setStepError(STEPS_ID_PERMISSION, R.string.text_error_manual_permission,
                        binding.textViewPermission)
                }
                WHAT_APK_MANUAL -> {
                    showApkManual()
                }
                WHAT_INSTALL_APK_ERROR -> {
                    setStepApkError()
                }
                WHAT_SETTINGS_ERROR -> {
                    setStepErrorNoIcon(R.string.text_error_settings,
                        binding.textViewSettings)
                }
                WHAT_DOZE_ERROR -> {
                    setStepError(STEPS_ID_DOZE, R.string.text_error_doze,
                        binding.textViewDoze)
                }
                WHAT_DATA_ERROR -> {
                    setStepError(STEPS_ID_DATA_ACCESS, R.string.text_error_data,
                        binding.textViewDataAccess)
                }
                WHAT_ADDON_ADMIN_ERROR -> {
                    setStepErrorNoIcon(R.string.text_error_addon_administration,
                        binding.textViewAddonAdmin)
                }
                WHAT_ADDON_INSTALL_ERROR -> {
                    setStepError(STEPS_ID_ADDON_INSTALL, R.string.text_error_addon_install,
                        binding.textViewAddonInstall)
                }
                WHAT_ADDON_LICENCE_NETWORK_ERROR -> {
                    setStepError(STEPS_ID_ADDON_LICENCE, R.string.text_error_network_addon_licence,
                        binding.textViewAddonLicence)
                }
                WHAT_RUNTIME_PERMISSIONS_ERROR -> {
                    setStepError(STEPS_ID_RUNTIME_PERMISSIONS, R.string.text_error_runtime_permissions,
                        binding.textViewRuntimePermissions)
                }
                WHAT_OVERLAY_PERMISSION_ERROR -> {
                    setStepError(STEPS_ID_OVERLAY_PERMISSION, R.string.text_error_overlay_permission,
                        binding.textViewOverlayPermission)
                }
                WHAT_ADMIN_PERMISSION_ERROR -> {
                    setStepError(STEPS_ID_ADMIN_PERMISSION, R.string.text_error_admin_permission,
                        binding.textViewAdminPermission)
                }
                // For notification access, an error only offers the skip button; the step view
                // gets no error text.
                WHAT_NOTIFICATION_ACCESS_ERROR -> {
                    displayNotificationAccessSkip(View.VISIBLE)
                }
            }
        }
    }

    /**
     * Scrolls so that the previous step's top is at the top of the view, keeping the selected step
     * and a little context in sight. Index 0 and -1 do nothing.
     */
    private fun focusOnView(idView: Int) {
        if (idView > 0) {
            // The y of the view just before the selected step, or null if that view is missing.
            val prevStepY = if (null != mSteppers[idView - 1]) mSteppers[idView - 1]!!.y.toInt() else null
            if (null != prevStepY) {
                binding.scrollView.smoothScrollTo(0, prevStepY)
            }
        }
    }

    /**
     * Exit gesture: each tap on the last step posts this runnable to run one second later. When
     * the first one runs, five or more taps counted means the home activity is disabled and lock
     * task mode stops.
     */
    private val mHandlerTouchExitLock = Handler()
    private var mCountTouchExitLock = 0
    private val mLongPressedExitLock = Runnable {
        // Five taps within the second after the first tap trip the gesture; four taps only reset
        // the count.
        if (mCountTouchExitLock >= 5) {
            Trace.d(TAG, "mLongPressed Event Long press!")
            Util.disableHomeActivity(context)
            activity?.stopLockTask()
        }
        // The reset applies to every run, so the runnables posted by later taps usually find a
        // count of 0 or a small one.
        mCountTouchExitLock = 0
    }

    /**
     * Each tap posts a new delayed run; earlier posts are not removed.
     */
    private fun touchScreenExitLock() {
        mHandlerTouchExitLock.postDelayed(mLongPressedExitLock, 1000)
        mCountTouchExitLock++
    }


    /**
     * Tutorial gesture: five taps on the first step within one second of the first tap set every
     * first-launch flag back to true, so each step prompts again on its next visit.
     */
    private val mHandlerTouchTutorial = Handler()
    private var mCountTouchTutorial = 0
    /**
     * Only the flags change here; no refresh runs, so the effect shows on the next refreshCurrent,
     * for example after onResume.
     */
    private val mLongPressedTutorial = Runnable {
        if (mCountTouchTutorial >= 5) {
            Trace.d(TAG, "mLongPressedTutorial Event Long press!")
            mSteppersFirstLaunch.fill(true)
            for (firstLaunch in mSteppersFirstLaunch) {
                Trace.d(TAG, "mLongPressedTutorial mSteppersFirstLaunch => $firstLaunch")
            }
        }
        mCountTouchTutorial = 0
    }

    /**
     * Same counting scheme as touchScreenExitLock, on its own handler and counter.
     */
    private fun touchScreenTutorial() {
        mHandlerTouchTutorial.postDelayed(mLongPressedTutorial, 1000)
        mCountTouchTutorial++
    }
}
