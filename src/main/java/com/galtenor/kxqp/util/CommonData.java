package com.galtenor.kxqp.util;

/**
 * App-wide constants: the USERINFO preference keys, the protocol key and the server URLs.
 * Every URL is built from one base URL (system property "wfx.base.url", or {@link #setBaseUrl}).
 */
public class CommonData {

    /** The host the app's own backend is reached at unless overridden. */
    public static final String DEFAULT_BASE_URL = "https://bus.service.example/";
    /** System property that overrides the base URL at start-up. */
    public static final String BASE_URL_PROPERTY = "wfx.base.url";
    /** The push socket server's host while the base URL is the default one. */
    public static final String DEFAULT_PUSH_SOCKET_HOST = "msg.service.example";
    /** System property that overrides the push socket server's port (default 8888) at start-up. */
    public static final String PUSH_SOCKET_PORT_PROPERTY = "wfx.push.port";

    /** Key of the app's request/response encryption (EncryptUtil, AES, the xor codecs). */
    public static final String AESKey = "wfxDa2019KxqpAes";

    // Keys of the "USERINFO" preferences
    public static final String USER_STATUS = "USER_STATUS";
    public static final String USER_PHONENUMBER = "USER_PHONENUMBER";
    public static final String USER_NICKNAME = "USER_NICKNAME";
    public static final String USER_EMAIL = "USER_EMAIL";
    public static final String USER_SEX = "USER_SEX";
    public static final String USER_BIRTHDAY = "USER_BIRTHDAY";
    public static final String USER_PROVINCE = "USER_PROVINCE";
    public static final String USER_CITY = "USER_CITY";
    public static final String USER_JOB = "USER_JOB";

    /** Whether ad loading logs are written; switched at run time. */
    public static boolean DEBUG_AD_LOG = false;
    /** Id of the UI variant this build runs; set at start-up. */
    public static int UI_ID = 0;

    private static String baseUrl;

    /** The push socket server: the base URL's host (DEFAULT_PUSH_SOCKET_HOST for the default base). */
    public static String pushSocketHost;
    public static int pushSocketPort = 8888;

    // Hosts
    public static String userIconServerHostUrlSsl;
    public static String multiOpenServerHostUrlSsl;
    public static String cdnServerHostUrlSsl;
    /** Retrofit base URL of the api service (ends with '/'). */
    public static String API_SERVICE_DOMAIN_URL;

    // Account
    public static String loginUrl;
    public static String registerUrl;
    public static String INDENTIFY_URL;
    public static String GETBACKPWD_URL;
    public static String switchDeviceUrl;
    public static String diffloginUidUrl;
    public static String userInfoUrl;
    public static String EMAIL_IDENTIFY_URL;
    public static String BIND_EMAIL_PHONE_URL;
    public static String BOUND_PHONE_URL;
    public static String CANCELLATION_RUL;
    public static String SHARE_REGISTER_URL;

    // Pay and VIP
    public static String URL_FOR_CYCLE_PAY;
    public static String URL_FOR_CYCLE_PAY_AB;
    public static String JD_URL_CFG;
    public static String FREE_TRIAL_URL;

    // Config, upgrade and upload
    public static String URL_API_REQ_CHECK;
    public static String GLOBAL_CONFIG_URL;
    public static String START_APP_CONFIG_URL;
    public static String BACK_UP_APP_CONFIG_URL;
    public static String GLOBAL_CONFIG_ABI_64_URL;
    public static String ASSISTENT_PKG_URL;
    public static String MAIN_PKG_URL;
    public static String VM_FLAG_PULL_URL;
    public static String CHECKVERSIONURL;
    public static String URL_PKG_BIT_CHECK;
    public static String DEBUG_LOG_URL;
    public static String SAVE_ALL_AD_MEDIA_URL;
    public static String OAID_CERT_URL;

    // Web pages
    public static String PRIVACY_URL;
    public static String PRIVACY_17_URL;
    public static String PRIVACY_SUMMARY_URL;
    public static String PRIVACY_SUMMARY_MAJIA_URL;
    public static String SDK_DESCRIPTION_URL;
    public static String MJB_SDK_DESCRIPTION_URL;
    public static String DEVICE_PERMISSION_URL;
    public static String MJB_DEVICE_PERMISSION_URL;
    public static String IN_COLLECTION_URL;
    public static String MJB_IN_COLLECTION_URL;
    public static String APP_SERVICE_PROTOCOL_URL;
    public static String APP_COMMENT_URL;
    public static String DEDUCTION_GUIDE_URL;
    public static String GOV_BEIAN_URL;

