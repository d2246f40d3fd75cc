/*
 * Holds one application's audit reply: a success flag, a check log with its remark and time, and a
 * list of file entries.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Audit result of one application (icbc/etc/getEtcDetail). */
public class AuditResultBean {
    private boolean success;
    /**
     * May be null, so check it before reading the remark or time.
     */
    private IcbcEtcCheckLog icbcEtcCheckLog;
    private ArrayList<FilesBean> files;

    public boolean getSuccess() { return success; }
    public IcbcEtcCheckLog getIcbcEtcCheckLog() { return icbcEtcCheckLog; }
    public ArrayList<FilesBean> getFiles() { return files; }

    public static class IcbcEtcCheckLog {
        private String remark;
        private String createTime;

        public String getRemark() { return remark; }
        public String getCreateTime() { return createTime; }
    }

    public static class FilesBean {
        private String creditReport;

        public String getCreditReport() { return creditReport; }
    }
}
