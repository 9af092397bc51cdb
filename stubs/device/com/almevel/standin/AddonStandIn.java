/*
 * Common part of the manufacturer add-on stand-ins (ManufacturerAddon, SamsungElmAddon): does on
 * the Robolectric device what an add-on does for the app. It becomes administrator when asked,
 * installs and removes packages, keeps the kiosk state, records a reboot and answers getName;
 * every other call is left to the subclass, or answers its type's default.
 */
package com.almevel.standin;

import android.app.Application;
import android.os.IInterface;

public abstract class AddonStandIn extends RemoteServiceStandIn {

    private final String name;
    private volatile boolean administrator;
    private volatile String kioskPackage;
    private volatile boolean rebooted;

    protected AddonStandIn(Application app, Class<? extends IInterface> aidl,
                           String packageName, String serviceClassName, String name) {
        super(app, aidl, packageName, serviceClassName);
        this.name = name;
    }

    @Override
    protected Object answer(String method, Object[] args) throws Exception {
        switch (method) {
            case "getName": return name;
            case "isAdministrator": return administrator;
            case "setAdministrator":
            case "setAdministratorAndWaitForResult": administrator = true; return true;
            case "installApplication": return Device.installApk(app, (String) args[0]) != null;
            case "uninstallApplication": return Device.uninstall(app, (String) args[0]);
            case "enableKioskMode": kioskPackage = (String) args[0]; return true;
            case "disableKioskMode": kioskPackage = null; return true;
            case "reboot": rebooted = true; return true;
            default: return DEFAULT;
        }
    }

    public void setAdministrator(boolean admin) { administrator = admin; }
    public boolean isAdministrator() { return administrator; }
    public String kioskPackage() { return kioskPackage; }
    public boolean isRebooted() { return rebooted; }
}