    static {
        String fromProperty = null;
        try {
            fromProperty = System.getProperty(BASE_URL_PROPERTY);
            pushSocketPort = Integer.parseInt(System.getProperty(PUSH_SOCKET_PORT_PROPERTY, "8888"));
        } catch (SecurityException | NumberFormatException ignored) {
        }
        setBaseUrl(fromProperty);
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Points every URL at a new base, e.g. "http://127.0.0.1:8080/"; null or empty restores the
     * default. A missing trailing '/' is added.
     */
    public static synchronized void setBaseUrl(String url) {
        String base = (url == null || url.trim().isEmpty()) ? DEFAULT_BASE_URL : url.trim();
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        baseUrl = base;
        pushSocketHost = DEFAULT_BASE_URL.equals(base) ? DEFAULT_PUSH_SOCKET_HOST : java.net.URI.create(base).getHost();

        userIconServerHostUrlSsl = base;
        multiOpenServerHostUrlSsl = base;
        cdnServerHostUrlSsl = base;
        API_SERVICE_DOMAIN_URL = base + "apiservice/";

        loginUrl = base + "user/login";
        registerUrl = base + "user/register";
        INDENTIFY_URL = base + "user/identifyCode";
        GETBACKPWD_URL = base + "user/getBackPwd";
        switchDeviceUrl = base + "user/switchDevice";
        diffloginUidUrl = base + "user/diffLoginUid";
        userInfoUrl = base + "user/info";
        EMAIL_IDENTIFY_URL = base + "user/emailIdentifyCode";
        BIND_EMAIL_PHONE_URL = base + "user/bindEmailPhone";
        BOUND_PHONE_URL = base + "user/boundPhone";
        CANCELLATION_RUL = base + "user/cancellation";
        SHARE_REGISTER_URL = base + "share/register";

        URL_FOR_CYCLE_PAY = base + "pay/cyclePay";
        URL_FOR_CYCLE_PAY_AB = base + "pay/cyclePayAb";
        JD_URL_CFG = base + "pay/jdConfig";
        FREE_TRIAL_URL = base + "vip/freeTrial";

        URL_API_REQ_CHECK = base + "config/apiReqCheck";
        GLOBAL_CONFIG_URL = base + "config/global";
        START_APP_CONFIG_URL = base + "config/startApp";
        BACK_UP_APP_CONFIG_URL = base + "config/backupApp";
        GLOBAL_CONFIG_ABI_64_URL = base + "config/globalAbi64";
        ASSISTENT_PKG_URL = base + "config/assistantPkg";
        MAIN_PKG_URL = base + "config/mainPkg";
        VM_FLAG_PULL_URL = base + "config/vmFlag";
        CHECKVERSIONURL = base + "upgrade/checkVersion";
        URL_PKG_BIT_CHECK = base + "upload/pkgBitCheck";
        DEBUG_LOG_URL = base + "upload/debugLog";
        SAVE_ALL_AD_MEDIA_URL = base + "ad/saveAllAdMedia";
        OAID_CERT_URL = base + "oaid/cert";

        PRIVACY_URL = base + "h5/privacy.html";
        PRIVACY_17_URL = base + "h5/privacy_17.html";
        PRIVACY_SUMMARY_URL = base + "h5/privacy_summary.html";
        PRIVACY_SUMMARY_MAJIA_URL = base + "h5/privacy_summary_majia.html";
        SDK_DESCRIPTION_URL = base + "h5/sdk_description.html";
        MJB_SDK_DESCRIPTION_URL = base + "h5/mjb/sdk_description.html";
        DEVICE_PERMISSION_URL = base + "h5/device_permission.html";
        MJB_DEVICE_PERMISSION_URL = base + "h5/mjb/device_permission.html";
        IN_COLLECTION_URL = base + "h5/in_collection.html";
        MJB_IN_COLLECTION_URL = base + "h5/mjb/in_collection.html";
        APP_SERVICE_PROTOCOL_URL = base + "h5/service_protocol.html";
        APP_COMMENT_URL = base + "h5/comment.html";
        DEDUCTION_GUIDE_URL = base + "h5/deduction_guide.html";
        GOV_BEIAN_URL = base + "h5/beian.html";
    }
}
