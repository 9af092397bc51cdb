/*
 * Gives the absolute path of the primary external storage through the platform Environment API.
 */
package com.almevel.util;

import android.os.Environment;

/**
 * Paths of the device storage.
 */
public final class Storage {
    /**
     * Holds only static helpers and is never instantiated.
     */
    private Storage() {
    }

    /**
     * @return the absolute path of the primary external storage, e.g. /sdcard
     */
    public static String getExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
