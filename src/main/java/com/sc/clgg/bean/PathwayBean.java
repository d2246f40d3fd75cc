/*
 * Models a day's route as a list of Point entries with lat, lng and time text. Both classes
 * implement Serializable so the whole route fits into one extra.
 */
package com.sc.clgg.bean;

import java.io.Serializable;
import java.util.ArrayList;

/** Historical route of one vehicle for a day, handed to the playback screen as the "gps" extra. */
public class PathwayBean implements Serializable {
    private ArrayList<Point> list;

    public ArrayList<Point> getList() { return list; }

    /**
     * Point must stay Serializable too, or serializing the outer list throws
     * NotSerializableException.
     */
    public static class Point implements Serializable {
        private String lat;
        private String lng;
        private String time;

        public String getLat() { return lat; }
        public String getLng() { return lng; }
        public String getTime() { return time; }
    }
}
