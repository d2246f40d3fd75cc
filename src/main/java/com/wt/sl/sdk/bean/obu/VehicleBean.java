/*
 * Holds vehicle registration, owner and dimension fields. The String constructor decodes a hex
 * string: plate text from the first 24 characters, then colour, type and user type as hex numbers.
 * The type code picks a layout: 1 to 4 go to parseBusInfo, 11 to 16 and 21 to 26 go to
 * parseTrackInfo, and any other type leaves the dimension fields at 0. The no-argument constructor
 * sets nothing, so vehUserType keeps its -1 default.
 */
package com.wt.sl.sdk.bean.obu;

import androidx.annotation.NonNull;

import app.common.VehicleCodes;
import obu.card.codec.TextUtils2;

public class VehicleBean {

    public VehicleBean() {
    }

    public VehicleBean(String data) {

        // Characters 0 to 23, which are 12 bytes, are converted by TextUtils2.hexToText and
        // trimmed of surrounding whitespace.
        this.vehPlate = TextUtils2.hexToText(data.substring(0, 24)).trim();
        // Four hex characters, so the value ranges from 0 to 65535; for example, "0001" parses to
        // 1.
        this.vehColor = Integer.parseInt(data.substring(24, 28), 16);
        // Two hex characters each, so type and user type range from 0 to 255; for example, type
        // "0B" parses to 11 and routes to parseTrackInfo.
        this.type = Integer.parseInt(data.substring(28, 30), 16);
        this.vehUserType = Integer.parseInt(data.substring(30, 32), 16);

        boolean isPassengerCar = type >= 1 && type <= 4;
        boolean isFreight = type >= 11 && type <= 16;
        boolean isTowedCar = type >= 21 && type <= 26;

        // A type such as 0 or 7 matches neither branch, so only 32 characters are needed. The bus
        // layout reads up to character 118 and the truck layout up to character 98. A shorter
        // string makes substring throw StringIndexOutOfBoundsException, which this constructor
        // does not catch.
        if (isPassengerCar)
            parseBusInfo(data);
        else if (isFreight || isTowedCar)
            parseTrackInfo(data, vehUserType);
    }

    private void parseBusInfo(String data) {
        String vehLength = data.substring(32, 36);
        String vehWidth = data.substring(36, 38);
        String vehHeight = data.substring(38, 40);
        String wheelCount = data.substring(40, 42);
        String axleCount = data.substring(42, 44);
        String axleDistance = data.substring(44, 48);
        String approvedCount = data.substring(48, 54);
        String vehFeature = data.substring(54, 86);
        String engineNum = data.substring(86, 118);

        // Length, width and height are multiplied by 100 here but not in parseTrackInfo; for
        // example, a width byte "19" is 25 and becomes 2500.
        this.vehLength = Integer.parseInt(vehLength, 16) * 100;
        this.vehWidth = Integer.parseInt(vehWidth, 16) * 100;
        this.vehHeight = Integer.parseInt(vehHeight, 16) * 100;
        this.wheelCount = Integer.parseInt(wheelCount, 16);
        this.axleCount = Integer.parseInt(axleCount, 16);
        this.axleDistance = Integer.parseInt(axleDistance, 16);
        this.approvedCount = Integer.parseInt(approvedCount, 16);
        this.vehFeature = TextUtils2.hexToText(vehFeature);
        this.engineNum = TextUtils2.hexToText(engineNum);
    }

