// Stand-in for JCore (not served by the registry): records whether the app allowed the SDKs' data collection.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    /** Stand-in record: the value last passed to setAuth, or null before any call. */
    public static volatile Boolean auth;

    public static void setAuth(Context context, boolean enableAuth) { auth = enableAuth; }
}
