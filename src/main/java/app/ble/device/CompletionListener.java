/*
 * Callback invoked with no arguments when an operation completes.
 */
package app.ble.device;

public interface CompletionListener {
     void onComplete();
}
