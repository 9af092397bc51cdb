/*
 * Stand-in for the APK files of a provisioning package: writes a real, minimal APK (a binary
 * AndroidManifest.xml only) at run time with Debian's aapt, so no binary is committed. The
 * PackageManager reads its package name and version code as from any APK.
 */
package com.almevel.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

public final class ApkFiles {

    public static final String AAPT = "aapt";
    public static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    private ApkFiles() {}

    /** Writes apk, declaring packageName with versionCode and the label packageName. */
    public static File write(File apk, String packageName, long versionCode) {
        try {
            File parent = apk.getAbsoluteFile().getParentFile();
            parent.mkdirs();
            File dir = Files.createTempDirectory("standin-apk").toFile();
            File manifest = new File(dir, "AndroidManifest.xml");
            // versionName repeats the version code as text and the application label is the
            // package name, where a real APK sets both freely.
            String xml = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                    + " package=\"" + packageName + "\" android:versionCode=\"" + versionCode + "\""
                    + " android:versionName=\"" + versionCode + "\">"
                    + "<application android:label=\"" + packageName + "\"/></manifest>";
            Files.write(manifest.toPath(), xml.getBytes(StandardCharsets.UTF_8));
            Process aapt = new ProcessBuilder(AAPT, "package", "-f", "-M", manifest.getPath(),
                    "-I", FRAMEWORK_RES, "-F", apk.getAbsolutePath())
                    .redirectErrorStream(true).start();
            String output = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (!aapt.waitFor(60, TimeUnit.SECONDS) || aapt.exitValue() != 0) {
                throw new IllegalStateException("aapt failed for " + apk + ": " + output);
            }
            manifest.delete();
            dir.delete();
            return apk;
        } catch (IOException e) {
            throw new IllegalStateException("aapt not runnable: " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }
}
