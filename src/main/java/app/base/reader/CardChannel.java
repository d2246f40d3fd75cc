/*
 * Abstract APDU exchange with the card or the OBU's ESAM. Subclasses implement connect,
 * disconnect, isConnected and send, and every other method routes to these. The target constant
 * picks where an APDU goes.
 */
package app.base.reader;

/**
 * APDU channel to the card (through the OBU's card slot) or to the OBU's own ESAM, over the
 * Bluetooth stack {@link DeviceFactory} chose. send/sendCommand/executeCommand/transmit/write
 * are the names the presenters use for the one exchange.
 */
public abstract class CardChannel {
    public static final int TARGET_CARD = 1;
    public static final int TARGET_OBU = 2;
    /**
     * Aliases of the two targets: DEFAULT, CONTACTLESS and channel mean the card, while OBU,
     * OBU_COMMAND and OBU_CHANNEL mean the ESAM.
     */
    public static final int DEFAULT = TARGET_CARD;
    public static final int CONTACTLESS = TARGET_CARD;
    public static final int channel = TARGET_CARD;
    public static final int OBU = TARGET_OBU;
    public static final int OBU_COMMAND = TARGET_OBU;
    public static final int OBU_CHANNEL = TARGET_OBU;

    /** Connects (blocking); the response tells whether the device is ready. */
    public abstract CardResponse connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    /** Sends one APDU (hex) to the target and returns the answer, status word last. */
    public abstract CardResponse send(int target, String apdu);

    /**
     * Disconnects first, then blocks in connect just as a fresh connection does.
     */
    public CardResponse reconnect() {
        disconnect();
        return connect();
    }

    public CardResponse sendCommand(int target, String apdu) {
        return send(target, apdu);
    }

    public CardResponse executeCommand(int target, String apdu) {
        return send(target, apdu);
    }

    public CardResponse transmit(int target, String apdu) {
        return send(target, apdu);
    }

    public CardResponse transmit(int target, byte[] apdu) {
        StringBuilder hex = new StringBuilder();
        // Writes two uppercase hex digits per byte; for example, bytes 0x00 and 0xA4 give 00A4. An
        // empty array sends an empty string.
        for (byte b : apdu) hex.append(String.format("%02X", b));
        return send(target, hex.toString());
    }

    public CardResponse write(int target, String apdu) {
        return send(target, apdu);
    }

    public CardChannel getReader() {
        return this;
    }

    public State getStatus() {
        // Returns a new object on each call, but its answers are live, read from the channel when
        // asked.
        return new State();
    }

    public State getState() {
        return new State();
    }

    public Device getDevice() {
        return new Device();
    }

    /** Connection state as the presenters query it. */
    public class State {
        public boolean isConnected() {
            return CardChannel.this.isConnected();
        }

        public boolean isReady() {
            return CardChannel.this.isConnected();
        }
    }

    /** The device behind the channel. */
    public class Device {
        public boolean connect() {
            // Keeps only the success flag of the connect response.
            return CardChannel.this.connect().isSuccess();
        }
    }
}
