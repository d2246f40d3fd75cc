/*
 * Holds a card owner's identity fields as strings and fills them from a hex card response.
 * parseResponse checks the length and the trailing status word, then keeps two leading bytes as
 * hex, decodes the name and license number as text, and takes the license type as hex. describe
 * and logFields output the same five name = value lines, joined by CRLF or one log call each.
 */
package obu.sdk.model;

import app.ble.device.DebugUtil;
import device.util.LogUtil2;

import java.io.Serializable;

public class CardOwner implements Serializable {
    public static final long serialVersionUID = 1L;

    public String ownerId = "";
    public String staffId = "";
    public String ownerName = "";
    public String ownerLicenseNumber = "";
    public String ownerLicenseType = "";
    private static final String TAG = ("CardOwner");

    /**
     * Sends one line to LogUtil2 under the "CardOwner" tag; logFields calls it once per field.
     */
    private void logOwnerError(String message) {
        LogUtil2.logInfoWithTag(TAG, message);
    }


    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerLicenseNumber() {
        return ownerLicenseNumber;
    }

    public String getOwnerLicenseType() {
        return ownerLicenseType;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getStaffId() {
        return staffId;
    }


    public String describe() {
        String text;
        text = "ownerId = " + ownerId;
        text += "\r\n" + "staffId = " + staffId;
        text += "\r\n" + "ownerName = " + ownerName;
        text += "\r\n" + "ownerLicenseNumber = " + ownerLicenseNumber;
        text += "\r\n" + "ownerLicenseType = " + ownerLicenseType;
        return text;
    }

    public void logFields() {
        this.logOwnerError("ownerId = " + ownerId);
        this.logOwnerError("staffId = " + staffId);
        this.logOwnerError("ownerName = " + ownerName);
        this.logOwnerError("ownerLicenseNumber = " + ownerLicenseNumber);
        this.logOwnerError("ownerLicenseType = " + ownerLicenseType);

    }

    /**
     * Offsets into cardOwnerHex count hex characters, two per byte, while the DebugUtil calls
     * index the converted byte array. A valid response is at least 110 characters (55 bytes) and
     * ends in "9000". Null returns false without logging; short or wrong-status input is logged
     * and returns false, and no field changes.
     */
    public boolean parseResponse(String cardOwnerHex) {
        if (cardOwnerHex == null) {
            return false;
        }
        int len = cardOwnerHex.length();
        if (len < 110) {
            logRecordInfo("response=" + cardOwnerHex);
            return false;
        }
        if (!cardOwnerHex.substring(len - 4, len).equals("9000")) {
            logRecordInfo("response=" + cardOwnerHex);
            return false;
        }
        byte[] cardOwnerBytes = DebugUtil.hexStringToBytes(cardOwnerHex);

        // ownerName and ownerLicenseNumber come from the byte array with arguments (2, 20) and
        // (22, 32). ownerId and staffId are bytes 0 and 1, kept as two hex characters each, and
        // ownerLicenseType is byte 54 (characters 108..110).
        ownerName = DebugUtil.bytesToGbkString(cardOwnerBytes, 2, 20);
        ownerLicenseNumber = DebugUtil.bytesToGbkString(cardOwnerBytes, 22, 32);
        ownerId = cardOwnerHex.substring(0, 2);
        staffId = cardOwnerHex.substring(2, 4);
        ownerLicenseType = cardOwnerHex.substring(108, 110);
        return true;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setOwnerLicenseNumber(String ownerLicenseNumber) {
        this.ownerLicenseNumber = ownerLicenseNumber;
    }

    public void setOwnerLicenseType(String ownerLicenseType) {
        this.ownerLicenseType = ownerLicenseType;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    private static final String TAG1 = "CardRecord";

    /**
     * Rejected responses are logged under TAG1, so these lines carry the CardRecord tag rather
     * than this class's TAG.
     */
    private void logRecordInfo(String message) {
        LogUtil2.logErrorWithTag(TAG1, message);
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

}
