/*
 * Static getters for the manufacturer, brand and product strings that Android reports in
 * android.os.Build.
 */
package com.cmcc.sy.hap.inner;

import android.os.Build;

public class DeviceInfo {
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }
}
