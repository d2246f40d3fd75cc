/*
 * Holds process-wide SDK settings in a lazily created singleton. The debug flag picks one of two
 * fixed base URLs, a system property overrides both, and the stored login reply supplies the token
 * that later requests send.
 */
package com.wt.sl.sdkep;

import com.wt.sl.sdkep.net.res.LoginRes;

public class EpConfig {

    public static final String ourProdutionUrl = "http://203.0.113.2:8902/";
    public static final String ourDebugUrl = "http://203.0.113.1:8902/";

    public static EpConfig ins;
    public boolean isDebugMode = true;
    public LoginRes accountInfo = null;

    /**
     * Created on the first call, after which every caller shares one instance and its flag and
     * account info.
     */
    public static EpConfig getIns() {
        if (ins == null) ins = new EpConfig();
        return ins;
    }

    public String getOurUrl() {
        // the setting clgg.server (the backend stand-in) replaces both hosts
        String server = System.getProperty("clgg.server");
        if (server != null) return server;
        return isDebugMode ? ourDebugUrl : ourProdutionUrl;
    }

    public String getToken() {
        // Returns null until a login stores a LoginRes, which startOrderListAc treats as not
        // logged in.
        if (accountInfo != null) return accountInfo.token;
        return null;
    }

    public boolean isDebugMode() {
        return isDebugMode;
    }

    public void setAccountInfo(LoginRes accountInfo) {
        this.accountInfo = accountInfo;
    }

    public void setDebugMode(boolean debugMode) {
        isDebugMode = debugMode;
    }
}
