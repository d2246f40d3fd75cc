/*
 * Holds one public frame callback, which is null until assigned. The callback gets the source, an
 * array in which offset and length mark the frame, and an error value.
 */
package obu.ble;

/** A link that hands each received frame to its callback. */
public abstract class FrameEventSource {
    public interface FrameCallback {
        void onOBUFrame(FrameEventSource source, byte[] frame, int offset, int length, int error);
    }

    public FrameCallback mEventCallback = null;
}