    /**
     * Width and height take two bytes each here, compared with one in parseBusInfo, so the offsets
     * differ from character 36 on. approvedCount takes one byte here, compared with three there.
     */
    private void parseTrackInfo(String data, int vehUserType) {
        String vehLength = data.substring(32, 36);
        String vehWidth = data.substring(36, 40);
        String vehHeight = data.substring(40, 44);
        String permittedWeight = data.substring(44, 50);
        String maintenanceMass = data.substring(50, 56);
        String totalMass = data.substring(56, 62);
        String approvedCount = data.substring(62, 64);
        // Characters 64 to 97, which are 17 bytes, converted by TextUtils2.hexToText.
        String vin = data.substring(64, 98);

        this.vehLength = Integer.parseInt(vehLength, 16);
        this.vehWidth = Integer.parseInt(vehWidth, 16);
        this.vehHeight = Integer.parseInt(vehHeight, 16);
        // 用户类型 24、27、28 时该字段为允许牵引总质量
        if (vehUserType == VehicleCodes.TOW_CODE || vehUserType == VehicleCodes.J1_CODE || vehUserType == VehicleCodes.J2_CODE) {
            // Only one of permittedTowWeight and permittedWeight is filled; on a freshly built
            // bean the other stays 0.
            this.permittedTowWeight = Integer.parseInt(permittedWeight, 16);
        } else {
            this.permittedWeight = Integer.parseInt(permittedWeight, 16);
        }
        this.maintenanceMass = Integer.parseInt(maintenanceMass, 16);
        this.totalMass = Integer.parseInt(totalMass, 16);
        this.approvedCount = Integer.parseInt(approvedCount, 16);
        this.vin = TextUtils2.hexToText(vin);
    }

    public String vehPlate;
    public int vehColor;

    //车型
    public int type;
    public String ownerName;
    public Integer ownerIdType;
    public String ownerIdNum;
    public String ownerTel;
    public String address;
    public String contact;
    public String vehicleType;
    public String vehicleModel;
    public Integer useCharacter;
    public String vin;
    public String engineNum;
    public String registerDate;
    public String issueDate;
    public String fileNum;
    /**
     * 核定载客
     */
    public int approvedCount;
    /**
     * 总质量
     */
    public int totalMass;
    /**
     * 整车维护量
     */
    public int maintenanceMass;
    /**
     * 核定质量
     */
    public int permittedWeight;
    /**
     * 车长
     */
    public int vehLength;
    /**
     * 车宽
     */
    public int vehWidth;
    /**
     * 车高
     */
    public int vehHeight;
    /**
     * 允许牵引总质量
     */
    public int permittedTowWeight;
    public String testRecord;
    /**
     * 轮胎数
     */
    public int wheelCount;
    /**
     * 车轴数
     */
    public int axleCount;
    /**
     * 轴距
     */
    public int axleDistance;
    public String axisType;
    public int vehClass;
    /**
     * Stays -1 when the no-argument constructor is used; the hex constructor replaces it with a
     * value from 0 to 255.
     */
    public int vehUserType = -1;
    /**
     * 车辆特征
     */
    public String vehFeature;

    @NonNull
    @Override
    public String toString() {
        return "VehicleBean{" +
                "vehPlate='" + vehPlate + '\'' +
                ", vehColor=" + vehColor +
                ", type=" + type +
                ", ownerName='" + ownerName + '\'' +
                ", ownerIdType=" + ownerIdType +
                ", ownerIdNum='" + ownerIdNum + '\'' +
                ", ownerTel='" + ownerTel + '\'' +
                ", address='" + address + '\'' +
                ", contact='" + contact + '\'' +
                ", vehicleType='" + vehicleType + '\'' +
                ", vehicleModel='" + vehicleModel + '\'' +
                ", useCharacter=" + useCharacter +
                ", vin='" + vin + '\'' +
                ", engineNum='" + engineNum + '\'' +
                ", registerDate='" + registerDate + '\'' +
                ", issueDate='" + issueDate + '\'' +
                ", fileNum='" + fileNum + '\'' +
                ", approvedCount=" + approvedCount +
                ", totalMass=" + totalMass +
                ", maintenanceMass=" + maintenanceMass +
                ", permittedWeight=" + permittedWeight +
                ", vehLength=" + vehLength +
                ", vehWidth=" + vehWidth +
                ", vehHeight=" + vehHeight +
                ", permittedTowWeight=" + permittedTowWeight +
                ", testRecord='" + testRecord + '\'' +
                ", wheelCount=" + wheelCount +
                ", axleCount=" + axleCount +
                ", axleDistance=" + axleDistance +
                ", axisType='" + axisType + '\'' +
                ", vehClass=" + vehClass +
                ", vehUserType=" + vehUserType +
                ", vehFeature='" + vehFeature + '\'' +
                '}';
    }
}
