/*
 * Carries card number, version, a random value and a data string together with order, company and
 * car identifiers.
 */
package com.wt.sl.sdkep.net.req.card;

public class EpParam1003 {
    public Integer etcCardActiveId;
    public String tradeNo;
    public String unifiedOrderId;
    public String companyId;
    public String carId;
    public String data;
    public Integer type;
    public String cardNo;
    public String cardVersion;
    public String random;
}
