/*
 * Holds the installation site reply; installWebsites may be null and must be checked before
 * iterating.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Installation sites (icbc/etc/getAllWebsite). */
public class BaseWebInstallBean {
    private boolean success;
    private ArrayList<WebInstallBean> installWebsites;

    public boolean getSuccess() { return success; }
    public ArrayList<WebInstallBean> getInstallWebsites() { return installWebsites; }
}
