/*
 * An event object whose final type is fixed at construction and read directly by subscribers.
 */
package com.sc.clgg.bean;

/** EventBus event: close the message page after a message opened another page. */
public class ClosePageEvent {
    public final int type;

    public ClosePageEvent(int type) {
        this.type = type;
    }
}
