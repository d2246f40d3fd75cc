/*
 * Base for profiles that pass a frame, as a slice of relay plus a flag, to one settable
 * DataListener.
 */
package obu.ble.link;

public abstract class BleProfile {
    public interface DataListener {
        void onFrame(BleProfile profile, byte[] relay, int offset, int len, int flag);
    }

    public DataListener callback = null;

    public BleProfile() {
    }

    public void setCallback(DataListener callback) {
        this.callback = callback;
    }
}
