/*
 * Wraps the reply listing the user's ETC applications together with a credit status. Each
 * ApplyState is one application, with its numbers, vehicle and state fields all kept as strings
 * exactly as received.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** ETC applications of the user and their audit states (icbc/etc/getCheckStatus). */
public class ApplyStateList {
    private String creditStatus;
    /**
     * May be null when the reply has no list, so check it before iterating.
     */
    private ArrayList<ApplyState> icbcETCStatusVoList;

    public String getCreditStatus() { return creditStatus; }
    public ArrayList<ApplyState> getIcbcETCStatusVoList() { return icbcETCStatusVoList; }

    public static class ApplyState {
        private String id;
        private String applyNo;
        private String createTime;
        private String productType;
        private String vehiclePlate;
        private String vehicleType;
        private String eCardNo;
        private String bankCardNo;
        private String obuNo;
        /**
         * status and orderSendStatus are separate strings, and nothing here derives one from the
         * other.
         */
        private String status;
        private String orderSendStatus;

        public String getId() { return id; }
        public String getApplyNo() { return applyNo; }
        public String getCreateTime() { return createTime; }
        public String getProductType() { return productType; }
        public String getVehiclePlate() { return vehiclePlate; }
        public String getVehicleType() { return vehicleType; }
        public String getECardNo() { return eCardNo; }
        public String getBankCardNo() { return bankCardNo; }
        public String getObuNo() { return obuNo; }
        public String getStatus() { return status; }
        public String getOrderSendStatus() { return orderSendStatus; }
    }
}
