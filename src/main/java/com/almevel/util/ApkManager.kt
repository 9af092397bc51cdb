/*
 * Answers package queries for installed apps and for APK files on disk through the platform
 * PackageManager. Two private lookups do the work: getPackageInfo for installed packages and
 * getApkInfo for archive files. The public methods only take one field from the PackageInfo they
 * return, or fall back to a default. A missing context, an empty name or path and a failed lookup
 * all end in the same null result, so callers need not catch NameNotFoundException.
 */
package com.almevel.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import java.io.File

/**
 * Reads installed packages and APK files through the PackageManager. Every call accepts null
 * arguments and then answers as for a missing package.
 */
object ApkManager {
    private const val TAG = "ApkManager"

    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String?): Boolean {
        // True only when the PackageManager knows the package; an empty or null name counts as not
        // installed.
        return getPackageInfo(context, packageName) != null
    }

    /**
     * @return the package name declared by the APK file, or null when it can't be read
     */
    @JvmStatic
    fun getApkPackageName(context: Context?, apkPath: String?): String? {
        return getApkInfo(context, apkPath)?.packageName
    }

    /**
     * @return the application label of the APK file, or the file name when it can't be read
     */
    @JvmStatic
    fun getApkPackageLabel(context: Context?, apkPath: String?): String? {
        val applicationInfo = getApkInfo(context, apkPath)?.applicationInfo
        // The label needs both a readable APK and a context. If loadLabel throws, control falls
        // through to the file-name default, so an unreadable /sdcard/x/app.apk yields app.apk and
        // a null path yields null.
        if (context != null && applicationInfo != null) {
            try {
                return applicationInfo.loadLabel(context.packageManager).toString()
            } catch (e: Exception) {
                Log.e(TAG, "getApkPackageLabel $apkPath Exception : " + e.message)
            }
        }
        return apkPath?.let { File(it).name }
    }

    /**
     * @return the version code of the installed package, or -1 when it is not installed
     */
    @JvmStatic
    fun getPackageVersionCode(context: Context?, packageName: String?): Long {
        val packageInfo = getPackageInfo(context, packageName) ?: return -1
        // From API 28 longVersionCode is read, which also carries the major version in its upper
        // 32 bits; older releases only have the int versionCode.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageInfo.longVersionCode
        } else {
            @Suppress("DEPRECATION")
            packageInfo.versionCode.toLong()
        }
    }

    private fun getPackageInfo(context: Context?, packageName: String?): PackageInfo? {
        if (context == null || packageName.isNullOrEmpty()) {
            return null
        }
        return try {
            // Flags 0 asks only for the basic fields, which is enough for the version codes.
            context.packageManager.getPackageInfo(packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * The source paths are set so that labels and icons can be loaded from the file.
     */
    private fun getApkInfo(context: Context?, apkPath: String?): PackageInfo? {
        if (context == null || apkPath.isNullOrEmpty()) {
            return null
        }
        val packageInfo = try {
            // A parse failure may come as a thrown exception or as a null return; both become null
            // here.
            context.packageManager.getPackageArchiveInfo(apkPath, 0)
        } catch (e: Exception) {
            Log.e(TAG, "getApkInfo $apkPath Exception : " + e.message)
            null
        }
        // applicationInfo can be absent, so the paths are set only when it exists.
        packageInfo?.applicationInfo?.let {
            it.sourceDir = apkPath
            it.publicSourceDir = apkPath
        }
        // Reached on both failure paths, so an exception is logged twice: once as an error, then
        // again as this warning.
        if (packageInfo == null) {
            Log.w(TAG, "getApkInfo unable to read $apkPath")
        }
        return packageInfo
    }
}
