/*
 * Keeps the one add-on proxy the app talks to and tells callers when its remote service becomes
 * usable. getInstance reads the shared field without a lock, then checks it again under the class
 * lock, so two racing callers still build a single instance. setCallback, launchCallback and clear
 * share that same lock over the pending callback, and launchCallback takes the callback and clears
 * it in one step. Because clear wipes the callback too, the working order is clear, then
 * setCallback, then getInstance or waitForInstance, which is what
 * StepperInitialization.stepInstallAddon does. The static package lookups need no instance at all.
 */
package com.almevel.addon.manager;

import android.content.Context;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.List;

/**
 * Access to the manufacturer add-on. getInstance keeps one shared instance: AddonSamsungELM when
 * the Samsung ELM add-on is installed, AddonDefault otherwise. Each subclass binds its add-on's
 * remote service in its constructor and forwards every call to it, returning a default value
 * while the service is not connected. The methods that only some add-ons offer answer here with
 * that same default.
 */
public abstract class AddonManager {

    /**
     * Run once when the add-on service connects.
     */
    public interface ServiceConnectedCallback {
        /**
         * Runs on the thread that calls launchCallback and outside the class lock, so it may call
         * setCallback, getInstance or clear itself without blocking on that lock.
         */
        void serviceConnected();
    }

    private static final String TAG = "addonmanager";

    /**
     * Shared instance built by getInstance and dropped by clear.
     */
    private static volatile AddonManager sAddonManager = null;

    /**
     * At most one pending callback, set by setCallback. launchCallback runs it and clears it.
     */
    private static ServiceConnectedCallback sServiceConnectedCallback = null;

    /**
     * Context used to bind and unbind. The application context when the instance comes from
     * getInstance.
     */
    protected Context mContext;
    /**
     * Created by each subclass before it binds. clear unbinds it.
     */
    protected ServiceConnection mConnection = null;
    /**
     * Add-on log flag, sent again to the service when it connects.
     */
    protected boolean mLogActivated = false;

    /**
     * Only stores the context. Binding and mConnection are left to the subclass constructor, so
     * mContext is already set when a subclass binds with it. A null context is kept as is, which
     * is how getInstance builds its unbound fallback.
     */
    public AddonManager(Context context) {
        mContext = context;
    }

    /**
     * Returns the shared instance, creating it if needed. A new instance starts binding to its
     * add-on service; the binding completes later, and until then every call returns its
     * default. Never returns null: with a null context and no shared instance yet, an unbound
     * AddonDefault is returned and not kept.
     */
    public static AddonManager getInstance(Context context) {
        // Lock-free fast path. The field is volatile and is written only after the constructor has
        // finished, so a non-null read here always sees a fully built instance.
        AddonManager instance = sAddonManager;
        if (instance != null) {
            return instance;
        }
        // Without a context nothing can be looked up or bound. The fallback is new on each call
        // and is never stored, so a later call that passes a context still builds the real
        // instance.
        if (context == null) {
            Log.e(TAG, "AddonManager getInstance context null, returns an unbound instance");
            return new AddonDefault(null);
        }
        // The instance binds with the application context, so it does not hold on to the
        // caller's activity, and clear can unbind with the same context.
        Context appContext = context.getApplicationContext();
        // With no application context, the caller's own context is used, and the instance then
        // keeps a reference to it.
        if (appContext == null) {
            appContext = context;
        }
        // Second check under the lock: a caller that lost the race finds the instance the winner
        // built and returns it, so two racing callers never both bind.
        synchronized (AddonManager.class) {
            if (sAddonManager == null) {
                // The package lookup runs only when no instance exists, so an add-on installed
                // later is seen only after clear has dropped the current instance.
                if (isPackageInstalled(appContext, AddonSamsungELM.ADDON_PACKAGENAME)) {
                    Log.i(TAG, "AddonManager getInstance new AddonSamsungELM");
                    sAddonManager = new AddonSamsungELM(appContext);
                } else {
                    Log.i(TAG, "AddonManager getInstance new AddonDefault");
                    sAddonManager = new AddonDefault(appContext);
                }
            }
            return sAddonManager;
        }
    }

    /**
     * Creates the shared instance, which starts binding. The callback set with setCallback runs
     * once the service connects; nothing runs if no add-on service can be bound.
     */
    public static void waitForInstance(Context context) {
        Log.i(TAG, "AddonManager waitForInstance");
        // An existing instance is returned as is and starts no new binding, so a callback set now
        // waits for a later connection. That is why stepInstallAddon calls clear first.
        getInstance(context);
    }

    /**
     * Unbinds the shared instance and drops it, with any callback still pending. The next
     * getInstance builds a new instance, which looks for the add-on again.
     */
    public static void clear(Context context) {
        Log.i(TAG, "AddonManager clear");
        synchronized (AddonManager.class) {
            AddonManager instance = sAddonManager;
            // The field is nulled before the unbind. getInstance callers from this point miss the
            // fast path, wait on the lock, and then build a fresh instance instead of receiving
            // the one being torn down.
            sAddonManager = null;
            sServiceConnectedCallback = null;
            if (instance != null && instance.mConnection != null) {
                // Unbind with the context that bound. An instance that never bound (no add-on
                // found) makes unbindService throw IllegalArgumentException.
                Context bindContext = (instance.mContext != null) ? instance.mContext : context;
                try {
                    if (bindContext != null) {
                        bindContext.unbindService(instance.mConnection);
                    }
                } catch (Exception e) {
                    // Any unbind failure is only logged. The instance is still dropped, so the
                    // next getInstance starts afresh.
                    Log.e(TAG, "AddonManager clear unbindService " + e.toString());
                }
                instance.mConnection = null;
            }
        }
    }

