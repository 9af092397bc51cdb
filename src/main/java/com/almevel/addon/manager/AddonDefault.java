/*
 * Wraps a bound remote service, reached through the IRemoteService interface, behind the
 * AddonManager operations (mobile data, reboot, time, kiosk mode, package and permission changes,
 * logs). The constructor builds a ServiceConnection and starts an asynchronous bind to the service
 * class inside the installed add-on package. The connection callback stores the proxy, pushes the
 * current log flag and then calls launchCallback. Each public method calls the proxy and turns
 * failures into a default result. A null proxy shows up as a NullPointerException, which usually
 * triggers a new bind attempt. Several operations send shell command strings through
 * launchCommand, with single-quoted arguments, and read status from the returned list.
 */
package com.almevel.addon.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.almevel.addon.IRemoteService;

import java.util.List;

/**
 * Shares mContext, mConnection and mLogActivated with AddonManager; none of them is declared here.
 * Callers should treat false, null, "" or 0 results as "not done yet" whenever the service is not
 * connected, because binding finishes later on the main thread.
 */
public class AddonDefault extends AddonManager {

    /**
     * The prefix doubles as the package part of the service class name, so ADDON_SERVICENAME
     * resolves to "com.almevel.addon.RemoteService" inside whichever add-on package is found
     * installed.
     */
    public static final String ADDON_PACKAGENAME_PREFIX = "com.almevel.addon";
    public static final String ADDON_SERVICENAME = ADDON_PACKAGENAME_PREFIX + ".RemoteService";

    /**
     * Holds the proxy only between onServiceConnected and onServiceDisconnected; null before the
     * first connection and after a disconnect. The methods below dereference it without a null
     * check and rely on the resulting NullPointerException to detect that state.
     */
    private IRemoteService mIRemoteService = null;

