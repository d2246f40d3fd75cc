/*
 * Holds one fixed-layout card record as fourteen hex-string fields and fills them by slicing a hex
 * response. parseResponse rejects null, short or non-"9000" input. Otherwise it overwrites every
 * field from fixed character ranges without decoding any of them, so all values stay as hex text.
 * describe renders the fields as aligned name=value lines joined by CRLF, and the getters and
 * setters only expose the public fields.
 */
package obu.sdk.model;

import device.util.LogUtil2;

import java.io.Serializable;

public class CardRecord implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * Every field starts as an empty string, so a record that never parsed successfully reads as
     * blanks rather than null.
     */
    public String applicationId = "";
    public String recordLength = "";
    public String applicationLockFlag = "";
    public String tollRoadNetworkId = "";
    public String tollStationId = "";
    public String tollLaneId = "";
    public String timeUnix = "";
    public String vehicleModel = "";
    public String passStatus = "";
    public String reserve1 = "";
    public String staffNo = "";
    public String mtcSequenceNo = "";
    public String vehicleNumber = "";
    public String reserve2 = "";

    private static final String TAG = "CardRecord";

    /**
     * Both rejection branches of parseResponse log the full response through this helper under the
     * "CardRecord" tag.
     */
    private void logInfo(String message) {
        LogUtil2.logErrorWithTag(TAG, message);
    }

    private void logError(String message) {
        LogUtil2.logInfoWithTag(TAG, message);
    }

    /**
     * Offsets below count hex characters, two per byte, so timeUnix at 16..24 is four bytes. The
     * string must be at least 90 characters and end with the status word "9000". Otherwise false
     * is returned and every field keeps its previous value. Null returns false without logging.
     */
    public boolean parseResponse(String responseHex) {
        if (responseHex == null) {
            return false;
        }
        int len = responseHex.length();
        if (len < 90) {
            logInfo("response=" + responseHex);
            return false;
        }
        // The status word is taken from the last four characters wherever the string ends, not
        // from a fixed offset.
        if (!responseHex.substring(len - 4, len).equals("9000")) {
            logInfo("response=" + responseHex);
            return false;
        }
        // Byte widths in field order are 1,1,1,2,2,1,4,1,1,9,3,1,12,4. That totals 43 bytes or 86
        // characters, and the 4-character status word brings it to the 90-character minimum
        // checked above.
        applicationId = responseHex.substring(0, 2);
        recordLength = responseHex.substring(2, 4);
        applicationLockFlag = responseHex.substring(4, 6);
        tollRoadNetworkId = responseHex.substring(6, 10);
        tollStationId = responseHex.substring(10, 14);
        tollLaneId = responseHex.substring(14, 16);
        // timeUnix keeps its 8 hex digits as text; any numeric conversion is left to the caller.
        timeUnix = responseHex.substring(16, 24);
        vehicleModel = responseHex.substring(24, 26);
        passStatus = responseHex.substring(26, 28);
        // reserve1 spans 9 bytes and vehicleNumber 12. Like every other field both are stored as
        // raw hex digits, so vehicleNumber holds 24 hex characters, not decoded text.
        reserve1 = responseHex.substring(28, 46);
        staffNo = responseHex.substring(46, 52);
        mtcSequenceNo = responseHex.substring(52, 54);
        vehicleNumber = responseHex.substring(54, 78);
        // In a response longer than 90 characters, the characters between position 86 and the
        // final status word are ignored.
        reserve2 = responseHex.substring(78, 86);
        return true;
    }


    public String getApplicationLockFlag() {
        return applicationLockFlag;
    }

    public String getMtcSequenceNo() {
        return mtcSequenceNo;
    }

    public String getPassStatus() {
        return passStatus;
    }

    public String getRecordLength() {
        return recordLength;
    }

    public String getReserve1() {
        return reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public String getStaffNo() {
        return staffNo;
    }

    /**
     * Labels are padded to one width so the values line up in a monospaced log; an empty field
     * still prints its label.
     */
    public String describe() {
        String text;
        text = "applicationId      =" + applicationId;
        text += "\r\nrecordLength       =" + recordLength;
        text += "\r\napplicationLockFlag=" + applicationLockFlag;
        text += "\r\ntollRoadNetworkId  =" + tollRoadNetworkId;
        text += "\r\ntollStationId      =" + tollStationId;
        text += "\r\ntollLaneId         =" + tollLaneId;
        text += "\r\ntimeUnix           =" + timeUnix;
        text += "\r\nvehicleModel       =" + vehicleModel;
        text += "\r\npassStatus         =" + passStatus;
        text += "\r\nreserve1           =" + reserve1;
        text += "\r\nstaffNo            =" + staffNo;
        text += "\r\nmtcSequenceNo      =" + mtcSequenceNo;
        text += "\r\nvehicleNumber      =" + vehicleNumber;
        text += "\r\nreserve2           =" + reserve2;
        return text;
    }

    public String getTimeUnix() {
        return timeUnix;
    }

    public String getTollLaneId() {
        return tollLaneId;
    }

    public String getTollRoadNetworkId() {
        return tollRoadNetworkId;
    }

    public String getTollStationId() {
        return tollStationId;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setApplicationLockFlag(String applicationLockFlag) {
        this.applicationLockFlag = applicationLockFlag;
    }

    public void setMtcSequenceNo(String mtcSequenceNo) {
        this.mtcSequenceNo = mtcSequenceNo;
    }

    public void setPassStatus(String passStatus) {
        this.passStatus = passStatus;
    }

    public void setRecordLength(String recordLength) {
        this.recordLength = recordLength;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public void setTimeUnix(String timeUnix) {
        this.timeUnix = timeUnix;
    }

    public void setTollLaneId(String tollLaneId) {
        this.tollLaneId = tollLaneId;
    }

    public void setTollRoadNetworkId(String tollRoadNetworkId) {
        this.tollRoadNetworkId = tollRoadNetworkId;
    }

    public void setTollStationId(String tollStationId) {
        this.tollStationId = tollStationId;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public void setStaffNo(String staffNo) {
        this.staffNo = staffNo;
    }

    public String getApplicationId() {
        return applicationId;
    }

}
