/*
 * Holds the reply of the address list call and the address records it contains. AddrBean is
 * parcelable through the inherited helper, so it can travel between screens. Its setters let an
 * edited address be sent back, while its id can only be read.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Delivery address list (address/list); AddrBean is also the body of save/update. */
public class AddrModel {
    /**
     * Boxed, so a reply without this field leaves it null; compare it with Boolean.TRUE instead of
     * unboxing it.
     */
    private Boolean success;
    private String message;
    private ArrayList<AddrBean> data;

    public Boolean getSuccess() { return success; }
    public String getMessage() { return message; }
    public ArrayList<AddrBean> getData() { return data; }

    public static class AddrBean extends JsonParcelable {
        /**
         * Android reads this public static CREATOR when it rebuilds the object from a Parcel, so
         * it must be created for this class.
         */
        public static final Creator<AddrBean> CREATOR = creator(AddrBean.class);
        /**
         * Has no setter, so code here cannot assign it, and a newly constructed bean keeps null.
         */
        private Integer id;
        private String province;
        private String city;
        private String area;
        private String addr;
        private String contacts;
        private String mobile;
        /**
         * Primitive, so it is false until set.
         */
        private boolean enabled;

        public Integer getId() { return id; }
        public String getProvince() { return province; }
        public void setProvince(String province) { this.province = province; }
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
        public String getArea() { return area; }
        public void setArea(String area) { this.area = area; }
        public String getAddr() { return addr; }
        public void setAddr(String addr) { this.addr = addr; }
        public String getContacts() { return contacts; }
        public void setContacts(String contacts) { this.contacts = contacts; }
        public String getMobile() { return mobile; }
        public void setMobile(String mobile) { this.mobile = mobile; }
        public boolean getEnabled() { return enabled; }
        public void setEnabled(boolean enabled) { this.enabled = enabled; }
    }
}
