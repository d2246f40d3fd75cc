/*
 * Immutable event; fromType is fixed at construction, so every receiver sees the same source page.
 */
package com.sc.clgg.bean;

/** EventBus event: an emergency contact was saved from the page fromType (2 bank card certification). */
public class updateContaEvent {
    public final int fromType;

    public updateContaEvent(int fromType) {
        this.fromType = fromType;
    }
}
