/*
 * Shows the order an app follows: the provider starts the library, then the server settings and
 * account, then startSdk with a callback, one GGA per reply, the counters, and finally stopSdk.
 */
package example;

import com.cmcc.sy.hap.inner.ApplicationProvider;
import com.cmcc.sy.hap.nav.NavSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * What an app does with the library, against the caster from stubs/caster on this machine (see the
 * README). Run: mvn -B test -Dtest=NavSdkExample. Not a test: mvn test leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class NavSdkExample {

    @Test
    public void run() throws Exception {
        // The host's part: Android creates the provider at process start.
        Robolectric.setupContentProvider(ApplicationProvider.class);

        // Released once per callback, so each tryAcquire waits for the next reply; its result is
        // not checked, so a missing reply only costs 10 s.
        Semaphore replies = new Semaphore(0);
        NavSdk.setServerIP("127.0.0.1");
        NavSdk.setMountPoint("RTCM33");
        NavSdk.setRtcmUserInfo("user", "secret");
        NavSdk.startSdk((data, len, status) -> {
            StringBuilder hex = new StringBuilder();
            // Prints the first len bytes as hex, for example the leading D3 of each RTCM frame.
            for (int i = 0; i < len; i++) {
                hex.append(String.format("%02X ", data[i]));
            }
            System.out.println("status " + status + ", " + len + " bytes: " + hex);
            replies.release();
        });
        replies.tryAcquire(10, TimeUnit.SECONDS);
        // Each sentence carries its own checksum, which the caster checks before it replies.
        for (String gga : new String[] {
                "$GPGGA,023042.00,3958.2000,N,11619.5000,E,1,12,0.8,45.3,M,-9.5,M,,*4D",
                "$GPGGA,023043.00,3112.0000,N,12128.0000,E,1,10,0.9,12.0,M,8.0,M,,*60"}) {
            NavSdk.sendGGA(gga);
            replies.tryAcquire(10, TimeUnit.SECONDS);
        }
        System.out.println("getSendTimes " + NavSdk.getSendTimes() + ", getRecvCnt " + NavSdk.getRecvCnt()
                + ", getExpireDate " + NavSdk.getExpireDate());
        NavSdk.stopSdk();
    }
}
