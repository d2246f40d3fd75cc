/*
 * Holds a server reply: a code, a message, a payload string, the server time and a success flag.
 * The fields are public and also have getters, but currentTime and success have no setters.
 */
package com.wt.sl.sdk.core;

import androidx.annotation.NonNull;

public class BaseResponse {

    public int code;
    public String msg;
    public String rspData;
    public long currentTime;
    public boolean success;

    public int getCode() {
        return code;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public String getMsg() {
        return msg;
    }

    public String getRspData() {
        return rspData;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRspData(String rspData) {
        this.rspData = rspData;
    }

    @NonNull
    @Override
    public String toString() {
        // The msg field is printed under the label "message". For example, code 0 with msg "ok"
        // gives "BaseResponse{code=0, message='ok', ...".
        return "BaseResponse{" +
                "code=" + code +
                ", message='" + msg + '\'' +
                ", rspData='" + rspData + '\'' +
                ", currentTime=" + currentTime +
                ", success=" + success +
                '}';
    }
}
