/*
 * An event object carrying one message string, fixed at construction, for a subscriber to show.
 */
package com.sc.clgg.bean;

/** EventBus event: show the server message of an exchange-time check in a dialog. */
public class DialogEvent {
    public final String msgStr;

    public DialogEvent(String msgStr) {
        this.msgStr = msgStr;
    }
}
