/*
 * Holds mac, data and etcObuIssueId, each exposed both as a public field and through a getter,
 * with no other logic.
 */
package com.wt.sl.sdkep.net.res.obu;

/**
 * 获取OBU激活的认证数据
 */
public class ObuAct1009Res {
    /**
     * `data`:认证的密文
     * `etcObuIssueId`:认证id
     */
    public String mac;
    public String data;
    public int etcObuIssueId;

    public String getData() {
        return data;
    }

    public int getEtcObuIssueId() {
        return etcObuIssueId;
    }

    public String getMac() {
        return mac;
    }
}
