/*
 * Mutable record with public fields for one card's issue data and balance, reset in place by
 * clear.
 */
package app.ble.device;

/** Card issue data and balance as BleApi reads them from the card. */
public class CardInfo {
    public String cardNo;
    public String cardSerial;
    public String cardType;
    public String cardVersion;
    public String issuer;
    public String plateNo;
    public String plateColor;
    public String vehicleType;
    public String userType;
    public String balance;
    public int balanceValue;
    public String startDate;
    public String expireDate;
    public boolean valid;

    /**
     * Nulls every text field, zeroes balanceValue and marks the card invalid, so the same object
     * can be refilled by the next read.
     */
    public void clear() {
        cardNo = cardSerial = cardType = cardVersion = issuer = plateNo = plateColor = vehicleType = userType = null;
        balance = startDate = expireDate = null;
        balanceValue = 0;
        valid = false;
    }
}
