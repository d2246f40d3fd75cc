/*
 * Writes info-level messages through OkHttp's platform logger, with no throwable attached.
 */
package app.common;

import okhttp3.internal.platform.Platform;

public final class LogHelper {

    public static void logInfo(String message) {
        Platform.get().log(Platform.INFO, message, null);
    }

}
