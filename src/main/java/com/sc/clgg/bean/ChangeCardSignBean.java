/*
 * Holds the reply that lists exchange orders: a success flag, a message and one CardUpdateBean per
 * order. Every field has only a getter, so an instance carries exactly what was parsed into it and
 * nothing in this class changes it afterwards.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** After-sales card/OBU exchange orders (icbc/etc/after/getList). */
public class ChangeCardSignBean {
    private boolean success;
    private String msg;
    /**
     * Nothing here initialises the list, so it stays null unless the parsed data supplies it;
     * check for null before iterating.
     */
    private ArrayList<CardUpdateBean> cardUpdate;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<CardUpdateBean> getCardUpdate() { return cardUpdate; }

    public static class CardUpdateBean {
        private int serviceOrderNo;
        private String tradeNo;
        private String name;
        private String vehiclePlate;
        private String vehicleColor;
        private String ecardNo;
        /**
         * Card and OBU numbers come in pairs, the plain field and its *New partner, so both values
         * of one order sit side by side.
         */
        private String ecardNoNew;
        private String obuNo;
        private String obuNoNew;
        private String status;

        public int getServiceOrderNo() { return serviceOrderNo; }
        public String getTradeNo() { return tradeNo; }
        public String getName() { return name; }
        public String getVehiclePlate() { return vehiclePlate; }
        public String getVehicleColor() { return vehicleColor; }
        public String getEcardNo() { return ecardNo; }
        public String getEcardNoNew() { return ecardNoNew; }
        public String getObuNo() { return obuNo; }
        public String getObuNoNew() { return obuNoNew; }
        public String getStatus() { return status; }
    }
}
