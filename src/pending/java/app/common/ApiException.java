package app.common;

import b.b.k0;

/**
 * Extends Throwable directly, so catch (Exception e) does not catch it.
 */
public class ApiException extends Throwable {

    public ApiException(@k0 String message) {
        super(message);
    }
}
