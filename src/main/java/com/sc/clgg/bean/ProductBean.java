/*
 * productTypes is a single string, so match it against the listed values as text; it is null until
 * filled.
 */
package com.sc.clgg.bean;

/** ETC products the user may apply for (icbc/etc/limitProductType): "all", "0" or "1". */
public class ProductBean {
    private boolean success;
    private String msg;
    private String productTypes;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public String getProductTypes() { return productTypes; }
}
