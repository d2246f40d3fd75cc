/*
 * Checked throwable that carries only an optional message.
 */
package app.common;

import androidx.annotation.Nullable;

public class ApiException extends Throwable {

    public ApiException(@Nullable String message) {
        super(message);
    }
}
