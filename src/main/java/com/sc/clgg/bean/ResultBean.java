/*
 * The user id arrives as result, a string; success reads false when unset.
 */
package com.sc.clgg.bean;

/** Loan-partner user id for a mobile number (icbc/etc/sg). */
public class ResultBean {
    private boolean success;
    private String result;

    public boolean getSuccess() { return success; }
    public String getResult() { return result; }
}
