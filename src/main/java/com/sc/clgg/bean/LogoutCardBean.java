/*
 * Models the card-cancellation list reply. A success flag and a message wrap etcList, whose
 * EtcInfoBean entries give each card's holder name, plate, card number, OBU number and status
 * text.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** ETC cards that can be cancelled, or whose cancellation is in progress. */
public class LogoutCardBean {
    private boolean success;
    private String msg;
    private ArrayList<EtcInfoBean> etcList;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<EtcInfoBean> getEtcList() { return etcList; }

    public static class EtcInfoBean extends JsonParcelable {
        /**
         * Android rebuilds an EtcInfoBean from a Parcel through this public static CREATOR, so
         * single cards can be written into a Parcel and read back.
         */
        public static final Creator<EtcInfoBean> CREATOR = creator(EtcInfoBean.class);
        /**
         * id is a primitive int, so a card that lacks one reads as 0.
         */
        private int id;
        private String name;
        private String vehiclePlate;
        private String eCardNo;
        private String obuNo;
        private String status;

        public int getId() { return id; }
        public String getName() { return name; }
        public String getVehiclePlate() { return vehiclePlate; }
        public String getECardNo() { return eCardNo; }
        public String getObuNo() { return obuNo; }
        public String getStatus() { return status; }
    }
}
