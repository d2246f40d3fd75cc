/*
 * A thin wrapper over android.util.Log that drops every message while enabled is false and
 * otherwise logs under TAG or a given tag. Most methods pass the text through formatMessage, which
 * appends a trailing spacer and, when showStackTrace is set, adds the calling class and method in
 * front. printInfo logs the text unchanged.
 */
package app.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class Logger {
    public static final String TAG = "logcat";

    /**
     * Static booleans default to false, so nothing is logged until setEnabled(true) runs.
     */
    public static boolean enabled;
    /**
     * There is no setter for this one; callers assign the field directly to turn on the caller
     * prefix.
     */
    public static boolean showStackTrace;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }


    public static void debug(String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.i(TAG, msg);
    }


    public static void verbose(String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.v(TAG, msg);
    }

    public static void error(String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.e(TAG, msg);
    }

    public static void warn(String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.w(TAG, msg);
    }

    public static void wtf(String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.wtf(TAG, msg);
    }


    public static void debug(String tag, String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.i(tag, msg);
    }


    public static void verbose(String tag, String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.v(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.w(tag, msg);
    }

    public static void wtf(String tag, String msg) {
        if (!enabled) {
            return;
        }
        msg = formatMessage(msg);
        Log.wtf(tag, msg);
    }

    public static void printInfo(String msg) {
        if (!enabled) {
            return;
        }
        Log.println(Log.INFO, TAG, msg);
    }

    public static void logException(Exception e) {
        if (!enabled) {
            return;
        }
        // The stack trace is printed into a string so that it reaches logcat as one error entry.
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        Log.e(TAG, formatMessage(stringWriter.toString()));
    }

    public static String formatMessage(String msg) {
        if (showStackTrace) {
            // Index 0 is formatMessage, 1 is the Logger method that called it, and 2 is that
            // method's caller. This holds only when formatMessage is called exactly one level
            // inside Logger, as the formatting methods here do. Called directly from outside, it
            // names the caller's caller.
            StackTraceElement stackTrace = new Throwable().getStackTrace()[2];
            String className = stackTrace.getClassName();
            String methodName = stackTrace.getMethodName();
            // For example, a call from MainActivity.onCreate gives the class name, ".onCreate();",
            // a newline, then the message.
            msg = className + "." + methodName + "();" + "\n" + msg + "  \n  ";

        } else {
            msg = msg + "  \n  ";
        }
        return msg;
    }

}
