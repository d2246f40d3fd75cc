/*
 * Immutable event; path is only meaningful for eventTp 2, and nothing checks it for other types.
 */
package com.sc.clgg.bean;

/** EventBus event from a mini program: eventTp 1 asks for login, 2 opens path. */
public class UniMpEvent {
    public final int eventTp;
    public final String path;

    public UniMpEvent(int eventTp, String path) {
        this.eventTp = eventTp;
        this.path = path;
    }
}
