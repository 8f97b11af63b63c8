/*
 * Caches the device's Android ID from secure settings in a static field; getAndroidId returns null
 * until loadAndroidId has run.
 */
package com.cmcc.sy.hap.nav;

import android.content.ContentResolver;
import android.provider.Settings;
import com.cmcc.sy.hap.inner.SdkLog;

public abstract class AndroidIdHolder {
    private static String androidId;
    static {
        // Runs once, when the class is first initialized.
        System.loadLibrary("cmcc_sdk");
    }

    public static void loadAndroidId(ContentResolver contentResolver) {
        androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
        SdkLog.debug("AId:" + androidId);
    }

    public static String getAndroidId() {
        return androidId;
    }
}
