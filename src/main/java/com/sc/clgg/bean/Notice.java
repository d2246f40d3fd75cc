/*
 * Models the notice-bar reply: a list of Item lines, each exposing only its top text, plus
 * isReadNumber, a boxed Integer that may be null.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Hot news lines of the home notice bar (hotNews/getNews). */
public class Notice {
    private boolean success;
    private Integer isReadNumber;
    private ArrayList<Item> data;

    public boolean getSuccess() { return success; }
    public Integer getIsReadNumber() { return isReadNumber; }
    public ArrayList<Item> getData() { return data; }

    public static class Item {
        private String top;

        public String getTop() { return top; }
    }
}
