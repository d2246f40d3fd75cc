/*
 * Supplies the splash view for the io.dcloud IDCUniMPAppSplashView interface and removes it again
 * when the splash is closed. getSplashView builds a layout and keeps it in a field, and
 * onCloseSplash detaches that same layout from the wrapper it is given.
 */
package app.feature;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

// 解决的问题：提供小程序启动界面视图，设置启动界面的背景色和文字，以及关闭时移除启动界面。
public class SplashProvider implements IDCUniMPAppSplashView {
    /**
     * Holds the most recently built splash so onCloseSplash can remove it. A second getSplashView
     * call replaces it.
     */
    public FrameLayout splashLayout;

    @Override
    public View getSplashView(Context context, String name, String appid, String appKey) {
        // Builds a fresh layout on each call: a blue background with the passed name centered in
        // white 20sp text, inside a full-width strip 100 px high.
        splashLayout = new FrameLayout(context);
        splashLayout.setBackgroundColor(Color.BLUE);
        TextView splashText = new TextView(context);
        splashText.setText(name);
        splashText.setTextColor(Color.WHITE);
        splashText.setTextSize(20);
        splashText.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
        layoutParams.gravity = Gravity.CENTER;
        splashLayout.addView(splashText, layoutParams);
        return splashLayout;
    }

    @Override
    public void onCloseSplash(ViewGroup wrapperView) {
        // A null wrapper is ignored. Otherwise the stored layout is detached from it.
        if (wrapperView != null) {
            wrapperView.removeView(splashLayout);
        }
    }

}
