/*
 * Carries one vehicle record from an order response: identity, owner, driving-licence photos,
 * plate, registration dates, size and weight figures, and several coded attributes. Each field is
 * public and also has a plain getter and setter, so reading or assigning either way has the same
 * effect, and nothing is validated or converted on the way. Four attributes come as an int code
 * plus a String text (use character, plate colour, vehicle type, owner type). Each code and its
 * text are stored independently, so keeping a pair in step is the caller's job. toString flattens
 * all fields into one line for logging.
 */
package com.wt.sl.sdkep.net.res.order;

import androidx.annotation.NonNull;

/**
 * EtcCarDTO-车辆信息
 **/
public class RspEtcCarDTO {

    // 车辆ID
    public String carId;

    // 用户ID
    public String userId;

    // 行驶证年审页照片
    public String drivingAnnualPic;

    // 行驶证车辆照片
    public String drivingCarPic;

    // 行驶证照片（正面）
    public String drivingPicHead;

    // 行驶证照片（负面）
    public String drivingPicTail;

    // 道路运输证 URL
    public String roadTransportUrl;

    // 发证日期
    public String issueDate;

    // 车牌
    public String plateNumber;

    // 初次登记日期
    public String registerDate;

    // 使用性质
    public int useCharacter;

    // 使用性质值
    public String useCharacterValue;

    // 允许载客数
    public int vehicleApprovedCount;

    // 车轴个数
    public int vehicleAxleCount;

    // 车辆颜色
    public int vehicleColour;

    // 车牌颜色
    public int vehiclePlateColor;

    // 车牌颜色值
    public String vehiclePlateColorValue;

    // 发动机号
    public String vehicleEngineNum;

    // 车辆高度
    public int vehicleHeight;

    // 车辆长度
    public int vehicleLength;

    // 车辆维护质量
    public int vehicleMaintenanceMass;

    // 车辆型号
    public String vehicleModel;

    // 车辆所有人
    public String vehicleOwner;

    // 车辆准牵引总质量
    public int vehiclePermittedTowWeight;

    // 核定载质量
    public int vehiclePermittedWeight;

    // 车辆注册日期
    public String vehicleRegisterDate;

    // 车辆总质量
    public int vehicleTotalMass;

    // 车辆构造
    public int vehicleType;

    // 车辆构造值
    public String vehicleTypeValue;

    // 车辆型号代码
    public String vehicleTypeCode;

    // 车辆识别码
    public String vehicleVin;

    // 车轮数
    public String vehicleWheelCount;

    // 车辆宽度
    public int vehicleWidth;

    // 车主类型
    public int vehicleUserType;

    // 车主类型值
    public String vehicleUserTypeValue;

    /**
     * Getters return the field's current value as is; String fields hold null until assigned, and
     * int fields hold 0.
     */
    public String getCarId() {
        return carId;
    }

    public String getDrivingAnnualPic() {
        return drivingAnnualPic;
    }

    /**
     * Photo fields are plain strings returned exactly as stored; nothing here loads or checks the
     * image they refer to.
     */
    public String getDrivingCarPic() {
        return drivingCarPic;
    }

    public String getDrivingPicHead() {
        return drivingPicHead;
    }

    public String getDrivingPicTail() {
        return drivingPicTail;
    }

