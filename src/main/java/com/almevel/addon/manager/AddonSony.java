package com.almevel.addon.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.almevel.addon.IRemoteServiceSony;

/**
 * The AddonSony forwards all calls to the Sony addon remote service
 *
 *
 */
public class AddonSony extends AddonManager {
	/** Sony Addon packagename */
	public final static String ADDON_PACKAGENAME = "com.almevel.addon.sony";
	/** Sony Addon servicename */
	public final static String ADDON_SERVICENAME = "com.almevel.addon.RemoteServiceSony";
	/** The Addon service */
	private IRemoteServiceSony mIRemoteServiceSony = null;

	/**
	 * Constructor
	 *
	 */
	public AddonSony(Context context) {
		super(context);
		Log.i("addonmanager","AddonSony new instance");
		mContext = context;
		
		// The connection must exist before bindToService, which hands it to bindService.
		mConnection = new ServiceConnection() {
			// Called when the connection with the service is established
			public void onServiceConnected(ComponentName className, IBinder service) {
				Log.i("addonmanager","AddonSony onServiceConnected");
				// Get an instance of the IRemoteServiceSony, which we can use to
				// call on the service
				mIRemoteServiceSony = IRemoteServiceSony.Stub.asInterface(service);
				// Sends the stored log flag to the service once it is connected. A setJavaLog call
				// made before the connection only updates mLogActivated locally, so this step
				// keeps the two sides in step.
				AddonSony.this.setJavaLog(mLogActivated);
				// Runs only after the interface is set and the log flag is sent, so the callback
				// sees a usable service.
				launchCallback(); // Notify that the AddonManager instance can be used.
			}

			// Called when the connection with the service disconnects unexpectedly
			public void onServiceDisconnected(ComponentName className) {
				Log.i("addonmanager","AddonSony onServiceDisconnected");
				// Clearing the field sends later calls to the NullPointerException path. Several
				// methods then bind again, others just return their default.
				mIRemoteServiceSony = null;
			}
		};
		
		// Binding is asynchronous, so mIRemoteServiceSony stays null until onServiceConnected
		// runs. Calls made right after construction fall into the NullPointerException branches
		// and return their default.
		bindToService(mContext);

	}
	
	/**
	 * The parameter shadows the mContext field; every caller here passes that field.
	 */
	private void bindToService(Context mContext) {
		// We want to bind to the service by class name
		// com.almevel.addon.RemoteServiceSony
		Intent i = new Intent().setClassName(AddonSony.ADDON_PACKAGENAME, AddonSony.ADDON_SERVICENAME);
		Log.i("addonmanager","AddonSony bindToService to " + AddonSony.ADDON_PACKAGENAME + "/" + AddonSony.ADDON_SERVICENAME);
		// BIND_AUTO_CREATE starts the remote service if it is not already running.
		mContext.bindService(i, mConnection, Context.BIND_AUTO_CREATE);		
	}

