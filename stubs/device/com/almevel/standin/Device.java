/*
 * Stand-in for the device's package installer and service binding: the one entry point that puts
 * the add-ons and companion apps on the Robolectric device. A package is installed with
 * ShadowPackageManager (its PackageInfo carries the given versionCode, which
 * StepperFragment.enableHomeActivity compares with 1550), and an add-on's binder is registered
 * for the exact intent the app binds with (package + service class), so each add-on answers only
 * its own bind. Installing from an APK file reads the file with the PackageManager and installs
 * what it declares; a package named like an add-on or a companion app comes with its stand-in.
 */
package com.almevel.standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

public final class Device {

    /** Version code of add-ons installed without one: the first that enableHomeActivity accepts. */
    public static final long ADDON_VERSION_CODE = 1550;

    /** Stand-ins and permission grants of each test's application. */
    private static final Map<Application, Map<String, Object>> STAND_INS = new WeakHashMap<>();
    private static final Map<Application, Map<String, Set<String>>> GRANTS = new WeakHashMap<>();

    private Device() {}

    // ----------------------------------------------------------------- add-ons and companion apps

    /** Installs the AFW add-on com.almevel.afw and registers its service. */
    public static AfwAddon installAfwAddon(Application app) {
        return installAfwAddon(app, AfwAddon.PACKAGE);
    }

    /** Installs the AFW add-on under packageName (com.almevel.afw or com.almevel.clyddpc). */
    public static AfwAddon installAfwAddon(Application app, String packageName) {
        return installService(new AfwAddon(app, packageName), 1);
    }

    /** Installs the manufacturer add-on com.almevel.addon, versionCode 1550. */
    public static ManufacturerAddon installManufacturerAddon(Application app) {
        return installManufacturerAddon(app, ManufacturerAddon.PACKAGE, ADDON_VERSION_CODE);
    }

    /** Installs a manufacturer add-on; packageName must start with com.almevel.addon. */
    public static ManufacturerAddon installManufacturerAddon(Application app, String packageName, long versionCode) {
        return installService(new ManufacturerAddon(app, packageName), versionCode);
    }

    /** Installs the Samsung ELM add-on, whose licence server always refuses. */
    public static SamsungElmAddon installSamsungElmAddon(Application app) {
        return installService(new SamsungElmAddon(app), ADDON_VERSION_CODE);
    }

    /**
     * Installs MediaContact with its three activities. Like any app it runs no code at its
     * install: it sends ACTION_INSTALLED once launched (MediaContact#sendLaunched).
     */
    public static MediaContact installMediaContact(Application app) {
        MediaContact mediaContact = new MediaContact(app);
        install(app, MediaContact.PACKAGE, 1, activities(MediaContact.PACKAGE, MediaContact.ACTIVITIES), null);
        register(app, MediaContact.PACKAGE, mediaContact);
        return mediaContact;
    }

    /** Installs Media4Display with its configuration activity. */
    public static Media4Display installMedia4Display(Application app) {
        Media4Display media4Display = new Media4Display(app);
        install(app, Media4Display.PACKAGE, 1, activities(Media4Display.PACKAGE, Media4Display.MAIN_ACTIVITY), null);
        register(app, Media4Display.PACKAGE, media4Display);
        return media4Display;
    }

    /** The stand-in last installed for packageName, or null. */
    public static <T> T standIn(Application app, String packageName, Class<T> type) {
        synchronized (STAND_INS) {
            Map<String, Object> map = STAND_INS.get(app);
            Object standIn = map == null ? null : map.get(packageName);
            return type.isInstance(standIn) ? type.cast(standIn) : null;
        }
    }

    // ----------------------------------------------------------------------------- packages

    /** Installs a plain package (no component) with versionCode. */
    public static PackageInfo installPackage(Application app, String packageName, long versionCode) {
        return install(app, packageName, versionCode, null, null);
    }

    /**
     * Installs what the APK file at apkPath declares, as a package installer would, and returns
     * its package name; null when the file can't be read. Add-on and companion packages come
     * with their stand-in (the APK's versionCode kept).
     */
    public static String installApk(Application app, String apkPath) {
        PackageInfo archive = apkPath == null ? null : app.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (archive == null) {
            return null;
        }
        String pkg = archive.packageName;
        long versionCode = archive.getLongVersionCode();
        if (pkg.equals(AfwAddon.PACKAGE) || pkg.equals(AfwAddon.CLYD_DPC_PACKAGE)) {
            installService(new AfwAddon(app, pkg), versionCode);
        } else if (pkg.equals(SamsungElmAddon.PACKAGE)) {
            installService(new SamsungElmAddon(app), versionCode);
        } else if (pkg.startsWith(ManufacturerAddon.PACKAGE)) {
            installService(new ManufacturerAddon(app, pkg), versionCode);
        } else if (pkg.equals(MediaContact.PACKAGE)) {
            // MediaContact and Media4Display are installed with versionCode 1 whatever the APK
            // declares, unlike a real installer.
            installMediaContact(app);
        } else if (pkg.equals(Media4Display.PACKAGE)) {
            installMedia4Display(app);
        } else {
            install(app, pkg, versionCode, null, null);
        }
        return pkg;
    }

