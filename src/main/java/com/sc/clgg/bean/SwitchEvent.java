/*
 * Immutable event object; the receiver reads index directly as a public field.
 */
package com.sc.clgg.bean;

/** EventBus event: switch the main screen to tab index. */
public class SwitchEvent {
    public final int index;

    public SwitchEvent(int index) {
        this.index = index;
    }
}