    /**
     * Sets the callback run by launchCallback on the next connection. Replaces any callback still
     * pending.
     */
    public static void setCallback(ServiceConnectedCallback callback) {
        Log.d(TAG, "AddonManager setCallback");
        // Locked against launchCallback's take-and-clear. A callback set just after a take waits
        // for the next connection rather than being lost midway.
        synchronized (AddonManager.class) {
            sServiceConnectedCallback = callback;
        }
    }

    /**
     * Called by the subclasses from onServiceConnected. Runs the pending callback once.
     */
    protected void launchCallback() {
        ServiceConnectedCallback callback;
        // Reading and clearing happen in one locked step, so two connections arriving together run
        // the callback only once.
        synchronized (AddonManager.class) {
            callback = sServiceConnectedCallback;
            sServiceConnectedCallback = null;
        }
        // The callback is called after the lock is released, so a slow callback does not hold up
        // getInstance, clear or setCallback on other threads.
        if (callback != null) {
            Log.i(TAG, "AddonManager launchCallback");
            callback.serviceConnected();
        }
    }

    /**
     * Whether the add-on must be made device administrator. Every add-on in this build forwards
     * setAdministrator/isAdministrator to its service, so it is needed whenever an add-on package
     * is installed. Before any instance exists the answer is true: the admin step builds the
     * instance and asks it.
     */
    public static boolean isAddonAdminNeeded() {
        // Unlocked volatile read, so the answer reflects whichever instance is current at that
        // moment.
        AddonManager instance = sAddonManager;
        if (instance == null) {
            return true;
        }
        // Checks for any installed package with the add-on prefix, not for the package this
        // instance bound. Stored instances always carry a context, because getInstance stores only
        // instances built from a non-null one.
        return getConstructorAddonInstalled(instance.mContext) != null;
    }

    /**
     * Returns the first installed package whose name starts with
     * AddonDefault.ADDON_PACKAGENAME_PREFIX, or null when there is none or the context is null.
     */
    public static String getConstructorAddonInstalled(Context context) {
        if (context == null) {
            return null;
        }
        try {
            List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
            // The list comes in whatever order the package manager returns it, so when several
            // packages match, this code does not fix which one is reported.
            for (PackageInfo info : packages) {
                if (info.packageName != null
                        && info.packageName.startsWith(AddonDefault.ADDON_PACKAGENAME_PREFIX)) {
                    return info.packageName;
                }
            }
        } catch (Exception e) {
            // A failed lookup reads the same as no add-on installed.
            Log.e(TAG, "AddonManager getConstructorAddonInstalled " + e.toString());
        }
        return null;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which is the normal false
     * answer. Any other error is logged and also counts as absent, so getInstance then falls back
     * to AddonDefault.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            Log.e(TAG, "AddonManager isPackageInstalled " + e.toString());
            return false;
        }
    }

    // Methods every add-on forwards to its service.

    public abstract void deleteJavaLog();

    public abstract void extractJavaLog(String path);

    public abstract void setJavaLog(boolean activated);

    public abstract boolean disable3G();

    public abstract boolean enable3G();

    public abstract String getName();

    public abstract String getSignedManufacturer();

    public abstract boolean installApplication(String path);

    public abstract boolean uninstallApplication(String packageName);

    public abstract boolean isAdministrator();

    public abstract boolean setAdministrator();

    public abstract boolean setAdministratorAndWaitForResult();

    public abstract boolean isRebootAvailable();

    public abstract boolean reboot();

    public abstract boolean setTimeZone(String timeZone);

    public abstract boolean synchroDate(int timeServerId, String serverUrl);

    public abstract boolean setUnknownSources(boolean activated);

    public abstract boolean isAddonInstalled();

    public abstract String getDefaultAccesPoint(String accessPoint);

    public abstract boolean enableKioskMode(String packageName);

    public abstract boolean disableKioskMode();

    public abstract boolean disableApplication(String packageName);

    public abstract boolean enableApplication(String packageName);

    public abstract boolean clearApplicationUserData(String packageName);

    public abstract int getCpuUsage();

    // Methods only some add-ons offer. The default is the value an unbound add-on returns.

    public List<String> launchCommand(String command, String workingDirectory, long timeout) {
        // The default is null rather than an empty list, which keeps a command that was not run
        // apart from one that printed nothing.
        return null;
    }

    public boolean allowStatusBarExpansion(boolean enable) {
        return false;
    }

    public boolean ignoreBatteryOptimizations(String packageName) {
        return false;
    }

    public boolean setDeviceAdministrator(String componentPkgName, String componentReceiver) {
        return false;
    }

    public boolean setDataAccessPermission(String componentPkgName, String componentReceiver) {
        return false;
    }

    public boolean setOverlayPermission(String componentPkgName, String componentReceiver) {
        return false;
    }

    public boolean setManageExternalStoragePermission(String componentPkgName, String componentReceiver) {
        return false;
    }

    public String getDeviceName() {
        return null;
    }

    public String getSerial() {
        return null;
    }

    public boolean isCastles() {
        return false;
    }
}
