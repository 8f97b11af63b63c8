/*
 * Loading this class loads the bundled native library once, through its static initializer. init
 * has an empty body.
 */
package com.cmcc.sy.hap.nav;

import android.content.ContentResolver;

public abstract class NavHelper {
    static {
        System.loadLibrary("cmcc_sdk");
    }

    public static void init(ContentResolver contentResolver) {

    }

    private static String name;

    public static String getName() {
        return name;
    }
}
