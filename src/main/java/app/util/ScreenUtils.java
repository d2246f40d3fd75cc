package app.util;

import android.content.Context;

import app.login.DisplayUtil;

/** Screen size and dp/px conversion. */
public class ScreenUtils {
    public static int dp2px(Context context, float dp) {
        return DisplayUtil.INSTANCE.dpToPx(context, dp);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return DisplayUtil.INSTANCE.getScreenWidth(context);
    }
}
