/*
 * Carries an OBU id and a nullable hasEtcOptId with order, company and car identifiers.
 */
package com.wt.sl.sdkep.net.req.obu;

public class ObuAct2140Req {
    public String unifiedOrderId;
    public String companyId;
    public String carId;
    public String obuId;
    public Integer hasEtcOptId;
}
