package app.feature.presenter;

import com.sc.clgg.bean.VersionInfoBean;

import app.net.ApiClient;
import app.callback2.VersionInfoCallback;
import app.util.Logger;

import p.b_2;
import p.d_2;
import p.r_2;

// 解决的问题：检查APP版本号
public class VersionChecker {
    public VersionInfoCallback listener;

    public VersionChecker(VersionInfoCallback listener) {
        this.listener = listener;
    }

    /**
     * The listener hears only about responses; on request failure it is never called.
     */
    public void checkVersion() {
        new ApiClient()
                .getVersionInfo()
                .a(
                        new d_2<VersionInfoBean>() {
                            @Override
                            public void onResponse(
                                    b_2<VersionInfoBean> call,
                                    r_2<VersionInfoBean> response) {
                                // Exceptions from reading the body or from the listener are
                                // logged, not rethrown.
                                try {
                                    VersionInfoBean versionInfoBean = response.a();
                                    listener.onVersionInfo(versionInfoBean);
                                } catch (Exception e) {
                                    Logger.logException(e);
                                }
                            }

                            @Override
                            public void onFailure(b_2<VersionInfoBean> call, Throwable t) {}
                        });
    }

}
