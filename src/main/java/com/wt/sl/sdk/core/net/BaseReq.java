/*
 * Request envelope carrying an access key, business type codes and a request data string, all set
 * through setters.
 */
package com.wt.sl.sdk.core.net;

import app.common.AppConfig;

public class BaseReq {

    public String accessKey;
    public String businessType;
    public String reqData;
    public String sqBusinessType;

    {
        // The instance initialiser runs on every construction before any constructor body, so each
        // request starts with the app id. setAccessKey can replace it afterwards.
        accessKey = AppConfig.getAppId();
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }


    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public void setSqBusinessType(String sqBusinessType) {
        this.sqBusinessType = sqBusinessType;
    }


    public void setReqData(String reqData) {
        this.reqData = reqData;
    }

    /**
     * Each constant's value equals its own name.
     */
    public enum BusinessCode{

        HQ("HQ"),

        HK("HK");

        public String value;


        BusinessCode(String value) {
            this.value = value;
        }


        public String getValue() {
            return value;
        }
    }
}
