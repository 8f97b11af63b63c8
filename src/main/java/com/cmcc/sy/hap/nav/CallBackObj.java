/*
 * Receives correction data in rtcm and raw log lines in offerLog. rtcm counts each call, logs the
 * payload, and forwards it to NavSdk's callback or consumer. offerLog only queues lines in
 * pendingLines. writeLogs starts one background worker that drains that queue into a daily file
 * and deletes dated files seven or more days old. The counter and the queue are static, so every
 * instance shares them.
 */
package com.cmcc.sy.hap.nav;

import android.util.Log;

import com.cmcc.sy.hap.inner.SdkLog;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class CallBackObj {
    private final static String className = "com.cmcc.sy.hap.nav.CallBackObj";
    /**
     * Counts rtcm calls since start or since the last resetRtcmCount.
     */
    private static AtomicLong rtcmCount = new AtomicLong(0);
    /**
     * Private and never cleared in this class, so only the first writeLogs call with a non-empty
     * path starts a worker.
     */
    private static AtomicBoolean writing = new AtomicBoolean();
    /**
     * An unbounded LinkedBlockingQueue. offerLog adds to it from its caller's thread, and the
     * worker polls it on its own thread.
     */
    static Queue<String> pendingLines = new LinkedBlockingQueue<>();

    public static native void printLog();

    static void writeLogs(String logDirPath) {
        if (StringUtils.isEmpty(logDirPath)) {
            return;
        }
        if (writing.get()) {
            return;
        }
        writing.set(true);
        final String filePath = logDirPath + "/";
        // The executor's single thread runs the drain loop below with no end condition other than
        // the outer catch.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(() -> {
            FileOutputStream fos = null;
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                // File names and the age check both use GMT+8; the process default zone is left as is.
                df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
                now.setTimeInMillis(System.currentTimeMillis());
                Date nowDate = now.getTime();

                String prefix = "cmccAndroidSdkLog_";
                String postfix = ".txt";
                File logFileDir = new File(filePath);
                // listFiles returns null when the path is not a readable directory, so cleanup is
                // skipped.
                File[] oldfiles = logFileDir.listFiles();
                // 删除7天前的日志文件
                if (oldfiles != null && oldfiles.length > 0) {
                    for (int i = 0; i < oldfiles.length; i++) {
                        File item = oldfiles[i];
                        if (item.isFile()) {
                            String fileName = item.getName();
                            if (StringUtils.startsWith(fileName, prefix)) {
                                // Removes the prefix and the ".txt" suffix, leaving the yyyy-MM-dd
                                // text to parse. A name that does not parse throws, is logged, and
                                // the file is kept.
                                String datePart = StringUtils.replace(fileName, prefix, "");
                                datePart = StringUtils.replace(datePart, postfix, "");
                                try {
                                    // Zeroes minutes, seconds and milliseconds but keeps the hour.
                                    // At 10:37 GMT+8, a file dated seven days earlier parses to
                                    // midnight of that day, giving 7 days 10 hours, so it is
                                    // deleted. A file dated six days earlier gives 6 days 10 hours
                                    // and is kept.
                                    now.set(Calendar.MINUTE, 0);
                                    now.set(Calendar.SECOND, 0);
                                    now.set(Calendar.MILLISECOND, 0);
                                    Date recordDate = now.getTime();
                                    Date fileNameDate = df.parse(datePart);
                                    long distance = recordDate.getTime() - fileNameDate.getTime();
                                    // 604,800,000 ms is seven days and fits in an int without
                                    // overflow.
                                    if (distance >= 86400 * 1000 * 7) {
                                        item.delete();
                                    }
                                } catch (Exception ex) {
                                    Log.e(className, ex.getMessage());
                                }
                            }
                        }
                    }
                }
                String nowDateText = df.format(nowDate);
                // Today's file is cmccAndroidSdkLog_<yyyy-MM-dd>.txt in GMT+8, so the worker keeps
                // appending to the file named for the date it started, even after midnight.
                String filename = filePath + prefix + nowDateText + postfix;
                File file = new File(filename);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opened in append mode. If any setup step throws, fos stays null and queued lines
                // are still polled but only go to logcat.
                fos = new FileOutputStream(file, true);
            } catch (Exception ex1) {
                Log.e(className, ex1.getMessage());
            }
            // 取出队列中的日志行写入文件，队列为空时等待1秒
            while (true) {
                try {
                    if (!pendingLines.isEmpty()) {
                        String lineToAppend = pendingLines.poll();
                        Log.d(className, "lineToAppend=>" + lineToAppend);
                        if (fos != null) {
                            try {
                                // No newline is added, so lines are written exactly as offerLog
                                // received them, in the platform default charset.
                                fos.write(lineToAppend.getBytes());
                            } catch (Exception ex1) {
                                Log.e(className, ex1.getMessage());
                            }
                        }
                    } else {
                        try {
                            Thread.sleep(1000);
                        } catch (Exception ex3) {
                            Log.e(className, ex3.getMessage());
                        }
                    }
                } catch (Exception ex2) {
                    Log.e(className, ex2.getMessage());
                    // Only an exception outside the inner try blocks ends the worker.
                    break;
                }
            }
        });
    }

    public static void resetRtcmCount() {
        rtcmCount.set(0);
    }

    /**
     * Turns each byte into two uppercase hex digits and a space. Masking with 0xf0 before the
     * shift handles negative bytes: (byte) 0xFF gives "FF ", so {0x0A, 0xFF} gives "0A FF ". A
     * null or empty array gives "".
     */
    static String toHex(byte[] aData) {
        if (aData == null || aData.length == 0) {
            return "";
        }
        String hexDigits = "0123456789ABCDEF";
        String result = "";
        for (int i = 0; i < aData.length; i++) {
            result += "" + hexDigits.charAt((aData[i] & 0xf0) >> 4)
                    + hexDigits.charAt(aData[i] & 0x0f) + " ";
        }
        return result;
    }

    /**
     * Any status other than 2001 decodes the whole array as text and logs it as a warning. Status
     * 2001 with iLen under 50 logs a login message. The debug lines show the running count and the
     * hex of the whole array, not only the first iLen bytes.
     */
    public void rtcm(byte[] rtcmData, int iLen, int reason) {
        rtcmCount.incrementAndGet();
        if (reason != 2001) {
            try {
                String str = new String(rtcmData);
                SdkLog.warn(className, str);
            } catch (Exception ex) {
                SdkLog.debug(className, ex.getMessage());
            }
        } else {
            if (iLen < 50) {
                SdkLog.info(className, "Login Success!");
            }
        }
        SdkLog.debug("rtcmReceiveTimes:" + rtcmCount.get() + ", rtcm len:" + iLen + ", status:" + reason);
        SdkLog.debug("rtcmData_hex:" + toHex(rtcmData));
        // The callback takes priority over the consumer. With neither set, the data is only
        // logged.
        if (NavSdk.getCallback() != null) {
            NavSdk.getCallback().rtcmConsumer(rtcmData, iLen, reason);
        } else {
            if (NavSdk.getConsumer() != null) {
                NavSdk.getConsumer().accept(rtcmData, iLen, reason);
            }
        }
    }

    /**
     * size is not read, and the whole array is decoded as UTF-8. A null or empty array is skipped.
     * Lines queue here even if writeLogs never started a worker.
     */
    public void offerLog(byte[] data, int size) {
        if (data != null && data.length > 0) {
            String lineToAppend = new String(data, Charset.forName("UTF-8"));
            Log.i(className, "SdkCLog=>" + lineToAppend);
            pendingLines.add(lineToAppend);
        }
    }
}
