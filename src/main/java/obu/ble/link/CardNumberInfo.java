/*
 * A single field that holds the card number as a string and is null until set.
 */
package obu.ble.link;

/** The card number the OBU keeps (read with CB, written with CC). */
public class CardNumberInfo {
    public String cardNumber;
}
