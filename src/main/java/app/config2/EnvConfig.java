/*
 * Holds global mutable settings. initUrls picks the host and APP_CODE from ENV_CODE, lets the
 * system property replace only the host, and derives every base URL by appending a fixed path. The
 * static block runs it once when the class loads. After changing ENV_CODE a caller must call
 * initUrls again, and values already copied elsewhere keep the old URLs.
 */
package app.config2;

/**
 * Backend environment: ENV_CODE 001 pre-production, 002 production, 003 test, 004 development.
 * initUrls() builds every base URL from the environment's host. The system property {@code clgg.server}
 * (for example http://127.0.0.1:8080/) points all of them at one server instead.
 */
public class EnvConfig {
    public static String ENV_CODE = "003";
    public static String CLGG_ENV_CODE = ENV_CODE;
    public static String APP_CODE = "T";
    /** API base (ApiService) */
    public static String WEB_URL;
    /** H5 pages */
    public static String V1_URL;
    public static String MALL_V1_URL;
    public static String FRONT_URL;
    public static String IMAGE_URL;
    public static String STATIC_URL;

    public static void initUrls() {
        String host;
        switch (ENV_CODE) {
            case "001": host = "https://pre.clgg.invalid/"; APP_CODE = "P"; break;
            case "002": host = "https://www.clgg.invalid/"; APP_CODE = ""; break;
            case "004": host = "https://dev.clgg.invalid/"; APP_CODE = "D"; break;
            // Any code other than 001, 002 or 004 falls back to the test host.
            default: host = "https://test.clgg.invalid/"; APP_CODE = "T"; break;
        }
        String server = System.getProperty("clgg.server");
        if (server != null && !server.isEmpty()) {
            // A missing trailing slash is added so the paths below join correctly.
            host = server.endsWith("/") ? server : server + "/";
        }
        // Resynced here because its initializer only copied ENV_CODE once, at load.
        CLGG_ENV_CODE = ENV_CODE;
        WEB_URL = host + "clgg/";
        V1_URL = host + "h5/";
        MALL_V1_URL = host + "mall/";
        FRONT_URL = host + "front/";
        IMAGE_URL = host + "image/";
        STATIC_URL = host + "static/";
    }

    static {
        initUrls();
    }
}
