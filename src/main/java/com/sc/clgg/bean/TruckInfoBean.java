/*
 * One page of the stock check list: success and msg, then allTruckInfosByVo with isLastPage and
 * the trucks on this page. ListBean extends JsonParcelable and exposes a CREATOR built by
 * creator(ListBean.class), so one truck can travel through a Parcel. ImageListBean extends nothing
 * and has no CREATOR.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** One page of a dealer's stock trucks for the monthly check (clgg/getAllTruckInfosByVo). */
public class TruckInfoBean {
    private boolean success;
    private String msg;
    private AllTruckInfosByVoBean allTruckInfosByVo;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public AllTruckInfosByVoBean getAllTruckInfosByVo() { return allTruckInfosByVo; }

    public static class AllTruckInfosByVoBean {
        /**
         * Read through isLastPage(); true when no further page follows this one.
         */
        private boolean isLastPage;
        private ArrayList<ListBean> list;

        public boolean isLastPage() { return isLastPage; }
        public ArrayList<ListBean> getList() { return list; }

        /** status "6" (or none) not yet checked; imageInfoList holds the two check photos. */
        public static class ListBean extends JsonParcelable {
            /**
             * Android finds a Parcelable's CREATOR by this exact public static field name, so it
             * must not be renamed or removed.
             */
            public static final Creator<ListBean> CREATOR = creator(ListBean.class);
            private String truckId;
            private String serialNumber;
            private String truckTypeName;
            private String address;
            private String status;
            private String errorStatus;
            private String remark;
            /**
             * Look photos up by their type field rather than by list position, since nothing here
             * fixes the order.
             */
            private ArrayList<ImageListBean> imageInfoList;

            public String getTruckId() { return truckId; }
            public String getSerialNumber() { return serialNumber; }
            public String getTruckTypeName() { return truckTypeName; }
            public String getAddress() { return address; }
            public String getStatus() { return status; }
            public String getErrorStatus() { return errorStatus; }
            public String getRemark() { return remark; }
            public ArrayList<ImageListBean> getImageInfoList() { return imageInfoList; }

            /** type "0" headstock photo, "1" VIN photo */
            public static class ImageListBean {
                private String imageUrl;
                private String type;

                public String getImageUrl() { return imageUrl; }
                public String getType() { return type; }
            }
        }
    }
}