	/**
	 * Delete the Java Log file
	 */
	public void deleteJavaLog()
	{
		try {
			// call to Java Addon
			mIRemoteServiceSony.deleteJavaLog();
			Log.d("addonmanager", "AddonSony deleteJavaLog Service bind OK ");
		} catch (RemoteException ex) {
			Log.e("addonmanager", "AddonSony deleteJavaLog Service bind KO RemoteException =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			Log.e("addonmanager", "AddonSony deleteJavaLog Service bind KO NullPointerException =>" + ex.toString());
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Extract the Log file to sdcard
	 * @param sdcardPath SDCard path where to extract Java log
	 * @see #setJavaLog(boolean)
	 */
	public void extractJavaLog(String sdcardPath)
	{
		try {
			// call to Java Addon
			mIRemoteServiceSony.extractJavaLog(sdcardPath);
			Log.d("addonmanager", "Service bind OK ");
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO RemoteException =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			Log.e("addonmanager", "Service bind KO NullPointerException =>" + ex.toString());
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	* Get the manufacturer name from the addon certificate 
	* @return Manufacturer name if addon is signed, empty string instead
	*/
	public String getSignedManufacturer() {
		// AIDL getSignedManufacturer
		try {
			// Two remote calls are made; the value returned is the one from the second call. A
			// null from the service becomes an empty string.
			if (mIRemoteServiceSony.getSignedManufacturer()!=null)
			{
				return mIRemoteServiceSony.getSignedManufacturer();
			}
			else
			{
				Trace.e("AddonSony.java", "getSignedManufacturer", " AIDL Service bind return null");
				return "";
			}
			
		} catch (RemoteException ex) {
			Trace.e("AddonSony.java", "getSignedManufacturer", "RemoteException AILDL Service bind KO =>" + ex.toString());
			return "";
		} catch (NullPointerException ex) {
			Trace.e("AddonSony.java", "getSignedManufacturer", "NullPointerException AILDL  Service bind KO =>"+ ex.toString());
			return "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception other than RemoteException or NullPointerException.
		return "";
	};
	
/**
 * get the Manufacturer Name
 * @return return the Manufacturer Name else null
 */
public String getName(){
	try {
		
		// Returns whatever the service gives, null included. Every failure also yields null.
		return mIRemoteServiceSony.getName();
		 
	}catch (RemoteException ex) {
		Trace.e("AddonSony.java", "getName", "Service bind KO =>"+ ex.toString());
		return null;
	} catch (NullPointerException ex) {
		Trace.e("AddonSony.java", "getName", "Service bind NullPointerException KO =>"+ ex.toString());
		return null;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return null;
}

	/**
	 * Check if Manager is device Administrator
	 * @return 
	 * 		<br>True if device Administrator
	 *      <br>False instead
	 * @see #setAdministrator()
	 */
	public boolean isAdministrator() {

		try {
			return mIRemoteServiceSony.isAdministrator();
		} catch (RemoteException ex) {
			Trace.e("AddonSony.java", "isAdministrator", "Service bind KO AIDL=>" + ex.toString());
			return false;
		} catch (NullPointerException ex) {
			Trace.e("AddonSony.java", "isAdministrator", "Service bind NullPointerException KO AIDL=>"+ ex.toString());
			// A null service here triggers a new bind. The caller still gets false, so a later
			// call is needed once connected.
			bindToService(mContext);
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Check if addon is Sony
	 * @return Check if device is Sony
	 */
	public boolean isSony() {
		boolean rc = false;

		try {
			// call to Java Addon
			rc = mIRemoteServiceSony.isSony();
			Log.d("addonmanager", "Service bind OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rc;
	}


	/**
	 * Set Manager as device Administrator. 
	 * @return 
	 * 		<br>True if set as administrator
	 *      <br>False instead
	 */
	public boolean setAdministrator() {
		// The flag chooses between the two remote methods; both return false on any failure.
		return setAdministrator(false);
	}
	
	/**
	 * Set Manager as device Administrator and wait for the result. 
	 * @return 
	 * 		<br>True if set as administrator
	 *      <br>False instead
	 */
	public boolean setAdministratorAndWaitForResult() {
		return setAdministrator(true);
	}

	/**
	 * Set Manager as device Administrator. 
	 * @return 
	 * 		<br>True if set as administrator
	 *      <br>False instead
	 */
	private boolean setAdministrator(boolean waitForResult) {
		try {
			// Only this branch calls the service method that waits for the result.
			if (waitForResult) return mIRemoteServiceSony.setAdministratorAndWaitForResult();
			return mIRemoteServiceSony.setAdministrator();
		} catch (RemoteException ex) {
			Trace.e("AddonSony.java", "setAdministrator", "Service bind KO =>" + ex.toString());
			return false;
		} catch (NullPointerException ex) {
			Trace.e("AddonSony.java", "setAdministrator", "Service bind NullPointerException KO =>"+ ex.toString());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Active/Desactive java log. Required to extract the log with extractJavaLog method
	 * @param status
	 * 		<br>True if log is active
	 * @see #extractJavaLog(String)
	 */
	public
	void setJavaLog(boolean status) {
		// The flag is stored before the remote call so it survives a missing service and is sent
		// again on connection.
		mLogActivated = status;
		// Local tracing is switched even when the remote call below fails.
		Trace.setJavaLog(mContext, status);
		Trace.i("AddonSony.java", "setJavaLog", "mLogActivated =>" + mLogActivated);

		try {
			mIRemoteServiceSony.setJavaLog(status);
			Log.d("addonmanager", "Service bind OK ");
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO RemoteException =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			Log.e("addonmanager", "Service bind KO NullPointerException =>" + ex.toString());
			ex.printStackTrace();
			// Bind service again
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Check if reboot  is Available
	 * @return 
	 * 		<br>True if device Reboot is available 
	 *      <br>False instead
	 */
	public boolean isRebootAvailable()
	{
		try{
			return mIRemoteServiceSony.isRebootAvailable();
		}catch (RemoteException ex) {
			Trace.e("AddonSony.java", "isRebootAvailable", "Service bind KO =>"+ ex.toString());
			return false;
		} catch (NullPointerException ex) {
			// Bind service again
			bindToService(mContext);
			// A null service triggers a new bind and reports reboot as unavailable.
			return false;
		}
		catch(Exception exception){
			exception.printStackTrace();
		}
		
		return false;
	}
	
	
	public boolean setBlockUSB(boolean status)
	{
		boolean rc = false;

		try {
			// call to Java Addon
			rc = mIRemoteServiceSony.setBlockUSB(status);
			Log.d("addonmanager", "Service bind OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			// A null service triggers a new bind; the result stays false.
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return rc;
	}
	/**
	 * installApplication 
	 * @param apkPath apk absolute path
	 * @return true ok, else ko
	 */
	public boolean installApplication(String apkPath)
	{
		// Stays false if the generic catch is taken, since only the remote call assigns it.
		Boolean rc = false;
		try {
			rc=  mIRemoteServiceSony.installApplication(apkPath);
			
		} catch (RemoteException ex) {
			Trace.e("AddonSony.java", "installApplication", "RemoteException AILDL Service bind KO =>" + ex.toString());
			return false;
		} catch (NullPointerException ex) {
			Trace.e("AddonSony.java", "installApplication", "NullPointerException AILDL  Service bind KO =>"+ ex.toString());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rc.booleanValue();
	};
	
	/**
	 * uninstallApplication 
	 * @param packageName package name (must be installed)
	 * @return true ok, else ko
	 */
	public boolean uninstallApplication(String packageName)
	{
		try {
			// A null service returns false without binding again, unlike enableApplication and
			// disableApplication.
			return mIRemoteServiceSony.uninstallApplication(packageName);
			
		} catch (RemoteException ex) {
			Trace.e("AddonSony.java", "uninstallApplication", "RemoteException AILDL Service bind KO =>" + ex.toString());
			return false;
		} catch (NullPointerException ex) {
			Trace.e("AddonSony.java", "uninstallApplication", "NullPointerException AILDL  Service bind KO =>"+ ex.toString());
			return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	};
	
	/**
	 * disableApplication 
	 * @param packageName package name (must be installed)
	 * @return true if ok, else not ok;
	 */
	public boolean disableApplication (String packageName)
	{
		boolean rc = false;

		try {
			// The result is false on any failure; a null service also starts a new bind.
			rc = mIRemoteServiceSony.disableApplication(packageName);
			Log.d("addonmanager", "Service bind OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	};
	
	/**
	 * enableApplication 
	 * @param packageName package name (must be installed)
	 * @return true if ok, else not ok;
	 */
	public boolean enableApplication (String packageName)
	{
		boolean rc = false;

		try {
			rc = mIRemoteServiceSony.enableApplication(packageName);
			Log.d("addonmanager", "Service bind OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	};
	
	/**
	 * Remove all SecurityProfiles 
	 * @return true if ok, else not ok;
	 */
	public boolean securityProfilesFirewallRemove ()	
	{
		boolean rc = false;

		try {
			// The remote method name starts with an upper-case letter, unlike its siblings.
			rc = mIRemoteServiceSony.SecurityProfilesFirewallRemove();
			Log.d("addonmanager", "Service bind OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	};
	
	/**
	 * Allow SecurityProfile 
	 * @param packageName package name to whitelist
	 * @return true if ok, else not ok;
	 */
	public boolean securityProfilesFirewallAllow (String packageName)	
	{
		boolean rc = false;

		try {
			rc = mIRemoteServiceSony.securityProfilesFirewallAllow(packageName);
			Log.d("addonmanager", "Service bind OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	};
	
	/**
	 * Deny SecurityProfile 
	 * @param packageName fully qualified name to remove (must exist in security profile)
	 * @return true if ok, else not ok;
	 */
	public boolean securityProfilesFirewallDeny (String packageName)	
	{
		boolean rc = false;

		try {
			Log.d("addonmanager", "Service bind Call securityProfilesFirewallDeny with =>" + packageName);
			// The package name is logged before the call so a failed deny still shows its
			// argument.
			rc = mIRemoteServiceSony.securityProfilesFirewallDeny(packageName);
			Log.d("addonmanager", "Service bind Call securityProfilesFirewallDeny  OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	};
	/**
	 * Disable 3G 
	 * @return true if ok, else not ok;
	 */
	public boolean disable3G()
	{
		boolean rc = false;

		try {
			// Disabling 3G is done by turning mobile data off through the service.
			rc = mIRemoteServiceSony.setDataEnabled(false);
			Log.d("addonmanager", "AddonDefault disable3G Service bind OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
	/**
	 * Enable 3G 
	 * @return true if ok, else not ok;
	 */
	public boolean enable3G()
	{
		boolean rc = false;

		try {
			// Enabling 3G is done by turning mobile data on through the service.
			rc = mIRemoteServiceSony.setDataEnabled(true);
			Log.d("addonmanager", "AddonDefault enable3G Service bind OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
	
	public String getDefaultAccesPoint(String apnName)
	{
		// Stays null on any failure, including a null service, which also starts a new bind.
		String rc = null;

		try {
			rc = mIRemoteServiceSony.getDefaultAccesPoint(apnName);
			Log.d("addonmanager", "Service bind OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}
	public boolean reboot()
	{
		boolean rc = false;

		try {
			// Returns false if the service is not bound; the call only starts a new bind.
			rc = mIRemoteServiceSony.reboot();
			Log.d("addonmanager", "Service bind OK =>" + rc);
		} catch (RemoteException ex) {
			Log.e("addonmanager", "Service bind KO =>" + ex.toString());
			ex.printStackTrace();
		} catch (NullPointerException ex) {
			bindToService(mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rc;
	}

	/**
	* Get if the Addon is installed
	* @return True if addon is installed
	*/
	public boolean isAddonInstalled() {
	   // Always reports true; no package lookup is made.
	   return true;
	}
}
