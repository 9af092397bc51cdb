/*
 * Relays device-management requests (kiosk mode, enabling, installing and removing applications,
 * certificates, firewall rules, USB, update and safe-mode blocking, time settings, log control)
 * from the app to a remote service in the addon package over an AIDL binder. The constructor
 * installs a ServiceConnection and starts an asynchronous bind. The binder interface field stays
 * null until onServiceConnected fills it, and onServiceDisconnected clears it again. Each public
 * method makes one remote call inside a try block and logs a RemoteException. It treats a
 * NullPointerException from the unset field as "not connected", and in most methods that starts a
 * new bind. Failures return false, null or an empty string instead of throwing.
 */
package com.almevel.addon.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.almevel.addon.IRemoteServiceSamsung;

/**
 * Every override has the same shape: a default result, one remote call, then two catch blocks.
 * Whether the NullPointerException block asks for a new bind differs from method to method, so
 * check each one before relying on a retry after a disconnected call.
 */
public class AddonSamsung extends AddonManager {

    /**
     * Name of addon package name
     */
    public static final String ADDON_PACKAGENAME = "com.almevel.addon.samsung";

    /**
     * Application context must be saved to authorize rebind of service
     */
    private Context       mContext;

    /**
     * The interface used by application to access to the remote service 
     */
    private IRemoteServiceSamsung    mIRemoteServiceSamsung;
    
