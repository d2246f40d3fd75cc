/*
 * Holds the same fields as EpParam1009, except that hasEtcOptId here is a primitive int that
 * defaults to 0 instead of null.
 */
package com.wt.sl.sdkep.net.req.obu;

public class ObuAct1009Req {
    public String obuId;
    public String cmd;
    public String random;
    public Integer etcObuOptId;
    public String unifiedOrderId;
    public int hasEtcOptId;
    public String companyId;
    public String carId;
    public Integer type;
}
