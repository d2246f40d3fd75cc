/*
 * Checked exception whose only content is the message string.
 */
package obu.ble;

public class ObuException extends Exception {
    public ObuException(String error) {
        super(error);
    }
}
