/*
 * Six coarse outcome values that carry no data or messages.
 */
package obu.sdk.model;

public enum ResultCode {
    SUCCESS,
    FAIL,
    BLE_INVALID,
    TIMEOUT,
    NO_FIND_DEVICE,
    PARA_INVALID,
}
