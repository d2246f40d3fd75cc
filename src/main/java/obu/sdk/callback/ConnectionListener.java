/*
 * Receives connection progress: successful connection, each ConnectState change, and a failing
 * ConnectState.
 */
package obu.sdk.callback;

import obu.sdk.model.ConnectState;

public interface ConnectionListener {
    void onConnected();

    void onStateChanged(ConnectState state);

    void onStateFailed(ConnectState state);
}
