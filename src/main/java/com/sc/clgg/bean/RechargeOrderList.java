/*
 * Models the top-up payment list reply. A success flag and a message wrap Order entries with
 * wasteSn, card number, amount, pay type, payFlag, pay and create times, and the load state.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Card top-up payments of the user (etc/cardApply/payOrders). */
public class RechargeOrderList {
    private boolean success;
    private String msg;
    private ArrayList<Order> data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<Order> getData() { return data; }

    /** payMoney in cents; isLoad "0" not yet loaded onto the card, "1" loaded. */
    public static class Order {
        private String wasteSn;
        private String cardNo;
        private Integer payMoney;
        private String payType;
        private String payFlag;
        private String payTime;
        private String createTime;
        private String isLoad;

        public String getWasteSn() { return wasteSn; }
        public String getCardNo() { return cardNo; }
        /**
         * Returns a boxed Integer in cents; for example, 10050 shows as 100.50 after dividing by
         * 100. A null amount throws when unboxed.
         */
        public Integer getPayMoney() { return payMoney; }
        public String getPayType() { return payType; }
        public String getPayFlag() { return payFlag; }
        public String getPayTime() { return payTime; }
        public String getCreateTime() { return createTime; }
        /**
         * isLoad is text, so test it with equals("0") or equals("1"); null matches neither.
         */
        public String isLoad() { return isLoad; }
    }
}
