// Stand-in for JPush (not served by the registry): push is a service not rebuilt; it records what the app registers (the alias) so tests can read it back.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    /** Stand-in record: the alias last set, or null before any setAlias and after deleteAlias. */
    public static volatile String alias;
    private static boolean debugMode;
    private static boolean initialized;

    public static void setDebugMode(boolean enable) { debugMode = enable; }

    public static void init(Context context) { initialized = true; }

    /**
     * Records the alias at once and reports nothing, while JPush applies it asynchronously and
     * reports the result through a callback.
     */
    public static void setAlias(Context context, int sequence, String alias) { JPushInterface.alias = alias; }

    /** Stand-in record: the launcher badge number last set. */
    public static volatile int badgeNumber;

    public static void setBadgeNumber(Context context, int number) { badgeNumber = number; }

    public static void deleteAlias(Context context, int sequence) { alias = null; }
}
