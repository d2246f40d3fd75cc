/*
 * Standalone query holder. channelType starts with a preset string, stateList stays null until
 * assigned, and pageNumber and pageSize start at 0. toString returns JsonUtils.toJson of the whole
 * object rather than a field listing.
 */
package com.wt.sl.sdk.bean.http.req;

import androidx.annotation.NonNull;

import app.common.JsonUtils;

import java.util.ArrayList;

public class  Param8001   {


    public String channelType="ICBC-DY";

    public String startTime;
    public String endTime;

    public String shuntClientNo;

    public String vehiclePlate;

    public ArrayList<Integer> stateList;

    public String accountName;

    public String mobile;

    public int pageNumber;
    public int pageSize;

    @NonNull
    @Override
    public String toString() {
        return JsonUtils.toJson(this);
    }
}
