/*
 * Models the upgrade check: success plus ry, whose retCode is text and whose rspBody is a
 * primitive int that reads 0, neither yes nor no, when absent.
 */
package com.sc.clgg.bean;

/** Whether the user's ETC product may be upgraded (product/upgrade/queryByUserCode): ry.rspBody 1 yes, 2 no. */
public class ProStatusBean {
    private boolean success;
    private Ry ry;

    public boolean getSuccess() { return success; }
    public Ry getRy() { return ry; }

    public static class Ry {
        private String retCode;
        private int rspBody;

        public String getRetCode() { return retCode; }
        public int getRspBody() { return rspBody; }
    }
}
