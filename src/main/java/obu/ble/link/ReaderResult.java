/*
 * A result holder with public fields; a new instance has state and errorCode 0 and every text
 * null.
 */
package obu.ble.link;

/**
 * Result of a reader operation: state 0 is success, other values are the link's or the reader's
 * codes; the texts describe the outcome.
 */
public class ReaderResult {
    public int state;
    public int errorCode;
    public String errorMessage;
    public String message;
    public String errorInfo;
}
