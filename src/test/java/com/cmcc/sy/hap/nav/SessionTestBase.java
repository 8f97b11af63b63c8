/*
 * Subclass tests call startProvider and, when they need the network, startCasterAndSettings; they
 * then take callbacks in order with next(), and stop tears both down after every test.
 */
package com.cmcc.sy.hap.nav;

import static org.junit.Assert.assertNotNull;

import android.provider.Settings;

import com.cmcc.sy.hap.inner.ApplicationProvider;
import com.cmcc.sy.hap.sdk.ICallback;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import caster.Caster;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * What the tests of a session share: the host's start, the app's settings and callback, and a
 * caster on this machine at the port that BuildConfig's port code gives.
 */
abstract class SessionTestBase {
    /**
     * GGA1 ends in CRLF and GGA2 has no line ending; the caster answers only GGA lines whose
     * checksum matches, so an edited sentence with a stale checksum makes next() fail after 10 s.
     */
    static final String GGA1 = "$GPGGA,023042.00,3958.2000,N,11619.5000,E,1,12,0.8,45.3,M,-9.5,M,,*4D\r\n";
    static final String GGA2 = "$GPGGA,023043.00,3112.0000,N,12128.0000,E,1,10,0.9,12.0,M,8.0,M,,*60";
    static final String ANDROID_ID = "9774d56d682e549c";

    Caster caster;
    final BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
    /**
     * Each call is queued as data, length, status, so the test thread can wait for the calls in
     * order.
     */
    final ICallback callback = (data, len, status) -> received.add(new Object[] {data, len, status});

    /** As Android does at process start; the Android ID is put in place first. */
    void startProvider() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        Robolectric.setupContentProvider(ApplicationProvider.class);
    }

    void startCasterAndSettings() throws IOException {
        // The port, mount point and account here match the settings below and the default port, so
        // login succeeds.
        caster = new Caster(8102, "RTCM33", "user", "secret", "2027-12-31");
        NavSdk.setServerIP("127.0.0.1");
        NavSdk.setMountPoint("RTCM33");
        NavSdk.setRtcmUserInfo("user", "secret");
    }

    /** The next callback: data, length, status. */
    Object[] next() throws InterruptedException {
        Object[] call = received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no callback", call);
        return call;
    }

    @After
    public void stop() throws IOException {
        // Stopping the session and closing the caster frees port 8102, which the next test's
        // Caster must bind again.
        NavSdk.stopSdk();
        if (caster != null) {
            caster.close();
        }
    }
}
