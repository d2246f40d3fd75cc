/*
 * One installation site with its three names, contacts, address and region. name is the only field
 * with a setter, so the client can change the label the picker shows without touching simpleName
 * or allName. linkPhone and telphone are separate fields.
 */
package com.sc.clgg.bean;

/** An ETC installation site; name is what the site picker shows. */
public class WebInstallBean {
    private String name;
    private String simpleName;
    private String allName;
    private String linkMan;
    private String linkPhone;
    private String telphone;
    private String address;
    private String province;
    private String city;
    private String county;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSimpleName() { return simpleName; }
    public String getAllName() { return allName; }
    public String getLinkMan() { return linkMan; }
    public String getLinkPhone() { return linkPhone; }
    public String getTelphone() { return telphone; }
    public String getAddress() { return address; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getCounty() { return county; }
}
