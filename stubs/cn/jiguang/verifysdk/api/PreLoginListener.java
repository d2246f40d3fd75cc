// Stand-in for JVerification (not served by the registry): receives the result of number pre-fetching.
package cn.jiguang.verifysdk.api;

import org.json.JSONObject;

public interface PreLoginListener {
    void onResult(int code, String content, JSONObject operatorReturn);
}
