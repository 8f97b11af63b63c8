/*
 * Runs full sessions against the local Caster and checks what reaches the callback, the counters
 * and status getters, and how the setters treat bad input.
 */
package com.cmcc.sy.hap.nav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cmcc.sy.hap.sdk.ServerPortEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends SessionTestBase {

    @Before
    public void setUp() throws Exception {
        // Set before NavSdk's first use: the device identity is skipped for this manufacturer.
        ShadowBuild.setManufacturer("unknown");
        startProvider();
        startCasterAndSettings();
    }

    @Test
    public void eachGgaBringsAnRtcmMessageToTheApp() throws Exception {
        // Set before start, the frequency goes out in the login request as Ntrip-Frequency: 2.
        NavSdk.native_setRtcmFreq(2);
        assertEquals(0, NavSdk.startSdk(callback));
        // A second start while a session runs returns -1, and the first session still logs in.
        assertEquals(-1, NavSdk.startSdk(callback));
        assertEquals(2001, next()[2]);
        assertSame(callback, NavSdk.getCallback());
        // The expiry date is the Expires header from the caster's ICY 200 OK reply.
        assertEquals("2027-12-31", NavSdk.getExpireDate());
        assertTrue(caster.lastRequest.contains("Ntrip-Frequency: 2"));
        // The device identity is skipped for the "unknown" manufacturer.
        assertTrue(caster.lastRequest.contains("Ntrip-Manufacturer: "));
        assertTrue(caster.lastRequest.contains("Ntrip-AutoID: "));

        byte[] last = null;
        for (String gga : new String[] {GGA1, GGA2}) {
            assertTrue(NavSdk.sendGGA(gga) > 0);
            Object[] call = next();
            last = (byte[]) call[0];
            assertEquals(2001, call[2]);
            // The 25 bytes are 0xD3, two length bytes, the 19-byte message 1005 and a 3-byte CRC.
            assertEquals(25, last.length);
            assertEquals((byte) 0xD3, last[0]);
        }
        // Two GGAs give two sends and two receptions; the length, buffer and status getters
        // describe the last reply.
        assertEquals(2, NavSdk.getSendTimes());
        assertEquals(2, NavSdk.getRecvCnt());
        assertEquals(25, NavSdk.getRtcmLength());
        assertArrayEquals(last, NavSdk.getAnsBuf());
        assertEquals(2001, NavSdk.getRtcmStatus());

        NavSdk.stopSdk();
        assertEquals(-1, NavSdk.sendGGA(GGA1));
    }

    @Test
    public void aWrongPasswordReachesTheAppWithItsStatus() throws Exception {
        NavSdk.setRtcmUserInfo("user", "wrong");
        assertEquals(0, NavSdk.startSdk(callback));
        Object[] call = next();
        // The caster's error text arrives as the data with status 2002 instead of 2001, and the
        // status getter keeps 2002.
        assertEquals(2002, call[2]);
        assertTrue(new String((byte[]) call[0]).startsWith("ERROR - Bad Password"));
        assertEquals(2002, NavSdk.getRtcmStatus());
    }

    @Test
    public void sendGgaRefusesNullAndEmpty() {
        long sent = NavSdk.getSendTimes();
        assertEquals(-1, NavSdk.sendGGA(null));
        assertEquals(-1, NavSdk.sendGGA(""));
        // Refused GGAs do not count as sends.
        assertEquals(sent, NavSdk.getSendTimes());
    }

    @Test
    public void settingsReadBackAndEmptyOnesAreRefused() {
        assertEquals(8102, NavSdk.getServerPort());
        // Setting CMCC_PORT_B returns 1, yet the port reads 8102 both before and after.
        assertEquals(1, NavSdk.setServerPort(ServerPortEnum.CMCC_PORT_B));
        assertEquals(8102, NavSdk.getServerPort());
        // Null or empty server settings return -1 and leave the values that SessionTestBase set.
        assertEquals(-1, NavSdk.setServerPort(null));
        assertEquals("127.0.0.1", NavSdk.getServerIP());
        assertEquals(-1, NavSdk.setServerIP(""));
        assertEquals("RTCM33", NavSdk.getMountPoint());
        assertEquals(-1, NavSdk.setMountPoint(""));
        assertEquals(1, NavSdk.getEvn());

        // The UID is trimmed and success is 1; a blank name returns 0 and leaves the UID
        // unchanged, and setTimeUserInfo likewise refuses a null UID with 0.
        assertEquals(1, NavSdk.setEtprUserInfo(" uid7 ", "name", "pw"));
        assertEquals("uid7", NavSdk.getUID());
        assertEquals(0, NavSdk.setEtprUserInfo("uid8", " ", "pw"));
        assertEquals("uid7", NavSdk.getUID());
        assertEquals(0, NavSdk.setTimeUserInfo(null, "name", "pw"));
    }
}
