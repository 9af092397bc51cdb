/*
 * Stand-in for the AFW device-owner add-on (com.almevel.afw, or com.almevel.clyddpc), service
 * com.almevel.afw.RemoteService, AIDL com.almevel.afw.IRemoteService: a device owner that
 * installs and removes packages on the Robolectric device, grants permissions, keeps the lock
 * task, kiosk and default Wi-Fi state it is given and reads them back. While it is not device
 * owner (setDeviceOwner(false)) the owner-only calls fail as they would on a device.
 */
package com.almevel.standin;

import android.app.Application;

import com.almevel.afw.IRemoteService;
import com.almevel.common.Result;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AfwAddon extends RemoteServiceStandIn {

    public static final String PACKAGE = "com.almevel.afw";
    public static final String CLYD_DPC_PACKAGE = "com.almevel.clyddpc";
    public static final String SERVICE = "com.almevel.afw.RemoteService";
    public static final String NAME = "AFW add-on stand-in";
    public static final String VERSION = "1.0";

    private volatile boolean deviceOwner = true;
    private volatile boolean lockTask;
    private final Set<String> lockTaskPackages = Collections.synchronizedSet(new LinkedHashSet<>());
    private volatile String kioskPackage;
    private volatile String defaultSsid;

    AfwAddon(Application app, String packageName) {
        super(app, IRemoteService.class, packageName, SERVICE);
    }

    @Override
    protected Object answer(String name, Object[] args) {
        switch (name) {
            case "getName": return NAME;
            case "getVersion": return VERSION;
            case "isDeviceOwner": return deviceOwner;
            case "installApplication": return deviceOwner && Device.installApk(app, (String) args[0]) != null;
            case "uninstallApplication": return deviceOwner && Device.uninstall(app, (String) args[0]);
            case "setPermissions": return deviceOwner && Device.grant(app, (String) args[0]);
            case "setLockTask": return lockTask(app.getPackageName());
            case "setLockTaskWithPackage": return lockTask((String) args[0]);
            case "setLockTaskWithPackages": return lockTask((String[]) args[0]);
            case "enableKioskMode": kioskPackage = (String) args[0]; return true;
            case "disableKioskMode": kioskPackage = null; return true;
            case "setDefaultSsid": defaultSsid = (String) args[0]; return new Result(true, defaultSsid);
            case "getConfiguredSsid": return new Result(defaultSsid != null, defaultSsid == null ? "" : defaultSsid);
            default: return DEFAULT;
        }
    }

    private boolean lockTask(String... packages) {
        if (!deviceOwner) return false;
        lockTaskPackages.addAll(Arrays.asList(packages));
        lockTask = true;
        return true;
    }

    public void setDeviceOwner(boolean owner) { deviceOwner = owner; }
    public boolean isDeviceOwner() { return deviceOwner; }
    public boolean isLockTask() { return lockTask; }
    public Set<String> lockTaskPackages() { synchronized (lockTaskPackages) { return new LinkedHashSet<>(lockTaskPackages); } }
    public String kioskPackage() { return kioskPackage; }
    public String defaultSsid() { return defaultSsid; }
}
