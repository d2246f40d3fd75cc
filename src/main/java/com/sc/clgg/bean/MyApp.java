/*
 * Models the app-layout reply: a success flag and a list of Data entries. Each entry describes one
 * app tile with its texts, images, appLink, androidApplyVersion, and the isEnable, isAuth and
 * isStatusGps flags.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Home / user-page app entries (applayout/queryApps). */
public class MyApp {
    private boolean success;
    private ArrayList<Data> data;

    public boolean getSuccess() { return success; }
    public ArrayList<Data> getData() { return data; }

    public static class Data {
        private String name;
        private String title;
        private String appIcon;
        private String appImage;
        private String iconUrl;
        private String appLink;
        /**
         * androidApplyVersion is a boxed Integer, so comparing it with a number needs a null check
         * first.
         */
        private Integer androidApplyVersion;
        /** 2 disabled: show cause instead of opening */
        private Integer isEnable;
        private String cause;
        private int isAuth;
        private int isStatusGps;

        public String getName() { return name; }
        public String getTitle() { return title; }
        public String getAppIcon() { return appIcon; }
        public String getAppImage() { return appImage; }
        public String getIconUrl() { return iconUrl; }
        public String getAppLink() { return appLink; }
        public Integer getAndroidApplyVersion() { return androidApplyVersion; }
        /**
         * Returns a boxed Integer, so a check such as isEnable() == 2 unboxes the value and throws
         * when it is null.
         */
        public Integer isEnable() { return isEnable; }
        public String getCause() { return cause; }
        /**
         * isAuth and isStatusGps are primitive ints despite their is-prefixed getters, so callers
         * compare numbers rather than test booleans; absent values read 0.
         */
        public int isAuth() { return isAuth; }
        public int isStatusGps() { return isStatusGps; }
    }
}
