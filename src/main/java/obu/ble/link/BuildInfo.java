/*
 * Fixed build values. DEBUG_ENABLED is set by parsing in a static block, so it is not a
 * compile-time constant and is not inlined.
 */
package obu.ble.link;

public final class BuildInfo {
    public static final String APPLICATION_ID = "com.alvebex.etc.obulib";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
    public static final boolean DEBUG_ENABLED;

    static {
        String debugFlag = "true";
        DEBUG_ENABLED = Boolean.parseBoolean(debugFlag);
    }
}
