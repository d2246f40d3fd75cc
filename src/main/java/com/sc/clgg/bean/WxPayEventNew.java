/*
 * Immutable event; status is a public final field fixed when the event is built.
 */
package com.sc.clgg.bean;

/** EventBus event with a WeChat payment result: 1 paid, 2 closed, 0 failed. */
public class WxPayEventNew {
    public final int status;

    public WxPayEventNew(int status) {
        this.status = status;
    }
}
