package com.cmcc.sy.hap.nav;

import java.util.List;

/**
 * JNI bindings. Each method is bound on its first call, against a native library already loaded in
 * the process, such as cmcc_sdk loaded by AndroidIdHolder. A call made before its library is loaded
 * throws UnsatisfiedLinkError. The class is final and package-private, so these methods are
 * reachable only from com.cmcc.sy.hap.nav. native_GetRecvCnt is counted on the native side,
 * separately from CallBackObj's counter of Java rtcm calls.
 */
final class NativeJni {
    /**
     * 设置注册的工厂设备号
     * @param facDeviceID 注册的设备编号
     */
    protected native static void native_setFacDeviceID(String facDeviceID);

    protected native static void native_setMP(String MountPoint);

    /**
     * 设置环境ID
     */
    protected native static void native_setEvn(int evn);


    /**
     * 用来设置RTCM服务器登录
     * @param userName  用户名
     * @param Password  密码
     */
    protected native static int native_SetRtcmUserInfo(String userName, String Password);

    /**
     * 用来设置设备号
     * @param device_id  设备号
     */
    protected native static int native_SetDeviceID(String device_id);
    /**
     * 用来设置ETPR服务器登录, 提交登录账号
     * @param Userid  用户名
     * @param User_name  用户名
     * @param Password  密码
     */
    protected native static int native_SetEtprUserInfo(String Userid,String User_name, String Password);

    /**
     * 用来设置Time服务器登录
     * @param Userid  用户名
     * @param User_name  用户名
     * @param Password  密码
     */
    protected native static int native_SetTimeUserInfo(String Userid,String User_name, String Password);

    /**
     * 用来设置RTCM频率(HZ)
     * @param iHz    频率
     */
    protected native static void native_SetRtcmFreq(int iHz);

    /**
     * 用来设置MountPoint
     * @param strMountPoint    MountPoint
     */
    protected native static int native_SetMountPoint(String strMountPoint);

    /**
     *  用来获取MountPoint
     * @return  MountPoint
     */
    protected native static String native_GetMountPoint();

    /**
     * 用来设置服务器IP
     * @param serverIP  服务器IP
     */
    protected native static int native_SetServerIP(String serverIP);

    /**
     * 用来获取服务器IP
     * @return 服务器IP
     */
    protected native static String native_GetServerIP();

    /**
     * 设置服务器Port
     * @param serverPort  服务器Port
     */
    protected native static int native_SetServerPort(int serverPort);

    /**
     * 获取服务器Port
     * @return  Port
     */
    protected native static int native_GetServerPort();

    /**
     * 设置RTCM差分来源
     * @param nodeID 来源节点ID
     */
    protected native static int native_SetSourceNode(int nodeID);

    /**
     * 启动SDK
     */
    protected native static int native_StartSdk(boolean isLocalRtcm);

    /**
     * 发送GGA数据
     * @param ggaBuffer  标准GGA数据
     */
    protected native static int native_SendGGA(String ggaBuffer);

    /**
     * 获取到期时间
     * @return  到期时间
     */
    protected native static String native_GetExpireDate();

    /**
     * 停止SDK
     */
    protected native static void native_stopSdk();

    /**
     * 获取Rtcm有效长度
     * @return  buff长度
     */
    protected native static int native_GetRtcmLength();

    /**
     * 获取RTCM缓冲数据
     * @return  RTCM数据流
     */
    protected native static byte[] native_GetAnsBuf();

    /**
     * 获取数据接收次数
     * @return  数据接收次数
     */
    protected native static long native_GetRecvCnt();

    /**
     *  获取RTCM状态
     */
    protected native static int native_GetRtcmStatus();

    /**
     *  获取UID
     */
    protected native static String native_GetUID();

    /**
     * The native side builds the List object. Generic erasure means the element type is not
     * checked at runtime, so a non-String element fails with ClassCastException only when it is
     * read.
     */
    protected native static java.util.List<String> native_MFs();

    /**
     * The same erasure rule as above applies to this List.
     */
    protected native static java.util.List<String> native_MF_Prd();

    protected native static void native_setMF(String mf);


    /**
     * 设置品牌
     */
    protected native static void native_setBrd(String brd);

    /**
     * 设置产品名
     */
    protected native static void native_SetPrdName(String name);

    protected native static int native_SetAutoID(String id);

    protected native static String native_xxxx();

    protected native static int native_gc();

    protected native static int native_gc_m();

    /**
     * 设置环境字符串
     */
    protected native static void native_SetStrEvn(String url);

    /**
     * 获取环境
     */
    protected native static int native_GetEvn();

    /**
     * 清除设置的账号密码
     */
    protected native static void native_ClearAccount();

    /**
     * 设置是否是默认的用户：true为默认用户
     */
    protected native static void native_IsDefaultUser(boolean isDefaltUser);

    /**
     * get currently using Db name
     * @return dbName
     */
    protected native static String native_getDbName();

    /**
     * get currently using table name
     * @return tableName
     */
    protected native static String native_getTableName();

    /**
     * get SdkVersion
     */
    protected native static String native_getSdkVersion();
}
