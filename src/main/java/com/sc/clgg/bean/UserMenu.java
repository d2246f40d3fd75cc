/*
 * Reply holding the menu list under apps; getApps() returns null if the list is absent.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** The user's home menu entries (constantappset/list). */
public class UserMenu {
    private boolean success;
    private ArrayList<UserApp> apps;

    public boolean getSuccess() { return success; }
    public ArrayList<UserApp> getApps() { return apps; }
}
