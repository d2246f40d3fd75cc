/*
 * Eager process-wide singleton holding one CardChannel. The channel is null until setChannel runs,
 * and getReader returns the same channel as getChannel.
 */
package app.base.reader;

/** Holds the channel the connect screen built, for the issuing presenters that follow. */
public class CardReaderManager {
    private static final CardReaderManager INSTANCE = new CardReaderManager();
    private CardChannel channel;

    public static CardReaderManager getInstance() {
        return INSTANCE;
    }

    public void setChannel(CardChannel channel) {
        this.channel = channel;
    }

    public CardChannel getChannel() {
        return channel;
    }

    public CardChannel getReader() {
        return channel;
    }
}
