/*
 * Reply with the user's point total and coupon count, nested under data. Both counts are int, so a
 * missing value defaults to 0 rather than null, while a missing data object makes getData() return
 * null.
 */
package com.sc.clgg.bean;

/** Points and coupons of the user (integralFlowing/getPointDiscountCoupon). */
public class TicketData {
    private boolean success;
    private Data data;

    public boolean getSuccess() { return success; }
    public Data getData() { return data; }

    public static class Data {
        private int integralTotal;
        private int couponNum;

        public int getIntegralTotal() { return integralTotal; }
        public int getCouponNum() { return couponNum; }
    }
}
