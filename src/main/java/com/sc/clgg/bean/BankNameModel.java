/*
 * Holds the two string codes of a card bin lookup, and nothing here checks them against known
 * values.
 */
package com.sc.clgg.bean;

/** Card bin lookup: issuing bank code (e.g. ICBC) and card type (DC debit, CC credit). */
public class BankNameModel {
    private String bank;
    private String cardType;

    public String getBank() { return bank; }
    public String getCardType() { return cardType; }
}
