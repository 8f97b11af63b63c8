/*
 * Its one code, 4, is what the caster sees as Ntrip-SourceNode in StartTest.
 */
package com.cmcc.sy.hap.sdk;

/**
 * Correction source node codes as the native side takes them.
 */
public enum SourceNodeEnum {
    NODE4(4);

    private final Integer code;

    SourceNodeEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
