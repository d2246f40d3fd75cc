/*
 * Carries a phone number and a getType code; getType is a primitive int, so it defaults to 0 when
 * never set.
 */
package com.wt.sl.sdkep.net.req.mine;

public class GetVcodeReq {

    public int getType;
    public String phone;


    public int getGetType() {
        return getType;
    }

    public String getPhone() {
        return phone;
    }

    public void setGetType(int getType) {
        this.getType = getType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
