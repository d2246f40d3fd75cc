/*
 * Carries OBU and trade numbers with order identifiers; etcObuIssueId is an int defaulting to 0,
 * and selfServe is a boolean defaulting to false.
 */
package com.wt.sl.sdkep.net.req.obu;

public class EpParam1141 {
    public int etcObuIssueId;
    public String obuNo;
    public String tradeNo;
    public String unifiedOrderId;
    public String companyId;
    public String carId;
    public boolean selfServe;
}
