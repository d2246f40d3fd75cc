/*
 * Carries the stock-check header reply and, as a JsonParcelable, can be passed between screens,
 * where it is rebuilt from its own JSON.
 */
package com.sc.clgg.bean;

/** Monthly vehicle stock-check permission and progress of a dealer (clgg/getTitleInfo). */
public class CheckPermissBean extends JsonParcelable {
    /**
     * Parcelable needs this CREATOR; creator() makes unparcelling return a CheckPermissBean rather
     * than the base type.
     */
    public static final Creator<CheckPermissBean> CREATOR = creator(CheckPermissBean.class);
    private boolean success;
    private boolean isShow;
    private String nowDate;
    /**
     * hasChecked and total are separate counts; for example 3 and 10 read as three of ten vehicles
     * checked.
     */
    private int hasChecked;
    private int total;
    private CompanyName companyName;

    public boolean getSuccess() { return success; }
    public boolean isShow() { return isShow; }
    public String getNowDate() { return nowDate; }
    public int getHasChecked() { return hasChecked; }
    public int getTotal() { return total; }
    public CompanyName getCompanyName() { return companyName; }

    public static class CompanyName {
        private String agencyCode;
        private String companyName;

        public String getAgencyCode() { return agencyCode; }
        public String getCompanyName() { return companyName; }
    }
}
