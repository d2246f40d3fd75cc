/*
 * Holds two integer status-word constants as named public values.
 */
package app.ble.device;

public class StatusCodes {

    public static final int SW_SUCCESS              = 0x9000;

    public static final int SW_ERROR_EXTRA          = 0x9406;

}
