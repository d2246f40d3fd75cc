/*
 * Callback that receives one integer status value whenever it changes.
 */
package app.ble.device;

public interface StatusListener {
     void onStatus(int st);
}
