/*
 * Holds the applicant's emergency contacts, and EmergencyContactBean is also the object the edit
 * screen changes and sends back. The list reply is read-only, while each contact offers setters
 * for the editable fields and copy() for editing without touching the listed entry.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Emergency contacts of the ETC applicant (icbc/emergency/getInfos). */
public class ContactBean {
    private boolean success;
    private String msg;
    /**
     * Stays null unless the parsed data supplies it; an empty list and a missing list are
     * different cases for callers.
     */
    private ArrayList<EmergencyContactBean> icbcEtcEmergencyContacts;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<EmergencyContactBean> getIcbcEtcEmergencyContacts() { return icbcEtcEmergencyContacts; }

    /** Also the JSON body of icbc/emergency/insertOrUpdate. relationType "0".."7". */
    public static class EmergencyContactBean {
        /**
         * id and userCode are primitives, so they read 0 when not supplied.
         */
        private int id;
        private String name;
        private String phone;
        private String idcardNo;
        /**
         * relationType is kept as a String code, not an int, so compare it as text: "3", not 3.
         */
        private String relationType;
        private int userCode;
        private String createTime;
        private String updateTime;

        /**
         * The only constructor takes every field; there is no no-argument form, so building a new
         * contact means passing all eight values.
         */
        public EmergencyContactBean(int id, String name, String phone, String idcardNo, String relationType,
                                    int userCode, String createTime, String updateTime) {
            this.id = id;
            this.name = name;
            this.phone = phone;
            this.idcardNo = idcardNo;
            this.relationType = relationType;
            this.userCode = userCode;
            this.createTime = createTime;
            this.updateTime = updateTime;
        }

        /**
         * Returns a new object with the same field values; because String is immutable, setters on
         * the copy leave the original unchanged, so an edit can be dropped by discarding the copy.
         */
        public EmergencyContactBean copy() {
            return new EmergencyContactBean(id, name, phone, idcardNo, relationType, userCode, createTime, updateTime);
        }

        public int getId() { return id; }
        public String getName() { return name; }
        /**
         * Setters exist only for name, phone, idcardNo and relationType; id, userCode and both
         * timestamps can be set only through the constructor or copy().
         */
        public void setName(String name) { this.name = name; }
        public String getPhone() { return phone; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getIdcardNo() { return idcardNo; }
        public void setIdcardNo(String idcardNo) { this.idcardNo = idcardNo; }
        public String getRelationType() { return relationType; }
        public void setRelationType(String relationType) { this.relationType = relationType; }
        public int getUserCode() { return userCode; }
    }
}
