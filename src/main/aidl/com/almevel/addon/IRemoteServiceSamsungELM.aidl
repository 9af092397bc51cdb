package com.almevel.addon;

import com.almevel.common.Result;
import com.almevel.common.WifiProfile;

/**
 * Remote service of the Samsung ELM add-on (com.almevel.addon.samsung.elm), bound by
 * AddonSamsungELM. Booleans report success.
 */
interface IRemoteServiceSamsungELM {
    // Licence
    boolean activateLicenseSamsung();
    boolean isLicenseSamsungActivated();
    boolean isLicenseSamsungSet();

    // Java log of the add-on
    void setJavaLog(boolean activated);
    void extractJavaLog(String filepath);
    void deleteJavaLog();

    // Wi-Fi and network
    Result addWifiNetwork(in WifiProfile wifi);
    boolean removeWifiNetwork(String ssid);
    String getDefaultAccesPoint(String accessPoint);
    boolean setDefaultAccessPoint(String apn);
    String provApn(String apnstring);
    String deleteApn(String apnstring);
    boolean setDataEnabled(boolean enabled);
    boolean securityProfilesFirewallAllow(String packageName);
    boolean securityProfilesFirewallDeny(String packageName);

    // Device restrictions
    boolean allowPowerOff(boolean allow);
    boolean allowSamsungStatusBarExpansion(boolean allow);
    boolean isStatusBarExpansionAllowed();
    boolean allowEdgeScreen(boolean allow);
    boolean setLockKeyCodes(String keycodes);
    boolean setBlockUSB(boolean block);
    boolean setBlockSafeMode(boolean block);
    boolean isSafeModeAllowed();
    boolean setBlockOSUpdate(boolean block);
    boolean setUnknownSources(boolean unknownSources);
    boolean configureExchangeAccount(String settings);

    // Kiosk
    boolean enableKioskMode(String packageName);
    boolean disableKioskMode();

    // Applications
    boolean installApplication(String apkPath);
    boolean uninstallApplication(String packageName);
    boolean closeApplication(String packageName);
    boolean disableApplication(String packageName);
    boolean enableApplication(String packageName);
    boolean clearApplicationUserData(String packageName);
    boolean allowApplicationUninstall(String packageName);
    boolean forbidApplicationUninstall(String packageName);
    boolean allowApplicationAutoUpdate(String packageName);
    boolean forbidApplicationAutoUpdate(String packageName);

    // Certificates
    boolean installCertificate(String certiPath, String password, String keystore);
    boolean uninstallCertificate(String alias);

    // Device
    String getName();
    String getSerial();
    String getDeviceName();
    String getSignedManufacturer();
    int getCpuUsage();
    boolean isAdministrator();
    boolean setAdministrator();
    boolean setAdministratorAndWaitForResult();
    boolean isRebootAvailable();
    boolean reboot();
    boolean setTimeZone(String timeZone);
    boolean synchroDate(int timeServerId, String serverUrl);
}
