/*
 * A single method, so apps and tests can pass it as a lambda.
 */
package com.cmcc.sy.hap.sdk;

/**
 * The app's receiver of the login reply and of each RTCM message; reason 2001 means logged in.
 */
public interface ICallback {
    void rtcmConsumer(byte[] rtcmData, int iLen, int reason);
}
