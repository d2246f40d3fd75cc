/*
 * Models the profile reply. A success flag and a message wrap one Data holding the user's ids,
 * names, mobile, gender, head image, clientSign, invite code, authentication states and enterprise
 * fields, all as strings.
 */
package com.sc.clgg.bean;

/** The logged-in user's profile (api/client/list). gender "1" male, "0" female. */
public class PersonalData {
    private boolean success;
    private String msg;
    /**
     * data is null until filled, so read getSuccess and check data before calling any of its
     * getters.
     */
    private Data data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    public static class Data {
        private String userId;
        private String userCode;
        private String userName;
        private String mobile;
        private String nickName;
        private String realName;
        /**
         * gender is text, so compare it with equals("1") or equals("0") rather than as a number;
         * null or any other value matches neither.
         */
        private String gender;
        private String headImg;
        private String articlePath;
        private String clientSign;
        private String inviteCode;
        private String personalAuthentication;
        private String companyAuthentication;
        private String enterpriseDefault;
        private String enterpriseName;

        public String getUserId() { return userId; }
        public String getUserCode() { return userCode; }
        public String getUserName() { return userName; }
        /**
         * Only userName and nickName have setters, so these two can be changed in place after the
         * profile is filled; every other field keeps the value it was read with.
         */
        public void setUserName(String userName) { this.userName = userName; }
        public void setNickName(String nickName) { this.nickName = nickName; }
        public String getMobile() { return mobile; }
        public String getNickName() { return nickName; }
        public String getRealName() { return realName; }
        public String getGender() { return gender; }
        public String getHeadImg() { return headImg; }
        public String getArticlePath() { return articlePath; }
        public String getClientSign() { return clientSign; }
        public String getInviteCode() { return inviteCode; }
        public String getPersonalAuthentication() { return personalAuthentication; }
        public String getCompanyAuthentication() { return companyAuthentication; }
        public String getEnterpriseDefault() { return enterpriseDefault; }
        public String getEnterpriseName() { return enterpriseName; }
    }
}
