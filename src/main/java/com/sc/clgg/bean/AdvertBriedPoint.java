/*
 * Carries one advert tracking event: a kind, optional merchant and product ids, and a list of
 * typed ids. It is built once through the constructor and has no getters or setters.
 */
package com.sc.clgg.bean;

import java.util.List;

/** Advert tracking report, sent as the JSON body of acbriedpoint/save. */
public class AdvertBriedPoint {
    /**
     * Primitive, so it always has a value, while the boxed ids may be null.
     */
    private int briedPointType;
    private Integer merchantId;
    private Integer productId;
    private List<TypeIdBean> typeIdList;

    public AdvertBriedPoint(int briedPointType, Integer merchantId, Integer productId, List<TypeIdBean> typeIdList) {
        this.briedPointType = briedPointType;
        this.merchantId = merchantId;
        this.productId = productId;
        this.typeIdList = typeIdList;
    }

    /** type 1 advert id, 2 auth id, 3 plan id */
    public static class TypeIdBean {
        /**
         * Pairs a kind code with an id, so one list can hold advert, auth and plan ids together.
         */
        private int type;
        private Integer id;

        public TypeIdBean(int type, Integer id) {
            this.type = type;
            this.id = id;
        }
    }
}
