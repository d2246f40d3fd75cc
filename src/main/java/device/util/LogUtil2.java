/*
 * Wraps android.util.Log. The info, warn and error variants also append "[tag] message" to the log
 * file through FileLogger, while debug and logInfoGeneric go only to logcat. The other utilities
 * here route their errors through logErrorWithTag.
 */
package device.util;

import android.util.Log;

public class LogUtil2 {

    public static final String TAG = "XDebugger";

    private void logError(String message) {
        logErrorWithTag(TAG, message);
    }

    private void logInfo(String message) {
        logInfoWithTag(TAG, message);
    }

    public Class<?> getLoggerClass() {
        return LogUtil2.class;
    }

    public static void logDebugWithTag(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfoGeneric(String message) {
        Log.i("goetc", message);
    }

    /**
     * Each info, warn or error call opens, writes and closes the log file on the calling thread,
     * so these calls block on file I/O.
     */
    public static void logInfoWithTag(String tag, String message) {
        Log.i(tag, message);
        FileLogger.logInfoLine("[" + tag + "] " + message);
    }

    public static void logWarnWithTag(String tag, String message) {
        Log.w(tag, message);
        FileLogger.logWarnLine("[" + tag + "] " + message);
    }

    public static void logErrorWithTag(String tag, String message) {
        Log.e(tag, message);
        FileLogger.logErrorLine("[" + tag + "] " + message);
    }

    public static void testAllLevels() {
        logInfoGeneric("Debug: print");
        logDebugWithTag("Debug", "debug");
        logInfoWithTag("Debug", "info");
        logWarnWithTag("Debug", "warn");
        logErrorWithTag("Debug", "error");
    }

    public static String getCallerMethodName() {
        return Thread.currentThread().getStackTrace()[1].getMethodName() + "() ";
    }

    public static void startIdleThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

}
