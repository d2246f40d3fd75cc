/*
 * Holds an applicant's name, ID card number and type, and phone number.
 */
package com.wt.sl.sdkep.net.res.obu;

/**
 * 用户数据
 */
public class Rsp2140UserDTO {

    public String applyName;
    public String idCardNumber;
    public int idCardType;
    public String phoneNumber;
}