    /**
     * Constructor of the addon manager class 
     * Lets binding to remote service 
     */
    public AddonSamsung(Context context) {
        // The same context goes to the parent; mConnection, mLogActivated and launchCallback are
        // used below without being declared in this class, so they come from AddonManager.
        super(context);

        Log.i("addonmanager", "AddonSamsung new instance");

        // Kept so that any later method can call bindToService again after a failed call, without
        // a context being passed in.
        mContext = context;

        // The connection must exist before bindToService runs, because bindService takes it as an
        // argument; every later rebind reuses this same instance.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                    IBinder boundService) {
                Log.i("addonmanager", "AddonSamsung onServiceConnected");
                // asInterface wraps the binder in the AIDL proxy. The field has to be set before
                // the setJavaLog call below, otherwise that call would land in its
                // NullPointerException branch and only start another bind instead of reaching the
                // service.
                mIRemoteServiceSamsung = IRemoteServiceSamsung.Stub
                        .asInterface(boundService);
                //As soon as we are connected, we now we can active logs
                setJavaLog(mLogActivated);
                // Runs after the interface is set and the stored log flag has been pushed, so
                // anything it triggers can already call the remote service.
                launchCallback();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.i("addonmanager", "AddonSamsung onServiceDisconnected");
                // Clearing the field sends the next call of any method into its
                // NullPointerException branch. For most methods that branch starts a fresh bind,
                // and callers get defaults until onServiceConnected runs again.
                mIRemoteServiceSamsung = null;
            }
        };

        // Starts the binding
        bindToService(mContext);
    }
    
    /**
     * Connects to remote service (asynchronous)
     * @param context
     */
    private void bindToService(Context context) {
        // Launches binding (asynchronous)
        Intent owntoservice = new Intent();
        // The service is addressed by this action string, which must match the action the
        // addon's service declares, within the addon's package: since Android 5.0 a service
        // intent must be explicit.
        owntoservice.setAction("com.almevel.addon.samsung.RemoteServiceSamsung");
        // Limiting the intent to ADDON_PACKAGENAME means only a service in that package can answer
        // this bind.
        owntoservice.setPackage(ADDON_PACKAGENAME);
        // BIND_AUTO_CREATE has the system create the service if it is not running. The call
        // returns at once and the interface arrives later through onServiceConnected, so a method
        // that triggered this rebind still returns its default for the current call.
        context.bindService(owntoservice, this.mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public boolean allowPowerOff(boolean allow) {
        boolean resultAllowPowerOff = false;

        try {
            // Example: a call made right after construction finds the field still null. The
            // NullPointerException is caught, a new bind is requested and false is returned. A
            // call made after onServiceConnected reaches the service and returns its answer.
            resultAllowPowerOff = mIRemoteServiceSamsung.allowPowerOff(allow);
            Log.d("addonmanager", "allowPowerOff Service bind OK =>" + resultAllowPowerOff);
        } catch (RemoteException e) {
            // A RemoteException means the binder call itself failed. The field is kept and no
            // rebind is made, so the next call tries the same proxy again.
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Nothing is logged on this path, so the caller only sees false. It cannot tell that
            // from a refusal by the service.
            bindToService(mContext);
        }

        return resultAllowPowerOff;
    }

    @Override
    public boolean allowSamsungStatusBarExpansion(boolean allow) {
        boolean resultAllowSamsungStatusBarExpansion = false;

        try {
            // Only this first remote result is returned. If the status query on the next line
            // throws, the value already stored here is still what the method gives back.
            resultAllowSamsungStatusBarExpansion = mIRemoteServiceSamsung.allowSamsungStatusBarExpansion(allow);
            Boolean resultStatusBarExpantionAllowed = mIRemoteServiceSamsung.isStatusBarExpansionAllowed();
            if (resultAllowSamsungStatusBarExpansion && resultStatusBarExpantionAllowed) {
            }
            Log.d("addonmanager", "allowSamsungStatusBarExpansion Service bind OK =>" + resultAllowSamsungStatusBarExpansion);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultAllowSamsungStatusBarExpansion;
    }

    @Override
    public boolean configureExchangeAccount(String configDoc) {
        boolean resultConfigureExchangeAccount = false;

        try {
            // configDoc is forwarded unchanged. Binder errors go to Trace rather than Log, and the
            // unbound case rebinds without writing any log.
            resultConfigureExchangeAccount = mIRemoteServiceSamsung.configureExchangeAccount(configDoc);
        } catch (RemoteException e) {
            Trace.e("AddonSamsung.java", "configureExchangeAccount", "Service bind KO =>" + e.toString());
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultConfigureExchangeAccount;
    }

    @Override
    public boolean closeApplication(String packageName) {
        boolean resultCloseApplication = false;

        try {
            // packageName is forwarded as given. False comes back both when the service reports
            // failure and when the call could not be made.
            resultCloseApplication = mIRemoteServiceSamsung.closeApplication(packageName);
            Log.d("addonmanager", "closeApplication Service bind OK =>" + resultCloseApplication);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultCloseApplication;
    }

    @Override
    public void deleteJavaLog() {
        try {
            // Unlike most methods here, an unbound call is only logged and no bind is requested.
            // While disconnected, this method does nothing until some other method or the
            // constructor's bind brings the service back.
            mIRemoteServiceSamsung.deleteJavaLog();
            Log.d("addonmanager", "Service bind OK ");
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO RemoteException =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e("addonmanager", "Service bind KO NullPointerException =>" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public boolean disableApplication(String packageName) {
        boolean resultDisableApplication = false;

        try {
            // disableApplication and enableApplication below mirror each other. A false result may
            // mean the service refused or that it was unreachable, and in the unreachable case a
            // new bind has been started.
            resultDisableApplication = mIRemoteServiceSamsung.disableApplication(packageName);
            Log.d("addonmanager", "disableApplication Service bind OK =>" + resultDisableApplication);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultDisableApplication;
    }

    @Override
    public boolean enableApplication(String packageName) {
        boolean resultEnableApplication = false;

        try {
            resultEnableApplication = mIRemoteServiceSamsung.enableApplication(packageName);
            Log.d("addonmanager", "enableApplication Service bind OK =>" + resultEnableApplication);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultEnableApplication;
    }

    @Override
    public boolean disableKioskMode() {
        boolean resultDisableKioskMode = false;

        try {
            // Takes no package name, unlike enableKioskMode below. The boolean returned is
            // whatever the service reports, or false if the call failed.
            resultDisableKioskMode = mIRemoteServiceSamsung.disableKioskMode();
            Log.d("addonmanager", "disableKioskMode Service bind OK =>" + resultDisableKioskMode);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultDisableKioskMode;
    }

    @Override
    public boolean enableKioskMode(String packageName) {
        boolean resultEnableKioskMode = false;

        try {
            // packageName is forwarded without any check here. When unbound, the call rebinds and
            // returns false, so a caller that needs kiosk mode must call again after the
            // connection is made.
            resultEnableKioskMode = mIRemoteServiceSamsung.enableKioskMode(packageName);
            Log.d("addonmanager", "enableKioskMode Service bind OK =>" + resultEnableKioskMode);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultEnableKioskMode;
    }

    @Override
    public void extractJavaLog(String logName) {
        try {
            // Like deleteJavaLog, an unbound call is only logged and does not rebind, and logName
            // is forwarded unchanged.
            mIRemoteServiceSamsung.extractJavaLog(logName);
            Log.d("addonmanager", "Service bind OK ");
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO RemoteException =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e("addonmanager", "Service bind KO NullPointerException =>" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public String getDefaultAccesPoint(String name) {
        // Null is the default for the String getters in this class, except getSignedManufacturer.
        // Callers of getDefaultAccesPoint must check for null after both a binder error and an
        // unbound call.
        String resultGetDefaultAccesPoint = null;

        try {
            resultGetDefaultAccesPoint = mIRemoteServiceSamsung.getDefaultAccesPoint(name);
            Log.d("addonmanager", "Service bind OK =>" + resultGetDefaultAccesPoint);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultGetDefaultAccesPoint;
    }

    @Override
    public String getName() {
        String resultGetName = null;

        try {
            // Both failures go to Trace and leave null. The unbound case does not request a new
            // bind.
            resultGetName = mIRemoteServiceSamsung.getName();
        } catch (RemoteException e) {
            Trace.e("AddonSamsung.java", "getName", "Service bind KO =>" + e.toString());
        } catch (NullPointerException e) {
            Trace.e("AddonSamsung.java", "getName", "Service bind NullPointerException KO =>"
                    + e.toString());
        }

        return resultGetName;
    }

    @Override
    public String getSerial() {
        String resultGetSerial = null;

        try {
            // Returns null on failure. The unbound case rebinds quietly, with no log line.
            resultGetSerial = mIRemoteServiceSamsung.getSerial();
            Log.d("addonmanager", "Service bind OK =>" + resultGetSerial);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultGetSerial;
    }

    @Override
    public String getSignedManufacturer() {
        // Starts from, and falls back to, an empty string rather than null, so callers can compare
        // the result without a null check. Neither catch block requests a new bind.
        String resultGetSignedManufacturer = "";

        try {
            resultGetSignedManufacturer = mIRemoteServiceSamsung.getSignedManufacturer();
        } catch (RemoteException e) {
            Trace.e("AddonSamsung.java", "getSignedManufacturer", "RemoteException AILDL Service bind KO =>" + e.toString());
            resultGetSignedManufacturer = "";
        } catch (NullPointerException e) {
            Trace.e("AddonSamsung.java", "getSignedManufacturer", "NullPointerException AILDL  Service bind KO =>" + e.toString());
            resultGetSignedManufacturer = "";
        }
        return resultGetSignedManufacturer;
    }

    /**
     * <<<< AIDL >>>>
     * Installs a new package
     * @param path Absolute path of the new APK
     * @return boolean Success/Failure
     */
    @Override
    public boolean installApplication(String path) {
        boolean resultInstallApplication = false;

        try {
            // The path is forwarded as given, with no check of the file on this side. The unbound
            // case rebinds and returns false.
            resultInstallApplication = mIRemoteServiceSamsung.installApplication(path);
            Log.d("addonmanager", "installApplication Service bind OK =>" + resultInstallApplication);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }
        return resultInstallApplication;
    }

    /**
     * <<<< AIDL >>>>
     * @param p12Path String
     * @param p12Pass String
     * @param Alias String
     * @return boolean
     */
    @Override
    public boolean installCertificate(String p12Path, String p12Pass, String Alias) {
        // Declared without a starting value. Every branch assigns it before the return, which the
        // compiler enforces.
        boolean resultInstallCertificate;
        try {
            // p12Pass crosses the binder as a plain String and is not written to any log here. An
            // unbound call only traces and returns false, without rebinding.
            resultInstallCertificate = mIRemoteServiceSamsung.installCertificate(p12Path, p12Pass, Alias);
        } catch (RemoteException e) {
            Trace.e("AddonSamsung.java", "installCertificate", "RemoteException AILDL Service bind KO =>" + e.toString());
            resultInstallCertificate = false;
        } catch (NullPointerException e) {
            Trace.e("AddonSamsung.java", "installCertificate", "NullPointerException AILDL  Service bind KO =>" + e.toString());
            resultInstallCertificate = false;
        }
        return resultInstallCertificate;
    }

    /**
     * <<<< AIDL >>>>
     */
    @Override
    public boolean isAdministrator() {
        boolean resultIsAdministrator;
        try {
            // Both failure branches return false, so an unbound service looks the same as "not
            // administrator" to the caller. The unbound branch both traces and rebinds.
            resultIsAdministrator = mIRemoteServiceSamsung.isAdministrator();
        } catch (RemoteException e) {
            Trace.e("AddonSamsung.java", "isAdministrator", "Service bind KO AIDL=>" + e.toString());
            resultIsAdministrator = false;
        } catch (NullPointerException e) {
            Trace.e("AddonSamsung.java", "isAdministrator", "Service bind NullPointerException KO AIDL=>" + e.toString());
            bindToService(mContext);
            resultIsAdministrator = false;
        }
        return resultIsAdministrator;
    }
    
    @Override
    public boolean isLicenseSamsungActivated() {
        boolean resultIsLicenseSamsungActivated = false;

        try {
            // The unbound branch logs, requests a new bind and prints the stack trace, then
            // returns false.
            resultIsLicenseSamsungActivated = mIRemoteServiceSamsung.isLicenseSamsungActivated();
            Log.d("addonmanager", "isLicenseSamsungActivated Service bind OK =>" + resultIsLicenseSamsungActivated);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e("addonmanager", "Service bind KO =>NullPointerException " + e.toString());
            bindToService(mContext);
            e.printStackTrace();
        }

        return resultIsLicenseSamsungActivated;
    }

    @Override
    public boolean isRebootAvailable() {
        boolean resultIsRebootAvailable;

        try {
            // Every branch assigns the result, and both failures give false. Only the unbound case
            // rebinds.
            resultIsRebootAvailable = mIRemoteServiceSamsung.isRebootAvailable();
        } catch (RemoteException e) {
            Trace.e("AddonSamsung.java", "isRebootAvailable", "Service bind KO =>" + e.toString());
            resultIsRebootAvailable = false;
        } catch (NullPointerException e) {
            bindToService(mContext);
            resultIsRebootAvailable = false;
        }

        return resultIsRebootAvailable;
    }

    @Override
    public boolean reboot() {
        boolean resultReboot = false;

        try {
            // A false result when unbound means no reboot was requested; the bind it starts does
            // not retry the reboot.
            resultReboot = mIRemoteServiceSamsung.reboot();
            Log.d("addonmanager", "reboot Service bind OK =>" + resultReboot);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultReboot;
    }

    @Override
    public boolean securityProfilesFirewallAllow(String ip) {
        boolean resultSecurityProfilesFirewallAllow = false;

        try {
            // The ip string is forwarded unparsed. securityProfilesFirewallDeny below has the same
            // failure handling, and both return false when unbound after starting a bind.
            resultSecurityProfilesFirewallAllow = mIRemoteServiceSamsung.securityProfilesFirewallAllow(ip);
            Log.d("addonmanager", "Service bind OK =>" + resultSecurityProfilesFirewallAllow);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultSecurityProfilesFirewallAllow;
    }

    @Override
    public boolean securityProfilesFirewallDeny(String ip) {
        boolean resultSecurityProfilesFirewallDeny = false;

        try {
            resultSecurityProfilesFirewallDeny = mIRemoteServiceSamsung.securityProfilesFirewallDeny(ip);
            Log.d("addonmanager", "Service bind OK =>" + resultSecurityProfilesFirewallDeny);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultSecurityProfilesFirewallDeny;
    }

    @Override
    public boolean setAdministrator() {
        // Both public variants share the private helper. This one passes false, so the remote
        // setAdministrator is called.
        return setAdministrator(false);
    }

    @Override
    public boolean setAdministratorAndWaitForResult() {
        // Passes true, so the helper calls the remote setAdministratorAndWaitForResult.
        return setAdministrator(true);
    }

    /**
     * Example: setAdministratorAndWaitForResult() gives waitForResult = true, so the remote method
     * of the same name runs. Neither catch block rebinds, so a call while disconnected returns
     * false and leaves binding to other methods.
     */
    private boolean setAdministrator(boolean waitForResult) {
        boolean resultSetAdministrator;
        try {
            if (waitForResult) {
                resultSetAdministrator = mIRemoteServiceSamsung.setAdministratorAndWaitForResult();
            }
            else {
                resultSetAdministrator = mIRemoteServiceSamsung.setAdministrator();
            }
        } catch (RemoteException e) {
            Trace.e("AddonSamsung.java", "setAdministrator", "Service bind KO =>" + e.toString());
            resultSetAdministrator = false;
        } catch (NullPointerException e) {
            Trace.e("AddonSamsung.java", "setAdministrator", "Service bind NullPointerException KO =>" + e.toString());
            resultSetAdministrator = false;
        }
        return resultSetAdministrator;
    }

    @Override
    public boolean setBlockUSB(boolean block) {
        boolean resultSetBlockUSB = false;

        try {
            // The block flag is forwarded as is. setBlockOSUpdate and setBlockSafeMode below
            // follow the same pattern: they return false, rebind when unbound, and log a binder
            // error without rebinding.
            resultSetBlockUSB = mIRemoteServiceSamsung.setBlockUSB(block);
            Log.d("addonmanager", "Service bind OK =>" + resultSetBlockUSB);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultSetBlockUSB;
    }

    @Override
    public boolean setBlockOSUpdate(boolean block) {
        boolean resultSetBlockOSUpdate = false;

        try {
            // Unlike setBlockUSB, the log lines carry the method name.
            resultSetBlockOSUpdate = mIRemoteServiceSamsung.setBlockOSUpdate(block);
            Log.d("addonmanager", "setBlockOSUpdate Service bind OK =>" + resultSetBlockOSUpdate);
        } catch (RemoteException e) {
            Log.e("addonmanager", "setBlockOSUpdate Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultSetBlockOSUpdate;
    }

    @Override
    public boolean setBlockSafeMode(boolean block) {
        boolean resultSetBlockSafeMode = false;

        try {
            resultSetBlockSafeMode = mIRemoteServiceSamsung.setBlockSafeMode(block);
            Log.d("addonmanager", "setBlockSafeMode Service bind OK =>" + resultSetBlockSafeMode);
        } catch (RemoteException e) {
            Log.e("addonmanager", "setBlockSafeMode Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultSetBlockSafeMode;
    }

    @Override
    public boolean setDefaultAccessPoint(String defaultAccessPoint) {
        boolean resultSetDefaultAccessPoint = false;

        try {
            // The name is forwarded as given. This is the write counterpart of
            // getDefaultAccesPoint, which returns null rather than false when it fails.
            resultSetDefaultAccessPoint = mIRemoteServiceSamsung.setDefaultAccessPoint(defaultAccessPoint);
            Log.d("addonmanager", "Service bind OK =>" + resultSetDefaultAccessPoint);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultSetDefaultAccessPoint;
    }

    @Override
    public void setJavaLog(boolean activated) {
        // The flag is stored before the remote call so a value set while disconnected is not lost.
        // Example: setJavaLog(true) before the bind completes enables local Trace, hits the null
        // field and rebinds; onServiceConnected then calls setJavaLog(true) again and the service
        // receives it.
        mLogActivated = activated;
        // Runs whatever the connection state, so local logging follows the flag even when the
        // remote call fails.
        Trace.setJavaLog(mContext, activated);
        try {
            mIRemoteServiceSamsung.setJavaLog(activated);
            Log.d("addonmanager", "Service bind OK ");
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO RemoteException =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e("addonmanager", "Service bind KO NullPointerException =>" + e.toString());
            e.printStackTrace();
            // When called from onServiceConnected the field is already set, so this rebind only
            // happens for direct calls made while unbound.
            bindToService(mContext);
        }
    }

    @Override
    public boolean setLockKeyCodes(String keyCodes) {
        boolean resultSetLockKeyCodes = false;

        try {
            // keyCodes is a single String that is passed through unparsed; its format is left to
            // the service.
            resultSetLockKeyCodes = mIRemoteServiceSamsung.setLockKeyCodes(keyCodes);
            Log.d("addonmanager", "Service bind OK =>" + resultSetLockKeyCodes);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultSetLockKeyCodes;
    }

    @Override
    public boolean setTimeZone(String zone) {
        boolean resultSetTimeZone = false;

        try {
            // The zone string is forwarded unchecked. A failed or unbound call returns false and
            // changes nothing on this side.
            resultSetTimeZone = mIRemoteServiceSamsung.setTimeZone(zone);
            Log.d("addonmanager", "Service bind OK =>" + resultSetTimeZone);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultSetTimeZone;
    }
    
    @Override
    public boolean setUnknownSources(boolean allow) {
        boolean resultSetUnknownSource = false;

        try {
            // The allow flag is forwarded as is. The unbound case rebinds and returns false.
            resultSetUnknownSource = mIRemoteServiceSamsung.setUnknownSources(allow);
            Log.d("addonmanager", "Service bind OK =>" + resultSetUnknownSource);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultSetUnknownSource;
    }
    
    @Override
    public boolean synchroDate(int gmt, String poolServer) {
        boolean resultSynchroDate = false;

        try {
            // gmt and poolServer go together in one remote call, with no range check on gmt here.
            resultSynchroDate = mIRemoteServiceSamsung.synchroDate(gmt, poolServer);
            Log.d("addonmanager", "Service bind OK =>" + resultSynchroDate);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultSynchroDate;
    }

    /**
     * <<<< AIDL >>>>
     * Uninstalls a package. 
     * @param PackageName Name of the Package
     * @return boolean Success/Failure
     */
    @Override
    public boolean uninstallApplication(String PackageName) {
        boolean resultUninstallApplication;
        try {
            // Traces both failures and returns false. An unbound call does not request a new bind,
            // unlike installApplication.
            resultUninstallApplication = mIRemoteServiceSamsung.uninstallApplication(PackageName);
        } catch (RemoteException e) {
            Trace.e("AddonSamung.java", "uninstallApplication", "RemoteException AILDL Service bind KO =>" + e.toString());
            resultUninstallApplication = false;
        } catch (NullPointerException e) {
            Trace.e("AddonSamung.java", "uninstallApplication", "NullPointerException AILDL  Service bind KO =>" + e.toString());
            resultUninstallApplication = false;
        }
        return resultUninstallApplication;
    }

    /**
     * <<<< AIDL >>>>
     * Uninstalls a certificate. 
     * @param alias The certificates Alias 
     * @return boolean Success/Failure
     */
    @Override
    public boolean uninstallCertificate(String alias) {
        boolean resultUninstallCertificate;
        try {
            // Same handling as uninstallApplication: false on either failure and no rebind.
            resultUninstallCertificate = mIRemoteServiceSamsung.uninstallCertificate(alias);
        } catch (RemoteException e) {
            Trace.e("AddonSamung.java", "uninstallCertificate", "RemoteException AILDL Service bind KO =>" + e.toString());
            resultUninstallCertificate = false;
        } catch (NullPointerException e) {
            Trace.e("AddonSamung.java", "uninstallCertificate", "NullPointerException AILDL  Service bind KO =>" + e.toString());
            resultUninstallCertificate = false;
        }
        return resultUninstallCertificate;
    }

    @Override
    public boolean isAddonInstalled() {
        // Returns true without contacting the service, so it stays true even while the binding is
        // down.
        return true;
    }

    @Override
    public boolean allowApplicationUninstall(String packageName) {
        boolean resultAllowApplicationUninstall = false;

        try {
            // allowApplicationUninstall and forbidApplicationUninstall below are separate remote
            // calls rather than one call with a flag. Each returns false when unbound and starts a
            // new bind.
            resultAllowApplicationUninstall = mIRemoteServiceSamsung.allowApplicationUninstall(packageName);
            Log.d("addonmanager", "Service bind OK =>" + resultAllowApplicationUninstall);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultAllowApplicationUninstall;
    }

    @Override
    public boolean forbidApplicationUninstall(String packageName) {
        boolean resultForbidApplicationUninstall = false;

        try {
            resultForbidApplicationUninstall = mIRemoteServiceSamsung.forbidApplicationUninstall(packageName);
            Log.d("addonmanager", "Service bind OK =>" + resultForbidApplicationUninstall);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultForbidApplicationUninstall;
    }

    @Override
    public boolean allowApplicationAutoUpdate(String packageName) {
        boolean resultAllowApplicationAutoUpdate = false;

        try {
            // Like the uninstall pair above, allow and forbid for auto-update are separate remote
            // methods with the same false-and-rebind handling when unbound.
            resultAllowApplicationAutoUpdate = mIRemoteServiceSamsung.allowApplicationAutoUpdate(packageName);
            Log.d("addonmanager", "Service bind OK =>" + resultAllowApplicationAutoUpdate);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultAllowApplicationAutoUpdate;
    }

    @Override
    public boolean forbidApplicationAutoUpdate(String packageName) {
        boolean resultForbidApplicationAutoUpdate = false;

        try {
            // The last of the pass-through methods. A binder error is logged and returns false
            // without a rebind, and an unbound call rebinds silently.
            resultForbidApplicationAutoUpdate = mIRemoteServiceSamsung.forbidApplicationAutoUpdate(packageName);
            Log.d("addonmanager", "Service bind OK =>" + resultForbidApplicationAutoUpdate);
        } catch (RemoteException e) {
            Log.e("addonmanager", "Service bind KO =>" + e.toString());
            e.printStackTrace();
        } catch (NullPointerException e) {
            bindToService(mContext);
        }

        return resultForbidApplicationAutoUpdate;
    }

}
