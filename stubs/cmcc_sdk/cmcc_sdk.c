/*
 * Stand-in for the native library cmcc_sdk, which can't be had: only the natives that the Java code
 * calls. Settings are kept in memory. StartSdk runs one session thread that logs in to an NTRIP 1.0
 * caster (the correction server; stubs/caster stands in for it) and hands the login reply and each
 * block of RTCM data to CallBackObj.rtcm with a status: 2001 logged in, 2002 login refused,
 * 2003 connect failed. Port code c is TCP port 8101 + c.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <errno.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>

#define J(name) Java_com_cmcc_sy_hap_nav_NativeJni_native_1##name
#define LOGGED_IN 2001
#define REFUSED 2002
#define CONNECT_FAILED 2003

/* Recursive, so that SendGGA logs its line before the reply to it can be logged. */
static pthread_mutex_t mu = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static char server_ip[64], mount_point[64], rtcm_user[64], rtcm_pass[64], device_id[64], auto_id[64],
        etpr_uid[64], etpr_user[64], etpr_pass[64], time_uid[64], time_user[64], time_pass[64],
        manufacturer[64], brand[64], product[64], str_evn[256], expire_date[64];
static int evn, port_code, source_node, freq, status, rtcm_len, log_on, running, stopping, sock = -1;
static jlong recv_cnt;
static unsigned char ans_buf[4096];
static char log_buf[16384];
static size_t log_len;
static pthread_t session;
static JavaVM *jvm;
static jclass callback_class;

static void keep(JNIEnv *env, jstring s, char *dst, size_t size) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    pthread_mutex_lock(&mu);
    snprintf(dst, size, "%s", c ? c : "");
    pthread_mutex_unlock(&mu);
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

static jstring give(JNIEnv *env, const char *src) {
    char copy[256];
    pthread_mutex_lock(&mu);
    snprintf(copy, sizeof copy, "%s", src);
    pthread_mutex_unlock(&mu);
    return (*env)->NewStringUTF(env, copy);
}

#define SET_V(name, f) JNIEXPORT void JNICALL J(name)(JNIEnv *e, jclass c, jstring s) { keep(e, s, f, sizeof f); }
#define SET_I(name, f) JNIEXPORT jint JNICALL J(name)(JNIEnv *e, jclass c, jstring s) { keep(e, s, f, sizeof f); return 1; }
#define SET_3(name, a, b, d) JNIEXPORT jint JNICALL J(name)(JNIEnv *e, jclass c, jstring x, jstring y, jstring z) { \
    keep(e, x, a, sizeof a); keep(e, y, b, sizeof b); keep(e, z, d, sizeof d); return 1; }
#define SET_NV(name, f) JNIEXPORT void JNICALL J(name)(JNIEnv *e, jclass c, jint v) { pthread_mutex_lock(&mu); f = v; pthread_mutex_unlock(&mu); }
#define SET_NI(name, f) JNIEXPORT jint JNICALL J(name)(JNIEnv *e, jclass c, jint v) { pthread_mutex_lock(&mu); f = v; pthread_mutex_unlock(&mu); return 1; }
#define GET_S(name, f) JNIEXPORT jstring JNICALL J(name)(JNIEnv *e, jclass c) { return give(e, f); }
#define GET_N(type, name, f) JNIEXPORT type JNICALL J(name)(JNIEnv *e, jclass c) { pthread_mutex_lock(&mu); type v = f; pthread_mutex_unlock(&mu); return v; }

SET_V(setMP, mount_point) SET_V(setMF, manufacturer) SET_V(setBrd, brand) SET_V(SetPrdName, product)
SET_V(SetStrEvn, str_evn)
SET_I(SetDeviceID, device_id) SET_I(SetMountPoint, mount_point) SET_I(SetServerIP, server_ip) SET_I(SetAutoID, auto_id)
SET_3(SetEtprUserInfo, etpr_uid, etpr_user, etpr_pass) SET_3(SetTimeUserInfo, time_uid, time_user, time_pass)
SET_NV(setEvn, evn) SET_NV(SetRtcmFreq, freq) SET_NI(SetServerPort, port_code) SET_NI(SetSourceNode, source_node)
GET_S(GetMountPoint, mount_point) GET_S(GetServerIP, server_ip) GET_S(GetExpireDate, expire_date) GET_S(GetUID, etpr_uid)
GET_N(jint, GetServerPort, 8101 + port_code) GET_N(jint, GetRtcmLength, rtcm_len) GET_N(jlong, GetRecvCnt, recv_cnt)
GET_N(jint, GetRtcmStatus, status) GET_N(jint, GetEvn, evn)

