/*
 * Prepay reply of the older order call. The nested fields and their getters keep the snake_case
 * names prepay_id and nonce_str. data is null when the reply lacks it.
 */
package com.sc.clgg.bean;

/** WeChat prepay order (wxpay/preOrder). */
public class WeChatOrder {
    private boolean success;
    private String msg;
    private Data data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    public static class Data {
        private String appid;
        private String prepay_id;
        private String nonce_str;
        private String sign;

        public String getAppid() { return appid; }
        public String getPrepay_id() { return prepay_id; }
        public String getNonce_str() { return nonce_str; }
        public String getSign() { return sign; }
    }
}
