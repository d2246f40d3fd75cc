/*
 * Callbacks for connection state changes and for string-valued reads and writes keyed by UUID.
 */
package app.crypto;

public interface ConnectionListener {
    void onConnected();
    void onDisconnected();
    void onTimeout();
    void onError();
    void onRead(String uuid, String data);
    void onWrite(String uuid, String data);
}
