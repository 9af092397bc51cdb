package com.almevel.addon.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.almevel.addon.IRemoteServiceSamsungELM;
import com.almevel.common.Result;
import com.almevel.common.WifiProfile;

/**
 * Client side of the ELM add-on service. Each public method forwards one call over the AIDL binder
 * and turns every failure into a fixed default: false, null, "", 0, an empty Result, or true for
 * isSafeModeAllowed. Callers therefore cannot tell "the service said no" from "the service was
 * unreachable". A missing binder surfaces as a NullPointerException, which most methods answer by
 * starting a new bind.
 */
public class AddonSamsungELM extends AddonManager {
    /**
     * Package and class name must match the add-on exactly. bindToService builds an explicit
     * component from these two strings, so a mismatch means onServiceConnected never fires and
     * every call keeps returning its default.
     */
    public static final String ADDON_PACKAGENAME = "com.almevel.addon.samsung.elm";
    public static final String ADDON_SERVICENAME = "com.almevel.addon.RemoteServiceSamsungELM";

    /**
     * Null until onServiceConnected and again after onServiceDisconnected. Methods dereference it
     * without a check and rely on the NullPointerException catch to detect the unbound state.
     */
    private IRemoteServiceSamsungELM mIRemoteServiceSamsungELM;
    /**
     * Kept so any method can rebind after construction, since bindToService needs a Context.
     */
    private Context mContext;

    public AddonSamsungELM(Context context) {
        super(context);
        Log.i("addonmanager", "AddonSamsungELM new instance AIDL");
        mContext = context;
        // The connection object must exist before bindToService runs below, because bindService is
        // handed this same object. Every later rebind reuses it.
        mConnection = new ServiceConnection() {
            public void onServiceConnected(ComponentName className, IBinder service) 
            {
                Log.i("addonmanager", "AddonSamsungELM onServiceConnected AIDL");                    
                // Binding is asynchronous, so this is the first point where remote calls can
                // succeed. Any call made between construction and here hits the null field and
                // returns its default.
                mIRemoteServiceSamsungELM = IRemoteServiceSamsungELM.Stub.asInterface(service);
                
                // restore the log setting on the service
                setJavaLog(mLogActivated);
                
	            // Runs only after the interface is assigned and the log flag replayed, so anything
	            // it triggers can already reach the service.
	            launchCallback();
            }

            public void onServiceDisconnected(ComponentName className) 
            {
            	Log.i("addonmanager", "AddonSamsungELM onServiceDisconnected AIDL");                    
                // Clearing the reference makes the next method call throw NullPointerException,
                // which in most methods starts a rebind.
                mIRemoteServiceSamsungELM = null;
            }
        };
        
        // bind to service
        bindToService(context);
    }

    /**
     * First bind to the ELM service embedded on client device
     */
    private void bindToService(Context context)
    {
    	// Explicit component intent, so only the named add-on package can answer the bind.
    	Intent serviceIntent = new Intent().setClassName(ADDON_PACKAGENAME, ADDON_SERVICENAME);
        Log.i("addonmanager", "AddonSamsungELM bindToService to "+ADDON_PACKAGENAME+"/"+ADDON_SERVICENAME);
        // BIND_AUTO_CREATE starts the service if it is not running. The call returns before the
        // connection exists, so the method that asked for a rebind still returns its default; only
        // a later call can use the new binder.
        context.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * Activate ELM on client with the Samsung License
     * 
     * @return true if activated
     */
    public boolean activateLicenseSamsung()
    {
        boolean activate = false;
        try 
        {   
        	activate = mIRemoteServiceSamsungELM.activateLicenseSamsung();
            Log.d("addonmanager","Service bind OK =>"+activate);
        } 
        catch (RemoteException e) {
            // Unlike the other methods, a RemoteException here also starts a rebind, not just a
            // null binder.
            bindToService(mContext);
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }
        catch (NullPointerException e) {
            // Nothing is logged on this path; the caller just sees false.
            bindToService(mContext);
        }        
        catch (Exception e) {
            e.printStackTrace();
        }        
        return activate;
    }
    
    /**
     * Adds a Wi-Fi access point to the Samsung device.
     * 
     * @param wifi The Wi-Fi profile to add
     * @return Success or not
     */
    public Result addWifiNetwork(WifiProfile wifi) 
    {
        // This fresh Result is what the caller gets on any failure; it is replaced only when the
        // remote call returns.
        Result result = new Result();
        try 
        {   
            result = mIRemoteServiceSamsungELM.addWifiNetwork(wifi);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }                         
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }    
    
    /**
     * Remove a Wi-Fi access point from the Samsung device
     * 
     * @param ssid The service set identifier
     * @return Success or not
     */
    public boolean removeWifiNetwork(String ssid)
    {
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.removeWifiNetwork(ssid);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }                        
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }
    
