// Stand-in for MPAndroidChart (not served by the registry): reports the device's SDK level.
package com.github.mikephil.charting.utils;

import android.os.Build;

public abstract class Utils {
    public static int getSDKInt() { return Build.VERSION.SDK_INT; }
}
