/*
 * Stand-in for the manufacturer add-on (a package named com.almevel.addon*), service
 * com.almevel.addon.RemoteService, AIDL com.almevel.addon.IRemoteService: besides what every
 * add-on stand-in does (AddonStandIn: administrator, install and uninstall, kiosk, reboot), it
 * runs launchCommand as a small shell that carries out the commands the app sends (appops set,
 * dumpsys deviceidle whitelist, dpm set-active-admin, pm grant) on the device, records every
 * command and answers "1" (success).
 */
package com.almevel.standin;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.Process;

import com.almevel.addon.IRemoteService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class ManufacturerAddon extends AddonStandIn {

    public static final String PACKAGE = "com.almevel.addon";
    public static final String SERVICE = "com.almevel.addon.RemoteService";
    public static final String NAME = "Manufacturer add-on stand-in";

    private final List<String> commands = Collections.synchronizedList(new ArrayList<>());

    ManufacturerAddon(Application app, String packageName) {
        super(app, IRemoteService.class, packageName, SERVICE, NAME);
    }

    @Override
    protected Object answer(String name, Object[] args) throws Exception {
        return name.equals("launchCommand") ? launchCommand((String) args[0]) : super.answer(name, args);
    }

    private List<String> launchCommand(String command) {
        commands.add(command);
        String[] word = command.replace("'", "").trim().split("\\s+");
        // A command that matches none of these branches, or an appops mode other than allow, is
        // only recorded and changes nothing on the device.
        if (word.length >= 5 && word[0].equals("appops") && word[1].equals("set") && word[4].equals("allow")) {
            String op = word[3].startsWith("android:") ? word[3] : AppOpsManager.permissionToOp("android.permission." + word[3]);
            if (op != null) {
                shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                        .setMode(op, uidOf(word[2]), word[2], AppOpsManager.MODE_ALLOWED);
            }
        } else if (word.length >= 4 && word[0].equals("dumpsys") && word[1].equals("deviceidle") && word[3].startsWith("+")) {
            shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                    .setIgnoringBatteryOptimizations(word[3].substring(1), true);
        } else if (word.length >= 2 && word[0].equals("dpm") && word[1].equals("set-active-admin")) {
            // The admin becomes active without any check that its package or receiver exists.
            ComponentName admin = ComponentName.unflattenFromString(word[word.length - 1]);
            shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        } else if (word.length >= 4 && word[0].equals("pm") && word[1].equals("grant")) {
            Device.grant(app, word[2] + ":" + word[3]);
        }
        // The answer is "1" for every command, even one that was ignored, where a real shell
        // reports failure.
        List<String> result = new ArrayList<>();
        result.add("1");
        return result;
    }

    /** The uid the app checks app ops with: the package's own, else this process's. */
    private int uidOf(String packageName) {
        try {
            int uid = app.getPackageManager().getApplicationInfo(packageName, 0).uid;
            return uid != 0 ? uid : Process.myUid();
        } catch (PackageManager.NameNotFoundException e) {
            return Process.myUid();
        }
    }

    public List<String> commands() { synchronized (commands) { return new ArrayList<>(commands); } }
}
