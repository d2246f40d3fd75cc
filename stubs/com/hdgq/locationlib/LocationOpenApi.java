// Stand-in for the hdgq location SDK (not served by the registry): the freight location service is not rebuilt; init keeps the application context.
package com.hdgq.locationlib;

import android.content.Context;

public class LocationOpenApi {
    private static Context sContext;

    public static void init(Context context) { sContext = context.getApplicationContext(); }
}
