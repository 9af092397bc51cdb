/*
 * Applies device-admin password and lock policies for one admin component, wipes storage, and sets
 * or reads the safe-boot restriction. Password quality, minimum length and maximum failed attempts
 * live in a private SharedPreferences file. Each setter writes its value, then updatePolicies
 * reads all three back and pushes them to DevicePolicyManager when the admin is active. A value
 * stored while the admin is inactive is therefore applied by the next setter call after
 * activation. setPassword, forceLock, wipeData, setTimeout and lockNow check isAdminActive
 * themselves and log or return false when it is not.
 */
package com.almevel.util;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.UserManager;
import android.util.Log;

import java.io.File;

public class Security
{
    private static final String TAG = "Security";
	/**
	 * The constructor's mPrefs and updatePolicies both open this name, so setters and the reader
	 * share one preferences file.
	 */
	private static final String PREFS_MC_NAME = "MediaContactPrefsFile";
    private static final String PREF_PASSWORD_QUALITY = "password_quality";
    private static final String PREF_PASSWORD_LENGTH = "password_length";
    private static final String PREF_MAX_FAILED_PW = "max_failed_pw";
    
    private final Context mContext;
    private final DevicePolicyManager mDevicePolicyManager;
    private final SharedPreferences mPrefs;
    private final ComponentName mDeviceAdminComponent;
    
    public Security(Context context, ComponentName deviceAdminComponent)
    {
        mContext = context;
        mDevicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdminComponent = deviceAdminComponent;
        mPrefs = mContext.getSharedPreferences(PREFS_MC_NAME, Context.MODE_PRIVATE);
    }
    
