/*
 * Holds one card transaction entry parsed from a hex response; the limit and amount become decimal
 * strings and the other fields stay as hex text. parseResponse rejects null, short or bad-status
 * input without touching any field. An FFFF sequence number is rejected only after the fields are
 * filled. describe lists the fields as CRLF-joined lines.
 */
package obu.sdk.model;

import app.ble.device.DebugUtil;
import device.util.LogUtil2;

import java.io.Serializable;

public class TransactionRecord implements Serializable  {
    public static final long serialVersionUID = 1L;

    public String onlineSn = "";
    public String overdrawLimit = "";
    public String transAmount = "";
    public String transType = "";
    public String terminalNo = "";
    public String transDate = "";
    public String transTime = "";

    private static final String TAG = "CardRecord";

    /**
     * Rejected responses are logged through this helper under the shared "CardRecord" tag.
     */
    private void logInfo(String message) {
        LogUtil2.logErrorWithTag(TAG, message);
    }

    private void logError(String message) {
        LogUtil2.logInfoWithTag(TAG, message);
    }

    public boolean parseResponse(String response) {
        if (response == null) {
            return false;
        }
        int len = response.length();
        if (len < 50) {
            logInfo("response=" + response);
            return false;
        }
        // The status word sits at fixed characters 46..50, right after the 23 bytes of fields, so
        // anything after character 50 is ignored and never read as the status.
        if (!response.substring(46, 50).equals("9000")) {
            logInfo("response=" + response);
            return false;
        }



        onlineSn = response.substring(0, 4);
        // The 3-byte limit is padded with "00" to four bytes before conversion, so "0003E8"
        // becomes "000003E8". The 4-byte amount is converted as it is, and string concatenation
        // turns both results into decimal text.
        overdrawLimit = ("") + DebugUtil.bytesToIntBe(DebugUtil.hexStringToBytes("00" + response.substring(4, 10)), 4);
        transAmount = ("") + DebugUtil.bytesToIntBe(DebugUtil.hexStringToBytes(response.substring(10, 18)),4);
        transType = response.substring(18, 20);
        terminalNo = response.substring(20, 32);
        transDate = response.substring(32, 40);
        transTime = response.substring(40, 46);

        // An onlineSn of FFFF returns false after all fields were overwritten, so a caller reusing
        // this object sees the FFFF entry's values even though parsing failed.
        if (onlineSn.equals("FFFF")) {
            return false;
        }
        return true;
    }

    public String getOnlineSn() {
        return onlineSn;
    }

    public String getOverdrawLimit() {
        return overdrawLimit;
    }


    public String describe() {
        String text;
        text = "onlineSn=" + onlineSn;
        text += "\r\noverdrawLimit=" + overdrawLimit;
        text += "\r\ntransAmount=" + transAmount;
        text += "\r\ntransType=" + transType;
        text += "\r\nterminalNo=" + terminalNo;
        text += "\r\ntransDate=" + transDate;
        text += "\r\ntransTime=" + transTime;
        return text;
    }

    public String getTerminalNo() {
        return terminalNo;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public String getTransType() {
        return transType;
    }



    public void setOnlineSn(String onlineSn) {
        this.onlineSn = onlineSn;
    }

    public void setTerminalNo(String terminalNo) {
        this.terminalNo = terminalNo;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setOverdrawLimit(String overdrawLimit) {
        this.overdrawLimit = overdrawLimit;
    }
}
