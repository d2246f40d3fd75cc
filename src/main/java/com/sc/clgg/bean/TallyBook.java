/*
 * Holds one month's tally reply: the two totals plus a list of Info entries. Amounts (allIncome,
 * allExpense, money) stay as text, so any arithmetic needs parsing first. Info is the only mutable
 * part, through setShow.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Tally book entries of one month (api/cashBook/list). */
public class TallyBook {
    private boolean success;
    private String allIncome;
    private String allExpense;
    private ArrayList<Info> allInfo;

    public boolean getSuccess() { return success; }
    public String getAllIncome() { return allIncome; }
    public String getAllExpense() { return allExpense; }
    public ArrayList<Info> getAllInfo() { return allInfo; }

    /** show: the list draws a date header above this entry (set on the client). */
    public static class Info {
        private int id;
        private String costDate;
        private String costType;
        private String money;
        private String remark;
        /**
         * Java default false, so no header is drawn unless the reply or setShow sets it.
         */
        private boolean show;

        public int getId() { return id; }
        public String getCostDate() { return costDate; }
        public String getCostType() { return costType; }
        public String getMoney() { return money; }
        public String getRemark() { return remark; }
        public boolean getShow() { return show; }
        public void setShow(boolean show) { this.show = show; }
    }
}
