/*
 * Uses the application context, so it works without an activity, but it must run on a thread with
 * a Looper.
 */
package com.sc.clgg.util;

import android.widget.Toast;

import com.sc.clgg.application.App;

/** Toast helper of the old screens. */
public class CommonUtils {
    public static void showToast(String msg) {
        Toast.makeText(App.Companion.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
