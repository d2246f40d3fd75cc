/*
 * Describes one menu entry, both as received and as cached. isEnable and androidApplyVersion are
 * Integer and may be null, so unboxing them needs a null check. isAuth and isStatusGps are int
 * flags read through is-named getters that return numbers, not booleans, and isShow returns a
 * String. mIsSel is the only field with a setter and holds client-side selection.
 */
package com.sc.clgg.bean;

/**
 * One app entry of the home menu (constantappset/list); also cached as JSON. isEnable 2 shows
 * cause instead of opening; isShow "1" may be added/removed in the menu editor.
 */
public class UserApp {
    private String constantAppId;
    private String appName;
    private String title;
    private String appIconUrl;
    private String appLink;
    private Integer androidApplyVersion;
    private Integer isEnable;
    private String cause;
    private int isAuth;
    private int isStatusGps;
    private String isShow;
    private boolean mIsSel;

    public String getConstantAppId() { return constantAppId; }
    public String getAppName() { return appName; }
    public String getTitle() { return title; }
    public String getAppIconUrl() { return appIconUrl; }
    public String getAppLink() { return appLink; }
    public Integer getAndroidApplyVersion() { return androidApplyVersion; }
    public Integer isEnable() { return isEnable; }
    public String getCause() { return cause; }
    public int isAuth() { return isAuth; }
    public int isStatusGps() { return isStatusGps; }
    public String isShow() { return isShow; }
    public boolean getMIsSel() { return mIsSel; }
    public void setMIsSel(boolean mIsSel) { this.mIsSel = mIsSel; }
}