    public void setPolicies(int passwordCriteria, int minLength)
    {
        // Maps the password type (-1..3) to a DevicePolicyManager password quality
        Log.i(TAG, "setPolicies type=" + passwordCriteria + " length=" + minLength);
        // Any other value leaves the stored quality unchanged, and only the length is updated. For
        // -1..3, updatePolicies runs twice, first with the new quality and the old length, then
        // with both new.
        switch(passwordCriteria) {
            case -1:
                Log.i(TAG,"McSecurityActivity::checkPolicies setPasswordQuality PASSWORD_QUALITY_UNSPECIFIED=" + DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
                break;
            case 0:
                Log.i(TAG,"McSecurityActivity::checkPolicies setPasswordQuality PASSWORD_QUALITY_SOMETHING=" + DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
                setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_SOMETHING);
                break;
            case 1:
                Log.i(TAG,"McSecurityActivity::checkPolicies setPasswordQuality PASSWORD_QUALITY_NUMERIC=" + DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
                setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_NUMERIC);
                break;
            case 2:
                Log.i(TAG,"McSecurityActivity::checkPolicies setPasswordQuality PASSWORD_QUALITY_ALPHABETIC=" + DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
                setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC);
                break;
            case 3:
                Log.i(TAG,"McSecurityActivity::checkPolicies setPasswordQuality PASSWORD_QUALITY_ALPHANUMERIC=" + DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
                setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC);
                break;
        }
        
        // Device policies
        this.setPasswordLength(minLength);
    }
    
    private void updatePolicies()
    {
        SharedPreferences prefs = mContext.getSharedPreferences(Security.PREFS_MC_NAME, Context.MODE_PRIVATE);
        // Missing keys default to 0, which means unspecified quality, no minimum length and no
        // failed-attempt wipe limit.
        int qPw = prefs.getInt(Security.PREF_PASSWORD_QUALITY, 0);
        int minLength = prefs.getInt(Security.PREF_PASSWORD_LENGTH, 0);
        int maxFailedPw = prefs.getInt(Security.PREF_MAX_FAILED_PW, 0);
        
        // The setters have already persisted their values before this check; only the push to the
        // device is skipped while the admin is inactive.
        if(mDevicePolicyManager.isAdminActive(mDeviceAdminComponent))
        {
            mDevicePolicyManager.setPasswordQuality(mDeviceAdminComponent, qPw);
            mDevicePolicyManager.setPasswordMinimumLength(mDeviceAdminComponent, minLength);
            mDevicePolicyManager.setMaximumFailedPasswordsForWipe(mDeviceAdminComponent, maxFailedPw);
            Log.d(TAG, "McSecurityActivity::updatePolicies() setPasswordQuality=" + qPw + " setPasswordMinimumLength=" + minLength + " maxFailedPw=" + maxFailedPw);
        }
        else
        {
            Log.e(TAG, "McSecurityActivity::updatePolicies() error not admin");
        }
    }
    
    public void setPasswordQuality(int pwQuality)
    {
        Log.d(TAG, "McSecurityActivity::setPasswordQuality(" + pwQuality + ")");
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(PREF_PASSWORD_QUALITY, pwQuality);
        // apply updates the in-memory values at once and writes to disk later, so the getInt calls
        // in updatePolicies already see the new value.
        editor.apply();
        updatePolicies();
    }
    
    public void setPasswordLength(int pwLength)
    {
        Log.d(TAG, "McSecurityActivity::setPasswordLength(" + pwLength + ")");
        // -1 is stored as 0, meaning no minimum; every other value, including other negatives, is
        // stored as given.
        int pl = (pwLength ==  -1) ? 0 : pwLength;
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(PREF_PASSWORD_LENGTH, pl);
        editor.apply();
        updatePolicies();
    }
    
    public void setMaxFailedPw(int nb)
    {
        Log.d(TAG, "McSecurityActivity::setMaxFailedPw(" + nb + ")");
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(PREF_MAX_FAILED_PW, nb);
        editor.apply();
        updatePolicies();
    }
    
    public int getMaximumFailedPasswordsForWipe()
    {
        return mDevicePolicyManager.getMaximumFailedPasswordsForWipe(mDeviceAdminComponent);
    }
    
    public Boolean setPassword(String pw)
    {
        Log.i(TAG, "McSecurityActivity::setPassword Start");

        boolean result = false;
        
        if(mDevicePolicyManager.isAdminActive(mDeviceAdminComponent))
        {
            // An empty password first clears the stored length and quality, each pushing policies
            // again, so the reset to no password below meets the policy.
            if(pw.equals(""))
            {
                setPasswordLength(0);
                mDevicePolicyManager.setPasswordMinimumLength(mDeviceAdminComponent, 0);
                setPasswordQuality(DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED);
            }
            
            try
            {
                // RESET_PASSWORD_REQUIRE_ENTRY keeps other admins from changing the password until
                // the user has entered it. An exception is logged and leaves result false.
                result = mDevicePolicyManager.resetPassword(pw, DevicePolicyManager.RESET_PASSWORD_REQUIRE_ENTRY);
                Log.i(TAG,"McSecurityActivity::setPassword resetPassword result=" + result);
            }
            catch (Exception e)
            {
                Log.e(TAG,"McSecurityActivity::setPassword resetPassword ERROR=" + e.toString());
            }
                
            // Only a non-empty password locks the device, and it does so whatever resetPassword
            // returned; clearing the password leaves the screen as it is.
            if(!pw.equals(""))
            {
                //Force lock
                forceLock();
            }
            Log.i(TAG,"McSecurityActivity::setPassword OK=" + result);
        }
        else{
            Log.e(TAG,"McSecurityActivity::setPassword() ERROR not admin");
        }
        
        return result;
    }
    
    public void forceLock()
    {
        if(mDevicePolicyManager.isAdminActive(mDeviceAdminComponent))
        {
            //Temporarily set the lock timeout to 1 ms around lockNow
            long timeLock = mDevicePolicyManager.getMaximumTimeToLock(mDeviceAdminComponent);
            mDevicePolicyManager.setMaximumTimeToLock(mDeviceAdminComponent, 1);
            try
            {
                mDevicePolicyManager.lockNow();
            }
            catch (Exception e)
            {
                Log.e(TAG,"McSecurityActivity::forceLock() Exception " + e.getMessage());
            }
            //Wait for lock exec
            try
            {
                // The calling thread pauses for 200 ms to give lockNow time to take effect before
                // the timeout is restored.
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            // A saved value of 1 is taken to be the forced value and is replaced by 0, meaning no
            // limit from this admin. Any other value, such as 30000 ms, is restored.
            if(timeLock != 1)
                mDevicePolicyManager.setMaximumTimeToLock(mDeviceAdminComponent, timeLock);
            else
                mDevicePolicyManager.setMaximumTimeToLock(mDeviceAdminComponent, 0);
            Log.i(TAG, "McSecurityActivity::forceLock() OK");
        }
        else
        {
            Log.e(TAG, "McSecurityActivity::forceLock() KO (not admin)");
        }
    }

    public Boolean wipeData()
    {
        if(mDevicePolicyManager.isAdminActive(mDeviceAdminComponent))
        {
            // External storage is emptied file by file first. The WIPE_EXTERNAL_STORAGE flag also
            // asks the system to erase it during the reset, and true is returned once wipeData is
            // called.
            Security.WipeMemoryCard();
            mDevicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
            return true;
        }
        else
        {
            Log.e(TAG, "McSecurityActivity::wipeData() KO (not admin)");
        }

        return false;
    }
    
    public Boolean setTimeout(int nb)
    {
        if(mDevicePolicyManager.isAdminActive(mDeviceAdminComponent))
        {
            // Seconds are widened to long before scaling to milliseconds, so 3000000 s gives
            // 3000000000 ms without int overflow.
            mDevicePolicyManager.setMaximumTimeToLock(mDeviceAdminComponent, ((long)nb) * 1000);
            Log.d(TAG, "McSecurityActivity::setTimeout(" + nb + ") OK");
            return true;
        }
        else
        {
            Log.d(TAG, "McSecurityActivity::setTimeout(" + nb + ") KO (not admin)");
            return false;
        }
    }

    public Boolean lockNow()
    {
        if(mDevicePolicyManager.isAdminActive(mDeviceAdminComponent))
        {
            mDevicePolicyManager.lockNow();
            return true;
        }
        
        return false;
    }
    
    public Boolean isActivePasswordSufficient()
    {
        // The policy query runs only for an active admin; otherwise the method returns false.
        return mDevicePolicyManager.isAdminActive(mDeviceAdminComponent)
                && mDevicePolicyManager.isActivePasswordSufficient();
    }
    
    private static void WipeMemoryCard()
    {
        Log.i(TAG, "McSecurityActivity::wipeMemoryCard()");
        File sdcard = new File(Storage.getExternalStorageDirectory());
        boolean deleted = false;
        try
        {
            File[] contents = sdcard.listFiles();
            // An empty or unlistable root is deleted itself. Otherwise each child is removed, and
            // directories are emptied first. deleted keeps only the last result, so the error log
            // reflects only the final entry.
            if(contents!=null && contents.length>0)
            {
                for(File file : contents)
                {
                    if(file.isDirectory())
                    {
                        WipeDirectory(file.toString());
                        deleted = file.delete();
                    }
                    else
                    {
                        deleted = file.delete();
                    }
                }
            }
            else
            {
                deleted = sdcard.delete();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        
        if(!deleted){
            Log.e(TAG, "McSecurityActivity::wipeMemoryCard() ERROR");
        }
    }
    
    private static void WipeDirectory(String path)
    {
        Log.i(TAG, "McSecurityActivity::wipeDirectory(" + path + ")");
        File file = new File(path);
        boolean deleted = false;
        // Subdirectories are emptied depth first. A directory with children is not deleted here,
        // because the caller deletes it after this returns.
        File[] contents = file.listFiles();
        if(contents!=null && contents.length>0)
        {
            for(File tmp : contents)
            {
                if(tmp.isDirectory())
                {
                    WipeDirectory(tmp.toString());
                    deleted = tmp.delete();
                }
                else
                {
                    deleted = tmp.delete();
                }
            }
        }
        else
        {
            deleted = file.delete();
        }
        
        if(!deleted)
        {
            Log.e(TAG, "McSecurityActivity::wipeDirectory(" + path + ") ERROR");
        }
    }
    
    public boolean setBlockSafeMode(boolean value)
    {
    	boolean result = false;
    	
        try
        {
            // No isAdminActive check is made here. addUserRestriction throws for a caller that is
            // neither profile nor device owner, and the catch turns that into false.
            if(mDevicePolicyManager!=null)
            {
                if(value)
                {
                    mDevicePolicyManager.addUserRestriction(mDeviceAdminComponent, UserManager.DISALLOW_SAFE_BOOT);
                }
                else
                {
                    mDevicePolicyManager.clearUserRestriction(mDeviceAdminComponent, UserManager.DISALLOW_SAFE_BOOT);
                }
                
                result = true;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            result = false;
        }
        
        return result;
    }
    
    /**
     * Returns true if the user service is missing or throws. Otherwise safe mode is allowed
     * unless DISALLOW_SAFE_BOOT is set.
     */
    public static boolean isSafeModeAllowed(Context context)
    {
    	boolean result = true;
    	
        try
        {
        	UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if(userManager!=null){
            	result = !userManager.hasUserRestriction(UserManager.DISALLOW_SAFE_BOOT);
            } else {
            	result = true;
            }
        }
        catch(Exception exc)
        {
        	exc.printStackTrace();
            result = true;
        }
        
        return result;
    }
}
