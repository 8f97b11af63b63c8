/*
 * Codes run 0 to 3 in declaration order, matching each constant's ordinal.
 */
package com.cmcc.sy.hap.sdk;

/**
 * Log levels; a higher code is more verbose.
 */
public enum SdkLogType {
    ERROR(0), WARNING(1), INFO(2), DEBUG(3);

    private final int code;

    SdkLogType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
