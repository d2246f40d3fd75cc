/*
 * Holds one page of upgrade history: a success flag, a message and a page object with a total and
 * that page's rows. All fields are read-only through getters.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Product upgrade history page (product/upgrade/updateStatusLogPage). */
public class ChangeProHisBean {
    private boolean success;
    private String msg;
    private UpdateStatusLogPage updateStatusLogPage;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public UpdateStatusLogPage getUpdateStatusLogPage() { return updateStatusLogPage; }

    public static class UpdateStatusLogPage {
        /**
         * total is its own field, not computed from rows, so it need not match rows.size().
         */
        private int total;
        private ArrayList<RowsBean> rows;

        public int getTotal() { return total; }
        public ArrayList<RowsBean> getRows() { return rows; }

        /**
         * Because status is a primitive int, a row without a status reads 0, the same code that
         * the list on the field gives to a failed upgrade.
         */
        public static class RowsBean {
            /** 0 failed, 2 not upgraded, 3 upgraded */
            private int status;
            private String createTime;

            public int getStatus() { return status; }
            public String getCreateTime() { return createTime; }
        }
    }
}
