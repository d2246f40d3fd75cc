/*
 * One province read from the asset, nested as province, then cities, then area name strings.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** One province of the asset province.json: its cities and each city's areas. */
public class JsonBean {
    private String name;
    private ArrayList<CityBean> city;

    public String getName() { return name; }
    /**
     * getCityList returns the field named city; getPickerViewText returns the same name as
     * getName.
     */
    public ArrayList<CityBean> getCityList() { return city; }

    /** The text the province picker shows. */
    public String getPickerViewText() { return name; }

    public static class CityBean {
        private String name;
        private ArrayList<String> area;

        public String getName() { return name; }
        public ArrayList<String> getArea() { return area; }
    }
}
