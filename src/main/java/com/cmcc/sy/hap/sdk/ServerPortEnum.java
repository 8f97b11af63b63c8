/*
 * Its one code, 1, leaves NavSdk's port reading 8102 in SessionTest.
 */
package com.cmcc.sy.hap.sdk;

/**
 * Server port codes as the native side takes them.
 */
public enum ServerPortEnum {
    CMCC_PORT_B(1);

    private final Integer code;

    ServerPortEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
