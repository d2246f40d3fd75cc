/*
 * Wraps the all-apps reply: a success flag, a message and the UserApp list, which is null until
 * filled.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** All menu entries the user can choose from (constantappset/queryAllApps). */
public class Menu {
    private boolean success;
    private String msg;
    private ArrayList<UserApp> apps;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<UserApp> getApps() { return apps; }
}
