// Stand-in for JVerification (not served by the registry): receives events of the authorization page.
package cn.jiguang.verifysdk.api;

public interface AuthPageEventListener {
    void onEvent(int cmd, String msg);
}
