/*
 * Holds what was submitted for an application returned for changes: the audit remark, the
 * invitation code and the vehicle data. Because it is a JsonParcelable, the whole tree, including
 * changes made through the truck-info setters, is written as JSON when parcelled, so a screen can
 * edit the data and pass it on. Only the vehicle part is mutable; the outer bean, remark and card
 * info are read-only.
 */
package com.sc.clgg.bean;

/**
 * What was submitted for an application that came back for changes (icbc/etc/getTurnBackInfo):
 * the audit remark, the card info and the vehicle data that the resubmit screen edits.
 */
public class HasSubmittedInfoBean extends JsonParcelable {
    /**
     * Needed by Parcelable; creator() returns a HasSubmittedInfoBean with its nested objects
     * rebuilt from the parcelled JSON.
     */
    public static final Creator<HasSubmittedInfoBean> CREATOR = creator(HasSubmittedInfoBean.class);
    private boolean success;
    private TurnBackMessage turnBackMessage;
    private EtcCardInfo etcCardInfo;
    /**
     * The getter returns this same instance, not a copy, so setters called on it change this bean
     * and anything later parcelled from it.
     */
    private IcbcEtcTruckInfoBean icbcEtcTruckInfo;

    public boolean getSuccess() { return success; }
    public TurnBackMessage getTurnBackMessage() { return turnBackMessage; }
    public EtcCardInfo getEtcCardInfo() { return etcCardInfo; }
    public IcbcEtcTruckInfoBean getIcbcEtcTruckInfo() { return icbcEtcTruckInfo; }

    /**
     * Read-only remark and time of the return, both kept as plain strings.
     */
    public static class TurnBackMessage {
        private String remark;
        private String createTime;

        public String getRemark() { return remark; }
        public String getCreateTime() { return createTime; }
    }

    /**
     * Holds only the invitation code; there is no setter for it.
     */
    public static class EtcCardInfo {
        private String invitationCode;

        public String getInvitationCode() { return invitationCode; }
    }

    /** Vehicle data; the *Image fields take new local photos, the *ImageUrl fields are the submitted ones. */
    public static class IcbcEtcTruckInfoBean {
        /**
         * Every vehicle value is a String, including sizes, counts and dates, so this class does
         * no number or date checks.
         */
        private String vehiclePlate;
        private String vehicleColor;
        private String vehicleType;
        private String ownerName;
        private String certifiVehType;
        private String model;
        private String useCharacter;
        private String vehiclelicNo;
        private String vehicleEngineNo;
        /**
         * Numeric values such as sizes, seats, masses, axle and wheel counts stay strings; a
         * caller needing a number must parse, for example Integer.parseInt("2") for seats, and an
         * empty string would throw NumberFormatException.
         */
        private String vehLength;
        private String vehWidth;
        private String vehHeight;
        private String registerDate;
        private String seats;
        private String totalMass;
        private String axleCount;
        private String maintenanceMass;
        private String permittedTowWeigh;
        private String truck;
        private String userType;
        private String fileNum;
        private String wheelCount;
        private String axisType;
        /**
         * The three *Image fields have setters; setting one keeps its *ImageUrl partner, so both
         * the new photo and the submitted one stay readable.
         */
        private String vehicleMainImage;
        private String vehicleBackImage;
        private String truckHeadImage;
        /**
         * The *ImageUrl fields have getters only, so within this class they keep the parsed
         * values.
         */
        private String vehicleMainImageUrl;
        private String vehicleBackImageUrl;
        private String truckHeadImageUrl;

        public String getVehiclePlate() { return vehiclePlate; }
        /**
         * Each setter only assigns its field with no validation, so an empty or null value passes
         * through and is parcelled as is.
         */
        public void setVehiclePlate(String vehiclePlate) { this.vehiclePlate = vehiclePlate; }
        public String getVehicleColor() { return vehicleColor; }
        public void setVehicleColor(String vehicleColor) { this.vehicleColor = vehicleColor; }
        public String getVehicleType() { return vehicleType; }
        public void setVehicleType(String vehicleType) { this.vehicleType = vehicleType; }
        public String getOwnerName() { return ownerName; }
        public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
        public String getCertifiVehType() { return certifiVehType; }
        public void setCertifiVehType(String certifiVehType) { this.certifiVehType = certifiVehType; }
        public String getModel() { return model; }
        public void setModel(String model) { this.model = model; }
        public String getUseCharacter() { return useCharacter; }
        public void setUseCharacter(String useCharacter) { this.useCharacter = useCharacter; }
        public String getVehiclelicNo() { return vehiclelicNo; }
        public void setVehiclelicNo(String vehiclelicNo) { this.vehiclelicNo = vehiclelicNo; }
        public String getVehicleEngineNo() { return vehicleEngineNo; }
        public void setVehicleEngineNo(String vehicleEngineNo) { this.vehicleEngineNo = vehicleEngineNo; }
        public String getVehLength() { return vehLength; }
        public void setVehLength(String vehLength) { this.vehLength = vehLength; }
        public String getVehWidth() { return vehWidth; }
        public void setVehWidth(String vehWidth) { this.vehWidth = vehWidth; }
        public String getVehHeight() { return vehHeight; }
        public void setVehHeight(String vehHeight) { this.vehHeight = vehHeight; }
        public String getRegisterDate() { return registerDate; }
        public void setRegisterDate(String registerDate) { this.registerDate = registerDate; }
        public String getSeats() { return seats; }
        public void setSeats(String seats) { this.seats = seats; }
        public String getTotalMass() { return totalMass; }
        public void setTotalMass(String totalMass) { this.totalMass = totalMass; }
        public String getAxleCount() { return axleCount; }
        public void setAxleCount(String axleCount) { this.axleCount = axleCount; }
        public String getMaintenanceMass() { return maintenanceMass; }
        public void setMaintenanceMass(String maintenanceMass) { this.maintenanceMass = maintenanceMass; }
        public String getPermittedTowWeigh() { return permittedTowWeigh; }
        public void setPermittedTowWeigh(String permittedTowWeigh) { this.permittedTowWeigh = permittedTowWeigh; }
        public String getTruck() { return truck; }
        public void setTruck(String truck) { this.truck = truck; }
        public String getUserType() { return userType; }
        public void setUserType(String userType) { this.userType = userType; }
        public String getFileNum() { return fileNum; }
        public void setFileNum(String fileNum) { this.fileNum = fileNum; }
        public String getWheelCount() { return wheelCount; }
        public void setWheelCount(String wheelCount) { this.wheelCount = wheelCount; }
        public String getAxisType() { return axisType; }
        public void setAxisType(String axisType) { this.axisType = axisType; }
        public String getVehicleMainImage() { return vehicleMainImage; }
        public void setVehicleMainImage(String vehicleMainImage) { this.vehicleMainImage = vehicleMainImage; }
        public String getVehicleBackImage() { return vehicleBackImage; }
        public void setVehicleBackImage(String vehicleBackImage) { this.vehicleBackImage = vehicleBackImage; }
        public String getTruckHeadImage() { return truckHeadImage; }
        public void setTruckHeadImage(String truckHeadImage) { this.truckHeadImage = truckHeadImage; }
        public String getVehicleMainImageUrl() { return vehicleMainImageUrl; }
        public String getVehicleBackImageUrl() { return vehicleBackImageUrl; }
        public String getTruckHeadImageUrl() { return truckHeadImageUrl; }
    }
}
