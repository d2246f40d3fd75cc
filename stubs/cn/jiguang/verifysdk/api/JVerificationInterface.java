// Stand-in for JVerification (not served by the registry): one-tap sign-in is a service not rebuilt, so every call answers "not available" and the app falls back to SMS login.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    /** Code the SDK reports when initialisation failed. */
    static final int CODE_INIT_FAILED = 8004;
    /** Code the SDK reports when the network does not support verification. */
    static final int CODE_NOT_SUPPORTED = 2016;
    private static boolean debugMode;
    private static JVerifyUIConfig uiConfig;

    public static void setDebugMode(boolean enable) { debugMode = enable; }

    /**
     * Context and timeOut are ignored and the failure code comes back at once on the calling
     * thread, unlike JVerification, whose init sets the SDK up and reports its result later
     * through the callback.
     */
    public static void init(Context context, int timeOut, RequestCallback<String> callback) {
        if (callback != null) callback.onResult(CODE_INIT_FAILED, "init failed");
    }

    public static boolean isInitSuccess() { return false; }

    public static boolean checkVerifyEnable(Context context) { return false; }

    public static void preLogin(Context context, int timeOut, PreLoginListener listener) {
        if (listener != null) listener.onResult(CODE_NOT_SUPPORTED, "network type not supported", null);
    }

    public static void getToken(Context context, int timeOut, VerifyListener listener) {
        if (listener != null) listener.onResult(CODE_NOT_SUPPORTED, "network type not supported", null, null);
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (listener != null) listener.onResult(CODE_NOT_SUPPORTED, "network type not supported", null, null);
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) { uiConfig = config; }

    /** No authorization page is ever opened, so there is none to close. */
    public static void dismissLoginAuthActivity() {
    }
}
