// Stand-in for the uni-app mini-program SDK (not served by the registry): the splash view a host app supplies for a mini program.
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {
    View getSplashView(Context context, String appid, String unimpName, String icon);

    void onCloseSplash(ViewGroup rootView);
}
