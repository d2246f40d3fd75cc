/*
 * Carries an OBU id with order, company and car identifiers and a nullable etcObuIssueId.
 */
package com.wt.sl.sdkep.net.req.obu;

public class EpParam8005 {
    public String obuId;
    public String companyId;
    public String unifiedOrderId;
    public String carId;
    public Integer etcObuIssueId;
}