    /**
     * issueDate, registerDate and vehicleRegisterDate are kept as plain strings and never parsed
     * here, so any format check or date comparison falls to the caller.
     */
    public String getIssueDate() {
        return issueDate;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    /**
     * Returns the road transport certificate address exactly as stored; no URL check or encoding
     * is applied.
     */
    public String getRoadTransportUrl() {
        return roadTransportUrl;
    }

    /**
     * Returns the raw use-character code. If it was never assigned it reads 0, a code
     * UseCharacterEnum does not define (its codes run 1 to 10), so 0 here signals an unset value
     * rather than a real category.
     */
    public int getUseCharacter() {
        return useCharacter;
    }

    /**
     * Text paired with useCharacter; it is held separately and can disagree with the code if only
     * one of the two was set.
     */
    public String getUseCharacterValue() {
        return useCharacterValue;
    }

    public String getUserId() {
        return userId;
    }

    public int getVehicleApprovedCount() {
        return vehicleApprovedCount;
    }

    /**
     * Count fields are ints defaulting to 0, so a vehicle whose axle count was never set reads as
     * 0 axles.
     */
    public int getVehicleAxleCount() {
        return vehicleAxleCount;
    }

    public int getVehicleColour() {
        return vehicleColour;
    }

    public String getVehicleEngineNum() {
        return vehicleEngineNum;
    }

    public int getVehicleHeight() {
        return vehicleHeight;
    }

    public int getVehicleLength() {
        return vehicleLength;
    }

    public int getVehicleMaintenanceMass() {
        return vehicleMaintenanceMass;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getVehicleOwner() {
        return vehicleOwner;
    }

    public int getVehiclePermittedTowWeight() {
        return vehiclePermittedTowWeight;
    }

    public int getVehiclePermittedWeight() {
        return vehiclePermittedWeight;
    }

    /**
     * Plate colour code; its readable text lives in vehiclePlateColorValue and is not derived from
     * this number.
     */
    public int getVehiclePlateColor() {
        return vehiclePlateColor;
    }

    public String getVehiclePlateColorValue() {
        return vehiclePlateColorValue;
    }

    public String getVehicleRegisterDate() {
        return vehicleRegisterDate;
    }

    /**
     * Returns the stored total mass; it is not computed from maintenance mass or permitted weight,
     * which are independent fields.
     */
    public int getVehicleTotalMass() {
        return vehicleTotalMass;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public String getVehicleTypeCode() {
        return vehicleTypeCode;
    }

    public String getVehicleTypeValue() {
        return vehicleTypeValue;
    }

    /**
     * Returns the owner-type code. Unlike useCharacter, 0 is a defined code in VehicleUserTypeEnum
     * (ordinary user), so an unassigned value cannot be told apart from that type.
     */
    public int getVehicleUserType() {
        return vehicleUserType;
    }

    public String getVehicleUserTypeValue() {
        return vehicleUserTypeValue;
    }

    public String getVehicleVin() {
        return vehicleVin;
    }

    /**
     * Wheel count is a String, unlike the int axle and passenger counts, so it may be null and
     * must be parsed before any arithmetic.
     */
    public String getVehicleWheelCount() {
        return vehicleWheelCount;
    }

    public int getVehicleWidth() {
        return vehicleWidth;
    }

    /**
     * Setters assign directly with no validation; null, empty or negative values are stored as
     * given.
     */
    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setDrivingAnnualPic(String drivingAnnualPic) {
        this.drivingAnnualPic = drivingAnnualPic;
    }

    public void setDrivingCarPic(String drivingCarPic) {
        this.drivingCarPic = drivingCarPic;
    }

    public void setDrivingPicHead(String drivingPicHead) {
        this.drivingPicHead = drivingPicHead;
    }

    public void setDrivingPicTail(String drivingPicTail) {
        this.drivingPicTail = drivingPicTail;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public void setRoadTransportUrl(String roadTransportUrl) {
        this.roadTransportUrl = roadTransportUrl;
    }

    /**
     * Changes only the code; call setUseCharacterValue too, or useCharacterValue keeps describing
     * the old category. For example, setting 5 after 1 leaves the text for 1 in place until it is
     * also updated.
     */
    public void setUseCharacter(int useCharacter) {
        this.useCharacter = useCharacter;
    }

    public void setUseCharacterValue(String useCharacterValue) {
        this.useCharacterValue = useCharacterValue;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVehicleApprovedCount(int vehicleApprovedCount) {
        this.vehicleApprovedCount = vehicleApprovedCount;
    }

    public void setVehicleAxleCount(int vehicleAxleCount) {
        this.vehicleAxleCount = vehicleAxleCount;
    }

    public void setVehicleColour(int vehicleColour) {
        this.vehicleColour = vehicleColour;
    }

    public void setVehicleEngineNum(String vehicleEngineNum) {
        this.vehicleEngineNum = vehicleEngineNum;
    }

    /**
     * Dimensions and masses are ints with no unit conversion here; each value is stored as
     * received.
     */
    public void setVehicleHeight(int vehicleHeight) {
        this.vehicleHeight = vehicleHeight;
    }

    public void setVehicleLength(int vehicleLength) {
        this.vehicleLength = vehicleLength;
    }

    public void setVehicleMaintenanceMass(int vehicleMaintenanceMass) {
        this.vehicleMaintenanceMass = vehicleMaintenanceMass;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public void setVehicleOwner(String vehicleOwner) {
        this.vehicleOwner = vehicleOwner;
    }

    public void setVehiclePermittedTowWeight(int vehiclePermittedTowWeight) {
        this.vehiclePermittedTowWeight = vehiclePermittedTowWeight;
    }

    public void setVehiclePermittedWeight(int vehiclePermittedWeight) {
        this.vehiclePermittedWeight = vehiclePermittedWeight;
    }

    /**
     * Same pairing rule as setUseCharacter: vehiclePlateColorValue is not refreshed by this call.
     */
    public void setVehiclePlateColor(int vehiclePlateColor) {
        this.vehiclePlateColor = vehiclePlateColor;
    }

    public void setVehiclePlateColorValue(String vehiclePlateColorValue) {
        this.vehiclePlateColorValue = vehiclePlateColorValue;
    }

    public void setVehicleRegisterDate(String vehicleRegisterDate) {
        this.vehicleRegisterDate = vehicleRegisterDate;
    }

    public void setVehicleTotalMass(int vehicleTotalMass) {
        this.vehicleTotalMass = vehicleTotalMass;
    }

    /**
     * Updates only vehicleType; vehicleTypeValue and vehicleTypeCode are separate fields that the
     * caller must keep consistent.
     */
    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setVehicleTypeCode(String vehicleTypeCode) {
        this.vehicleTypeCode = vehicleTypeCode;
    }

    public void setVehicleTypeValue(String vehicleTypeValue) {
        this.vehicleTypeValue = vehicleTypeValue;
    }

    /**
     * Updates only the owner-type code; vehicleUserTypeValue is left unchanged.
     */
    public void setVehicleUserType(int vehicleUserType) {
        this.vehicleUserType = vehicleUserType;
    }

    public void setVehicleUserTypeValue(String vehicleUserTypeValue) {
        this.vehicleUserTypeValue = vehicleUserTypeValue;
    }

    /**
     * Stored verbatim; there is no length or character check on the identification code.
     */
    public void setVehicleVin(String vehicleVin) {
        this.vehicleVin = vehicleVin;
    }

    public void setVehicleWheelCount(String vehicleWheelCount) {
        this.vehicleWheelCount = vehicleWheelCount;
    }

    public void setVehicleWidth(int vehicleWidth) {
        this.vehicleWidth = vehicleWidth;
    }

    /**
     * Builds a single-line dump of every field for logs. Unassigned String fields print as 'null'
     * inside quotes, for example carId='null'. Int fields print as bare numbers, except
     * vehicleColour, which is wrapped in quotes. The three date fields appear under the labels
     * issueString, registerString and vehicleRegisterString, so log searches must use those keys.
     */
    @NonNull
    @Override
    public String toString() {
        return "RspEtcCarDTO{" +
                "carId='" + carId + '\'' +
                ", userId='" + userId + '\'' +
                ", drivingAnnualPic='" + drivingAnnualPic + '\'' +
                ", drivingCarPic='" + drivingCarPic + '\'' +
                ", drivingPicHead='" + drivingPicHead + '\'' +
                ", drivingPicTail='" + drivingPicTail + '\'' +
                ", roadTransportUrl='" + roadTransportUrl + '\'' +
                ", issueString='" + issueDate + '\'' +
                ", plateNumber='" + plateNumber + '\'' +
                ", registerString='" + registerDate + '\'' +
                ", useCharacter=" + useCharacter +
                ", useCharacterValue='" + useCharacterValue + '\'' +
                ", vehicleApprovedCount=" + vehicleApprovedCount +
                ", vehicleAxleCount=" + vehicleAxleCount +
                ", vehicleColour='" + vehicleColour + '\'' +
                ", vehiclePlateColor=" + vehiclePlateColor +
                ", vehiclePlateColorValue='" + vehiclePlateColorValue + '\'' +
                ", vehicleEngineNum='" + vehicleEngineNum + '\'' +
                ", vehicleHeight=" + vehicleHeight +
                ", vehicleLength=" + vehicleLength +
                ", vehicleMaintenanceMass=" + vehicleMaintenanceMass +
                ", vehicleModel='" + vehicleModel + '\'' +
                ", vehicleOwner='" + vehicleOwner + '\'' +
                ", vehiclePermittedTowWeight=" + vehiclePermittedTowWeight +
                ", vehiclePermittedWeight=" + vehiclePermittedWeight +
                ", vehicleRegisterString='" + vehicleRegisterDate + '\'' +
                ", vehicleTotalMass=" + vehicleTotalMass +
                ", vehicleType=" + vehicleType +
                ", vehicleTypeValue='" + vehicleTypeValue + '\'' +
                ", vehicleTypeCode='" + vehicleTypeCode + '\'' +
                ", vehicleVin='" + vehicleVin + '\'' +
                ", vehicleWheelCount='" + vehicleWheelCount + '\'' +
                ", vehicleWidth=" + vehicleWidth +
                ", vehicleUserType=" + vehicleUserType +
                ", vehicleUserTypeValue='" + vehicleUserTypeValue + '\'' +
                '}';
    }
}
