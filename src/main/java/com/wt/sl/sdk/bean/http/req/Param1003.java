package com.wt.sl.sdk.bean.http.req;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.bean.http.BaseParam;

import app.common.JsonUtils;

public class  Param1003 extends BaseParam  {


    public String  data;
    public String tradeNo;
    public String random;
    public String type;

    public String cardVersion;

    @NonNull
    @Override
    public String toString() {
        // toString returns the JSON form built by JsonUtils.toJson, not a debug string.
        return JsonUtils.toJson(this);
    }
}
