package com.lannovio.obusdk.data;

/** Issue data of the user card, filled by CardInfoLoader from the card's issue record. */
public class CardInformation {
    public String cardAspect;
    public String cardClass;
    public int cardType;
    public String clientName;
    public String clientNum;
    public String esamNum;
    /** 0 when today lies within the card's validity, 1 otherwise. */
    public int invalid;
    public String startDate;
    public String endDate;
    public String vehClass;
    public String vehicleColor;
    public String vehicleNum;
    public String vehicleType;

    public void setCardAspect(String cardAspect) { this.cardAspect = cardAspect; }
    public void setCardClass(String cardClass) { this.cardClass = cardClass; }
    public void setCardType(int cardType) { this.cardType = cardType; }
    public void setClientName(String clientName) { this.clientName = clientName; }
    public void setClientNum(String clientNum) { this.clientNum = clientNum; }
    public void setEsamNum(String esamNum) { this.esamNum = esamNum; }
    public void setInvalid(int invalid) { this.invalid = invalid; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public void setVehClass(String vehClass) { this.vehClass = vehClass; }
    public void setVehicleColor(String vehicleColor) { this.vehicleColor = vehicleColor; }
    public void setVehicleNum(String vehicleNum) { this.vehicleNum = vehicleNum; }
    public void setVehicleType(String vehicleType) { this.vehicleType = vehicleType; }
}
