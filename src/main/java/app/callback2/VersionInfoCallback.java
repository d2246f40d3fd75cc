/*
 * Receives the version info that VersionChecker gets from the server.
 */
package app.callback2;

import com.sc.clgg.bean.VersionInfoBean;

public interface VersionInfoCallback {
    void onVersionInfo(VersionInfoBean versionInfoBean);
}
