/*
 * Carries one immutable flag, set once in the constructor and read through isNeedRefresh or the
 * public field.
 */
package com.wt.sl.sdk.bean.event;

public class ExchangeBean {

    public final boolean needRefresh;

    public ExchangeBean(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }
}
