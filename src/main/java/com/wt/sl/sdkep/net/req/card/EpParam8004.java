/*
 * Carries a trade number, operation state and card type with order, company, car and activation
 * identifiers.
 */
package com.wt.sl.sdkep.net.req.card;

public class EpParam8004 {
    public String unifiedOrderId;
    public String companyId;
    public String carId;
    public String tradeNo;
    public Integer oprState;
    public Integer etcCardActiveId;
    public Integer cardType;
}
