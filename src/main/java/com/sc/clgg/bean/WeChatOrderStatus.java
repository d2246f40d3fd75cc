/*
 * Reply of a payment-status query, with the state in data.payStatus. The state is compared as a
 * one-letter string. Values other than the three listed are not described, and getData() must be
 * null-checked first.
 */
package com.sc.clgg.bean;

/** Payment state of an order (wxpay/queryPayStatus): payStatus "S" paid, "C" closed, "F" failed. */
public class WeChatOrderStatus {
    private boolean success;
    private String message;
    private Data data;

    public boolean getSuccess() { return success; }
    public String getMessage() { return message; }
    public Data getData() { return data; }

    public static class Data {
        private String payStatus;

        public String getPayStatus() { return payStatus; }
    }
}
