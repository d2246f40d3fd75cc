/*
 * Holds data and etcCardActiveId, readable as public fields or through getters.
 */
package com.wt.sl.sdkep.net.res.card;

import androidx.annotation.NonNull;

/**
 * 获取ETCCard的认证数据
 */
public class CardPub1003Res {
    @Override
    @NonNull
    public String toString() {
        // String concatenation turns a null data into the text null, so the result is never null,
        // as @NonNull declares.
        return "CardPub1003Res{" +
                "data='" + data + '\'' +
                ", etcCardActiveId=" + etcCardActiveId +
                '}';
    }

    /**
     * data:认证的密文
     * etcCardActiveId：认证id
     */
    public String data;
    public int etcCardActiveId;

    public String getData() {
        return data;
    }

    public int getEtcCardActiveId() {
        return etcCardActiveId;
    }
}
