/*
 * Stand-in for the Samsung ELM add-on (com.almevel.addon.samsung.elm), service
 * com.almevel.addon.RemoteServiceSamsungELM, AIDL com.almevel.addon.IRemoteServiceSamsungELM,
 * together with the licence server behind it. It does what every add-on stand-in does on the
 * Robolectric device (AddonStandIn: becomes administrator when asked, installs and removes
 * packages, keeps the kiosk state, records a reboot, answers getName) and gives the device's own
 * name (Settings.Global.DEVICE_NAME, else Build.MODEL) and serial (Build.getSerial()). The licence
 * server always refuses: activateLicenseSamsung answers false and the licence is never activated.
 * Every other call answers its type's default.
 */
package com.almevel.standin;

import android.app.Application;
import android.os.Build;
import android.provider.Settings;

import com.almevel.addon.IRemoteServiceSamsungELM;

public final class SamsungElmAddon extends AddonStandIn {

    public static final String PACKAGE = "com.almevel.addon.samsung.elm";
    public static final String SERVICE = "com.almevel.addon.RemoteServiceSamsungELM";
    public static final String NAME = "Samsung ELM add-on stand-in";

    SamsungElmAddon(Application app) {
        super(app, IRemoteServiceSamsungELM.class, PACKAGE, SERVICE, NAME);
    }

    @Override
    protected Object answer(String name, Object[] args) throws Exception {
        switch (name) {
            case "activateLicenseSamsung": // the licence server refuses
            case "isLicenseSamsungActivated": return false;
            case "getDeviceName":
                String deviceName = Settings.Global.getString(app.getContentResolver(), Settings.Global.DEVICE_NAME);
                return deviceName != null ? deviceName : Build.MODEL;
            case "getSerial": return Build.getSerial();
            default: return super.answer(name, args);
        }
    }
}
