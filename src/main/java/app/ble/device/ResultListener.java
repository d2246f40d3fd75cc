/*
 * Callback that receives one integer result when an operation finishes.
 */
package app.ble.device;

public interface ResultListener {
     void onResult(int st);
}
