/*
 * Stand-in for the Samsung ELM add-on (com.almevel.addon.samsung.elm), service
 * com.almevel.addon.RemoteServiceSamsungELM, AIDL com.almevel.addon.IRemoteServiceSamsungELM,
 * together with the licence server behind it: the server always refuses the licence, so
 * activateLicenseSamsung answers false and the licence is never activated. Every other call
 * answers its type's default.
 */
package com.almevel.standin;

import android.app.Application;

import com.almevel.addon.IRemoteServiceSamsungELM;

public final class SamsungElmAddon extends RemoteServiceStandIn {

    public static final String PACKAGE = "com.almevel.addon.samsung.elm";
    public static final String SERVICE = "com.almevel.addon.RemoteServiceSamsungELM";

    SamsungElmAddon(Application app) {
        super(app, IRemoteServiceSamsungELM.class, PACKAGE, SERVICE);
    }

    @Override
    protected Object answer(String name, Object[] args) {
        switch (name) {
            case "activateLicenseSamsung": // the licence server refuses
            case "isLicenseSamsungActivated": return false;
            default: return DEFAULT;
        }
    }
}