    /**
     * Default constructor
     */
    public AddonDefault(Context context) {
        // The superclass constructor runs before mConnection is created below, so it must not
        // depend on the connection existing.
        super(context);
        Log.i("addonmanager", "AddonDefault new instance");

        this.mContext = context;

        // The connection object is created before bindToService runs, because bindService receives
        // mConnection and would be handed null otherwise.
        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.i("addonmanager", "AddonDefault onServiceConnected");
                // Converts the raw binder into the typed proxy, which is the standard AIDL
                // pattern. It is assigned before setJavaLog runs on the next line; otherwise that
                // call would hit a null proxy and start another bind instead of reaching the
                // service.
                mIRemoteService = IRemoteService.Stub.asInterface(service);

                // Replays the log flag that was stored while the service was unavailable, so a
                // setJavaLog call made before connection still takes effect remotely once the bind
                // completes.
                setJavaLog( mLogActivated );
                // Runs only after the proxy is set and logging is synchronised, so code notified
                // through the callback can call any method here immediately.
                launchCallback();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.i("addonmanager", "AddonDefault onServiceDisconnected");
                // Clearing the proxy makes later calls fall into their NullPointerException
                // branches, and most of those call bindToService again.
                mIRemoteService = null;

            }
        };

        // bindService returns before the connection exists, so methods called right after
        // construction still see a null proxy.
        bindToService(context);
    }

    /**
     * Turns any text into one single-quoted shell word, closing and reopening the quotes around
     * each embedded quote. For example, a'b becomes 'a'\''b'. A null argument becomes the literal
     * word 'null' through String.valueOf.
     */
    private static String shellQuote(String argument) {
        return "'" + String.valueOf(argument).replace("'", "'\\''") + "'";
    }

    /**
     * Called from the constructor and from most failure paths. The bind is asynchronous and does
     * not affect the call that triggered it. With BIND_AUTO_CREATE, the service is started if it
     * is not running.
     */
    private void bindToService(Context context) {
        // A null package name means no add-on was detected. In that case no bind is attempted and
        // the proxy stays null, so every remote call keeps failing into its default result.
        String pkgName = getConstructorAddonInstalled(context);

        if ( null!=pkgName ) {
            Intent i = null;
            // The component is the installed add-on package plus the fixed service class name, so
            // only the package part varies between add-ons.
            i = new Intent().setClassName(pkgName, ADDON_SERVICENAME);
            Trace.i("AddonDefault.java", "bindToService", " bind to " + pkgName + "/"+ADDON_SERVICENAME);
            context.bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * A missing proxy is only logged here; unlike most methods, this branch does not start a new
     * bind.
     */
    @Override
    public void deleteJavaLog() {
        try {
            mIRemoteService.deleteJavaLog();
            Log.d("addonmanager", "AddonDefault deleteJavaLog Service bind OK ");

        }
        catch (RemoteException e) {
            Log.e("addonmanager", "AddonDefault deleteJavaLog Service bind KO RemoteException =>" + e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            Log.e("addonmanager", "AddonDefault deleteJavaLog Service bind KO NullPointerException =>" + e.toString());
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        } // try/catch
    }

    /**
     * Returns the service's answer, or false when the call fails. A null proxy restarts binding,
     * and this call still returns false.
     */
    @Override
    public boolean disable3G() {
        boolean bResult = false;
        try {
            bResult = mIRemoteService.setDataEnabled(false);
            Log.d("addonmanager", "AddonDefault disable3G Service bind OK =>" + bResult);

        }
        catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            bindToService(mContext);
        }
        catch (Exception e) {
            e.printStackTrace();
        } // try/catch

        return bResult;
    }

    /**
     * Mirrors disable3G with setDataEnabled(true). Failures and the rebind behaviour are the same,
     * and false is the default result.
     */
    @Override
    public boolean enable3G() {
        boolean bResult = false;
        try {
            bResult = mIRemoteService.setDataEnabled(true);
            Log.d("addonmanager", "AddonDefault enable3G Service bind OK =>" + bResult);

        }
        catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            bindToService(mContext);
        }
        catch (Exception e) {
            e.printStackTrace();
        } // try/catch

        return bResult;
    }

    /**
     * The destination path is passed through unchanged. A null proxy both logs and rebinds, while
     * a RemoteException only logs.
     */
    @Override
    public void extractJavaLog(String dest_path) {
        try {
            mIRemoteService.extractJavaLog(dest_path);
            Log.d("addonmanager", "Service bind OK ");

        }
        catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO RemoteException =>" + e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            Log.e("addonmanager", "Service bind KO NullPointerException =>" + e.toString());
            bindToService(mContext);
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        } // try/catch
    }

    /**
     * Failure is reported as null, not as the initial "". Callers can therefore tell "service
     * unavailable" (null) apart from an empty name actually returned by the service.
     */
    @Override
    public String getName() {
        String name = "";

        try {

            name = mIRemoteService.getName();

        }
        catch (RemoteException e) {
            Trace.e("AddonDefault.java", "getName", "Service bind KO =>" + e.toString());
            return null;
        }
        catch (NullPointerException e) {
            Trace.e("AddonDefault.java", "getName", "Service bind NullPointerException KO =>" + e.toString());
            bindToService(mContext);
            return null;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        } // try/catch

        return name;
    }

    @Override
    public String getSignedManufacturer() {
        String sResult = "";

            try {
                // The service is queried twice: once for the null test and once for the value. A
                // null answer is handled like a missing proxy and triggers a rebind, leaving the
                // result as "".
                if( null != mIRemoteService.getSignedManufacturer() ){
                    sResult = mIRemoteService.getSignedManufacturer();
                }
                else {
                    Trace.e("AddonDefault.java", "getSignedManufacturer", " AIDL Service bind return null");
                    bindToService(mContext);
                }
            }
            catch (RemoteException e) {
                Trace.e("AddonDefault.java", "getSignedManufacturer", "RemoteException AILDL Service bind KO =>" + e.toString());
            }
            catch (NullPointerException e) {
                Trace.e("AddonDefault.java", "getSignedManufacturer", "NullPointerException AILDL  Service bind KO =>" + e.toString());
                bindToService(mContext);
            }
            catch (Exception e) {
                e.printStackTrace();
            } // try/catch

        return sResult;
    }

    /**
     * Returns only what the service reports for the given path. Any exception gives false, and a
     * null proxy also restarts binding.
     */
    @Override
    public boolean installApplication(String path) {
        boolean bResult = false;

        try {
            bResult = mIRemoteService.installApplication(path);
        }
        catch (RemoteException e) {
            Trace.e("AddonDefault.java", "installApplication", "RemoteException AILDL Service bind KO =>" + e.toString());
            bResult = false;
        }
        catch (NullPointerException e) {
            Trace.e("AddonDefault.java", "installApplication", "NullPointerException AILDL  Service bind KO =>" + e.toString());
            bindToService(mContext);
            bResult = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        } // try/catch

        return bResult;
    }

    /**
     * The generic Exception branch leaves bResult unchanged, which is still false because no
     * assignment happened before the throw.
     */
    @Override
    public boolean isAdministrator() {
        boolean bResult = false;

        try {
                bResult = mIRemoteService.isAdministrator();
        }
        catch (RemoteException e) {
            Trace.e("AddonDefault.java", "isAdministrator", "Service bind KO AIDL=>" + e.toString());
            bResult = false;
        }
        catch (NullPointerException e) {
            Trace.e("AddonDefault.java", "isAdministrator", "Service bind NullPointerException KO AIDL=>" + e.toString());
            bindToService(mContext);
            bResult = false;
        }
        catch (Exception e) {
            e.printStackTrace();
        } // try/catch

        return bResult;
    }

    /**
     * Returns false when the service is absent or fails, so callers cannot distinguish "not
     * available" from "service unreachable".
     */
    @Override
    public boolean isRebootAvailable() {
        boolean bResult = false;
        try {
            bResult = mIRemoteService.isRebootAvailable();
        }
        catch (RemoteException e) {
            Trace.e("AddonDefault.java", "isRebootAvailable", "Service bind KO =>" + e.toString());
            bResult =  false;
        }
        catch (NullPointerException e) {
            bindToService(mContext);
            bResult =  false;
        }
        catch (Exception e) {
            e.printStackTrace();
            bResult =  false;
        } // try/catch

        return bResult;
    }

    /**
     * Returns the service result. Failures leave the default false, and a null proxy starts a
     * rebind.
     */
    @Override
    public boolean reboot() {
        boolean bResult = false;
        try {
            bResult = mIRemoteService.reboot();
            Log.d("addonmanager", "AddonDefault reboot Service bind OK =>" + bResult);

        }
        catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            bindToService(mContext);
        }
        catch (Exception e) {
            e.printStackTrace();
        } // try/catch

        return bResult;
    }

    /**
     * Delegates to the shared helper without waiting. The choice between the two remote calls is
     * made there.
     */
    @Override
    public boolean setAdministrator() {
        return setAdministrator(false);
    }

    /**
     * Same helper with waitForResult true, which selects the service's blocking variant instead of
     * the immediate one.
     */
    @Override
    public boolean setAdministratorAndWaitForResult() {
        return setAdministrator(true);
    }

    /**
     * The boolean only selects which remote method to call. In this helper a missing proxy is
     * logged and yields false, and no rebind is attempted.
     */
    private boolean setAdministrator(boolean waitForResult) {
        boolean bResult = false;

        try{
            if( waitForResult ){
                Trace.i("AddonDefault.java", "setAdministrator", "call setAdministratorAndWaitForResult");
                bResult = mIRemoteService.setAdministratorAndWaitForResult();
            }
            else{
                Trace.i("AddonDefault.java", "setAdministrator", "call setAdministrator");
                bResult = mIRemoteService.setAdministrator();
            }
        }
        catch (RemoteException e) {
            Trace.e("AddonDefault.java", "setAdministrator", "Service bind KO =>" + e.toString());
            bResult = false;
        }
        catch (NullPointerException e) {
            Trace.e("AddonDefault.java", "setAdministrator", "Service bind NullPointerException KO =>" + e.toString());
            bResult = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        } // try/catch

        return bResult;
    }

    @Override
    public void setJavaLog(boolean bActivated) {

        /* mLogActivated is applied again to the service when it connects */
        mLogActivated = bActivated;
        // The local Trace logging is switched before the remote call, so it changes even when the
        // service is not reachable.
        Trace.setJavaLog(mContext, bActivated);
        Trace.i("AddonDefault.java", "setJavaLog", "mLogActivated =>" + mLogActivated);

        try {

            mIRemoteService.setJavaLog(bActivated);
            Log.d("addonmanager", "Service bind OK ");

        }
        catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO RemoteException =>" + e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            Log.e("addonmanager", "Service bind KO NullPointerException =>" + e.toString());
            e.printStackTrace();

            bindToService(mContext);
        }
        catch (Exception e) {
            e.printStackTrace();
        } // try/catch
    }

    /**
     * The returned value reflects only setTimeZone. The follow-up command's output is ignored, and
     * if setTimeZone throws, the command is never sent.
     */
    @Override
    public boolean setTimeZone(String sTimeZone) {
        boolean bResult  = false;
        try {
            bResult = mIRemoteService.setTimeZone(sTimeZone);
            // Turns on the global automatic time zone setting through the service's shell runner,
            // with an empty working directory and a timeout argument of -1 passed as is.
            mIRemoteService.launchCommand("settings put global auto_time_zone 1", "", -1);
            Log.d("addonmanager", "setTimeZone Service bind OK =>" + bResult);

        }
        catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            bindToService(mContext);
        }
        catch (Exception e) {
            e.printStackTrace();
        } // try/catchs

        return bResult;
    }

    /**
     * Passes the flag straight to the service. The result is false on any failure, and a null
     * proxy rebinds.
     */
    @Override
    public boolean setUnknownSources(boolean bActivated) {
        boolean bResult = false;
        try {
            bResult = mIRemoteService.setUnknownSources(bActivated);
            Log.d("addonmanager", "Service bind OK =>" + bResult);

        }
        catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            bindToService(mContext);
        }
        catch (Exception e) {
            e.printStackTrace();
        } // try/catch

        return bResult;
    }

    /**
     * The boxed Boolean is unboxed on return. Here a null proxy only logs and returns false
     * without starting a new bind.
     */
    @Override
    public boolean uninstallApplication(String applicationPkgName) {
        Boolean bResult = false;

        try {
            bResult = mIRemoteService.uninstallApplication(applicationPkgName);
            Trace.i("AddonDefault.java", "uninstallApplication", " for  " + applicationPkgName + " result=" + bResult);
        }
        catch (RemoteException e) {
            Trace.e("AddonDefault.java", "uninstallApplication", "RemoteException AILDL Service bind KO =>" + e.toString());
            bResult = false;
        }
        catch (NullPointerException e) {
            Trace.e("AddonDefault.java", "uninstallApplication", "NullPointerException AILDL  Service bind KO =>" + e.toString());
            bResult = false;
        }
        catch (Exception e) {
            e.printStackTrace();
            bResult = false;
        } // try/catch

        return bResult;
    }

    /**
     * The success value comes only from synchroDate. Automatic time is then switched on with a
     * command whose output is discarded.
     */
    @Override
    public boolean synchroDate(int synchro_date, String date_serveur) {
        boolean bResult = false;
        try {
            bResult = mIRemoteService.synchroDate(synchro_date, date_serveur);
            // Writes 1 to the global auto_time setting. This step is skipped if synchroDate throws
            // first.
            mIRemoteService.launchCommand("settings put global auto_time 1", "", -1);
            Log.d("addonmanager", "Service bind OK =>" + bResult);

        }
        catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            bindToService(mContext);
        }
        catch (Exception e) {
            e.printStackTrace();
        } // try/catch

        return bResult;
    }

    /**
     * Returns null unless the add-on version allows commands and the remote call succeeds.
     * Otherwise it returns the list produced by the service unchanged.
     */
    @Override
    public List<String> launchCommand(String command, String workingDirectory ,long timeout) {
        List<String> bytesArray = null;

        PackageManager manager = mContext.getPackageManager();
        // The default of 2 is below the threshold of 3. When the package lookup fails, for example
        // because no add-on package name is found, commands are refused without ever contacting
        // the service.
        int version_code = 2;
        try {
            // The add-on package is looked up again on every call, so an add-on upgraded after
            // construction is detected here.
            PackageInfo info = manager.getPackageInfo(getConstructorAddonInstalled(mContext), 0);
            version_code = info.versionCode;
            }
            catch (Exception e){
                // If the add-on is not installed, keep version 2
        }
        // Commands are only supported from add-on version 3
        if (version_code >= 3) {
        try {
            // Logging element 0 assumes a non-empty list. A null or empty list therefore ends in
            // one of the catch branches, and the list itself is still returned when it was
            // received.
            bytesArray = mIRemoteService.launchCommand( command, workingDirectory , timeout);
            Log.d("addonmanager", "Service bind OK =>" + bytesArray.get(0));
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } // try/catch
    }

        return bytesArray;
    }

    /**
     * Returns a constant true; it does not check the package or the binding.
     */
    @Override
    public boolean isAddonInstalled() {
        return true;
    }

    /**
     * Returns the service's string, or null when the proxy is missing or the call fails. A missing
     * proxy also triggers a rebind.
     */
    @Override
    public String getDefaultAccesPoint(String RCS_version_name) {
        String bResult ;
        bResult = null;
        try{
            bResult = mIRemoteService.getDefaultAccesPoint( RCS_version_name);
            Log.d("addonmanager", "Service bind OK =>" + bResult);

        }
        catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            bindToService(mContext);
        }
        catch (Exception e) {
            e.printStackTrace();
        }  // try/catch

        return bResult;
   }
    /**
     * Enable kiosk mode to run specific app on main screen
     * @param packageName
     * @return boolean
     */
    @Override
    public boolean enableKioskMode(String packageName){
        // The package name is passed to the service unchanged. The result stays false on failure,
        // and a null proxy rebinds.
        boolean bResult  = false;

        try {
            bResult = mIRemoteService.enableKioskMode(packageName);
            Log.d("addonmanager", "enableKioskMode LAUNCHER Service bind OK =>" + bResult);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service LAUNCHER bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } // try/catchs

        return bResult;
    }

    /**
     * Disable kiosk mode and remove specific app on main screen
     * @return boolean
     */
    @Override
    public boolean disableKioskMode() {
        // Takes no argument, so the service decides which kiosk state to clear. The result is
        // false on any failure.
        boolean bResult = false;

        try {
            bResult = mIRemoteService.disableKioskMode();
            Log.d("addonmanager", "disableKioskMode LAUNCHER Service bind OK =>" + bResult);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service DISABLE LAUNCHER bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } // try/catchs

        return bResult;
    }

    /**
     * Allow user to access status bar
     * @param enable true allow to open status bar, false disable access
     */
    @Override
    public boolean allowStatusBarExpansion(boolean enable) {
        // Returns the service's answer. A null proxy rebinds and returns false; other failures are
        // logged with the launcher message.
        boolean bResult = false;
        try {
            bResult = mIRemoteService.allowStatusBarExpansion(enable);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service DISABLE LAUNCHER bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } // try/catchs

        return bResult;
    }

    /**
     * Disable an application
     * @param applicationULPkgName
     * @return boolean
     */
    @Override
    public boolean disableApplication(String applicationULPkgName) {
        // Success requires a non-empty command result whose first element equals "1", ignoring
        // case. A null or empty list therefore gives false even when the remote call itself
        // succeeded.
        boolean bResult = false;

        try {
            // Quoting keeps the package name a single shell word. For example, com.example.app
            // becomes pm disable 'com.example.app'.
            String command = "pm disable "+shellQuote(applicationULPkgName);
            List<String> commandResult;
            commandResult = mIRemoteService.launchCommand(command ,"", -1);
            // Both the null test and the empty test are needed, because get(0) on an empty list
            // would throw before the "1" comparison.
            if (commandResult != null && !commandResult.isEmpty()) {
                if (commandResult.get(0).equalsIgnoreCase("1")) {
                    bResult = true;
                }
            }
            Log.d("addonmanager", "AddonDefault disableApplication Service bind OK =>" + bResult);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } //try/catch

        return bResult;
    }

    /**
     * enable an application
     * @param applicationName
     * @return boolean
     */
    @Override
    public boolean enableApplication(String applicationName) {
        // Same pattern as disableApplication: runs pm enable on the quoted name and returns true
        // only when the first result line is "1".
        boolean bResult = false;

        try {
            String command = "pm enable "+shellQuote(applicationName);
            List<String> commandResult;
            commandResult = mIRemoteService.launchCommand(command ,"", -1);
            if (commandResult != null && !commandResult.isEmpty()) {
                if (commandResult.get(0).equalsIgnoreCase("1")) {
                    bResult = true;
                }
            }
            Log.d("addonmanager", "AddonDefault enableApplication Service bind OK =>" + bResult);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } //try/catch

        return bResult;
    }

    /**
     * Clear an application
     * @param applicationName
     * @return boolean
     */
    @Override
    public boolean clearApplicationUserData(String applicationName) {
        // Runs pm clear on the quoted name and uses the same first-element "1" check for success,
        // so failure and missing output both give false.
        boolean bResult = false;

        try {
            String command = "pm clear "+shellQuote(applicationName);
            List<String> commandResult;
            commandResult = mIRemoteService.launchCommand(command ,"", -1);
            if (commandResult != null && !commandResult.isEmpty()) {
                if (commandResult.get(0).equalsIgnoreCase("1")) {
                    bResult = true;
                }
            }
            Log.d("addonmanager", "AddonDefault clearApplicationUserData Service bind OK =>" + bResult);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } //try/catch

        return bResult;
    }

    /*
     * Add application to battery optimizer whitelist
     * @param applicationPkgName
     * @return boolean
     */
    @Override
    public boolean ignoreBatteryOptimizations(String applicationPkgName) {
        // Returns true as soon as launchCommand returns without throwing, whatever the command
        // printed.
        boolean bResult = false;

        try {
            // The plus sign is joined to the package before quoting, so it stays in the same shell
            // word. For example, com.x becomes whitelist '+com.x'.
            String command = "dumpsys deviceidle whitelist "+shellQuote("+"+applicationPkgName);
            mIRemoteService.launchCommand(command ,"", -1);
            // The command result is not checked
            bResult = true;
            Log.d("addonmanager", "AddonDefault ignoreBatteryOptimizations Service bind OK =>" + bResult);
        } catch (RemoteException e) {
            Log.e("addonmanager", "AddonDefault ignoreBatteryOptimizations Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } // try/catchs

        return bResult;
    }

    /*
     * Make application device administrator
     * @param componentPkgName
     * @param componentReceiver
     * @return boolean
     */
    @Override
    public boolean setDeviceAdministrator(String componentPkgName, String componentReceiver) {
        // Success is judged like the package commands, by a first result element of "1". This call
        // passes a timeout argument of 1 instead of -1.
        boolean bResult = false;

        try {
            // Package and receiver are joined with a slash and quoted as one word. For example,
            // com.a and .Admin give 'com.a/.Admin'.
            String command = "dpm set-active-admin --user current " +shellQuote(componentPkgName+"/" +componentReceiver);
            List<String> commandResult;
            commandResult = mIRemoteService.launchCommand(command ,"", 1);
            if (commandResult != null && !commandResult.isEmpty()) {
                if (commandResult.get(0).equalsIgnoreCase("1")) {
                    bResult = true;
                }
            }
            Log.d("addonmanager", "AddonDefault setDeviceAdministrator Service bind OK =>" + bResult);
        } catch (RemoteException e) {
            Log.e("addonmanager", "AddonDefault setDeviceAdministrator Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } // try/catchs

        return bResult;
    }

    /*
     * Grant the application access to usage stats
     * @param componentPkgName
     * @param componentReceiver
     * @return boolean
     */
    @Override
    public boolean setDataAccessPermission(String componentPkgName, String componentReceiver) {
        // Only the package name is placed in the command, and it is quoted. Success again requires
        // a first result element equal to "1".
        boolean bResult = false;

        try {
            String command = "appops set " +shellQuote(componentPkgName)+" android:get_usage_stats allow";
            List<String> commandResult;
            commandResult = mIRemoteService.launchCommand(command ,"", 1);
            if (commandResult != null && !commandResult.isEmpty()) {
                if (commandResult.get(0).equalsIgnoreCase("1")) {
                    bResult = true;
                }
            }
            Log.d("addonmanager", "AddonDefault setDataAccessPermission Service bind OK =>" + bResult);
        } catch (RemoteException e) {
            Log.e("addonmanager", "AddonDefault setDataAccessPermission Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } // try/catchs

        return bResult;
    }

    /*
     * Make application able to draw overlays
     * @param componentPkgName
     * @param componentReceiver
     * @return boolean
     */
    @Override
    public boolean setOverlayPermission(String componentPkgName, String componentReceiver) {
        // Builds an appops command for the quoted package with the SYSTEM_ALERT_WINDOW operation.
        // It returns true only when the first returned line is "1".
        boolean bResult = false;

        try {
            String command = "appops set " +shellQuote(componentPkgName)+" SYSTEM_ALERT_WINDOW allow";
            List<String> commandResult;
            commandResult = mIRemoteService.launchCommand(command ,"", 1);
            if (commandResult != null && !commandResult.isEmpty()) {
                if (commandResult.get(0).equalsIgnoreCase("1")) {
                    bResult = true;
                }
            }
            Log.d("addonmanager", "AddonDefault setOverlayPermission Service bind OK =>" + bResult);
        } catch (RemoteException e) {
            Log.e("addonmanager", "AddonDefault setOverlayPermission Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } // try/catchs

        return bResult;
    }

    /*
     * Make application able to manage external storage
     * @param componentPkgName
     * @param componentReceiver
     * @return boolean
     */
    @Override
    public boolean setManageExternalStoragePermission(String componentPkgName, String componentReceiver) {
        // Same command shape as setOverlayPermission but with the MANAGE_EXTERNAL_STORAGE
        // operation, and the same first-element "1" success test.
        boolean bResult = false;
        try {
            String command = "appops set " +shellQuote(componentPkgName)+" MANAGE_EXTERNAL_STORAGE allow";
            List<String> commandResult;
            commandResult = mIRemoteService.launchCommand(command ,"", 1);
            if (commandResult != null && !commandResult.isEmpty()) {
                if (commandResult.get(0).equalsIgnoreCase("1")) {
                    bResult = true;
                }
            }
            Log.d("addonmanager", "AddonDefault setManageExternalStoragePermission Service bind OK =>" + bResult);
        } catch (RemoteException e) {
            Log.e("addonmanager", "AddonDefault setManageExternalStoragePermission Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        } // try/catchs

        return bResult;
    }

    /*
     * Method to retrieve cpu usage
     * @return int
     */
    @Override
    public int getCpuUsage() {
        // Returns 0 when the service is absent, the output has fewer than two elements, or parsing
        // fails. A real reading of 0 therefore looks the same as a failure.
        int cpuValue = 0;

        try {
            // The pipeline keeps the last dumpsys cpuinfo line, cuts it at the first percent sign,
            // rounds the number with printf to no decimals and exits with that value. For example,
            // a line starting 37.8% yields exit status 38.
            String command = "dumpsys cpuinfo | tail -1 | sed 's/%.*$//' | { read total ; result=$(printf \"%.*f\\n\" 0 $total) ; exit $result; }";
            List<String> commandResult;
            commandResult = mIRemoteService.launchCommand(command ,"", 1);
            // Element 1 is read rather than element 0, so at least two entries are required before
            // parsing.
            if (commandResult != null && commandResult.size() > 1) {

                // A non-numeric entry throws NumberFormatException, which the generic branch below
                // catches, leaving cpuValue at 0.
                cpuValue = Integer.valueOf(commandResult.get(1));
            }
            Log.d("addonmanager", "AddonDefault getCpuUsage Service bind OK =>" + cpuValue);
        }
        catch (RemoteException e) {
            Log.e("addonmanager", "AddonDefault getCpuUsage Service bind KO =>" + e.getMessage());
        }
        catch (NullPointerException e) {
            Log.e("addonmanager", "AddonDefault getCpuUsage ServiceNullPointerException " + e.getMessage());
            bindToService(mContext);
        }

        catch (Exception e) {
            // This branch only logs the failure. It does not start a new bind, unlike the
            // NullPointerException branch above.
            Log.e("addonmanager", "AddonDefault getCpuUsage Exception " + e.getMessage());

        } // try/catchs

        return cpuValue;
    }
}
