/*
 * Keeps the current login identity, a client number and an operator code, in memory and in
 * SharedPreferences. The stored entry is JSON with an expiry time in seconds. The getters read the
 * in-memory copy first. When it is empty they read the stored JSON, accept it only while
 * unexpired, and refill both fields from it. login and loginWithPlate differ only in the request
 * type they send. Both go through doLogin, which posts business type "1149", saves the returned
 * identity, and only then reports success. Any failure reaches the callback as code 999 with a
 * fixed message.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.base.ApiCallback;
import app.base.HttpManager;
import app.base.TransmitCardApi;
import com.wt.sl.sdk.bean.http.req.Param1149;
import com.wt.sl.sdk.bean.http.res.LoginRes;
import com.wt.sl.sdk.core.BaseResponse;
import com.wt.sl.sdk.tools.LogUtil;

/**
 * 单例模式 该类提供 登录 的方法, 并且提供 获取ClientNo,OptBy 和 保存登录信息的方法
 */
public class LoginManager {

    //登录信息有效期（秒）
    private static final int MAX_LOGIN_DURATION = 60 * 60 * 24;

    /**
     * Created lazily by getInstance. The constructor is public, so other instances may exist, each
     * with its own in-memory cache over the same stored preferences.
     */
    public static LoginManager instance;

    /**
     * An empty or null value here makes the getters fall back to the stored entry.
     */
    public String optBy;

    public String clientNo;

    /**
     * Preference file and key shared by the getters, saveLoginInfo and clearLoginInfo, so all of
     * them read and write the same single entry.
     */
    public final String prefsName = "local_login_info";

    public final String loginInfoKey = "LOGIN_INFO_KEY";

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    public LoginManager(){}

