/*
 * Static entry point for a native positioning-correction SDK. Each public NavSdk method forwards
 * to one shared NativeBridge instance, which checks or normalizes the arguments and calls the
 * matching NativeJni native. Loading NativeBridge pushes environment, mount point, device and port
 * defaults to the native side before any caller's settings. startSdk resets the Java-side counters
 * and stores the callback before starting the native session. sendGGA normalizes the sentence
 * ending and counts each accepted send; getSendTimes reads that count.
 */
package com.cmcc.sy.hap.nav;

import com.cmcc.sy.hap.inner.DeviceInfo;
import com.cmcc.sy.hap.sdk.BuildConfig;
import com.cmcc.sy.hap.sdk.ICallback;
import com.cmcc.sy.hap.sdk.ServerPortEnum;
import com.cmcc.sy.hap.sdk.SourceNodeEnum;
import com.cmcc.sy.hap.sdk.TiConsumer;

import org.apache.commons.lang3.StringUtils;

import java.util.concurrent.atomic.AtomicLong;

public class NavSdk {

  private static String TAG="com.cmcc.sy.hap.nav.NavSdk";

  /**
   * Creating this instance loads NativeBridge, so its static block's native defaults are applied
   * on first use of NavSdk, before any setter below can override them.
   */
  private static  NativeBridge BaseJniLib = new NativeBridge();

  public static int setRtcmUserInfo(String userName, String passWord) {
    return BaseJniLib.setRtcmUserInfo2(userName, passWord);
  }

  public static void native_setRtcmFreq(int iFreq) {
    BaseJniLib.setRtcmFreq(iFreq);
  }

  public static int setDeviceID(String deviceId) {
    return BaseJniLib.setDeviceId(deviceId);
  }

  public static int setEtprUserInfo(String userId, String userName,
      String password) {
    return BaseJniLib.setEtprUserInfo2(userId, userName, password);
  }

  public static int setTimeUserInfo(String userId, String userName,
      String password) {
    return BaseJniLib.setTimeUserInfo2(userId, userName, password);
  }

  public static String getAID() {
    return BaseJniLib.getAID2();
  }

  public static String getUID() {
    return BaseJniLib.getUID2();
  }

  public static int setMountPoint(String mountPoint) {
    return BaseJniLib.setMountPoint2(mountPoint);
  }

  public static String getMountPoint() {
    return BaseJniLib.getMountPoint2();
  }

  /**
   * A null or empty host returns -1 without a native call; the bridge repeats the same check.
   */
  public static int setServerIP(String host) {
      if (host == null || host.isEmpty()) {
          return -1;
      }

      return BaseJniLib.setServerIp(host);
  }

  public static String getServerIP() {
    return BaseJniLib.getServerIp();
  }

  /**
   * setServerPort2 calls getCode on its argument directly, so this check is what turns a null enum
   * into -1 instead of reaching it.
   */
  public static int setServerPort(ServerPortEnum serverPortEnum) {
      if (serverPortEnum == null) {
          return -1;
      }

      return BaseJniLib.setServerPort2(serverPortEnum);
  }

  public static int getServerPort() {
    return BaseJniLib.getServerPort2();
  }

  public static int setSourceNode(SourceNodeEnum sourceNodeEnum) {
      return BaseJniLib.setSourceNode2(sourceNodeEnum);
  }

  public static String getExpireDate() {
    return BaseJniLib.getExpireDate2();
  }

  public static String getSdkVersion() {
    return BaseJniLib.getSdkVersion2();
  }

  public static long getSendTimes() {
    return BaseJniLib.getSendTimes2();
  }

  /**
   * All three overloads end in startSdk2; this one and the no-argument form pass log writing off
   * with no path, and the no-argument form stores a null callback.
   */
  public static int startSdk(ICallback callback) {
    return BaseJniLib.startSdk2(callback, false, null);
  }

  public static int startSdk(ICallback callback, boolean isWriteLog, String logFilePath) {
    return BaseJniLib.startSdk2(callback, isWriteLog, logFilePath);
  }

  public static int startSdk() {
    return BaseJniLib.startSdk2(null, false, null);
  }

  public static int sendGGA(String ggaInfo) {
    return BaseJniLib.sendGga(ggaInfo);
  }

