/*
 * An ETC user record with identity, contact details, ID card image links and a nested bank card.
 * Every field is a string or a nested object, so absent values are null. creditStatus is compared
 * as text ("1"), not as a number. getIcbcEtcBankCard() returns null when the reply had no card
 * object, so check it before reading the card fields.
 */
package com.sc.clgg.bean;

/** A user already opened for ETC; creditStatus "1" means the credit authorisation is signed. */
public class UserBean {
    private String id;
    private String name;
    private String certifiNo;
    private String userAddress;
    private String userPhoneNo;
    private String idcardFrontImageUrl;
    private String idcardBehindImageUrl;
    private String creditStatus;
    private IcbcEtcBankCard icbcEtcBankCard;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getCertifiNo() { return certifiNo; }
    public String getUserAddress() { return userAddress; }
    public String getUserPhoneNo() { return userPhoneNo; }
    public String getIdcardFrontImageUrl() { return idcardFrontImageUrl; }
    public String getIdcardBehindImageUrl() { return idcardBehindImageUrl; }
    public String getCreditStatus() { return creditStatus; }
    public IcbcEtcBankCard getIcbcEtcBankCard() { return icbcEtcBankCard; }

    /** bankCardNoType "1" debit card */
    public static class IcbcEtcBankCard {
        private String bankCardNo;
        /**
         * Compared as text; only "1" has a stated meaning.
         */
        private String bankCardNoType;
        private String bankCardImageUrl;

        public String getBankCardNo() { return bankCardNo; }
        public String getBankCardNoType() { return bankCardNoType; }
        public String getBankCardImageUrl() { return bankCardImageUrl; }
    }
}
