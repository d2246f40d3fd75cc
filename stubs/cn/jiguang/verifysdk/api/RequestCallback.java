// Stand-in for JVerification (not served by the registry): receives the result of SDK initialisation.
package cn.jiguang.verifysdk.api;

public interface RequestCallback<T> {
    void onResult(int code, T msg);
}
