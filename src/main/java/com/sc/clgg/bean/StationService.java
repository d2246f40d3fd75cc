/*
 * Holds the one-stop service reply: a list of tabs, each a service name with its own list of
 * UserApp entries, reached through getData() and then getAppEntities(). Nothing in the class sets
 * the fields or defaults the lists, so an absent list stays null.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** One-stop service tabs and the app entries of each (oneStopApp/queryOneStopApps). */
public class StationService {
    private boolean success;
    private ArrayList<AppModel> data;

    public boolean getSuccess() { return success; }
    public ArrayList<AppModel> getData() { return data; }

    public static class AppModel {
        private String serviceName;
        private ArrayList<UserApp> appEntities;

        public String getServiceName() { return serviceName; }
        public ArrayList<UserApp> getAppEntities() { return appEntities; }
    }
}
