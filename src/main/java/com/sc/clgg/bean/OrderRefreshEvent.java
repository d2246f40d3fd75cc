/*
 * Carries one final int code, set in the constructor, that tells listeners why the list must
 * reload.
 */
package com.sc.clgg.bean;

/** EventBus event: the order list must be reloaded (code 300: order no longer payable). */
public class OrderRefreshEvent {
    public final int code;

    public OrderRefreshEvent(int code) {
        this.code = code;
    }
}
