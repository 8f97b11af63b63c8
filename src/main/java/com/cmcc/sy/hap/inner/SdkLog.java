/*
 * Static logcat wrapper with one process-wide threshold, WARNING by default. Each public method
 * passes a fixed level to print. print drops the message unless shouldLog accepts it, then picks
 * the matching android.util.Log call and uses resolveTag for the tag.
 */
package com.cmcc.sy.hap.inner;

import android.util.Log;

import com.cmcc.sy.hap.sdk.SdkLogType;

import org.apache.commons.lang3.StringUtils;

public class SdkLog {
    private static String logTag = "CmccASdkLog";
    private static SdkLogType level = SdkLogType.WARNING;

    /**
     * A null level is ignored, so the current threshold stays.
     */
    public static void setLevel(SdkLogType lvl) {
        if (lvl == null) {
            return;
        }
        level = lvl;
    }

    public static void warn(String tag, String msg) {
        print(SdkLogType.WARNING, tag, msg);
    }

    /**
     * Passes a null tag, so resolveTag gives the default tag.
     */
    public static void debug(String msg) {
        print(SdkLogType.DEBUG, null, msg);
    }

    public static void debug(String tag, String msg) {
        print(SdkLogType.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        print(SdkLogType.INFO, tag, msg);
    }

    /**
     * Passes when the level's code is less than or equal to the threshold's code. A null level is
     * replaced by the threshold, so it always passes that check. A null, empty or whitespace-only
     * message is always dropped.
     */
    static boolean shouldLog(SdkLogType lvl, String msg) {
        if (lvl == null) {
            lvl = level;
        }
        return lvl.getCode() <= level.getCode() && !StringUtils.isEmpty(StringUtils.trim(msg));
    }

    /**
     * A null or empty tag becomes "CmccASdkLog".
     */
    static String resolveTag(String tag) {
        if (StringUtils.isEmpty(tag)) {
            return logTag;
        }
        return tag;
    }

    private static void print(SdkLogType lvl, String tag, String msg) {
        if (!shouldLog(lvl, msg)) {
            return;
        }
        // A level that matches none of these four branches prints nothing.
        if (lvl == SdkLogType.ERROR) {
            Log.e(resolveTag(tag), msg);
        } else if (lvl == SdkLogType.WARNING) {
            Log.w(resolveTag(tag), msg);
        } else if (lvl == SdkLogType.INFO) {
            Log.i(resolveTag(tag), msg);
        } else if (lvl == SdkLogType.DEBUG) {
            Log.d(resolveTag(tag), msg);
        }
    }
}
