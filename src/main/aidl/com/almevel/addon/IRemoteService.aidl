package com.almevel.addon;

/**
 * Remote service of a manufacturer add-on (com.almevel.addon*), bound by AddonDefault. Booleans
 * report success.
 */
interface IRemoteService {
    // Java log of the add-on
    void deleteJavaLog();
    void extractJavaLog(String dest_path);
    void setJavaLog(boolean bActivated);

    boolean setDataEnabled(boolean enabled);
    String getName();
    String getSignedManufacturer();
    boolean installApplication(String path);
    boolean uninstallApplication(String applicationPkgName);
    boolean isAdministrator();
    boolean setAdministrator();
    boolean setAdministratorAndWaitForResult();
    boolean isRebootAvailable();
    boolean reboot();
    boolean setTimeZone(String sTimeZone);
    boolean setUnknownSources(boolean bActivated);
    boolean synchroDate(int synchro_date, String date_serveur);
    /** Runs a shell command; callers read a first element of "1" as success. */
    List<String> launchCommand(String command, String workingDirectory, long timeout);
    String getDefaultAccesPoint(String RCS_version_name);
    boolean enableKioskMode(String packageName);
    boolean disableKioskMode();
    boolean allowStatusBarExpansion(boolean enable);
}