  /**
   * Any exception from the native stop is printed and swallowed, so callers never see a stop
   * failure.
   */
  public static void stopSdk() {
    try {
      BaseJniLib.stopSdk2();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static long getRecvCnt() {
    return BaseJniLib.getRecvCnt2();
  }

  public static int getRtcmLength() {
    return BaseJniLib.getRtcmLength2();
  }

  public static byte[] getAnsBuf() {
    return BaseJniLib.getAnsBuf2();
  }

  public static int getRtcmStatus() {
    return BaseJniLib.getRtcmStatus2();
  }
  public static ICallback getCallback() {
      return BaseJniLib.getCallback2();
  }

  public static TiConsumer<byte[], Integer, Integer> getConsumer() {
      return BaseJniLib.getConsumer2();
  }


  public static int getEvn() {
      return BaseJniLib.getEvn2();
  }

  public static void setStrEvn(String strEvn){
     BaseJniLib.setStrEvn2(strEvn);
  }

  private static class NativeBridge {

    /**
     * Counts sendGga calls that passed the empty check, whatever the native result;
     * prepareCallback resets it to zero on each start.
     */
    private static AtomicLong sendCount = new AtomicLong(0);
    /**
     * Replaced only by prepareCallback, so it holds the callback from the latest startSdk call.
     */
    private static ICallback callback = null;
    private static TiConsumer<byte[], Integer, Integer> consumer = null;
    private static String manufacturer = null;
    private static String brand = null;
    private static String productName = null;
    private static String autoId = null;

    static {
        // Order matters: loadDeviceInfo may set a device-specific port, and applyDefaultServerPort
        // runs after it, so a recognized BuildConfig port overwrites that choice.
        NativeJni.native_setEvn(1);
        NativeJni.native_setMP("");
        loadDeviceInfo();
        applyDefaultServerPort();
        reserved();
    }


    /**
     * Runs before the native start so the send count and the RTCM count begin at zero for the new
     * session.
     */
    private  void prepareCallback(ICallback newCallback) {
       sendCount.set(0);
       CallBackObj.resetRtcmCount();
       callback = newCallback;
    }

    private static void loadDeviceInfo() {
        manufacturer = DeviceInfo.getManufacturer();
        brand = DeviceInfo.getBrand();
        productName = DeviceInfo.getProduct();
        // An empty field, an "unknown" manufacturer, an "Android" brand or an empty Android ID from
        // AndroidIdHolder skips every native setter below. In those cases no device info reaches the
        // native side.
        if (StringUtils.isEmpty(manufacturer) || StringUtils.isEmpty(brand) || StringUtils.isEmpty(productName)) {
            return;
        }

        // 厂商未知或品牌为 Android，返回
        if (StringUtils.equalsIgnoreCase("unknown", manufacturer)
                || StringUtils.equalsIgnoreCase("Android", brand)) {
            return;
        }

        autoId = AndroidIdHolder.getAndroidId();
        if (StringUtils.isEmpty(autoId)) {
            return;
        }

        // 适配荣耀手机
        if (StringUtils.contains("HONOR", manufacturer)) {
            NativeJni.native_SetSourceNode(SourceNodeEnum.NODE4.getCode());
            NativeJni.native_SetServerPort(ServerPortEnum.CMCC_PORT_B.getCode());
        }

        NativeJni.native_setMF(manufacturer);
        NativeJni.native_setBrd(brand);
        NativeJni.native_SetPrdName(productName);
        NativeJni.native_SetAutoID(autoId);
    }

    /**
     * Maps two port numbers to each of codes 0, 1 and 2; for example 31149 gives 1. A null or
     * unlisted value leaves the port already set unchanged.
     */
    private static void applyDefaultServerPort() {
        Integer defaultServerPort = BuildConfig.DefaultServerPort;
        if (defaultServerPort == null) {
            return;
        }

        int portCode;
        switch (defaultServerPort) {
            case 8101:
            case 31148:
                portCode = 0;
                break;
            case 8102:
            case 31149:
                portCode = 1;
                break;
            case 8103:
            case 31150:
                portCode = 2;
                break;
            default:
                return;
        }

        // 设置默认端口
        NativeJni.native_SetServerPort(portCode);
    }

    private static void reserved() {}

    /**
     * The native start result is returned even when log writing is requested; logs are written
     * only if both the flag is set and a non-empty path is given.
     */
    protected  int startSdk2(ICallback callback, boolean isWriteLog, String logFilePath) {
      prepareCallback(callback);
      int res = NativeJni.native_StartSdk(isWriteLog);

      // 判断是否需要写log
      if (isWriteLog && StringUtils.isNotEmpty(logFilePath)) {
        CallBackObj.writeLogs(logFilePath);
      }

      return res;
    }

    static String CRLF = "\r\n";
    static String LF = "\n";
    static String ESCAPED_LF = "\\n";
    static String CR = "\r";
    static String ESCAPED_CR = "\\r";
    /**
     * printLog runs before the input check, so it also runs for rejected null or empty sentences.
     */
    protected  int sendGga(String strGGA) {
      CallBackObj.printLog();
      if (strGGA == null || strGGA.isEmpty()) {
        return -1;
      }

      // 截取换行符
      strGGA = strGGA.trim();
      if (!strGGA.endsWith(CRLF)) {
         // replace removes every occurrence, not only the trailing one; a literal "...*47\\r\\n"
         // loses "\\n", then "\\r", and ends with a real CRLF.
         if (strGGA.endsWith(LF)) {
             strGGA = strGGA.replace(LF, "");
         }

         if (strGGA.endsWith(ESCAPED_LF)) {
             strGGA = strGGA.replace(ESCAPED_LF, "");
         }

         if (strGGA.endsWith(CR)) {
             strGGA = strGGA.replace(CR, "");
         }

         if (strGGA.endsWith(ESCAPED_CR)) {
             strGGA = strGGA.replace(ESCAPED_CR, "");
         }

         strGGA += CRLF;
      }

      // 发送计数
      incrementSendCount();

      return NativeJni.native_SendGGA(strGGA);
    }

    public String getSdkVersion2() {
      return NativeJni.native_getSdkVersion();
    }

    protected  int setDeviceId(String deviceId) {
      return NativeJni.native_SetDeviceID(deviceId);
    }

    protected  int setEtprUserInfo2(String userId, String userName, String password) {
        // strip keeps null as null, so a null field takes the same return-0 path as a blank one.
        userId = StringUtils.strip(userId);
        userName = StringUtils.strip(userName);
        password = StringUtils.strip(password);
        // A field that strips to empty returns 0 without calling native, unlike the -1 the
        // host setters return.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            return 0;
        }

      return NativeJni.native_SetEtprUserInfo(userId, userName, password);
    }

    /**
     * Same stripping and return-0 rule as setEtprUserInfo2, for the time service credentials.
     */
    protected  int setTimeUserInfo2(String userId, String userName, String password) {
        userId = StringUtils.strip(userId);
        userName = StringUtils.strip(userName);
        password = StringUtils.strip(password);
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            return 0;
        }

      return NativeJni.native_SetTimeUserInfo(userId, userName, password);
    }

    protected  int setRtcmUserInfo2(String userName, String passWord) {
      return NativeJni.native_SetRtcmUserInfo(userName, passWord);
    }

    protected  void setRtcmFreq(int iFreq) {
      NativeJni.native_SetRtcmFreq(iFreq);
    }

    public String getExpireDate2() {
      return NativeJni.native_GetExpireDate();
    }

    /**
     * The static block sends an empty mount point straight to native, bypassing this -1 check.
     */
    public  int setMountPoint2(String mountPoint) {
        if (mountPoint == null || mountPoint.isEmpty()) {
            return -1;
        }

      return NativeJni.native_SetMountPoint(mountPoint);
    }

    public String getMountPoint2() {
      return NativeJni.native_GetMountPoint();
    }

    public  int setServerIp(String host) {
        if (host == null || host.isEmpty()) {
            return -1;
        }

      return NativeJni.native_SetServerIP(host);
    }

    public String getServerIp() {
      return NativeJni.native_GetServerIP();
    }

    public  int setServerPort2(ServerPortEnum serverPortEnum) {
      // A null code from the enum is sent as port code 0.
      return NativeJni.native_SetServerPort(serverPortEnum.getCode() != null ? serverPortEnum.getCode() : 0);
    }

    public  int getServerPort2() {
      return NativeJni.native_GetServerPort();
    }

    public int setSourceNode2(SourceNodeEnum sourceNodeEnum) {
      // A null code from the enum is sent as node 1; a null enum itself is not checked here.
      return NativeJni.native_SetSourceNode(sourceNodeEnum.getCode() != null ? sourceNodeEnum.getCode() : 1);
    }

    public void stopSdk2() {
      NativeJni.native_stopSdk();
    }

    public int getRtcmLength2() {
      return NativeJni.native_GetRtcmLength();
    }

    public byte[] getAnsBuf2() {
      return NativeJni.native_GetAnsBuf();
    }

    public long getRecvCnt2() {
      return NativeJni.native_GetRecvCnt();
    }

    public  int getRtcmStatus2() {
      return NativeJni.native_GetRtcmStatus();
    }

    protected void incrementSendCount() {
      sendCount.incrementAndGet();
    }

    public long getSendTimes2() {
      return sendCount.get();
    }
    public ICallback getCallback2() {
        return callback;
    }
    public TiConsumer<byte[], Integer, Integer> getConsumer2() {
        return consumer;
    }

    public String getAID2() {
      // Read from AndroidIdHolder on every call, the same source that filled autoId at class load,
      // not the stored field.
      return AndroidIdHolder.getAndroidId();
    }

    public String getUID2() {
      return NativeJni.native_GetUID();
    }


    public void setStrEvn2(String strEvn) {
        // Null or empty input is ignored without any status, unlike the host setters that return
        // -1.
        if (strEvn == null || strEvn.isEmpty()) {
          return;
        }
        NativeJni.native_SetStrEvn(strEvn);
    }

    public int getEvn2() {
        return NativeJni.native_GetEvn();
    }
  }

}
