/*
 * Models a page of after-sales service records. serviceRecord carries the current and total page
 * numbers with the rows, each giving the service order number, plate, card, OBU, status and
 * creation time.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** One page of after-sales service records (icbc/etc/after/getServiceRecord). */
public class ServiceRecordBean {
    private boolean success;
    private String msg;
    private ServiceRecord serviceRecord;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ServiceRecord getServiceRecord() { return serviceRecord; }

    public static class ServiceRecord {
        /**
         * Compare currPage with totalPage to tell whether another page exists; both are primitive
         * ints that read 0 when absent.
         */
        private int currPage;
        private int totalPage;
        private ArrayList<RecBean> rows;

        public int getCurrPage() { return currPage; }
        public int getTotalPage() { return totalPage; }
        public ArrayList<RecBean> getRows() { return rows; }

        public static class RecBean {
            private String serviceOrderNo;
            private String vehiclePlate;
            /**
             * The getter here is getEcardNo with a lower-case c, unlike getECardNo in
             * LogoutCardBean.
             */
            private String ecardNo;
            private String obuNo;
            private String status;
            private String createTime;

            public String getServiceOrderNo() { return serviceOrderNo; }
            public String getVehiclePlate() { return vehiclePlate; }
            public String getEcardNo() { return ecardNo; }
            public String getObuNo() { return obuNo; }
            public String getStatus() { return status; }
            public String getCreateTime() { return createTime; }
        }
    }
}
