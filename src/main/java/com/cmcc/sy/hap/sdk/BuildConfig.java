package com.cmcc.sy.hap.sdk;

public final class BuildConfig {
    /**
     * The server port chosen at start; see NavSdk's applyDefaultServerPort for the ports it knows.
     */
    public static final Integer DefaultServerPort = 8102;
}
