/*
 * Holds the reply listing issued cards, each with its plate, card number and OBU number as
 * strings.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Issued cards that can be activated (icbc/etc/getSendCardInfo). */
public class CarActivationBean {
    private boolean success;
    private String msg;
    /**
     * May be null when the reply has none, so check it before iterating.
     */
    private ArrayList<SendCardInfoBean> sendCardInfo;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<SendCardInfoBean> getSendCardInfo() { return sendCardInfo; }

    public static class SendCardInfoBean {
        private String vehiclePlate;
        private String ecardNo;
        private String obuNo;

        public String getVehiclePlate() { return vehiclePlate; }
        public String getEcardNo() { return ecardNo; }
        public String getObuNo() { return obuNo; }
    }
}
