package com.almevel.afw;

import android.content.Intent;
import com.almevel.common.Result;
import com.almevel.common.WifiProfile;
import com.almevel.common.WifiProfileV2;

/**
 * Remote service of the AFW device-owner add-on (com.almevel.afw or com.almevel.clyddpc), bound
 * by AddonAfwManager. Booleans report success; a Result carries its value in message.
 */
interface IRemoteService {
    String getVersion();
    String getName();

    // Kiosk and lock task
    boolean disableKioskMode();
    boolean enableKioskMode(String packageName);
    Result setPreferredBrowser(String packageName);
    Result restorePreferredBrowser();
    boolean isDeviceOwner();
    boolean setVisiblePackageNames(in String[] packageNames);
    boolean allowStatusBarExpansion(boolean expansion);
    boolean setLockTaskFeatures(int flags);

    // Applications and permissions
    boolean installApplication(String apkPath);
    boolean uninstallApplication(String packageName);
    boolean setPermissions(String list);

    // Device and password policies
    boolean wipeData();
    boolean setPassword(String password);
    boolean setPolicies(int passwordMinimumLength, int passwordMinimumQuality);
    boolean setMaxFailedPw(int maximumFailedPassword);
    boolean lockNow();
    boolean isActivePasswordSufficient();
    int getMaximumFailedPasswordsForWipe();
    boolean setAddonPassword(String newAddonPassword);
    boolean setBlockSafeMode(boolean block);
    boolean isSafeModeAllowed();

    // Device account (EMM)
    boolean setDeviceAccountWithProxySupport(String hostname, long userID, String proxyHost, int proxyPort, String proxyBypassHosts, String proxyPacUrl);
    boolean setDeviceAccount(String hostname, long userID);
    boolean sendAndroidIdWithProxySupport(String hostname, long userID, String deviceId, String proxyHost, int proxyPort, String proxyBypassHosts, String proxyPacUrl);
    boolean sendAndroidId(String hostname, long userID, String deviceId);

    boolean setPermissionPolicy(long permissionPolicy);
    boolean saveAndSetAppsPermissions(String listOfPermissions);
    boolean setAppPermissions(String listPermission);
    void setSystemUpdatePolicy(int policy, int updatestartMinutes, int updateEndMinutes);
    boolean setBlockDebugMode(boolean block);
    String getDeviceAccount();
    boolean setBlockUnknownSources(boolean block);
    boolean setBlockUninstall(String packageName, boolean block);

    // Wi-Fi
    Result addWifiNetwork(in WifiProfile wifiProfile);
    boolean removeWifiNetwork(String ssid);
    Result setDefaultSsid(String wifiSSID);
    Result getConfiguredSsid();

    boolean setLockTask();
    boolean setLockTaskWithPackage(String packageName);
    boolean enableAllSystemApps();
    boolean reboot();
    boolean disableApplication(String packageName);
    boolean enableApplication(String packageName);
    boolean isRebootAvailable();
    boolean clearApplicationUserData(String packageName);
    boolean isApplicationDisabled(String packageName);
    int getMode();
    String softwareInventory(boolean withVersion);

    // Work profile
    boolean copyFileToWorkProfile(String source, String destination);
    int fileExists(String path);
    boolean setRestrictions(boolean enable, String message);
    boolean clearUserRestriction(String message);
    long installWorkApplication(String apkPath, int installFlags);
    String getSerial();
    boolean setWorkProfilePermissionPolicy(long packagePolicy);
    boolean saveAndSetWorkAppsPermissions(String listPermission);

    // Device identity, intents, telephony
    String getImei();
    boolean startActivity(in Intent intent);
    boolean startService(in Intent intent);
    boolean stopService(in Intent intent);
    boolean startWisemoHost();
    boolean setWifiEnabled(boolean newStatus);
    String getImsi(String simNumber);
    String getIccid(String simNumber);
    boolean installCertificate(String certificatePath, String certificatePassword, String certificateAlias);
    Result addWifiNetworkV2(in WifiProfileV2 wifiProfileV2);
    Result setPwdComplexity(int complexity);
    Result setKeyguardDisabled(boolean isDisable);
    /** message holds the first phone number of the device. */
    Result getPhoneNumber();
    /** message holds the estimated data usage. */
    Result getAppDataUsage(String packageName, long startTime, long endTime);
    /** message holds the estimated data usage. */
    Result getGlobalDataUsage(long startTime, long endTime);
    Result setAppRestrictions(String packageName, String jsonString);
    boolean setLockTaskWithPackages(in String[] packageNames);
    List<String> getConfiguredWifiList();
    boolean allowDebug(long delayInSec);
}
