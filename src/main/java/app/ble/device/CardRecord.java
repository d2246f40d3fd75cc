/*
 * Holds the card's issue fields in public fields, which a reader fills. Until then the strings are
 * null and cardType is zero.
 */
package app.ble.device;

/** The card's issue record as the reader returns it (CardInfoLoader copies it into CardInformation). */
public class CardRecord {
    public String cardAspect;
    public String cardClass;
    public int cardType;
    public String clientName;
    public String clientNum;
    public String esamNum;
    public String vehClass;
    public String vehicleColor;
    public String vehicleNum;
    public String vehicleType;
    public String startDate;
    public String endDate;
}
