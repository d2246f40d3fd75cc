/*
 * Build constants; as static final literals they are inlined into callers at compile time, so
 * changing one requires recompiling its callers.
 */
package obu.sdk;

public final class SdkConfig {
    public static final boolean debugEnabled = false;
    public static final String packageName = "com.example.obusdk";
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final int versionCode = 204;
    public static final String versionName = "2.0.4";
}
