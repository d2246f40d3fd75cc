/*
 * Records one audit decision. A caller picks accept, reject or cardFail, each of which sets state
 * and description together, then fills orderId and optBy. setOrderId returns this so it can be
 * chained, while setOptBy returns nothing. toString prints all four fields.
 */
package com.wt.sl.sdk.bean.http.req;

import androidx.annotation.NonNull;

public class ParamOrderAudit   {

    /**
     * 审核状态 【1 审核通过 2 审核驳回 5 卡片失败】
     */
    public int state;

    public String description;

    public String orderId;

    public String optBy;


    /**
     * Sets state 1 and description to an empty string rather than null, so toString shows
     * description=''.
     */
    public void accept(){
        this.state=1;
        this.description="";

    }

    public void reject(String des){
        this.state=2;
        this.description=des;

    }

    public void cardFail(String des){
        this.state=5;
        this.description=des;

    }

    public int getState() {
        return state;
    }

    public ParamOrderAudit setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public void setOptBy(String optBy) {
        this.optBy = optBy;
    }

    @NonNull
    @Override
    public String toString() {
        return "ParamOrderAudit{" +
                "orderId='" + orderId + '\'' +
                ", state=" + state +
                ", description='" + description + '\'' +
                ", optBy='" + optBy + '\'' +
                '}';
    }
}
