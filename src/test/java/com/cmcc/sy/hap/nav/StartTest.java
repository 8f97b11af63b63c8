/*
 * Checks that starting ApplicationProvider alone loads the library and reads the Android ID, and
 * that Build's device fields and setDeviceID reach the caster as Ntrip headers.
 */
package com.cmcc.sy.hap.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cmcc.sy.hap.inner.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends SessionTestBase {

    @Before
    public void setUp() {
        // Whichever test runs first, NavSdk reads this device at its first use.
        ShadowBuild.setManufacturer("HONOR");
        ShadowBuild.setBrand("HONOR");
        ShadowBuild.setProduct("PGT-AN10");
        startProvider();
    }

    @Test
    public void theProviderStartsTheLibrary() {
        // The provider's context resolves to the Robolectric application, and the version and AID
        // can be read without any session.
        assertSame(RuntimeEnvironment.getApplication(), ApplicationProvider.getAppContext().getApplicationContext());
        assertEquals("cmcc_sdk stand-in 1.0", NavSdk.getSdkVersion());
        assertEquals(ANDROID_ID, NavSdk.getAID());
    }

    @Test
    public void deviceIdentityReachesTheServer() throws Exception {
        startCasterAndSettings();
        // Set before start, so it goes into the login request.
        NavSdk.setDeviceID("dev-1");
        assertEquals(0, NavSdk.startSdk(callback));
        assertEquals(2001, next()[2]);
        // SourceNode 4 is sent without being set, matching SourceNodeEnum.NODE4.
        assertTrue(caster.lastRequest.containsAll(List.of("Ntrip-Manufacturer: HONOR", "Ntrip-Brand: HONOR",
                "Ntrip-Product: PGT-AN10", "Ntrip-AutoID: " + ANDROID_ID, "Ntrip-DeviceID: dev-1",
                "Ntrip-SourceNode: 4")));
    }
}
