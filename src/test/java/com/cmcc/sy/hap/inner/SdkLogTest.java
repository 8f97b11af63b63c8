/*
 * Checks, through Robolectric's ShadowLog (which records android.util.Log calls by tag), how
 * SdkLog filters by level, drops blank messages and replaces a missing tag.
 */
package com.cmcc.sy.hap.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.cmcc.sy.hap.sdk.SdkLogType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkLogTest {

    private static List<ShadowLog.LogItem> logs(String tag) {
        return ShadowLog.getLogsForTag(tag);
    }

    @Test
    public void printsOnlyWhatTheLevelLetsThrough() {
        // Only the warning is recorded, so at the outset WARNING passes and INFO and DEBUG do not.
        SdkLog.warn("T", "w1");
        SdkLog.info("T", "i1");
        SdkLog.debug("T", "d1");
        assertEquals(1, logs("T").size());
        assertEquals(Log.WARN, logs("T").get(0).type);

        SdkLog.setLevel(SdkLogType.DEBUG);
        // setLevel(null) leaves DEBUG in place: both lines after it are recorded, which makes
        // three with w1.
        SdkLog.setLevel(null);
        SdkLog.info("T", "i2");
        SdkLog.debug("T", "d2");
        assertEquals(3, logs("T").size());
        assertEquals(Log.DEBUG, logs("T").get(2).type);

        // At ERROR a warning is dropped, and the count stays 3.
        SdkLog.setLevel(SdkLogType.ERROR);
        SdkLog.warn("T", "w3");
        assertEquals(3, logs("T").size());
    }

    @Test
    public void dropsEmptyMessagesAndDefaultsTheTag() {
        SdkLog.warn("T", "  ");
        SdkLog.warn("T", null);
        assertTrue(logs("T").isEmpty());
        // An empty tag and a null tag both log under CmccASdkLog, in call order.
        SdkLog.warn("", "no tag");
        SdkLog.warn(null, "null tag");
        assertEquals(2, logs("CmccASdkLog").size());
        assertEquals("no tag", logs("CmccASdkLog").get(0).msg);
    }
}