    /**
     * 当前时间（秒）
     * */
    private long nowSeconds(){
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 获取本地保存的 clientNo，
     *
     * @return 如果存在则返回，不然返回 空字符串
     */
    @Nullable
    public String getClientNo(Context context) {
        // A cached value is returned without checking expiry, so an entry that expires while the
        // process runs keeps being served until clearLoginInfo runs.
        if (!TextUtils.isEmpty(clientNo)) {
            return clientNo;
        }
        SharedPreferences shared = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String loginInfo = shared.getString(loginInfoKey, "");
        if (!TextUtils.isEmpty(loginInfo)) {
            LoginInfo info = JsonUtils.fromJson(loginInfo, LoginInfo.class);
            if (null != info) {
                // The entry is valid up to and including its expiry second. For example, saved at
                // 1000 s it expires at 87400 and is still accepted at exactly 87400. An expired
                // entry is left in place, and "" is returned.
                if (info.getExpireTime() >= nowSeconds()) {
                    this.optBy = info.getOptBy();
                    this.clientNo = info.getClientNo();
                    return clientNo;
                }
            }
        }
        return "";
    }

    /**
     * 获取optBy
     *
     * @return 如果存在则返回，不然返回 空字符串
     */
    @Nullable
    public String getOptBy(@NonNull Context context) {
        // Same lookup as getClientNo; a hit loads both cached fields, so a later getClientNo
        // returns without reading preferences.
        if (!TextUtils.isEmpty(optBy)) {
            return optBy;
        }
        SharedPreferences shared = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String loginInfo = shared.getString(loginInfoKey, "");
        if (!TextUtils.isEmpty(loginInfo)) {
            LoginInfo info = JsonUtils.fromJson(loginInfo, LoginInfo.class);
            if (null != info) {
                if (info.getExpireTime() >= nowSeconds()) {
                    this.optBy = info.getOptBy();
                    this.clientNo = info.getClientNo();
                    return optBy;
                }
            }
        }
        return "";
    }

    /**
     * 用来记录登录信息
     *
     * @param clientNo
     * @param optBy
     */
    @MainThread
    public void saveLoginInfo(@NonNull String clientNo, @NonNull String optBy, @NonNull Context context) {
        // Memory is set first, so getters see the new values immediately, even before the
        // asynchronous apply below reaches disk.
        this.optBy = optBy;
        this.clientNo = clientNo;
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setClientNo(clientNo);
        loginInfo.setOptBy(optBy);
        //登录信息有效期为24小时
        loginInfo.setExpireTime(nowSeconds() + MAX_LOGIN_DURATION);
        String loginInfoJson = JsonUtils.toJson(loginInfo);
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString(loginInfoKey, loginInfoJson);
        editor.apply();
        LogUtil.d("登录信息存储成功");
    }

    /**
     * 清理登录信息
     */
    public void clearLoginInfo(@NonNull Context context) {
        this.clientNo = "";
        this.optBy = "";
        SharedPreferences spf = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        // An empty string, not a removal, so the getters' isEmpty check treats the entry as
        // absent.
        editor.putString(loginInfoKey, "");
        editor.apply();
    }

    /**
     * 登录步骤
     */
    public void login(@NonNull LoginCallback callback, @NonNull Context context) {
        callback.onStart();
        Param1149 param1149 = new Param1149();
        // Type 0 sends no plate or name; loginWithPlate below uses type 1 with both.
        param1149.type = 0;
        doLogin(callback, context, param1149);
    }

    public void loginWithPlate(@NonNull LoginCallback callback, @NonNull Context context,
                               @NonNull String plate, @NonNull String name) {
        callback.onStart();
        Param1149 param1149 = new Param1149();
        param1149.type = 1;
        param1149.plate = plate;
        param1149.name = name;
        doLogin(callback, context, param1149);
    }

    private void doLogin(@NonNull LoginCallback callback, @NonNull Context context,
                         @NonNull Param1149 param1149){
        callback.onStart();

        HttpManager.getInstance();
        HttpManager.init();
        HttpManager.getInstance().create(TransmitCardApi.class)
                .transmitCardInfos(RequestBodyFactory.createJsonBody("1149", JsonUtils.toJson(param1149)))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse res) {
                        // saveLoginInfo runs before callback.onSuccess, so code in the callback
                        // can already read the new clientNo and optBy from the getters.
                        LoginRes loginRes = JsonUtils.fromJson(res.getRspData(), LoginRes.class);
                        if (null != loginRes) {
                            LoginManager.this.saveLoginInfo(loginRes.getClientNo(), loginRes.getOptBy(), context);
                            callback.onSuccess(loginRes.getClientNo(), loginRes.getOptBy());
                        } else {
                            // An unparsable rspData is reported with the same 999 code and message
                            // as a network or server error.
                            callback.onError(999, "初始化失败，请重试");
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // The original code and message are kept only in the log; the caller
                        // always receives 999.
                        LogUtil.e(null == message ? "error:" + code : message);
                        callback.onError(999, "初始化失败，请重试");
                    }
                });
    }

    /**
     * For login and loginWithPlate, onStart is invoked before the request is sent, and exactly one
     * of onSuccess or onError follows when the call completes.
     */
    public interface LoginCallback{
        void onStart();
        void onSuccess(String clientNo, String optBy);
        void onError(int errorCode, String errorMsg);
    }

    /**
     * 用本地实体类 保存当前登录的信息
     */
    public static class LoginInfo {
        /**
         * 客户端编号
         */
        public String clientNo;

        /**
         * 最新操作人员编码
         */
        public String optBy;

        /**
         * Absolute expiry in epoch seconds, set to the save time plus 86400.
         */
        public long expireTime;

        public String getClientNo() {
            return clientNo;
        }

        public void setOptBy(String optBy) {
            this.optBy = optBy;
        }

        public String getOptBy() {
            return optBy;
        }

        public void setClientNo(String clientNo) {
            this.clientNo = clientNo;
        }

        public long getExpireTime() {
            return expireTime;
        }

        public void setExpireTime(long expireTime) {
            this.expireTime = expireTime;
        }

    }
}
