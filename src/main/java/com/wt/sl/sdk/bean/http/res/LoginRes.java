/*
 * Holds four strings with plain getters and setters. isAvailable returns true only when all four
 * are non-empty, and TextUtils.isEmpty treats both null and "" as missing. toString prints the
 * four fields.
 */
package com.wt.sl.sdk.bean.http.res;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class LoginRes {

    public String clientNo;
    public String userName;
    public String orgName;
    public String optBy;

    public String getClientNo() {
        return clientNo;
    }

    public String getOptBy() {
        return optBy;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * For example, if clientNo, userName and orgName are set but optBy is null, the last check
     * fails and the method returns false.
     */
    public boolean isAvailable(){
        return !TextUtils.isEmpty(clientNo) && !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(orgName) && !TextUtils.isEmpty(optBy);
    }

    public void setClientNo(String clientNo) {
        this.clientNo = clientNo;
    }

    public void setOptBy(String optBy) {
        this.optBy = optBy;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @NonNull
    @Override
    public String toString() {
        return "LoginRes{" +
                "clientNo='" + clientNo + '\'' +
                ", userName='" + userName + '\'' +
                ", orgName='" + orgName + '\'' +
                ", optBy='" + optBy + '\'' +
                '}';
    }
}
