/*
 * Wraps a bound AIDL service that lives in one of two installed packages and forwards each call to
 * it over Binder. getInstance builds one shared instance on the application context. The
 * constructor picks the target package from the installed list, creates the ServiceConnection and
 * starts an asynchronous bind. onServiceConnected stores the proxy in mIRemoteAddonAfw and fires
 * the one-shot callback registered through setCallback, which marks when forwarding calls can
 * reach the service. Each forwarding method catches RemoteException and NullPointerException and
 * gives the caller a preset default; on a NullPointerException, which a call on a still-null proxy
 * raises, it also requests a new bind.
 */
package com.almevel.afw;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.almevel.afw.manager.R;
import com.almevel.common.Result;
import com.almevel.common.WifiProfile;
import com.almevel.common.WifiProfileV2;

import java.util.ArrayList;
import java.util.List;

/**
 * this class is used to access AddonAfw service
 */
@SuppressWarnings("unused")
public class AddonAfwManager {

    /**
     *  ServiceConnectedCallback
     */
    public interface ServiceConnectedCallback{
        /**
         *  serviceConnected
         */
        void serviceConnected();
    }

    protected static final String TAG = "AddonAfwManager";
    /**
     * Both packages expose the same service class, so the two bind targets differ only in package
     * name.
     */
    public static final String ADDON_AFW_PACKAGE_NAME = "com.almevel.afw";
    public static final String CLYD_DPC_PACKAGE_NAME = "com.almevel.clyddpc";
    public static final String ADDON_AFW_SERVICE_NAME = "com.almevel.afw.RemoteService";

    /**
     * Shared instance handed out by getInstance. It is volatile so the unlocked first null check
     * in getInstance sees a fully built object once another thread has created it under the class
     * lock.
     */
    protected static volatile AddonAfwManager sAddonAfwManager = null;

    /**
     * Holds the application context when the instance comes from getInstance. It stays null for
     * the no-argument constructor, whose instance never binds because its package and service
     * names also stay null.
     */
    protected Context mContext ;
    /**
     * Kept in a field so clear can pass the same connection object to unbindService; clear then
     * sets it to null on the instance it drops.
     */
    protected ServiceConnection mConnection = null;
    /**
     * Pending one-shot callback. launchCallback runs it and then clears it, so each registration
     * fires at most once.
     */
    protected ServiceConnectedCallback serviceConnectedCallback = null;

    /**
     * Filled in by setAfwPackageAndServiceName. It stays null when neither package is installed,
     * and bindToService then does nothing.
     */
    private String mAfwPackageName = null;
    private String mAfwServiceName = null;

    /**
     * Binder proxy, set in onServiceConnected and reset to null in onServiceDisconnected. Every
     * forwarding method calls it without a null check and relies on its NullPointerException
     * handler when the proxy is not set.
     */
    private IRemoteService mIRemoteAddonAfw = null ;

    /**
     * Creates an unbound instance.
     */
    public AddonAfwManager() {}

