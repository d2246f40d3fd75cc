// Stand-in for the uni-app mini-program SDK (not served by the registry): the mini-program host is not rebuilt; it opens nothing and records the mini program the app asked for.
package io.dcloud.feature.sdk;

import android.content.Context;

import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    /** Stand-in record: the appid last passed to openUniMP (null before any call). */
    public volatile String lastAppid;
    /** Stand-in record: the configuration last passed to openUniMP. */
    public volatile UniMPOpenConfiguration lastConfiguration;
    private IMenuButtonClickCallBack menuButtonClickCallBack;

    public static DCUniMPSDK getInstance() { return INSTANCE; }

    public void setDefMenuButtonClickCallBack(IMenuButtonClickCallBack callBack) { menuButtonClickCallBack = callBack; }

    /** Records the request; no host runs it, so the returned mini program is not running. */
    public IUniMP openUniMP(Context context, String appid, UniMPOpenConfiguration configuration) throws Exception {
        lastAppid = appid;
        lastConfiguration = configuration;
        return () -> false;
    }
}
