// Stand-in for the uni-app mini-program SDK (not served by the registry): the mini-program host is not rebuilt; it opens nothing and records the mini program the app asked for.
package io.dcloud.feature.sdk;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;
import io.dcloud.feature.sdk.Interface.IMenuButtonClickCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    /** Stand-in record: the appid last passed to openUniMP (null before any call). */
    public volatile String lastAppid;
    /** Stand-in record: the configuration last passed to openUniMP. */
    public volatile UniMPOpenConfiguration lastConfiguration;
    /** Stand-in record: the splash view the app's splashClass gave for the last openUniMP (null without one). */
    public volatile View lastSplashView;
    private IMenuButtonClickCallBack menuButtonClickCallBack;

    public static DCUniMPSDK getInstance() { return INSTANCE; }

    public void setDefMenuButtonClickCallBack(IMenuButtonClickCallBack callBack) { menuButtonClickCallBack = callBack; }

    /**
     * Records the request and shows the app's splash view while the mini program "loads": the host has nothing to
     * load, so the splash is closed at once. No host runs the program, so the returned mini program is not running.
     */
    public IUniMP openUniMP(Context context, String appid, UniMPOpenConfiguration configuration) throws Exception {
        lastAppid = appid;
        lastConfiguration = configuration;
        lastSplashView = null;
        if (configuration.splashClass != null) {
            IDCUniMPAppSplashView splash = (IDCUniMPAppSplashView) configuration.splashClass.getDeclaredConstructor().newInstance();
            FrameLayout root = new FrameLayout(context);
            // no mini-program package is installed here to give a name and icon: the appid names it
            lastSplashView = splash.getSplashView(context, appid, appid, null);
            root.addView(lastSplashView);
            splash.onCloseSplash(root);
        }
        return () -> false;
    }

    /** Host action: the user taps the menu item with this id in the running mini program's capsule menu. */
    public void clickMenuButton(String id) {
        if (menuButtonClickCallBack != null) menuButtonClickCallBack.onClick(lastAppid, id);
    }
}
