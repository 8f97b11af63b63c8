/*
 * Runs a session with file logging into a temporary folder, then checks the lines in today's file,
 * which old files are deleted, and that the default time zone is left as it was.
 */
package com.cmcc.sy.hap.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest extends SessionTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File logFile(String datePart) {
        return new File(tmp.getRoot(), "cmccAndroidSdkLog_" + datePart + ".txt");
    }

    private static String daysAgo(int days) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // 86400000L makes the product a long; with an int literal, 25 days (2,160,000,000 ms)
        // would overflow.
        return df.format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void nativeLogLinesReachTodaysFileAndOldFilesGo() throws Exception {
        File old = logFile(daysAgo(8));
        File recent = logFile(daysAgo(2));
        File odd = logFile("notes");
        for (File f : new File[] {old, recent, odd}) {
            assertTrue(f.createNewFile());
        }
        File today = logFile(daysAgo(0));
        // A default zone about half a day from GMT+8 gives a different date for part of each day,
        // so naming by the default zone would miss today's file; the last assertion checks that
        // the SDK did not change the zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        startProvider();
        startCasterAndSettings();
        assertEquals(0, NavSdk.startSdk(callback, true, tmp.getRoot().getPath()));
        next();
        NavSdk.sendGGA(GGA1);
        next();
        NavSdk.sendGGA(GGA2);

        String text = "";
        // Polls every 100 ms, for up to about 10 s, until a recv line appears, since the file may
        // not exist or be complete yet.
        for (int i = 0; i < 100 && !text.contains("recv"); i++) {
            Thread.sleep(100);
            text = today.exists() ? Files.readString(today.toPath()) : "";
        }
        assertTrue(text, text.matches(
                "connect 127\\.0\\.0\\.1:8102\nlogin ICY 200 OK\ngga sent \\d+ bytes\nrecv 25 bytes\n"));
        // The 8-day-old file goes, while the 2-day-old file and the file with no date in its name
        // stay.
        assertFalse(old.exists());
        assertTrue(recent.exists());
        assertTrue(odd.exists());
        assertEquals("America/New_York", TimeZone.getDefault().getID());
    }
}
