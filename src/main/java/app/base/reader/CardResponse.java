/*
 * Immutable result of one channel exchange: a success flag, a numeric result code, the response
 * data and a message.
 */
package app.base.reader;

/**
 * Answer of one exchange on a {@link CardChannel}: the response hex (status word last) and
 * whether the device carried out the command.
 */
public class CardResponse {
    private final boolean success;
    /**
     * For APDU answers this is 0 on success and -1 on failure; for connect, it is the device's own
     * state or result code.
     */
    private final int result;
    private final String data;
    private final String message;

    public CardResponse(boolean success, int result, String data, String message) {
        this.success = success;
        this.result = result;
        this.data = data;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public int getResult() {
        return result;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Includes the response data in full.
        return "CardResponse{success=" + success + ", result=" + result + ", data=" + data + ", message=" + message + "}";
    }
}
