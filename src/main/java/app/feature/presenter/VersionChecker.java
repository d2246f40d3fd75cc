/*
 * Asks the server for version info and hands the result to a VersionInfoCallback. checkVersion
 * queues the request and passes the response body to the listener. Retrofit leaves that body null
 * on a non-2xx reply. On a network failure the listener is not called.
 */
package app.feature.presenter;

import com.sc.clgg.bean.VersionInfoBean;

import app.net.ApiClient;
import app.callback2.VersionInfoCallback;
import app.util.Logger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 解决的问题：检查APP版本号
public class VersionChecker {
    public VersionInfoCallback listener;

    public VersionChecker(VersionInfoCallback listener) {
        this.listener = listener;
    }

    public void checkVersion() {
        new ApiClient()
                .getVersionInfo()
                .enqueue(
                        new Callback<VersionInfoBean>() {
                            @Override
                            public void onResponse(
                                    Call<VersionInfoBean> call,
                                    Response<VersionInfoBean> response) {
                                // Any exception thrown here, a null listener included, is logged
                                // through Logger.logException instead of escaping the callback.
                                try {
                                    VersionInfoBean versionInfoBean = response.body();
                                    listener.onVersionInfo(versionInfoBean);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onFailure(Call<VersionInfoBean> call, Throwable t) {}
                        });
    }

}
