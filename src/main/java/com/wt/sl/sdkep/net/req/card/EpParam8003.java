/*
 * Carries card number and version with order, company and car identifiers.
 */
package com.wt.sl.sdkep.net.req.card;

public class EpParam8003 {
    public String unifiedOrderId;
    public String companyId;
    public String carId;
    public String cardVersion;
    public String cardNo;
}
