// Stand-in for JVerification (not served by the registry): the settings of a loginAuth call.
package cn.jiguang.verifysdk.api;

public class LoginSettings {
    private int timeout;
    private boolean autoFinish = true;
    private AuthPageEventListener authPageEventListener;

    public void setTimeout(int timeout) { this.timeout = timeout; }

    public void setAutoFinish(boolean autoFinish) { this.autoFinish = autoFinish; }

    public void setAuthPageEventListener(AuthPageEventListener listener) { this.authPageEventListener = listener; }
}