    /**
     * @param context the context
     */
    public AddonAfwManager (final Context context) {
        Log.i(TAG,"AddonAfwManager new instance");
        // Stored before binding because every NullPointerException handler later passes this
        // context to bindToService to ask for a new bind.
        mContext = context;

        // two package names => one depending of MC app that is installed
        setAfwPackageAndServiceName(context);

        // Must exist before bindToService runs, since the bind passes this object to bindService
        // and later callbacks arrive through it.
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                Log.i(TAG,"AddonAfwManager onServiceConnected set mIRemoteAddonAfw");
                // Generated AIDL asInterface returns null for a null binder, which is why the
                // version probe below is guarded.
                mIRemoteAddonAfw = IRemoteService.Stub.asInterface(service);

                if (null != mIRemoteAddonAfw)
                {
                    try
                    {
                        // This version probe only logs. A RemoteException from it is printed, but
                        // the proxy stays assigned and the callback below still runs.
                        Log.i(TAG, "AddonAfwManager  Value from AIDL " + mIRemoteAddonAfw.getVersion());
                    }
                    catch (RemoteException rae) { rae.printStackTrace();}
                }

                // Runs after the proxy has been assigned, so the callback can call the wrappers
                // straight away. Only the callback pending at connect time is run. One set while
                // connected is run at once by setCallback.
                launchCallback();
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                Log.i(TAG,"AddonAfwManager onServiceDisconnected");
                // After a disconnect the pending callback is left as it is. The next forwarding
                // call hits the null proxy, catches the NullPointerException and asks for a new
                // bind.
                mIRemoteAddonAfw = null ;
            }
        };

        bindToService(context);
    }

    /**
     * @param context the context
     */
    private void bindToService(final Context context){
        // Called from the constructor and from every NullPointerException handler. It does nothing
        // while either name is null, which covers a device with neither package installed and the
        // no-argument constructor.
        Log.i(TAG,"AddonAfwManager::bindToService mAfwPackageName="+mAfwPackageName);
        // do not hard coded => need to spy first if MC app is installed
        if(mAfwPackageName!=null && mAfwServiceName!=null) {
            final Intent intent = new Intent().setClassName(mAfwPackageName, mAfwServiceName);
            Log.i(TAG,"AddonAfwManager::bindToService bind to "
                    + mAfwPackageName
                    + "/"
                    + mAfwServiceName);
            // BIND_AUTO_CREATE starts the service if it is not running. The boolean result of
            // bindService is ignored, so a bind that fails shows only as a proxy that stays null
            // and as a rebind attempt on each later call.
            context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * @param context the context
     */
    private void setAfwPackageAndServiceName(final Context context)
    {
        // Scans the installed packages once. A match on CLYD_DPC_PACKAGE_NAME is recorded and the
        // loop continues, while a match on ADDON_AFW_PACKAGE_NAME is recorded and ends the loop.
        // The ADDON_AFW package therefore wins whenever both are present. Example: for the order
        // [dpc, addon] the DPC match is set first and then overwritten. For [addon, dpc] the loop
        // stops at the add-on before the DPC entry is reached.
        final PackageManager packageManager = context.getPackageManager();
        final List<PackageInfo> lstPackageInfo = packageManager
                .getInstalledPackages(0);
        for (int i = 0; i < lstPackageInfo.size(); i++) {
            final PackageInfo packageInfo = lstPackageInfo.get(i);
            if(packageInfo.packageName.equals(CLYD_DPC_PACKAGE_NAME))
            {
                mAfwPackageName = CLYD_DPC_PACKAGE_NAME;
                mAfwServiceName = ADDON_AFW_SERVICE_NAME;
            }
            else if(packageInfo.packageName.equals(ADDON_AFW_PACKAGE_NAME))
            {
                mAfwPackageName = ADDON_AFW_PACKAGE_NAME;
                mAfwServiceName = ADDON_AFW_SERVICE_NAME; // same name for the moment
                break ;
            }
        }

        Log.i(TAG,"AddonAfwManager::setAfwPackageAndServiceName "
                + mAfwPackageName +"/"+mAfwServiceName);
    }

    /**
     * @return String PackageName
     */
    public String getAfwAddonPackageName(){
        // Returns the package chosen at construction. It is null if neither package was installed
        // or the no-argument constructor was used.
        return mAfwPackageName;
    }

    /**
     * @param context the context
     * @return AddonAfwManager
     */
    public static AddonAfwManager getInstance(final Context context) {
        // Lazily creates the shared manager with double-checked locking. The outer check skips the
        // lock once an instance exists, and the inner check stops two threads that both saw null
        // from each creating a manager and a bind.
        Log.i(TAG,"getInstance AIDL");

        // With no existing instance and a null context nothing is created and null is returned. A
        // later call with a context will still create the instance.
        if (sAddonAfwManager == null && null != context) {
            Log.i(TAG,"getInstance create AIDL");
            // The application context is used so the shared manager, which lives until clear,
            // holds no reference to the Activity or Service the caller passed in.
            final Context appContext = context.getApplicationContext();
            synchronized (AddonAfwManager.class) {
                if (sAddonAfwManager == null) {
                    Log.i(TAG,"AddonAfwManager::getInstance return new AddonAfwManager AIDL");
                    sAddonAfwManager = new AddonAfwManager(appContext);
                }
            }
        }
        // On the call that creates the instance the bind has not completed yet. This getVersion
        // therefore finds a null proxy, returns an empty string and calls bindToService a second
        // time.
        if (sAddonAfwManager != null) {
            Log.i(TAG, "AddonAfwManager::getInstance AIDL " + sAddonAfwManager.getVersion());
        }
        return sAddonAfwManager;
    }

    /**
     * @param appContext the context
     */
    public static void clear(final Context appContext) {
        // Unbinds and forgets the shared instance, so the next getInstance builds a new manager
        // that scans packages and binds again. The connection was bound through the application
        // context in getInstance, so that is the context to pass here. A null shared instance
        // makes this a no-op.
        Log.i(TAG,"clear() AIDL");
        if(null != sAddonAfwManager && sAddonAfwManager != null) {
            if (sAddonAfwManager.mConnection != null) {
                appContext.unbindService(sAddonAfwManager.mConnection);
            }
            sAddonAfwManager.mConnection = null;
            sAddonAfwManager = null;
        }
    }

    /**
     * Runs the pending callback on the calling thread: the thread that delivers
     * onServiceConnected, or the thread that calls setCallback while already connected.
     */
    protected void launchCallback() {
        if(serviceConnectedCallback!=null) {
            Log.i(TAG,"launchCallback()");
            serviceConnectedCallback.serviceConnected();
            // Cleared after the call rather than before it. If serviceConnected throws, the
            // callback stays pending and runs again on the next connect or setCallback.
            serviceConnectedCallback = null;
        }
    }

    /**
     * @param serviceConnectedCallback the callback
     */
    public void setCallback(final ServiceConnectedCallback serviceConnectedCallback) {
        Log.d(TAG,"AddonAfwManager setCallback  ServiceConnectedCallback");
        // Replaces any callback still pending. Only one caller can wait for the connection at a
        // time. When the service is already connected, no connect is coming, so it runs now.
        this.serviceConnectedCallback = serviceConnectedCallback;
        if (mIRemoteAddonAfw != null) {
            launchCallback();
        }
    }

    /**
     * @param context the context
     * @param addonAfwPackageName the name of the package to check
     * @return boolean
     */
    public static Boolean IsAddonAfwInstalled(final Context context, final String addonAfwPackageName) {

        // Checks one package by asking PackageManager for its info; NameNotFoundException means
        // the package is not installed and gives false. It reads no instance state, so it can be
        // called before getInstance. The returned Boolean is never null.
        Boolean isAfwAddonInstalled = false;
        final PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getPackageInfo(
                    addonAfwPackageName,
                    PackageManager.GET_META_DATA);
            isAfwAddonInstalled = true;
        } catch (final PackageManager.NameNotFoundException anfe)
        {
            isAfwAddonInstalled = false;
        }

        Log.d(TAG,"AddonAfwManager isAddonAfwInstalled ="
                +isAfwAddonInstalled
                +" for addonAfwPackageName="
                +addonAfwPackageName);
        return isAfwAddonInstalled ;
    }

    /**
     * @param context the context
     * @return boolean
     */
    public static Boolean IsClydDpcInstalled(final Context context)
    {
        // Same lookup as IsAddonAfwInstalled, fixed to CLYD_DPC_PACKAGE_NAME. It reports only that
        // the package exists, not that it was chosen as the bind target; the other package takes
        // that role when both are installed.
        Boolean isClydDpcInstalled = false;
        final PackageManager packageManager = context.getPackageManager();

        try {
            packageManager.getPackageInfo(
                    CLYD_DPC_PACKAGE_NAME,
                    PackageManager.GET_META_DATA);
            isClydDpcInstalled = true;
        } catch (final PackageManager.NameNotFoundException anfe) {
            isClydDpcInstalled = false;
        }

        Log.d(TAG,"AddonAfwManager isClydDpcInstalled ="
                +isClydDpcInstalled
                +" for ="
                +CLYD_DPC_PACKAGE_NAME);

        return isClydDpcInstalled ;
    }

    // START ADDON METHODS ///////////////////////////////////////////////////////////////////////////////

    /**
     * Get the name of the current instance of this service
     *
     * @return name of the service if all is ok, else an empty string
     */
    public String getName() {
        // Pattern shared by the forwarding methods below. The default is set first and replaced
        // only by a successful call. A RemoteException leaves the default. A NullPointerException
        // from a null proxy leaves the default and asks for a rebind. The rebind is asynchronous
        // and the call is not retried, so a later call may succeed.
        String name = "";

        Log.d(TAG,"AddonAfwManager getName START ");
        try {
            name = mIRemoteAddonAfw.getName();
            Log.d(TAG,"AddonAfwManager getName Service bind OK =>"+name);

        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service bind KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG,"Service bind KO => NullPointerException"+npe.toString());
            // Only a bind request. This invocation still returns the empty default, because the
            // proxy arrives later through onServiceConnected.
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }

        Log.d(TAG,"AddonAfwManager getVersion END " +
                " version="+name);

        return name;
    }

    /**
     * Gets version of the Service.
     *
     * @return version of the Service
     */
    public String getVersion() {
        // Also called by getInstance right after creation. An empty string means the proxy was not
        // connected or the call failed; it does not mean the service reported an empty version.
        String version = "";

        Log.d(TAG,"AddonAfwManager::getVersion START ");
        try {
            version = mIRemoteAddonAfw.getVersion();
            Log.d(TAG,"AddonAfwManager getVersion Service bind OK =>"+version);

        } catch (final RemoteException remoteException) {
            Log.e(TAG,"AddonAfwManager::Service bind KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG,"AddonAfwManager::Service bind KO => NullPointerException"+npe.toString());
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }

        Log.d(TAG,"AddonAfwManager::getVersion END " +
                " version="+version);

        return version;
    }

    /**
     * Disable kiosk mode
     */
    public boolean disableKioskMode() {

        // false covers both a refusal by the service and any failure to reach it, so the two
        // cannot be told apart from the return value alone.
        boolean status = false;

        try {
            status = mIRemoteAddonAfw.disableKioskMode();
            Log.d(TAG,"AddonAfwManager disableKioskMode Service bind OK =>"+status);

        } catch (final RemoteException exception) {
            Log.e(TAG,"Service disableKioskMode KO =>"+exception.toString());
            exception.printStackTrace();

        } catch (final NullPointerException npe)
        {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * Put the device in the kiosk mode for a single app
     *
     * @param packageName name of packagename
     */
    public boolean enableKioskMode(final String packageName) {

        // packageName goes to the service unchanged. Any check on it happens remotely, and false
        // also comes back when the request was never sent.
        boolean status = false;

        Log.d(TAG,"AddonAfwManager enableKioskMode start for "+packageName);
        try {
            status = mIRemoteAddonAfw.enableKioskMode(packageName);
            Log.d(TAG,"AddonAfwManager enableKioskMode Service bind OK =>"+status);

        } catch (final RemoteException exception) {
            Log.e(TAG,"Service enableKioskMode KO =>"+exception.toString());
            exception.printStackTrace();

        } catch (final NullPointerException npe)
        {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * Set browser
     *
     * @param packageName name of packagename
     */
    public Result setPreferredBrowser(final String packageName) {

        // Starts from a fresh Result, so a call that never reaches the service returns an object,
        // not null, and callers can read its fields directly.
        Result result = new Result();

        Log.d(TAG,"AddonAfwManager setPreferredBrowser start for "+packageName);
        try {
            result = mIRemoteAddonAfw.setPreferredBrowser(packageName);
            Log.d(TAG,"AddonAfwManager setPreferredBrowser Service bind OK =>"
                    +result.status);

        } catch (final RemoteException exception) {
            Log.e(TAG,"Service setPreferredBrowser KO =>"+exception.toString());
            exception.printStackTrace();

        } catch (final NullPointerException npe)
        {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * restore browser
     */
    public Result restorePreferredBrowser() {

        // Counterpart to setPreferredBrowser with the same fresh-Result default. It takes no
        // argument and forwards a single call.
        Result result = new Result();

        Log.d(TAG,"AddonAfwManager restorePreferredBrowser start");
        try {
            result = mIRemoteAddonAfw.restorePreferredBrowser();
            Log.d(TAG,"AddonAfwManager restorePreferredBrowser Service bind OK =>"
                    +result.status);

        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service restorePreferredBrowser KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Check if the application is the device owner.
     *
     * @return true if the currently running application is the device owner.
     */
    public boolean isDeviceOwner() {
        // false is also returned when the proxy is null or the call fails, so a false here does
        // not prove that device ownership is absent.
        boolean status = false;
        Log.d(TAG,"AddonAfwManager isDeviceOwner start");
        try {
            status = mIRemoteAddonAfw.isDeviceOwner();
            Log.d(TAG,"AddonAfwManager isDeviceOwner Service bind OK =>"+status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service isDeviceOwner KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * Set visible app names
     *
     * @param packageNames array with packagenames
     */
    public boolean setVisiblePackageNames(final String[] packageNames) {
        // The array is handed to the service without copying or checking its entries; false is the
        // result for an unbound or failing call.
        boolean status = false;
        Log.d(TAG,"AddonAfwManager setVisiblePackageNames start");
        try {
            status = mIRemoteAddonAfw.setVisiblePackageNames(packageNames);
            Log.d(TAG,"AddonAfwManager setVisiblePackageNames Service bind OK =>"+status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service setVisiblePackageNames KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * Allow or disallow agent status bar expansion
     *
     * @param expansion value of expansion
     */
    public boolean allowAgentStatusBarExpansion(final boolean expansion) {
        // The public name differs from the remote one: the flag goes unchanged to the service's
        // allowStatusBarExpansion.
        boolean status = false;
        Log.d(TAG,"AddonAfwManager allowAgentStatusBarExpansion start");

        try {
            status = mIRemoteAddonAfw.allowStatusBarExpansion(expansion);
            Log.d(TAG,"AddonAfwManager allowAgentStatusBarExpansion Service bind OK =>"+status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service allowAgentStatusBarExpansion KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * Set lock tasks features
     *
     * @param flags value of flags
     */
    public boolean setLockTaskFeatures(final int flags) {
        // flags is forwarded as an int bit set with no validation, so any combination of bits
        // reaches the service unchanged.
        boolean status = false;
        Log.d(TAG,"AddonAfwManager setLockTaskFeatures start");

        try {
            status = mIRemoteAddonAfw.setLockTaskFeatures(flags);
            Log.d(TAG,"AddonAfwManager setLockTaskFeatures Service bind OK =>"+status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service setLockTaskFeatures KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * Installs an .apk application.
     *
     * @param apkPath absolute path of the .apk file
     * @return false if the apk file does not exist or if an error occurred during
     * install, true otherwise
     **/
    public boolean installApplication(final String apkPath) {
        // A false caused by a null proxy means the request was never sent. The rebind it triggers
        // does not resend it, so the caller must call again once connected.
        boolean status = false;
        Log.d(TAG,"AddonAfwManager installApplication start with "+apkPath);

        try {
            status = mIRemoteAddonAfw.installApplication(apkPath);
            Log.d(TAG,"AddonAfwManager installApplication Service bind OK =>"+status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service installApplication KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * Uninstall the package given in parameter.
     *
     * @param packageName packagename of the application to uninstall
     * @return true if the application was successfully uninstalled
     **/
    public boolean uninstallApplication(final String packageName) {
        // Same rule as installApplication: after a null-proxy failure nothing was uninstalled, and
        // the package stays until a later call succeeds.
        boolean status = false;
        Log.d(TAG,"AddonAfwManager uninstallApplication start");

        try {
            status = mIRemoteAddonAfw.uninstallApplication(packageName);
            Log.d(TAG,"AddonAfwManager uninstallApplication Service bind OK =>"+status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service uninstallApplication KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }


    /**
     * Set system permissions
     *
     * @param list list of permission
     */
    public boolean setPermissions(final String list) {
        // list is a single string passed through as is, with no parsing here. This method also
        // prints the NullPointerException stack and logs the final status, so an unbound call
        // leaves more log output than most wrappers.
        Log.d(TAG,"AddonAfwManager setPermissions start");
        boolean status = false;
        try {
            status = mIRemoteAddonAfw.setPermissions(list);
            Log.d(TAG,"AddonAfwManager setPermissions Service bind OK =>"+status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service setPermissions RemoteException KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            Log.e(TAG,"Service setPermissions NullPointerException KO =>"+npe.toString());
            npe.printStackTrace();
            bindToService(mContext);
        } catch (final Exception exception) {
            Log.e(TAG,"Service setPermissions Exception KO =>"+exception.toString());
            exception.printStackTrace();
        }
        Log.d(TAG,"AddonAfwManager setPermissions ends result="+status);
        return status;
    }

    /**
     * Wipe AFW resources
     *
     */
    public boolean wipeData() {
        // No arguments; the boolean comes from the service. false also stands for an unbound
        // proxy, so false alone does not tell whether any data was removed.
        Log.d(TAG,"AddonAfwManager wipeData start");
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.wipeData();
            Log.d(TAG,"AddonAfwManager wipeData Service bind OK =>"+result);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service wipeData KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe){
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Set the device password
     *
     */
    public boolean setPassword(final String password) {
        // The new password is sent to the service but written to no log line here; only the start
        // marker and the boolean result are logged.
        Log.d(TAG,"AddonAfwManager setPassword start");
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.setPassword(password);
            Log.d(TAG,"AddonAfwManager setPassword Service bind OK =>"+result);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service setPassword KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe){
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Set password policies
     *
     */
    public boolean setPolicies(final int passwordMinimumLength,final int passwordMinimumQuality) {
        // Both ints go to the service in the order length, then quality. Neither value is
        // range-checked here.
        Log.d(TAG,"AddonAfwManager setPolicies start");
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.setPolicies(passwordMinimumLength,passwordMinimumQuality);
            Log.d(TAG,"AddonAfwManager setPolicies Service bind OK =>"+result);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service setPolicies KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe){
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Set maximum attempts for wrong password
     *
     */
    public boolean setMaxFailedPw(final int maximumFailedPassword) {
        // The attempt count is forwarded as given. Zero or negative values are not filtered before
        // they reach the service.
        Log.d(TAG,"AddonAfwManager setMaxFailedPw start");
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.setMaxFailedPw(maximumFailedPassword);
            Log.d(TAG,"AddonAfwManager setMaxFailedPw Service bind OK =>"+result);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service setMaxFailedPw KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe){
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Lock the device
     *
     */
    public boolean lockNow() {
        // false is the failure value, so a lock request that never reached the service reads the
        // same as one the service rejected.
        Log.d(TAG,"AddonAfwManager lockNow start");
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.lockNow();
            Log.d(TAG,"AddonAfwManager lockNow Service bind OK =>"+result);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service lockNow KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe){
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Check if password policies are respected
     *
     */
    public boolean isActivePasswordSufficient() {
        // false on failure, so when the service cannot be asked the current password reads as
        // insufficient.
        Log.d(TAG,"AddonAfwManager isActivePasswordSufficient start");
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.isActivePasswordSufficient();
            Log.d(TAG,"AddonAfwManager isActivePasswordSufficient Service bind OK =>"+result);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service isActivePasswordSufficient KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe){
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Get maximum password attempts before wipe
     *
     */
    public int getMaximumFailedPasswordsForWipe() {
        Log.d(TAG,"AddonAfwManager getMaximumFailedPasswordsForWipe start");
        // -1 is the failure value, so callers can tell a failed call apart from a zero returned by
        // the service.
        int result = -1;
        try {
            result = mIRemoteAddonAfw.getMaximumFailedPasswordsForWipe();
            Log.d(TAG,"AddonAfwManager getMaximumFailedPasswordsForWipe Service bind OK =>"+result);
        } catch (final RemoteException remoteException) {
            Log.e(TAG,"Service getMaximumFailedPasswordsForWipe KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe){
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Set the addon password
     *
     * @param newAddonPassword new addon password
     * @return result
     */
    public boolean setAddonPassword(final String newAddonPassword) {
        // The new add-on password is forwarded but never logged; the log lines carry only the tag
        // and the boolean status.
        Log.d(TAG, "AddonAfwManager [ADDON_PASSWORD] setAddonPassword start");
        boolean status = false;
        try {
            status = mIRemoteAddonAfw.setAddonPassword(newAddonPassword);
            Log.d(TAG, "AddonAfwManager setAddonPassword [ADDON_PASSWORD] Service bind OK =>" + status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service setAddonPassword [ADDON_PASSWORD] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe){
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /*
    Don't allow user to start in safe mode
    */

    /**
     * @param block true or false
     * @return result
     */
    public boolean setBlockSafeMode(final boolean block) {
        // This wrapper has no catch-all. An unchecked exception other than NullPointerException
        // propagates to the caller instead of being turned into false.
        Log.d(TAG, "AddonAfwManager [ADDON_SAFE_MODE] setBlockSafeMode start");
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.setBlockSafeMode(block);
            Log.d(TAG, "AddonAfwManager setBlockSafeMode [ADDON_SAFE_MODE] Service bind OK =>" + result);
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service setBlockSafeMode [ADDON_SAFE_MODE] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        }
        return result;
    }

    /**
     * @return result
     */
    public boolean isSafeModeAllowed() {
        Log.d(TAG, "AddonAfwManager [ADDON_SAFE_MODE] isSafeModeAllowed start");
        // Defaults to true, unlike the setters. When the service cannot be asked, safe mode is
        // reported as allowed.
        boolean status = true;
        try {
            status = mIRemoteAddonAfw.isSafeModeAllowed();
            Log.d(TAG, "AddonAfwManager isSafeModeAllowed [ADDON_SAFE_MODE] Service bind OK =>" + status);
            } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service isSafeModeAllowed [ADDON_SAFE_MODE] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * @param hostname hostname
     * @param userID the id of user
     * @param proxyHost proxy host
     * @param proxyPort port of proxy
     * @param proxyBypassHosts proxyBypassHosts
     * @param proxyPacUrl proxy pack url
     * @return result
     */
    public boolean setDeviceAccount(final String hostname, final long userID, final String proxyHost, final int proxyPort,
                                    final String proxyBypassHosts, final String proxyPacUrl) {
        Log.d(TAG, "AddonAfwManager  setDeviceAccount start hostname[" + hostname + "] userId[" + userID + "]");
        // Starts as false, so a call that never reaches the service, or that fails on both
        // attempts, returns false.
        boolean status = false;
        try {
            // An empty or null proxy host counts as no proxy, so proxyPort, proxyBypassHosts and
            // proxyPacUrl are dropped on the two-argument path.
            if (proxyHost != null && !proxyHost.isEmpty() ) {
                // The proxy variant is used only when a non-empty proxy host is given. If that
                // call throws RemoteException, the plain two-argument call is tried next. A
                // RemoteException from the fallback goes to the outer catch and the method returns
                // false, the initial value.
                try {
                status = mIRemoteAddonAfw.setDeviceAccountWithProxySupport(hostname, userID, proxyHost, proxyPort, proxyBypassHosts, proxyPacUrl);
            }
                catch (RemoteException e)
                {
                    status = mIRemoteAddonAfw.setDeviceAccount(hostname, userID);
                }
            } else {
                status = mIRemoteAddonAfw.setDeviceAccount(hostname, userID);
            }
            Log.d(TAG, "AddonAfwManager setDeviceAccount [ANDROID_ID] Service bind OK =>" + status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager setDeviceAccount [ANDROID_ID] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * @param hostname hostName
     * @param userID the id of user
     * @param deviceId device id
     * @param proxyHost proxyhost
     * @param proxyPort proxy port
     * @param proxyBypassHosts proxyBypassHosts
     * @param proxyPacUrl pacURL
     * @return return
     */
    public boolean sendEmmDeviceId(final String hostname, final long userID, final String deviceId, final String proxyHost, final int proxyPort,
                                   final String proxyBypassHosts, final String proxyPacUrl) {
        Log.d(TAG, "AddonAfwManager [ANDROID_ID] sendEmmDeviceId start");
        // Starts as false, so an unbound service or a RemoteException yields false.
        boolean status = false;
        try {
            // Unlike setDeviceAccount there is no fallback here. If the proxy variant throws
            // RemoteException, sendAndroidId is not tried and false is returned. An empty proxy
            // host takes the plain path and drops all proxy arguments.
            if( proxyHost != null && !proxyHost.isEmpty() )
            {
                status = mIRemoteAddonAfw.sendAndroidIdWithProxySupport(hostname, userID, deviceId, proxyHost, proxyPort, proxyBypassHosts, proxyPacUrl);
            }
            else
            {
                status = mIRemoteAddonAfw.sendAndroidId(hostname, userID, deviceId);
            }
            Log.d(TAG, "AddonAfwManager sendEmmDeviceId [ANDROID_ID] Service bind OK =>" + status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager sendEmmDeviceId [ANDROID_ID] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * @param permissionPolicy value long
     * @return result
     */
    public boolean setPermissionPolicy(final long permissionPolicy) {
        // The long policy value is written to the debug log and forwarded unchanged; nothing
        // checks it against a set of known values here.
        Log.d(TAG, "AddonAfwManager [APPS_PERMISSIONS] setPermissionPolicy start policy=" + permissionPolicy);
        // Starts as false, so a failed or unbound call returns false.
        boolean status = false;
        try {
            status = mIRemoteAddonAfw.setPermissionPolicy(permissionPolicy);
            Log.d(TAG, "AddonAfwManager setPermissionPolicy [APPS_PERMISSIONS] Service bind OK =>" + status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager setPermissionPolicy [APPS_PERMISSIONS] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * @param listOfPermissions value of permissions
     * @return result
     */
    public boolean saveAndSetAppsPermissions(final String listOfPermissions) {
        // The whole permission list is written into the start log line before it is forwarded, so
        // its content shows up in the debug log.
        Log.d(TAG, "AddonAfwManager [APPS_PERMISSIONS] saveAndSetAppsPermissions start list=" + listOfPermissions);
        // Starts as false, so a failed or unbound call returns false.
        boolean status = false;
        try {
            status = mIRemoteAddonAfw.saveAndSetAppsPermissions(listOfPermissions);
            Log.d(TAG, "AddonAfwManager saveAndSetAppsPermissions [APPS_PERMISSIONS] Service bind OK =>" + status);
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager saveAndSetAppsPermissions [APPS_PERMISSIONS] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * @param listPermission value of permissions
     * @return result
     */
    public boolean setAppPermissions(final String listPermission) {
        Log.d(TAG, "AddonAfwManager [APPS_PERMISSIONS] setAppPermissions start");
        // Starts as false, so a failed or unbound call returns false.
        boolean status = false;
        try {
            status = mIRemoteAddonAfw.setAppPermissions(listPermission);
            Log.d(TAG, "AddonAfwManager setAppPermissions [APPS_PERMISSIONS] Service bind OK =>" + status);
        } catch (final RemoteException|IllegalArgumentException remoteException) {
            Log.e(TAG, "AddonAfwManager setAppPermissions [APPS_PERMISSIONS] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * @param policy value int
     * @param updatestartMinutes value int
     * @param updateEndMinutes value int
     */
    public void setSystemUpdatePolicy(final int policy, final int updatestartMinutes, final int updateEndMinutes) {
        // Returns nothing, so the caller cannot tell whether the policy was applied; failures only
        // show in the log. Both minute values are forwarded as given, with no check that the start
        // comes before the end.
        Log.d(TAG, "AddonAfwManager [SYSTEM_UPDATE] setSystemUpdatePolicy start policy=" + policy);
        try {
            mIRemoteAddonAfw.setSystemUpdatePolicy(policy, updatestartMinutes, updateEndMinutes);
            Log.d(TAG, "AddonAfwManager setSystemUpdatePolicy [SYSTEM_UPDATE] Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager setSystemUpdatePolicy [SYSTEM_UPDATE] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * @param block true of false
     * @return result
     */
    public boolean setBlockDebugMode(final boolean block) {
        Log.d(TAG, "AddonAfwManager [BLOCK_DEBUG_MODE] block=" + block);
        // The success log line does not include the returned status, so only the return value
        // shows whether blocking took effect.
        boolean status = false;
        try {
            status = mIRemoteAddonAfw.setBlockDebugMode(block);
            Log.d(TAG, "AddonAfwManager [BLOCK_DEBUG_MODE] Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager [BLOCK_DEBUG_MODE] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /**
     * @return result
     */
    public String getDeviceAccount() {
        Log.d(TAG, "AddonAfwManager getDeviceAccount");
        // Returns an empty string when unbound or on RemoteException; any string the service
        // returns, null included, is passed on. There is no catch-all, so other unchecked
        // exceptions reach the caller.
        String status = "";
        try {
            status = mIRemoteAddonAfw.getDeviceAccount();
            Log.d(TAG, "AddonAfwManager getDeviceAccount");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager getDeviceAccount");
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        }
        return status;
    }

    /**
     * @param block boolean value
     * @return result
     */
    public boolean setBlockUnknownSources(final boolean block) {
        Log.d(TAG, "AddonAfwManager [BLOCK_UNKNOWN_SOURCES] block=" + block);
        boolean status = false;
        try {
            status = mIRemoteAddonAfw.setBlockUnknownSources(block);
            Log.d(TAG, "AddonAfwManager [BLOCK_UNKNOWN_SOURCES] Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager [BLOCK_UNKNOWN_SOURCES] KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return status;
    }

    /*** MDM methods  ***/

    /**
     * @param packageName packagename
     * @param block boolean value
     * @return result
     */
    public boolean setBlockUninstall(final String packageName, final boolean block) {
        Log.d(TAG, "AddonAfwManager setBlockUninstall");
        // Forwards the package and flag unchanged. Like getDeviceAccount it has no catch-all, and
        // it returns false when the request is not sent.
        boolean status = false;
        try {
            status = mIRemoteAddonAfw.setBlockUninstall(packageName, block);
            Log.d(TAG, "AddonAfwManager setBlockUninstall [BLOCK_MC_UNINSTALL]");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager setBlockUninstall [BLOCK_MC_UNINSTALL] ");
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        }
        return status;
    }

    /**
     * @param wifiProfile wifiProfile
     * @return result
     */
    public Result addWifiNetwork(final WifiProfile wifiProfile) {
        Log.d(TAG, "AddonAfwManager addWifiNetwork");
        // A fresh Result is the failure value. Whatever the service returns replaces it, so the
        // method passes on a null from the service; addWifiNetworkV2 instead replaces that null.
        Result wifiResult = new Result();
        try {
            wifiResult = mIRemoteAddonAfw.addWifiNetwork(wifiProfile);
            Log.d(TAG, "AddonAfwManager addWifiNetwork [ADD_WIFI]");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager addWifiNetwork [ADD_WIFI]");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe) {
            bindToService(mContext);
        }

        return wifiResult;
    }

    /**
     * @param ssid ssid
     * @return result
     */
    public boolean removeWifiNetwork(final String ssid) {
        Log.d(TAG, "AddonAfwManager removeWifiNetwork");
        // Removal is keyed only by the SSID string, sent as given; false covers both a failure to
        // reach the service and a negative answer.
        boolean wifiResult = false;
        try {
            wifiResult = mIRemoteAddonAfw.removeWifiNetwork(ssid);
            Log.d(TAG, "AddonAfwManager removeWifiNetwork [REMOVE_WIFI]");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager removeWifiNetwork [REMOVE_WIFI]");
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        }
        return wifiResult;
    }

    /**
     * @param wifiSSID wifiSSID
     * @return result
     */
    public Result setDefaultSsid(final String wifiSSID)
    {
        Log.d(TAG, "AddonAfwManager setDefaultSsid");
        // Both failure paths fill status.message with the same localized resource string. In the
        // RemoteException branch mContext needs no check: a RemoteException needs a bound proxy,
        // and only an instance built with a context ever binds.
        Result status = new Result();
        try
        {
            status = mIRemoteAddonAfw.setDefaultSsid(wifiSSID);
            Log.d(TAG, "AddonAfwManager setDefaultSsid ACTION_ACTIVATE");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager setDefaultSsid ACTION_ACTIVATE  RemoteException "+remoteException.getMessage());
            status.message = mContext.getString(R.string.addon_manager_remote_exception) ;
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager setDefaultSsid ACTION_ACTIVATE NullPointerException "+npe.getMessage());
            bindToService(mContext);
            // The rebind is only requested here. This call still returns the error message, and
            // the default SSID is not set. An instance from the no-argument constructor has no
            // context, so its message stays empty.
            if (mContext != null) {
                status.message = mContext.getString(R.string.addon_manager_remote_exception) ;
            }
        }
        return status;
    }

    /**
     * @return result
     */
    public Result getConfiguredSsid()
    {
        Log.d(TAG, "AddonAfwManager getConfiguredSsid");
        // Same error handling as setDefaultSsid. Either failure path puts the same resource string
        // into status.message, so callers can show it directly.
        Result status = new Result();
        try
        {
            status = mIRemoteAddonAfw.getConfiguredSsid();
            Log.d(TAG, "AddonAfwManager getConfiguredSsid [WIFI_REFRESH]");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager getConfiguredSsid [WIFI_REFRESH]  RemoteException "+remoteException.getMessage());
            status.message = mContext.getString(R.string.addon_manager_remote_exception) ;
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager getConfiguredSsid [WIFI_REFRESH] NullPointerException "+npe.getMessage());
            bindToService(mContext);
            if (mContext != null) {
                status.message = mContext.getString(R.string.addon_manager_remote_exception) ;
            }
        }
        return status;
    }

    /**
     * @return result
     */
    public boolean setLockTask()
    {
        Log.d(TAG, "AddonAfwManager setLockTask");
        // Takes no package; the overloads that take one or several package names follow. This
        // group of wrappers also prints the NullPointerException stack before asking for a rebind.
        boolean status = false;
        try
        {
            status = mIRemoteAddonAfw.setLockTask();
            Log.d(TAG, "AddonAfwManager setLockTask");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager setLockTask RemoteException");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager setLockTask NullPointerException=");
            npe.printStackTrace();
            bindToService(mContext);
        }
        Log.d(TAG, "AddonAfwManager setLockTask result="+status);
        return status;
    }

    /**
     * @param packageName packageName
     * @return result
     */
    public boolean setLockTaskWithPackage(final String packageName)
    {
        Log.d(TAG, "AddonAfwManager setLockTaskWithPackage packageName="+packageName);
        // Single-package form. The name is logged and forwarded as is, and false covers an unbound
        // proxy as well as a negative answer.
        boolean status = false;
        try
        {
            status = mIRemoteAddonAfw.setLockTaskWithPackage(packageName);
            Log.d(TAG, "AddonAfwManager setLockTaskWithPackage");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager setLockTaskWithPackage RemoteException");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager setLockTaskWithPackage NullPointerException=");
            npe.printStackTrace();
            bindToService(mContext);
        }
        Log.d(TAG, "AddonAfwManager setLockTaskWithPackage result="+status);
        return status;
    }

    /**
     * @return result
     */
    public boolean enableAllSystemApps()
    {
        Log.d(TAG, "AddonAfwManager enableAllSystemApps");
        // No arguments. false is returned both when the service reports failure and when the
        // request was never sent.
        boolean status = false;
        try
        {
            status = mIRemoteAddonAfw.enableAllSystemApps();
            Log.d(TAG, "AddonAfwManager enableAllSystemApps");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager enableAllSystemApps RemoteException");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager enableAllSystemApps NullPointerException");
            npe.printStackTrace();
            bindToService(mContext);
        }
        Log.d(TAG, "AddonAfwManager enableAllSystemApps result="+status);
        return status;
    }

    /**
     * @return result
     */
    public boolean reboot()
    {
        Log.d(TAG, "AddonAfwManager reboot");
        // When the proxy is null no reboot request is sent and false is returned.
        // isRebootAvailable can be asked first.
        boolean status = false;
        try
        {
            status = mIRemoteAddonAfw.reboot();
            Log.d(TAG, "AddonAfwManager reboot");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager reboot RemoteException");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager reboot NullPointerException");
            npe.printStackTrace();
            bindToService(mContext);
        }
        return status;
    }

    /**
     * @param packageName packageName
     * @return result
     */
    public boolean disableApplication(final String packageName)
    {
        Log.d(TAG, "AddonAfwManager disableApplication");
        // Forwards the package name unchanged. false also results when the service cannot be
        // reached, so the package state is unknown after a false.
        boolean status = false;
        try
        {
            status = mIRemoteAddonAfw.disableApplication(packageName);
            Log.d(TAG, "AddonAfwManager disableApplication");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager disableApplication RemoteException");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager disableApplication NullPointerException");
            npe.printStackTrace();
            bindToService(mContext);
        }
        return status;
    }

    /**
     * @param packageName packageName
     * @return result
     */
    public boolean enableApplication(final String packageName)
    {
        Log.d(TAG, "AddonAfwManager enableApplication");
        // Mirror of disableApplication with the same failure value and the same rebind on a null
        // proxy.
        boolean status = false;
        try
        {
            status = mIRemoteAddonAfw.enableApplication(packageName);
            Log.d(TAG, "AddonAfwManager enableApplication");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager enableApplication RemoteException");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager enableApplication NullPointerException");
            npe.printStackTrace();
            bindToService(mContext);
        }
        return status;
    }

    /**
     * @return result
     */
    public boolean isRebootAvailable()
    {
        Log.d(TAG, "AddonAfwManager isRebootAvailable");
        // false on failure, so an unreachable service reports reboot as unavailable.
        boolean status = false;
        try
        {
            status = mIRemoteAddonAfw.isRebootAvailable();
            Log.d(TAG, "AddonAfwManager isRebootAvailable");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager isRebootAvailable RemoteException");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager isRebootAvailable NullPointerException");
            npe.printStackTrace();
            bindToService(mContext);
        }
        return status;
    }

    /**
     * @param packageName packageName
     * @return result
     */
    public boolean clearApplicationUserData(final String packageName)
    {
        Log.d(TAG, "AddonAfwManager clearApplicationUserData");
        // Only the package name crosses the call. A false after a null proxy means no data was
        // cleared and the request must be repeated.
        boolean result = false;
        try
        {
            result = mIRemoteAddonAfw.clearApplicationUserData(packageName);
            Log.d(TAG, "AddonAfwManager clearApplicationUserData");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager clearApplicationUserData RemoteException");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager clearApplicationUserData NullPointerException");
            npe.printStackTrace();
            bindToService(mContext);
        }
        return result;
    }

    /**
     * @param packageName packageName
     * @return result
     */
    public boolean isApplicationDisabled(final String packageName)
    {
        Log.d(TAG, "AddonAfwManager isApplicationDisabled");
        // false is also the failure value, so an unreachable service reports every package as not
        // disabled.
        boolean status = false;
        try
        {
            status = mIRemoteAddonAfw.isApplicationDisabled(packageName);
            Log.d(TAG, "AddonAfwManager isApplicationDisabled");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager isApplicationDisabled RemoteException");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            Log.e(TAG, "AddonAfwManager isApplicationDisabled NullPointerException");
            npe.printStackTrace();
            bindToService(mContext);
        }
        return status;
    }

    /**
     * Gets mode
     *
     * @return mode int
     */
    public int getMode() {
        // Defaults to 1 rather than 0, so a failed call returns the same value as a service that
        // reports mode 1. Callers cannot tell these apart from the result alone.
        int mode = 1;
        Log.d(TAG, "AddonAfwManager getMode start");
        try {
            mode = mIRemoteAddonAfw.getMode();
            Log.d(TAG, "AddonAfwManager getMode Service bind OK =>" + mode);
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service getMode KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return mode;
    }

    /**
     * Get software list of device
     *
     * @param withVersion boolean
     * @return inventory data in string
     */
    public String softwareInventory(final boolean withVersion) {
        // withVersion is forwarded as is. On success the complete inventory string is written to
        // the debug log; on failure an empty string comes back.
        String inventoryData = "";
        Log.d(TAG, "AddonAfwManager softwareInventory start");
        try {
            inventoryData = mIRemoteAddonAfw.softwareInventory(withVersion);
            Log.d(TAG, "AddonAfwManager softwareInventory Service bind OK =>" + inventoryData);
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service softwareInventory KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return inventoryData;
    }

    // START WORK PROFILE METHODS

    /**
     * Copy a file to the work profile
     *
     * @param source String
     * @param destination String
     * @return boolean
     */
    public boolean copyFileToWorkProfile(final String source, final String destination) {
        Log.d(TAG, "AddonAfwManager copyFileToWorkProfile start");
        // Both paths are plain strings sent to the service; this process opens no file. false
        // covers an unbound proxy too.
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.copyFileToWorkProfile(source, destination);
            Log.d(TAG, "AddonAfwManager copyFileToWorkProfile Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service copyFileToWorkProfile KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Check if a file exist
     *
     * @param path path of file
     * @return int status from the service, 0 on failure
     */
    public int fileExists(final String path) {
        Log.d(TAG, "AddonAfwManager fileExists start");
        // Returns an int, not a boolean. 0 is the failure value, so a failed call looks the same
        // as a 0 from the service.
        int result = 0;
        try {
            result = mIRemoteAddonAfw.fileExists(path);
            Log.d(TAG, "AddonAfwManager fileExists Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service fileExists KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * set restrictions for work profile
     *
     * @param enable boolean
     * @param message message in string
     * @return result
     */
    public boolean setRestrictions(final boolean enable, final String message) {
        Log.d(TAG, "AddonAfwManager setRestrictions start");
        // The flag and message go to the service together; false is returned on any failure
        // handled here.
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.setRestrictions(enable, message);
            Log.d(TAG, "AddonAfwManager setRestrictions Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service setRestrictions KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * @param message message to string
     * @return result
     */
    public boolean clearUserRestriction(final String message) {
        // Exceptions are logged through their string form only, without a stack trace, unlike the
        // neighbouring wrappers.
        Log.d(TAG, "clearUserRestriction start");
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.clearUserRestriction(message);
            Log.d(TAG, "clearUserRestriction Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "clearUserRestriction RemoteException =>" + remoteException);
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            Log.e(TAG, "clearUserRestriction Exception =>" + exception);
        }
        return result;
    }

    /**
     * Install an application in the work profile
     *
     * @param apkPath String
     * @param installFlags int
     * @return result
     */
    public long installWorkApplication(final String apkPath, final int installFlags) {
        Log.d(TAG, "AddonAfwManager installWorkApplication start");
        // Returns the long from the service, with 0 on failure. Non-zero values are whatever the
        // service returns.
        long result = 0;
        try {
            result = mIRemoteAddonAfw.installWorkApplication(apkPath, installFlags);
            Log.d(TAG, "AddonAfwManager installWorkApplication Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service installWorkApplication KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }


    /**
     * Get serial of device
     *
     * @return serial
     */
    public String getSerial() {
        // Empty string on failure. The serial itself is not logged, only the start and OK markers.
        String serial = "";
        Log.d(TAG, "AddonAfwManager getSerial start");
        try {
            serial = mIRemoteAddonAfw.getSerial();
            Log.d(TAG, "AddonAfwManager getSerial Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service getSerial KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return serial;
    }

    /**
     * @param packagePolicy long value for policy
     * @return result
     */
    public boolean setWorkProfilePermissionPolicy(final long packagePolicy) {
        Log.d(TAG, "AddonAfwManager setWorkProfilePermissionPolicy start");
        // Work-profile counterpart of setPermissionPolicy, with the same false default. Unlike
        // that method it does not log the policy value.
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.setWorkProfilePermissionPolicy(packagePolicy);
            Log.d(TAG, "AddonAfwManager setWorkProfilePermissionPolicy Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service setWorkProfilePermissionPolicy KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * @param listPermission String with permissions
     * @return result
     */
    public boolean saveAndSetWorkAppsPermissions(final String listPermission) {
        Log.d(TAG, "AddonAfwManager saveAndSetWorkAppsPermissions start");
        // Work-profile counterpart of saveAndSetAppsPermissions. Unlike that method it does not
        // write the list into the log.
        boolean result = false;
        try {
            result = mIRemoteAddonAfw.saveAndSetWorkAppsPermissions(listPermission);
            Log.d(TAG, "AddonAfwManager saveAndSetWorkAppsPermissions Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service saveAndSetWorkAppsPermissions KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
        } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    // END WORK PROFILE METHODS

    /**
     * Get imei of device
     *
     * @return imei
     */
    public String getImei() {
        // Empty string on failure, and the returned value is not logged. Callers should treat an
        // empty result as unknown, not as a missing identifier.
        String imei = "";
        Log.d(TAG, "AddonAfwManager getImei start");
        try {
            imei = mIRemoteAddonAfw.getImei();
            Log.d(TAG, "AddonAfwManager getImei Service bind OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "Service getImei KO =>" + remoteException.toString());
            remoteException.printStackTrace();
        } catch (final NullPointerException npe) {
            bindToService(mContext);
         } catch (final Exception exception) {
            exception.printStackTrace();
        }
        return imei;
    }


    // END MDM METHODS
    /**
     * @param intent intent to start
     * @return result
     */
    public boolean startActivity(final Intent intent)
    {
        Log.d(TAG, "AddonAfwManager startActivity start");
        // The Intent is sent through the AIDL call, so it must be parcelable in full, extras
        // included. An extra that fails to marshal lands in the catch-all and gives false.
        boolean status = false;

        try
        {
            status = mIRemoteAddonAfw.startActivity(intent);
            Log.d(TAG, "AddonAfwManager startActivity Service bind OK");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "Service startActivity KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
        Log.d(TAG, "AddonAfwManager startActivity ends result="+status);
        return status;
    }

    /**
     * @param intent intent to start
     * @return result
     */
    public boolean startService(final Intent intent)
    {
        Log.d(TAG, "AddonAfwManager startService start");
        // Same Intent handling as startActivity: the Intent is marshalled into the call, and false
        // covers both a refused start and a failure to send it.
        boolean status = false;

        try
        {
            status = mIRemoteAddonAfw.startService(intent);
            Log.d(TAG, "AddonAfwManager startService Service bind OK");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "Service startService KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
        Log.d(TAG, "AddonAfwManager startService ends result="+status);
        return status;
    }

    /**
     * @param intent intent
     * @return result
     */
    public boolean stopService(final Intent intent)
    {
        Log.d(TAG, "AddonAfwManager stopService start");
        // Same Intent handling as startService. The result is the service's answer, or false when
        // the call did not complete.
        boolean status = false;

        try
        {
            status = mIRemoteAddonAfw.stopService(intent);
            Log.d(TAG, "AddonAfwManager stopService Service bind OK");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "Service stopService KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
        Log.d(TAG, "AddonAfwManager stopService ends result="+status);
        return status;
    }

    /**
     * @return result
     */
    public boolean startWisemoHost()
    {
        Log.d(TAG, "AddonAfwManager startWisemoHost start");
        // No arguments; same false-on-failure handling and logging as startService.
        boolean status = false;

        try
        {
            status = mIRemoteAddonAfw.startWisemoHost();
            Log.d(TAG, "AddonAfwManager startWisemoHost Service bind OK");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "Service startWisemoHost KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
        Log.d(TAG, "AddonAfwManager startWisemoHost ends result="+status);
        return status;
    }

    /**
     * @param newStatus set new status
     * @return result
     */
    public boolean setWifiEnabled(final boolean newStatus)
    {
        Log.d(TAG, "AddonAfwManager setWifiEnabled start");
        // The success log says OK whenever the call returned, whatever boolean came back. The real
        // outcome is only in status.
        boolean status = false;

        try
        {
            status = mIRemoteAddonAfw.setWifiEnabled(newStatus);
            Log.d(TAG, "AddonAfwManager setWifiEnabled Wifi status OK");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager setWifiEnabled KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
        Log.d(TAG, "AddonAfwManager setWifiEnabled ends result="+status);
        return status;
    }

    /**
     * @param simNumber sim number
     * @return result
     */
    public String getImsi(final  String simNumber)
    {
        // The fallback is the simNumber argument itself, so on failure the caller gets back
        // exactly the string it passed in.
        String result = simNumber;
        Log.d(TAG, "AddonAfwManager getImsi start");
        try
        {
            result = mIRemoteAddonAfw.getImsi(simNumber);
            Log.d(TAG, "AddonAfwManager getImsi OK");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager getImsi KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
        Log.d(TAG, "AddonAfwManager getImsi ends result="+result);
        return result;
    }

    /**
     * @param simNumber sim number of string
     * @return result
     */
    public String getIccid(final String simNumber)
    {
        // Same fallback as getImsi: the input string is returned unchanged when the service cannot
        // be reached or throws.
        String result = simNumber;
        Log.d(TAG, "AddonAfwManager Iccid start");
        try
        {
            result = mIRemoteAddonAfw.getIccid(simNumber);
            Log.d(TAG, "AddonAfwManager Iccid OK");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager Iccid KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
        Log.d(TAG, "AddonAfwManager Iccid ends result="+result);
        return result;
    }

    /**
     * @param certificatePath certificate Path
     * @param certificatePassword certificatePassword
     * @param certificateAlias certificateAlias
     * @return result
     */
    public boolean installCertificate(final String certificatePath, final String certificatePassword, final String certificateAlias)
    {
        // The certificate password is forwarded but appears in no log line; only the start, OK and
        // final status lines are written.
        Log.d(TAG, "AddonAfwManager installCertificate start");
        boolean status = false;

        try
        {
            status = mIRemoteAddonAfw.installCertificate(certificatePath, certificatePassword, certificateAlias);
            Log.d(TAG, "AddonAfwManager installCertificate OK");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager installCertificate KO =>"+remoteException.toString());
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        }
        catch (final Exception exception)
        {
            exception.printStackTrace();
        }
        Log.d(TAG, "AddonAfwManager installCertificate ends result="+status);
        return status;
    }

    /**
     * @param wifiProfileV2 wifi Profile
     * @return result
     */
    public Result addWifiNetworkV2(final WifiProfileV2 wifiProfileV2) {
        Log.d(TAG, "AddonAfwManager addWifiNetworkV2");
        // There are two failure values. A call that throws leaves the no-argument Result. A null
        // returned by the service is replaced by Result(false, "") at the end, so this method
        // never returns null.
        Result wifiResult = new Result();
        try {
            wifiResult = mIRemoteAddonAfw.addWifiNetworkV2(wifiProfileV2);
            if(wifiResult != null) {
                Log.d(TAG, "AddonAfwManager addWifiNetworkV2 [ADD_WIFI] result is "+wifiResult.status);
            } else {
                Log.d(TAG, "AddonAfwManager addWifiNetworkV2 [ADD_WIFI] result is NULL");
            }
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager addWifiNetworkV2 [ADD_WIFI]");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe) {
            bindToService(mContext);
        }

        // Only a null from the service reaches this branch, since the initial value is non-null
        // and an exception leaves it untouched.
        if(wifiResult == null)
            wifiResult = new Result(false, "");

        return wifiResult;
    }


    /**
     * @param complexity set complexity of password
     * @return result
     */
    public Result setPwdComplexity(final int complexity){
        Log.d(TAG, "AddonAfwManager setPwdComplexity");
        // Same null handling as addWifiNetworkV2, so the result is never null. complexity is
        // forwarded without range checks.
        Result setPwdComplexityResult = new Result();

        try {
            setPwdComplexityResult = mIRemoteAddonAfw.setPwdComplexity(complexity);
            if(setPwdComplexityResult != null) {
                Log.d(TAG, "AddonAfwManager setPwdComplexity result is "+setPwdComplexityResult.status);
            } else {
                Log.d(TAG, "AddonAfwManager setPwdComplexity result is NULL");
            }
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager setPwdComplexity");
            remoteException.printStackTrace();
        }
        catch (final NullPointerException npe) {
            bindToService(mContext);
        }

        if(setPwdComplexityResult == null)
            setPwdComplexityResult = new Result(false, "");

        return setPwdComplexityResult;
    }

    /**
     * @param isDisable boolean
     * @return result
     */
    public Result setKeyguardDisabled(final boolean isDisable){
        Log.d(TAG, "AddonAfwManager setKeyguardDisabled");
        // Same null replacement as addWifiNetworkV2. A RemoteException is logged by message only,
        // with no stack trace.
        Result result = new Result();

        try {
            result = mIRemoteAddonAfw.setKeyguardDisabled(isDisable);
            if(result != null) {
                Log.d(TAG, "AddonAfwManager setKeyguardDisabled result is "+result.status);
            } else {
                Log.d(TAG, "AddonAfwManager setKeyguardDisabled result is NULL");
            }

        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager setKeyguardDisabled "+remoteException.getMessage());
        }
        catch (final NullPointerException npe) {
            bindToService(mContext);
        }

        if(result == null)
            result = new Result(false, "");

        return result;
    }


    /**
     * @return result
     */
    //Fetches the first telephone number for a device.
    public Result getPhoneNumber()
    {
        Log.d(TAG, "AddonAfwManager getPhoneNumber");
        // The number comes back in Result.message, which the success log also prints. A null from
        // the service becomes Result(false, "").
        Result serviceResult = new Result();

        try {
            serviceResult = mIRemoteAddonAfw.getPhoneNumber();
            if(serviceResult != null) {
                Log.d(TAG, "AddonAfwManager getPhoneNumber result is "+serviceResult.message);
            } else {
                Log.d(TAG, "AddonAfwManager getPhoneNumber result is NULL");
            }

        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager getPhoneNumber "+remoteException.getMessage());
        }
        catch (final NullPointerException npe) {
            bindToService(mContext);
        }

        if(serviceResult == null)
            serviceResult = new Result(false, "");

        return serviceResult;
    }

    /**
     * @param packageName packageName
     * @param startTime startTime
     * @param endTime endTime
     * @return result
     */
    //Returns an estimate of the data usage of a given package for a given time frame.
    public Result getAppDataUsage(final String packageName, final long startTime, final long endTime){
        Log.d(TAG, "AddonAfwManager getAppDataUsage");
        // startTime and endTime are forwarded as given, with no check that the start precedes the
        // end. The estimate is read from Result.message.
        Result serviceResult = new Result();

        try {
            serviceResult = mIRemoteAddonAfw.getAppDataUsage(packageName, startTime, endTime);
            if(serviceResult != null) {
                Log.d(TAG, "AddonAfwManager getAppDataUsage result is "+serviceResult.message);
            } else {
                Log.d(TAG, "AddonAfwManager getAppDataUsage result is NULL");
            }

        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager getAppDataUsage "+remoteException.getMessage());
        }
        catch (final NullPointerException npe) {
            bindToService(mContext);
        }

        if(serviceResult == null)
            serviceResult = new Result(false, "");

        return serviceResult;
    }

    /**
     * @param startTime startTime
     * @param endTime endTime
     * @return result
     */
    //Returns an estimate of the data usage of the device for a given time frame.
    public Result getGlobalDataUsage(final long startTime, final long endTime){
        Log.d(TAG, "AddonAfwManager getGlobalDataUsage");
        // Device-wide form of getAppDataUsage, with the same forwarding of the time bounds and the
        // same null replacement.
        Result serviceResult = new Result();

        try {
            serviceResult = mIRemoteAddonAfw.getGlobalDataUsage(startTime, endTime);
            if(serviceResult != null) {
                Log.d(TAG, "AddonAfwManager getGlobalDataUsage result is "+serviceResult.message);
            } else {
                Log.d(TAG, "AddonAfwManager getGlobalDataUsage result is NULL");
            }

        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager getGlobalDataUsage "+remoteException.getMessage());
        }
        catch (final NullPointerException npe) {
            bindToService(mContext);
        }

        if(serviceResult == null)
            serviceResult = new Result(false, "");

        return serviceResult;
    }

    /** Setting application restrictions at runtime
     * @param packageName packageName
     * @param jsonString jsonString
     * @return result
     */
    public Result setAppRestrictions(final String packageName, final String jsonString){
        Log.d(TAG, "AddonAfwManager setAppRestrictions");
        // The JSON arrives as a raw string; nothing here parses or validates it before it reaches
        // the service.
        Result serviceResult = new Result();

        try {
            serviceResult = mIRemoteAddonAfw.setAppRestrictions(packageName, jsonString);
            if(serviceResult != null) {
                Log.d(TAG, "AddonAfwManager setAppRestrictions result is "+serviceResult.status);
            } else {
                Log.d(TAG, "AddonAfwManager setAppRestrictions result is NULL");
            }

        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager setAppRestrictions "+remoteException.getMessage());

        }
        catch (final NullPointerException npe) {
            bindToService(mContext);
        }

        if(serviceResult == null)
            serviceResult = new Result(false, "");

        return serviceResult;
    }

    /**
     *  Put the device in the kiosk mode for a multiple apps
     *
     * @param packageNames  array of string
     * @return result
     */
    public boolean setLockTaskWithPackages(final String[] packageNames)
    {
        // Multi-package form of setLockTaskWithPackage. The array is forwarded unchanged, and
        // exceptions are logged by message only.
        Log.d(TAG, "AddonAfwManager setLockTaskWithPackages start");
        boolean status = false;
        try {
            status = mIRemoteAddonAfw.setLockTaskWithPackages(packageNames);
            Log.d(TAG, "AddonAfwManager setLockTaskWithPackages OK");

        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager setLockTaskWithPackages RemoteException =>" + remoteException.getMessage());
        }
        catch (final NullPointerException npe) {
            bindToService(mContext);
        }
        catch (final Exception exception) {
            Log.e(TAG, "AddonAfwManager setLockTaskWithPackages Exception =>  " + exception.getMessage());
        }
        Log.d(TAG, "AddonAfwManager setLockTaskWithPackages ends result=" + status);
        return status;
    }

    ////////////////////////////////////////////////////////////////////

    /**
     * @return result
     */
    public List<String> getConfiguredWifiList()
    {
        // Starts with an empty ArrayList, so a failed call returns an empty list. A list from the
        // service replaces it, and a null from the service is passed on unchanged.
        List<String> serviceResult = new ArrayList<>();
        Log.d(TAG, "AddonAfwManager getConfiguredWifiList start");
        try {
            serviceResult = mIRemoteAddonAfw.getConfiguredWifiList();
            Log.d(TAG, "AddonAfwManager getConfiguredWifiList OK");
        } catch (final RemoteException remoteException) {
            Log.e(TAG, "AddonAfwManager getConfiguredWifiList RemoteException =>" + remoteException.getMessage());
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        }
        catch (final Exception exception)
        {
            Log.e(TAG, "AddonAfwManager getConfiguredWifiList Exception =>  " + exception.getMessage());
        }
        Log.d(TAG, "AddonAfwManager getConfiguredWifiList ends result=" + serviceResult);
        return serviceResult;
    }

    /**
     * @param delayInSec delayInSec
     * @return result
     */
    public boolean allowDebug(final long delayInSec)
    {
        // delayInSec is forwarded unchanged with no range check. false covers both a refusal and a
        // failure to reach the service.
        Log.d(TAG, "AddonAfwManager allowDebug start");
        boolean status = false;
        try
        {
            status = mIRemoteAddonAfw.allowDebug(delayInSec);
            Log.d(TAG, "AddonAfwManager allowDebug OK");
        }
        catch (final RemoteException remoteException)
        {
            Log.e(TAG, "AddonAfwManager allowDebug RemoteException =>" + remoteException.getMessage());
        }
        catch (final NullPointerException npe)
        {
            bindToService(mContext);
        }
        catch (final Exception exception)
        {
            Log.e(TAG, "AddonAfwManager allowDebug Exception =>  " + exception.getMessage());
        }
        Log.d(TAG, "AddonAfwManager allowDebug ends result=" + status);
        return status;
    }
}
