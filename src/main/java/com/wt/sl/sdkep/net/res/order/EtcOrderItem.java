/*
 * Pairs one RspEtcApplyDTO with one RspEtcCarDTO, either of which may be null, and its getters
 * return the stored references.
 */
package com.wt.sl.sdkep.net.res.order;

/**
 * 订单
 */
public class EtcOrderItem {

    public RspEtcApplyDTO rspEtcApplyDTO;
    public RspEtcCarDTO rspEtcCarDTO;

    public RspEtcApplyDTO getRspEtcApplyDTO() {
        return rspEtcApplyDTO;
    }

    public RspEtcCarDTO getRspEtcCarDTO() {
        return rspEtcCarDTO;
    }

}