    /**
     * Allows or unallows the user to power off the Samsung device
     * 
     * @param allow : true=allow, false=unallow
     * @return true if success
     */
    public boolean allowPowerOff(boolean allow)
    {
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.allowPowerOff(allow);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }                        
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;        
    }
    
    /**
     * Allows or unallows the user to use the Status Bar Expansion Feature.
     * 
     * @param allow : true=allow, false=unallow
     * @return true if success
     */
    public boolean allowSamsungStatusBarExpansion(boolean allow) 
    {
        boolean result = false;
        try {
            result = mIRemoteServiceSamsungELM.allowSamsungStatusBarExpansion(allow);
            // If this second call fails, result still holds the value from the first call. The
            // method can then return true even though the check never completed. A state that
            // differs from allow gives false.
            Boolean isAllowed = mIRemoteServiceSamsungELM.isStatusBarExpansionAllowed();
            if(isAllowed != allow) result = false;
            Log.d("addonmanager","Service bind OK =>"+result);
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Allows the admin app to configure the exchange account on the client device.
     * 
     * @param settings The exchange account settings
     * @return true if success
     */
    public boolean configureExchangeAccount(String settings) 
    {
        boolean result = false;
        try 
        {   
            // Nothing is logged on success. A RemoteException goes to Trace without a stack trace.
            result = mIRemoteServiceSamsungELM.configureExchangeAccount(settings);
        }
        catch (RemoteException e) {
            Trace.e("AddonSamsungELM.java", "configureExchangeAccount", "Service bind KO =>" + e.toString());
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }    
    
    /**
     * Close/kill an application by its package name
     * 
     * @param packageName package name of the application to kill
     * @return true if success
     */
    public boolean closeApplication(String packageName) 
    {        
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.closeApplication(packageName);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }
    
    /**
     * Deactivates a preloaded application by its package name.
     * @param packageName package name of the application to deactivate
     * @return true if success
     */
    public boolean disableApplication(String packageName)
    {        
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.disableApplication(packageName);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }    
    
    /**
     * Activates a preloaded application by its package name.
     * @param packageName package name of the application to activate
     * @return true if success
     */
    public boolean enableApplication(String packageName)
    {        
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.enableApplication(packageName);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }  
    
    /**
     * Disables the enabled Kiosk Mode application
     * 
     * @return true if success
     */
    public boolean disableKioskMode()
    {
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.disableKioskMode();
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }    
    
    /**
     * Enables the client kiosk Mode application based on the Package Name
     * 
     * @return true if success
     */
    public boolean enableKioskMode(String packageName)
    {
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.enableKioskMode(packageName);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }    

    /**
     *  ELM debug mode set to activated
     */
    public void setJavaLog(boolean activated)
    {
        // Stored before the remote call so the flag survives an unbound service.
        // onServiceConnected replays it through this method once the binder arrives.
        mLogActivated = activated;
        try {
            mIRemoteServiceSamsungELM.setJavaLog(activated);
            Log.d("addonmanager","Service bind OK ");
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO RemoteException =>"+e.getMessage());
        }                        
        catch (NullPointerException e) {
            Log.e("addonmanager","Service bind KO NullPointerException =>"+e.getMessage());
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
    }      
    
    /**
     *  Save ELM debug log to a file given in parameter
     */
    public void extractJavaLog(String filepath)
    {
        try {
            mIRemoteServiceSamsungELM.extractJavaLog(filepath);
            Log.d("addonmanager","Service bind OK ");
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO RemoteException =>"+e.toString());
            e.printStackTrace();
        }                        
        catch (NullPointerException e) {
            // A null binder here is only logged and no rebind is started. An extract request made
            // before the connection exists is dropped.
            Log.e("addonmanager","Service bind KO NullPointerException =>"+e.toString());
            e.printStackTrace();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
    }    
    
    /**
     *  Delete ELM debug log file on the embedded file system
     */
    public void deleteJavaLog()
    {
        try {
            mIRemoteServiceSamsungELM.deleteJavaLog();
            Log.d("addonmanager","Service bind OK ");
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO RemoteException =>"+e.toString());
            e.printStackTrace();
        }                        
        catch (NullPointerException e) {
            // Same as extractJavaLog: a null binder is logged without starting a rebind.
            Log.e("addonmanager","Service bind KO NullPointerException =>"+e.toString());
            e.printStackTrace();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
    }    
    
    /**
     * Gets the current default access point. 
     * 
     * @param accessPoint access point to query
     * @return access point APN
     */
    public String getDefaultAccesPoint(String accessPoint)
    {
        // Stays null when the call fails, so callers must handle null.
        String result = null;
        try 
        {   
            result = mIRemoteServiceSamsungELM.getDefaultAccesPoint(accessPoint);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }    
       
    /**
     * Gets the Client Name of the device
     * 
     * @return Client Name
     */
    public String getName()
    {         
        try 
        {             
            // Any failure returns null. Unlike getSerial and getDeviceName, a null binder does not
            // start a rebind here.
            return mIRemoteServiceSamsungELM.getName();
        }
        catch (RemoteException e) {
            Trace.e("AddonSamsungELM.java", "getName",  "Service bind KO =>" + e.toString());
            return null;
        }
        catch (NullPointerException e) {
            Trace.e("AddonSamsungELM.java", "getName",  "Service bind NullPointerException KO =>" + e.toString());
            return null;
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }    
        
    /**
     * Gets the serial number of the device
     * 
     * @return serial number
     */
    public String getSerial()
    {
        // Null on any failure; a null binder also starts a rebind.
        String result = null;
        try 
        {   
            result = mIRemoteServiceSamsungELM.getSerial();
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }
    
    /**
     * Gets the Device Name
     * 
     * @return Device Name
     */
    public String getDeviceName()
    {
        String result = null;
        try 
        {   
            result = mIRemoteServiceSamsungELM.getDeviceName();
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }
    
    /**
     * Gets the signed manufacturer of the device
     * 
     * @see AddonManager#getSignedManufacturer()
     */
    public String getSignedManufacturer()
    {        
        try 
        { 
            // Failure yields an empty string rather than null, so callers comparing the
            // manufacturer need no null check. A null binder does not start a rebind.
            return mIRemoteServiceSamsungELM.getSignedManufacturer();
        }
        catch (RemoteException e) {            
            Trace.e("AddonSamsungELM.java","getSignedManufacturer", "RemoteException AILDL Service bind KO =>"+e.toString());
            return "";            
        }
        catch (NullPointerException e) {
            Trace.e("AddonSamsungELM.java","getSignedManufacturer","NullPointerException AILDL  Service bind KO =>"+e.toString());
            return "";
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return "";
    }        

    /**
     * Allows the admin application to install a client application in the 
     * device in background mode
     * 
     * @param apkPath : Path of the file to install
     * @return true if success
     */
    public boolean installApplication(String apkPath) 
    {
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.installApplication(apkPath);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }        
    
    /**
     * Allows the admin application to install a certificate in the device 
     * in background mode
     * 
     * @param certiPath : The certificate
     * @param password : The certificate password
     * @param keystore : Keystore type
     * @return true if success
     */
    public boolean installCertificate(String certiPath, String password, String keystore) 
    {
        try 
        { 
            // Returns false on any failure. A null binder is traced without starting a rebind.
            return mIRemoteServiceSamsungELM.installCertificate(certiPath, password, keystore);
        }
        catch (RemoteException e) {            
            Trace.e("AddonSamsungELM.java","installCertificate", "RemoteException AILDL Service bind KO =>"+e.toString());
            return false;            
        }
        catch (NullPointerException e) {
            Trace.e("AddonSamsungELM.java","installCertificate","NullPointerException AILDL  Service bind KO =>"+e.toString());
            return false;
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return false;
    }
    
    /**
     * Checks if the admin application is already installed as administrator or not
     * 
     * @return true if check OK
     */
    public boolean isAdministrator()
    {            
        try 
        { 
            // Both failure paths return false. Only the null-binder path also rebinds, so a check
            // made before connection reports "not administrator".
            return mIRemoteServiceSamsungELM.isAdministrator();
        }
        catch (RemoteException e) {            
            Trace.e("AddonSamsungELM.java","isAdministrator", "Service bind KO AIDL=>"+e.toString());            
        }
        catch (NullPointerException e) {
            Trace.e("AddonSamsungELM.java","isAdministrator","Service bind NullPointerException KO AIDL=>"+e.toString());
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return false;
    }    
    
    /**
     * check if Samsung ELM is activated on the client device
     * 
     * @return true if activated
     */
    public boolean isLicenseSamsungActivated() 
    {
        boolean activate = false;
        try 
        {   
            activate = mIRemoteServiceSamsungELM.isLicenseSamsungActivated();
            Log.d("addonmanager","Service bind OK =>"+activate);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            // This path logs, rebinds and prints the trace. A check made at startup both reports
            // false and starts the connection.
            Log.e("addonmanager","Service bind KO =>NullPointerException "+e.toString());
            bindToService(mContext);
            e.printStackTrace();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return activate;
    }
    
    /**
     * check if the Samsung license is set on the client device
     * 
     * @return true if the license is set
     */
    public boolean isLicenseSamsungSet() 
    {
        boolean activate = false;
        try 
        {   
            // Same failure handling as isLicenseSamsungActivated: false, plus a rebind when the
            // binder is null.
            activate = mIRemoteServiceSamsungELM.isLicenseSamsungSet();
            Log.d("addonmanager","Service bind OK =>"+activate);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            Log.e("addonmanager","Service bind KO =>NullPointerException "+e.toString());
            bindToService(mContext);
            e.printStackTrace();
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return activate;
    }   

    /**
     * Returns false when unbound or on a remote error, so a false here does not prove the device
     * lacks reboot support.
     */
    public boolean isRebootAvailable()
    {
        try 
        {
            return mIRemoteServiceSamsungELM.isRebootAvailable();
        }
        catch (RemoteException e) {
            Trace.e("AddonSamsungELM.java","isRebootAvailable", "Service bind KO =>" + e.toString());
            return false;
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
            return false;
        }         
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Returns the service's answer. It is false on any failure, with a rebind only when the binder
     * was null.
     */
    public boolean reboot()
	{
        boolean reboot = false;
        try 
        {
            reboot = mIRemoteServiceSamsungELM.reboot();
            Log.d("addonmanager","Service bind OK =>"+reboot);
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }
        return reboot;
	}

    /**
     * Allows an app to set up firewall rules.
     * 
     * @param packageName : Application package name
     * @return true if success
     */
    public boolean securityProfilesFirewallAllow(String packageName) 
    {
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.securityProfilesFirewallAllow(packageName);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }    
        
    /**
     * Allows an app to deny the system firewall rules.
     * 
     * @param packageName : Application package name
     * @return true if success
     */
    public boolean securityProfilesFirewallDeny(String packageName) 
    {
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.securityProfilesFirewallDeny(packageName);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }    
    
    /**
     * Installs the admin application as administrator (become device admin)
     * 
     * @return true if success
     */
    public boolean setAdministrator()
    {
        return setAdministrator(false);
    }
    
    /**
     * Installs the admin application as administrator (become device admin) and wait for result
     * 
     * @return true if install as administrator is successful
     */
    public boolean setAdministratorAndWaitForResult()
    {
        return setAdministrator(true);
    }
    
    /**
     * Shared body of the two public variants; waitForResult only selects which remote call is
     * made. Neither failure path rebinds, so calling this before the connection completes simply
     * returns false.
     */
    private boolean setAdministrator(boolean waitForResult)
    {
        try 
        {
            // Traced on every call with the chosen mode, so the log shows which variant ran.
            Trace.i("AddonSamsungELM.java","setAdministrator", "call remote setAdministrator waitForResult="+waitForResult);
            
            if (waitForResult) {
                return mIRemoteServiceSamsungELM.setAdministratorAndWaitForResult();
            }
            else {
                return mIRemoteServiceSamsungELM.setAdministrator();
            }
        }
        catch (RemoteException e) {
            Trace.e("AddonSamsungELM.java","setAdministrator", "setAdministrator Service bind KO =>" + e.toString());
            return false;
        }        
        catch (NullPointerException e) {
            Trace.e("AddonSamsungELM.java","setAdministrator", "setAdministrator Service bind NullPointerException KO =>" + e.toString());
            return false;
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return false;        
    }
    
    /**
     * Blocks or unblocks the USB media feature on the client device. 
     * 
     * @param block : true to block, false to unblock
     * @return true if success
     */
    public boolean setBlockUSB(boolean block)
    {
        boolean result = false;
        try 
        {
            result = mIRemoteServiceSamsungELM.setBlockUSB(block);
            Log.d("addonmanager","Service bind OK =>"+result);
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }                 
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Enables or unenables the Safe Mode on the client device. 
     * 
     * @param block : true to block, false to unblock
     * @return true if success
     */
    public boolean setBlockSafeMode(boolean block)
    {
        boolean result = false;
        try 
        {
            result = mIRemoteServiceSamsungELM.setBlockSafeMode(block);
            Log.d("addonmanager","Service bind OK =>"+result);
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }                 
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Checks if the Safe Mode is allowed on the client device. 
     * 
     * @return : safe mode status
     */
    public boolean isSafeModeAllowed()
    {
        // Defaults to true, unlike the setters. Any failure reports safe mode as allowed.
        boolean result = true;
        try 
        {
            result = mIRemoteServiceSamsungELM.isSafeModeAllowed();
            Log.d("addonmanager","Service bind OK =>"+result);
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }                 
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }    

    /**
     * Blocks or unblocks the OS Update feature on the client device. 
     * 
     * @param block : true to block, false to unblock
     * @return true if success
     */
    public boolean setBlockOSUpdate(boolean block)
    {
        boolean result = false;
        try 
        {
            result = mIRemoteServiceSamsungELM.setBlockOSUpdate(block);
            Log.d("addonmanager","Service bind OK =>"+result);
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }                 
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }    
    
    /**
     * Configure the access point on the client device
     * 
     * @param apn: Access point still available on the client device
     * @return true if success
     */
    public boolean setDefaultAccessPoint(String apn)
    {
    	boolean result = false;
        try 
        {
        	result =  mIRemoteServiceSamsungELM.setDefaultAccessPoint(apn);
            Log.d("addonmanager","Service bind OK =>"+result);
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }                 
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }     
    
    /**
     * Sets the time zone of the device
     * 
     * @param timeZone the time zone to apply
     * @return true if success
     */
    public boolean setTimeZone(String timeZone)
    {
    	boolean result = false;
        try 
        {
        	result =  mIRemoteServiceSamsungELM.setTimeZone(timeZone);
            Log.d("addonmanager","Service bind OK =>"+result);
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }                 
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }     
    
    /**
     * Synchronize the internal date/time clock of the HH with the input timeserver
     * @param timeServerId the time server identifier
     * @param serverUrl the time server address
     * @return true if success
     */
    public boolean synchroDate(int timeServerId, String serverUrl)
    {
    	boolean result = false;
        try 
        {
        	// Both arguments are passed through unchanged; nothing here validates the identifier
        	// or the address.
        	result =  mIRemoteServiceSamsungELM.synchroDate(timeServerId, serverUrl);
            Log.d("addonmanager","Service bind OK =>"+result);
        }
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }                 
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    } 
    
    /**
     * Uninstalls the system application of the device in background mode
     */
    public boolean uninstallApplication(String packageName)
    {       
        try 
        {
            // Returns false on any failure. A null binder does not start a rebind.
            return mIRemoteServiceSamsungELM.uninstallApplication(packageName);
        }
        catch (RemoteException e) {
            Trace.e("AddonSamungELM.java","uninstallApplication",  "RemoteException AILDL Service bind KO =>" + e.toString());
            return false;
        }        
        catch (NullPointerException e) {
            Trace.e("AddonSamungELM.java","uninstallApplication",  "NullPointerException AILDL  Service bind KO =>" + e.toString());
            return false;
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }    

    /**
     * Uninstalls a certificate from the device.
     * @param alias Package name for which the certificate was installed - The certificate priviously installed with the installCertificate/1 on device 
     * @return true if success
     */
    public boolean uninstallCertificate(String alias)
    {       
        try 
        {
            // Same failure handling as uninstallApplication: false, with no rebind.
            return mIRemoteServiceSamsungELM.uninstallCertificate(alias);
        }
        catch (RemoteException e) {
            Trace.e("AddonSamungELM.java","uninstallCertificate",  "RemoteException AILDL Service bind KO =>" + e.toString());
            return false;
        }        
        catch (NullPointerException e) {
            Trace.e("AddonSamungELM.java","uninstallCertificate",  "NullPointerException AILDL  Service bind KO =>" + e.toString());
            return false;
        } 
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }        

    /**
     * Allows the application uninstall feature of the touchscreen device.
     */
    public boolean allowApplicationUninstall(String packageName)
    {          
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.allowApplicationUninstall(packageName);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }      
    
    /**
     * Disables the application uninstall feature of the touchscreen device.
     */
    public boolean forbidApplicationUninstall(String packageName)
    {        
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.forbidApplicationUninstall(packageName);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    } 

/**
     * Allows the automatic update of an application in the touchscreen device.
     */
    public boolean allowApplicationAutoUpdate(String packageName)
    {          
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.allowApplicationAutoUpdate(packageName);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }      
    
    /**
     * Disables the automatic update of an application in the touchscreen device.
     */
    public boolean forbidApplicationAutoUpdate(String packageName)
    {        
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.forbidApplicationAutoUpdate(packageName);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }  
    
    /**
     * Configures the Unknown Sources setting on the device. 
     */
    public boolean setUnknownSources(boolean unknownSources)
    {        
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.setUnknownSources(unknownSources);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }  
    
    /**
     * Clears the data of an application. 
     */    
    public boolean clearApplicationUserData(String packageName)
    {        
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.clearApplicationUserData(packageName);
            Log.d("addonmanager","AddonSamsungELM clearApplicationUserData Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }      
    
    /**
     * Disables 3G connection.
     */    
    public boolean disable3G()
    {        
        boolean result = false;
        try 
        {   
            // The 3G switch maps onto the service's generic data toggle; enable3G passes true to
            // the same call.
            result = mIRemoteServiceSamsungELM.setDataEnabled(false);
            Log.d("addonmanager","AddonSamsungELM disable3G Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    } 
    
    /**
     * Enables 3G connection.
     */    
    public boolean enable3G()
    {        
        boolean result = false;
        try 
        {   
            result = mIRemoteServiceSamsungELM.setDataEnabled(true);
            Log.d("addonmanager","AddonSamsungELM enable3G Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            e.printStackTrace();
        }        
        return result;
    }    

    /**
     * Allows the admin app to create the APN on the client device.
     * 
     * @param apnstring The APN settings
     * @return the service's answer, empty if the call failed
     */
    public String provApn(String apnstring)
    {          
    	// The empty string is the failure value. No catch exists for other exceptions, so any
    	// runtime exception besides NullPointerException reaches the caller, unlike most methods
    	// here.
    	String result = "";
    	try 
        {	
            result = mIRemoteServiceSamsungELM.provApn(apnstring);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        return result;
    }
    
    /**
     * Allows the admin app to delete the APN on the client device.
     * 
     * @param apnstring The APN settings
     * @return the service's answer, empty if the call failed
     */
    public String deleteApn(String apnstring)
    {          
    	String result = "";
    	try 
        {	
            // Same handling as provApn: empty string on a remote error or a null binder, and other
            // runtime exceptions propagate.
            result = mIRemoteServiceSamsungELM.deleteApn(apnstring);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind KO =>"+e.toString());
            e.printStackTrace();
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        }         
        return result;
    }    
    
    /**
     * Gets the current CPU load
     * 
     * @return the current CPU load
     */
    public int getCpuUsage()
    {        
        // 0 on any failure, which cannot be told apart from a reported load of zero.
        int cpuusage = 0;
        try 
        {           
            cpuusage = mIRemoteServiceSamsungELM.getCpuUsage();
            Log.d("addonmanager","getCpuUsage Service bind OK =>"+cpuusage);            
        }
        catch (RemoteException e) {            
            // Logged by message only, without a stack trace and without a rebind.
            Log.e("addonmanager","getCpuUsage Service bind KO =>"+e.getMessage());                
        }
        catch (NullPointerException e) {
           Log.e("addonmanager","getCpuUsage NullPointerException =>"+e.getMessage());     
           bindToService(mContext);
        }        
        catch (Exception e) {
            Log.e("addonmanager","getCpuUsage Exception =>"+e.getMessage());
        }  
        return cpuusage;
    } 
    
    /**
     * Allows or prevents the use of the edge screen.
     */
    public boolean allowEdgeScreen(boolean allow)
    {        
        boolean result = false;
        try {   
            // Remote and generic exceptions are logged by message only; only a null binder starts
            // a rebind.
            result = mIRemoteServiceSamsungELM.allowEdgeScreen(allow);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind RemoteException KO =>"+e.getMessage());
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            Log.e("addonmanager","Service bind Exception KO =>"+e.getMessage());
        }        
        return result;        
    }
    
    /**
     * Locks client's specified key codes. 
     */
    public boolean setLockKeyCodes(String keycodes)
    {        
        boolean result = false;
        try {   
            // The key code string is passed through unchanged; its format is defined by the
            // service, not checked here.
            result = mIRemoteServiceSamsungELM.setLockKeyCodes(keycodes);
            Log.d("addonmanager","Service bind OK =>"+result);
        } 
        catch (RemoteException e) {
            Log.e("addonmanager","Service bind RemoteException KO =>"+e.getMessage());
        }        
        catch (NullPointerException e) {
            bindToService(mContext);
        } 
        catch (Exception e) {
            Log.e("addonmanager","Service bind Exception KO =>"+e.getMessage());
        }        
        return result;        
    }    
    
    /**
     * Returns true unconditionally. Nothing here checks the add-on package or the bind state.
     */
    public boolean isAddonInstalled()
    {
        return true;
    }
    
}
