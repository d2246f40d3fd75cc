/*
 * Null or already finishing activities are ignored, so calling it twice is harmless.
 */
package com.sc.clgg.tool.helper;

import android.app.Activity;

/** Closing helper of the old screens. */
public class ActivityHelper {
    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) activity.finish();
    }
}
