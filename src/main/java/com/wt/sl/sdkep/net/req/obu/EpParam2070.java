/*
 * Carries the plate, vehColor, OBU id and card number with order identifiers; vehColor and
 * etcObuIssueId default to 0.
 */
package com.wt.sl.sdkep.net.req.obu;

public class EpParam2070 {
    public int vehColor;
    public String obuId;
    public String companyId;
    public String unifiedOrderId;
    public String vehPlate;
    public String carId;
    public int etcObuIssueId;
    public String cardNo;
}
