/*
 * Holds one page of vehicle records plus paging counters, as public fields with no logic. Each
 * record nests its company details in a second static class, so readers walk from page to record
 * to companyInfo, and any level may be null when it was never set.
 */
package com.wt.sl.sdkep.net.res;

import java.util.List;

/**
 * 获取车辆信息-返回信息
 */
public class VehicleListRes {

    /**
     * The paging counters are Integer, so each reads as null rather than 0 when unset, and
     * unboxing a null one throws NullPointerException.
     */
    public Integer current;
    public String currentDate;
    public Integer pages;
    public Integer size;
    public Integer total;
    /**
     * Null when unset, so callers must check it before iterating.
     */
    public List<RecordDTO> record;

    /**
     * Static nested, so instances need no enclosing VehicleListRes.
     */
    public static class RecordDTO {

        public Integer accountType;
        public Integer activeStatus;
        public String activeTime;
        public String carId;
        public Integer cardStatus;
        public String cardTime;
        public String channelType;
        public String companyId;
        public CompanyInfoDTO companyInfo;
        public String createTime;
        public String drivingCarPic;
        public String drivingCarPicUrl;
        public String drivingPicHead;
        public String drivingPicHeadUrl;
        public String drivingPicTail;
        public String drivingPicTailUrl;
        public String etcNo;
        public String failedImg;
        public String failedMsg;
        /**
         * Codes and their text forms, such as feeType and feeTypeValue or orderStatus and
         * orderStatusValue, are stored side by side, and nothing here keeps them in step.
         */
        public Integer feeType;
        public String feeTypeValue;
        public String obuId;
        public String obuNo;
        public Integer obuStatus;
        public String obuTime;
        public Integer orderStatus;
        public String orderStatusValue;
        public String ownerName;
        public Integer ownerType;
        public String plateNumber;
        public String reviewImg;
        public String reviewMsg;
        public Integer reviewStatus;
        public String reviewTime;
        public String roadTransport;
        public String roadTransportUrl;
        public String unifiedOrderId;
        public String updateTime;
        public Integer vehicleApprovedCount;
        public Integer vehicleAxleCount;
        public String vehicleColour;
        public Integer vehicleLength;
        public String vehiclePlateColor;
        /**
         * Primitive int unlike its Integer neighbours, so an unset mass reads as 0, not null.
         */
        public int vehicleTotalMass;
        public String vehicleType;
        /**
         * Wildcard element types, so items come back as Object and the reader must cast them.
         */
        public List<?> failedImgUrlList;
        public List<?> reviewImgUrlList;

        public static class CompanyInfoDTO {

            public String agentIdNumber;
            public Integer agentIdType;
            public String agentName;
            public String agentPhoneNumber;
            public String bank;
            public String bankAccount;
            public String bankAddr;
            public String certificateNumber;
            public String certificateType;
            public String companyName;
            public String department;
        }
    }
}