JNIEXPORT jint JNICALL J(SetRtcmUserInfo)(JNIEnv *e, jclass c, jstring user, jstring pass) {
    keep(e, user, rtcm_user, sizeof rtcm_user);
    keep(e, pass, rtcm_pass, sizeof rtcm_pass);
    return 1;
}

JNIEXPORT jstring JNICALL J(getSdkVersion)(JNIEnv *e, jclass c) {
    return (*e)->NewStringUTF(e, "cmcc_sdk stand-in 1.0");
}

JNIEXPORT jbyteArray JNICALL J(GetAnsBuf)(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&mu);
    jbyteArray arr = (*e)->NewByteArray(e, rtcm_len);
    (*e)->SetByteArrayRegion(e, arr, 0, rtcm_len, (const jbyte *) ans_buf);
    pthread_mutex_unlock(&mu);
    return arr;
}

/* Adds one line for CallBackObj.printLog, while the session was started with logging. */
static void log_line(const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    pthread_mutex_lock(&mu);
    if (log_on) {
        int n = vsnprintf(log_buf + log_len, sizeof log_buf - log_len, fmt, ap);
        if (n > 0 && (size_t) n < sizeof log_buf - log_len) log_len += n;
    }
    pthread_mutex_unlock(&mu);
    va_end(ap);
}

/* Calls name(byte[] data, int len[, int reason]) on a new CallBackObj. */
static void call(JNIEnv *env, jclass cls, const char *name, const char *sig, const void *data, int len, int reason) {
    jbyteArray arr = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) data);
    jobject obj = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->CallVoidMethod(env, obj, (*env)->GetMethodID(env, cls, name, sig), arr, len, reason);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionDescribe(env);
    (*env)->DeleteLocalRef(env, obj);
    (*env)->DeleteLocalRef(env, arr);
}

JNIEXPORT void JNICALL Java_com_cmcc_sy_hap_nav_CallBackObj_printLog(JNIEnv *env, jclass cls) {
    char lines[sizeof log_buf];
    pthread_mutex_lock(&mu);
    size_t n = log_len;
    memcpy(lines, log_buf, n);
    log_len = 0;
    pthread_mutex_unlock(&mu);
    for (char *p = lines, *nl; p < lines + n; p = nl + 1) {
        nl = memchr(p, '\n', lines + n - p);
        call(env, cls, "offerLog", "([BI)V", p, (int) (nl - p + 1), 0);
    }
}

