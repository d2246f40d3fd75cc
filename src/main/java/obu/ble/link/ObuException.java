package obu.ble.link;

/**
 * Exceptions special for OBU device
 */
public class ObuException extends Exception {
    /**
     * Carries only a message, with no cause or numeric code attached.
     */
    public ObuException(String msg) {
        super(msg);
    }
}
