/*
 * Carries the fields of an order review: the order id, a status and message, and vehicle
 * attributes, each nullable until set.
 */
package com.wt.sl.sdkep.net.req;

public class ReviewParam {
    public String unifiedOrderId;
    public Integer orderStatus;
    public String message;
    public Integer vehicleUserType;
    public Integer carType;
    public Integer vehicleAxleCount;
    public Integer feeType;
    public Integer vehicleUseCharacter;

}