    /** Removes packageName; false when it is not installed. Its service can no longer be bound. */
    public static boolean uninstall(Application app, String packageName) {
        if (packageName == null || !isInstalled(app, packageName)) {
            return false;
        }
        Object standIn;
        synchronized (STAND_INS) {
            Map<String, Object> map = STAND_INS.get(app);
            standIn = map == null ? null : map.remove(packageName);
        }
        if (standIn instanceof RemoteServiceStandIn) {
            shadowOf(app).declareComponentUnbindable(
                    new ComponentName(packageName, ((RemoteServiceStandIn) standIn).serviceClassName));
        }
        // Removal sends no ACTION_PACKAGE_REMOVED here, unlike a real uninstall.
        shadowOf(app.getPackageManager()).removePackage(packageName);
        return true;
    }

    public static boolean isInstalled(Application app, String packageName) {
        try {
            app.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // --------------------------------------------------------------------------- permissions

    /**
     * Grants "package:permission[:permission...]" entries, separated by ';' or ','. This app's
     * own permissions are granted on the device; those of other packages are recorded.
     */
    public static boolean grant(Application app, String list) {
        if (list == null || list.trim().isEmpty()) {
            return false;
        }
        for (String entry : list.split("[;,]")) {
            String[] parts = entry.trim().split(":");
            if (parts.length < 2) {
                return false;
            }
            for (int i = 1; i < parts.length; i++) {
                String permission = parts[i].contains(".") ? parts[i] : "android.permission." + parts[i];
                if (parts[0].equals(app.getPackageName())) {
                    shadowOf(app).grantPermissions(permission);
                } else {
                    synchronized (GRANTS) {
                        GRANTS.computeIfAbsent(app, a -> new HashMap<>())
                                .computeIfAbsent(parts[0], p -> new LinkedHashSet<>()).add(permission);
                    }
                }
            }
        }
        return true;
    }

    /** Permissions granted to another package through an add-on. */
    public static Set<String> grantedPermissions(Application app, String packageName) {
        synchronized (GRANTS) {
            Map<String, Set<String>> map = GRANTS.get(app);
            Set<String> set = map == null ? null : map.get(packageName);
            return set == null ? new LinkedHashSet<>() : new LinkedHashSet<>(set);
        }
    }

    // ------------------------------------------------------------------------------- helpers

    private static <T extends RemoteServiceStandIn> T installService(T standIn, long versionCode) {
        Application app = standIn.app;
        ServiceInfo service = new ServiceInfo();
        service.name = standIn.serviceClassName;
        service.packageName = standIn.packageName;
        service.exported = true;
        install(app, standIn.packageName, versionCode, null, new ServiceInfo[] {service});
        ComponentName component = new ComponentName(standIn.packageName, standIn.serviceClassName);
        bindable(app, component);
        // The same intent the managers bind with, so each add-on answers only its own bind.
        Intent bindIntent = new Intent().setClassName(standIn.packageName, standIn.serviceClassName);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, component, standIn.binder());
        register(app, standIn.packageName, standIn);
        return standIn;
    }

    private static PackageInfo install(Application app, String packageName, long versionCode,
                                       ActivityInfo[] activities, ServiceInfo[] services) {
        // No uid is set on the ApplicationInfo here, where a real installer gives each package a
        // uid of its own.
        ApplicationInfo applicationInfo = new ApplicationInfo();
        applicationInfo.packageName = packageName;
        applicationInfo.name = packageName;
        applicationInfo.enabled = true;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = applicationInfo;
        info.activities = activities;
        info.services = services;
        if (activities != null) for (ActivityInfo a : activities) a.applicationInfo = applicationInfo;
        if (services != null) for (ServiceInfo s : services) s.applicationInfo = applicationInfo;
        // Nothing here compares with an installed version or sends ACTION_PACKAGE_ADDED, where a
        // real installer refuses a downgrade and broadcasts the install.
        shadowOf(app.getPackageManager()).installPackage(info);
        return info;
    }

    private static ActivityInfo[] activities(String packageName, String... names) {
        List<ActivityInfo> list = new ArrayList<>();
        for (String name : names) {
            ActivityInfo activity = new ActivityInfo();
            activity.name = name;
            activity.packageName = packageName;
            activity.exported = true;
            list.add(activity);
        }
        return list.toArray(new ActivityInfo[0]);
    }

    private static void register(Application app, String packageName, Object standIn) {
        synchronized (STAND_INS) {
            STAND_INS.computeIfAbsent(app, a -> new HashMap<>()).put(packageName, standIn);
        }
    }

    /** Undoes declareComponentUnbindable of an earlier uninstall of the same service. */
    @SuppressWarnings("unchecked")
    private static void bindable(Application app, ComponentName component) {
        try {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field field = instrumentation.getClass().getDeclaredField("unbindableComponents");
            field.setAccessible(true);
            ((List<ComponentName>) field.get(instrumentation)).remove(component);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // Robolectric keeps it elsewhere: a reinstalled service stays unbindable
        }
    }
}
