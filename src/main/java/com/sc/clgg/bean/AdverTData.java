/*
 * Describes the adverts returned for one ad location: a success flag and a list of entries. Each
 * entry has its ids, an image, a type code and up to three nested targets. The type code decides
 * how a tap is handled, and the nested objects carry the data for those targets. Every field is
 * read-only here.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Adverts of one ad location (api/queryAdvertDataList). */
public class AdverTData {
    private boolean success;
    private ArrayList<Data> data;

    public boolean getSuccess() { return success; }
    public ArrayList<Data> getData() { return data; }

    public static class Data {
        /**
         * All ids are boxed Integers that stay null when absent, so check for null before
         * unboxing.
         */
        private Integer advertId;
        private Integer advertPlanId;
        private Integer authId;
        private Integer merchantId;
        /** 3 single product, 4 several products, 5 H5 link, 6 in-app page */
        private Integer type;
        private String activityName;
        private String imageUrl;
        /**
         * The three targets are independent nullable fields; nothing in this class keeps them
         * consistent with type.
         */
        private ArrayList<TypeEntity> typeEntities;
        private TypeH5link typeH5link;
        private Instation instation;

        public Integer getAdvertId() { return advertId; }
        public Integer getAdvertPlanId() { return advertPlanId; }
        public Integer getAuthId() { return authId; }
        public Integer getMerchantId() { return merchantId; }
        public Integer getType() { return type; }
        public String getActivityName() { return activityName; }
        public String getImageUrl() { return imageUrl; }
        public ArrayList<TypeEntity> getTypeEntities() { return typeEntities; }
        public TypeH5link getTypeH5link() { return typeH5link; }
        public Instation getInstation() { return instation; }
    }

    /**
     * One product referenced by an entry, with its id and product type, both nullable.
     */
    public static class TypeEntity {
        private Integer productId;
        private Integer productType;

        public Integer getProductId() { return productId; }
        public Integer getProductType() { return productType; }
    }

    public static class TypeH5link {
        private String skipPath;
        /**
         * Kept apart from the entry's own imageUrl, and each is read separately.
         */
        private String imageUrl;

        public String getSkipPath() { return skipPath; }
        public String getImageUrl() { return imageUrl; }
    }

    public static class Instation {
        private String instationPageAndroidUrl;

        public String getInstationPageAndroidUrl() { return instationPageAndroidUrl; }
    }
}
