/*
 * Carries an OBU id, command string and random value with order, company and car identifiers and
 * two nullable option ids.
 */
package com.wt.sl.sdkep.net.req.obu;

public class EpParam1009 {
    public Integer etcObuOptId;
    public String unifiedOrderId;
    public String companyId;
    public String carId;
    public Integer type;
    public Integer hasEtcOptId;
    public String random;
    public String obuId;
    public String cmd;
}
