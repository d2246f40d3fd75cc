/*
 * Pairs an int type with the opened message's batchId; both fields are final and set once in the
 * constructor.
 */
package com.sc.clgg.bean;

/** EventBus event: a push message was opened (marks batchId as clicked). */
public class NewMsgEvent {
    public final int type;
    public final String batchId;

    public NewMsgEvent(int type, String batchId) {
        this.type = type;
        this.batchId = batchId;
    }
}
