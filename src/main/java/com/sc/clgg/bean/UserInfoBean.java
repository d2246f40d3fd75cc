/*
 * Local account record written after login. Every field except password has a setter. password can
 * therefore only come in through deserialisation, and it stays null on an instance built with new.
 */
package com.sc.clgg.bean;

/** Account data saved locally after login. */
public class UserInfoBean {
    private String userCode;
    private String userName;
    private String account;
    private String password;
    private String personalPhone;

    public String getUserCode() { return userCode; }
    public void setUserCode(String userCode) { this.userCode = userCode; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getAccount() { return account; }
    public void setAccount(String account) { this.account = account; }
    public String getPassword() { return password; }
    public String getPersonalPhone() { return personalPhone; }
    public void setPersonalPhone(String personalPhone) { this.personalPhone = personalPhone; }
}