static void base64(const char *in, char *out) {
    static const char t[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t n = strlen(in);
    for (size_t i = 0; i < n; i += 3) {
        unsigned v = (unsigned char) in[i] << 16 | (i + 1 < n ? (unsigned char) in[i + 1] << 8 : 0)
                | (i + 2 < n ? (unsigned char) in[i + 2] : 0);
        *out++ = t[v >> 18 & 63];
        *out++ = t[v >> 12 & 63];
        *out++ = i + 1 < n ? t[v >> 6 & 63] : '=';
        *out++ = i + 2 < n ? t[v & 63] : '=';
    }
    *out = 0;
}

static void received(JNIEnv *env, const char *data, int n) {
    pthread_mutex_lock(&mu);
    recv_cnt++;
    rtcm_len = n < (int) sizeof ans_buf ? n : (int) sizeof ans_buf;
    memcpy(ans_buf, data, rtcm_len);
    pthread_mutex_unlock(&mu);
    log_line("recv %d bytes\n", n);
    call(env, callback_class, "rtcm", "([BII)V", data, n, LOGGED_IN);
}

static void *run_session(void *arg) {
    JNIEnv *env;
    (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
    char ip[64], cred[160], auth[224], req[1024], buf[4096];
    struct sockaddr_in addr = {.sin_family = AF_INET};
    pthread_mutex_lock(&mu);
    int port = 8101 + port_code;
    snprintf(ip, sizeof ip, "%s", server_ip);
    snprintf(cred, sizeof cred, "%s:%s", rtcm_user, rtcm_pass);
    base64(cred, auth);
    snprintf(req, sizeof req, "GET /%s HTTP/1.0\r\nUser-Agent: NTRIP cmcc_sdk\r\nAuthorization: Basic %s\r\n"
             "Ntrip-DeviceID: %s\r\nNtrip-AutoID: %s\r\nNtrip-Manufacturer: %s\r\nNtrip-Brand: %s\r\n"
             "Ntrip-Product: %s\r\nNtrip-SourceNode: %d\r\nNtrip-Frequency: %d\r\n\r\n",
             mount_point, auth, device_id, auto_id, manufacturer, brand, product, source_node, freq);
    pthread_mutex_unlock(&mu);
    addr.sin_port = htons(port);
    int ip_ok = inet_pton(AF_INET, ip, &addr.sin_addr) == 1;
    int fd = ip_ok ? socket(AF_INET, SOCK_STREAM, 0) : -1;
    pthread_mutex_lock(&mu);
    sock = fd;
    pthread_mutex_unlock(&mu);
    log_line("connect %s:%d\n", ip, port);
    int ok = fd >= 0 && connect(fd, (struct sockaddr *) &addr, sizeof addr) == 0;
    pthread_mutex_lock(&mu);
    ok = ok && !stopping;
    pthread_mutex_unlock(&mu);
    if (!ok || send(fd, req, strlen(req), MSG_NOSIGNAL) < 0) {
        int len = snprintf(buf, sizeof buf, "connect %s:%d failed: %s", ip, port, ip_ok ? strerror(errno) : "bad address");
        pthread_mutex_lock(&mu);
        status = CONNECT_FAILED;
        pthread_mutex_unlock(&mu);
        log_line("%s\n", buf);
        call(env, callback_class, "rtcm", "([BII)V", buf, len, CONNECT_FAILED);
    } else {
        size_t got = 0;
        ssize_t n;
        char *end = NULL;
        while (got < sizeof buf - 1 && (n = recv(fd, buf + got, sizeof buf - 1 - got, 0)) > 0) {
            got += n;
            buf[got] = 0;
            if ((end = strstr(buf, "\r\n\r\n"))) break;
        }
        int reason = end && strncmp(buf, "ICY 200 OK", 10) == 0 ? LOGGED_IN : REFUSED;
        size_t reply_len = end ? (size_t) (end + 4 - buf) : got;
        char *expires = strstr(buf, "\r\nExpires:");
        pthread_mutex_lock(&mu);
        if (reason == LOGGED_IN && expires && expires < end) sscanf(expires + 10, " %63[^\r\n]", expire_date);
        status = reason;
        pthread_mutex_unlock(&mu);
        log_line("login %.*s\n", (int) strcspn(buf, "\r\n"), buf);
        call(env, callback_class, "rtcm", "([BII)V", buf, (int) reply_len, reason);
        if (reason == LOGGED_IN) {
            if (got > reply_len) received(env, buf + reply_len, (int) (got - reply_len));
            while ((n = recv(fd, buf, sizeof buf, 0)) > 0) received(env, buf, (int) n);
        }
    }
    pthread_mutex_lock(&mu);
    if (fd >= 0) close(fd);
    sock = -1;
    pthread_mutex_unlock(&mu);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

JNIEXPORT jint JNICALL J(StartSdk)(JNIEnv *env, jclass c, jboolean log) {
    pthread_mutex_lock(&mu);
    int refused = running || !server_ip[0];
    if (!refused) {
        running = 1;
        stopping = status = rtcm_len = 0;
        recv_cnt = 0;
        log_on = log;
    }
    pthread_mutex_unlock(&mu);
    if (refused) return -1;
    if (!callback_class) {
        /* Taken here, on a Java thread: the session thread's FindClass would not see this class loader. */
        (*env)->GetJavaVM(env, &jvm);
        callback_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/cmcc/sy/hap/nav/CallBackObj"));
    }
    pthread_create(&session, NULL, run_session, NULL);
    return 0;
}

JNIEXPORT jint JNICALL J(SendGGA)(JNIEnv *env, jclass c, jstring s) {
    const char *gga = (*env)->GetStringUTFChars(env, s, NULL);
    pthread_mutex_lock(&mu);
    int n = status == LOGGED_IN && sock >= 0 ? (int) send(sock, gga, strlen(gga), MSG_NOSIGNAL) : -1;
    if (n >= 0) log_line("gga sent %d bytes\n", n);
    pthread_mutex_unlock(&mu);
    (*env)->ReleaseStringUTFChars(env, s, gga);
    return n;
}

JNIEXPORT void JNICALL J(stopSdk)(JNIEnv *e, jclass c) {
    pthread_mutex_lock(&mu);
    int was_running = running;
    stopping = 1;
    if (sock >= 0) shutdown(sock, SHUT_RDWR);
    pthread_mutex_unlock(&mu);
    if (was_running) pthread_join(session, NULL);
    pthread_mutex_lock(&mu);
    running = 0;
    pthread_mutex_unlock(&mu);
}
