/*
 * Carries an OBU id and a nullable etcObuActiveId with order, company and car identifiers.
 */
package com.wt.sl.sdkep.net.req.obu;

public class ObuAct2141Req {
    public String unifiedOrderId;
    public String companyId;
    public Integer etcObuActiveId;
    public String obuId;
    public String carId;
}
