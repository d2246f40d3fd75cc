/*
 * Holds fixed build-time constants: debug and analytics flags switched off, the application id,
 * and the release build type.
 */
package app.config;

public final class AppConfig {
  public static final boolean debugEnabled = false;
  public static final String applicationId = "com.wt.sl.sdk";
  public static final String buildType = "release";
  public static final Boolean analyticsEnabled = false;
}
