/*
 * Holds a card's details, ten strings covering identity, provider, signing and expiry dates and
 * vehicle data, plus a long balance, and moves them across Android components as a Parcelable.
 * Sending code calls writeToParcel, which lays the values out in a fixed sequence. On the other
 * side CREATOR hands the Parcel to the Parcel constructor, which reads them back in that sequence.
 * equals, hashCode and toString each cover all eleven values, and public fields with setters let
 * callers change any of them at any time.
 */
package com.alvebex.etc.obulib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class CardInformation implements Parcelable {
    /**
     * Must stay a public static field named CREATOR, because Android locates it reflectively by
     * that name when rebuilding objects from a Parcel.
     */
    public static final Parcelable.Creator<CardInformation> CREATOR = new Parcelable.Creator<CardInformation>() {
        @Override // android.os.Parcelable.Creator
        public CardInformation createFromParcel(Parcel parcel) {
            return new CardInformation(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public CardInformation[] newArray(int i) {
            // Allocates a CardInformation array of length i whose slots all start as null.
            return new CardInformation[i];
        }
    };
    /**
     * Defaults to 0 when the no-arg constructor is used, and travels as the last entry of the
     * parcelled form.
     */
    public long balance;
    public String cardId;
    public String cardType;
    public String cardVersion;
    public String expiredDate;
    public String plateColor;
    public String provider;
    public String signedDate;
    public String userType;
    public String vehicleMode;
    public String vehicleNumber;

    @Override // android.os.Parcelable
    public int describeContents() {
        // Returning 0 states that no file descriptors are written, which matches writeToParcel's
        // strings and single long.
        return 0;
    }

    /**
     * Equality covers every field, and Objects.equals treats two nulls as equal. An instance of
     * the com.alvebex.bdqf.etc.obulib class is a different type and fails the instanceof test,
     * whatever its values.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CardInformation)) {
            return false;
        }
        CardInformation cardInformation = (CardInformation) obj;
        // balance is checked first as a primitive, and each string then goes through the getters,
        // so for example two instances whose provider fields are both null still pass that
        // comparison.
        return getBalance() == cardInformation.getBalance() && Objects.equals(getCardId(), cardInformation.getCardId()) && Objects.equals(getCardType(), cardInformation.getCardType()) && Objects.equals(getCardVersion(), cardInformation.getCardVersion()) && Objects.equals(getProvider(), cardInformation.getProvider()) && Objects.equals(getSignedDate(), cardInformation.getSignedDate()) && Objects.equals(getExpiredDate(), cardInformation.getExpiredDate()) && Objects.equals(getVehicleNumber(), cardInformation.getVehicleNumber()) && Objects.equals(getUserType(), cardInformation.getUserType()) && Objects.equals(getPlateColor(), cardInformation.getPlateColor()) && Objects.equals(getVehicleMode(), cardInformation.getVehicleMode());
    }

    @Override
    public int hashCode() {
        // Long.valueOf boxes balance for the varargs call; the eleven values match the ones equals
        // compares, which keeps the equals and hashCode contract.
        return Objects.hash(getCardId(), getCardType(), getCardVersion(), getProvider(), getSignedDate(), getExpiredDate(), getVehicleNumber(), getUserType(), getPlateColor(), getVehicleMode(), Long.valueOf(getBalance()));
    }

    public long getBalance() {
        return this.balance;
    }

    public String getCardId() {
        return this.cardId;
    }

    public String getCardType() {
        return this.cardType;
    }

    public String getCardVersion() {
        return this.cardVersion;
    }

    public String getExpiredDate() {
        return this.expiredDate;
    }

    public String getPlateColor() {
        return this.plateColor;
    }

    public String getProvider() {
        return this.provider;
    }

    public String getSignedDate() {
        return this.signedDate;
    }

    public String getUserType() {
        return this.userType;
    }

    public String getVehicleMode() {
        return this.vehicleMode;
    }

    public String getVehicleNumber() {
        return this.vehicleNumber;
    }

    /**
     * Stores any long as given, negative values included, since no range check is made here.
     */
    public void setBalance(long j) {
        this.balance = j;
    }

    public void setCardId(String str) {
        this.cardId = str;
    }

    public void setCardType(String str) {
        this.cardType = str;
    }

    public void setCardVersion(String str) {
        this.cardVersion = str;
    }

    public void setExpiredDate(String str) {
        this.expiredDate = str;
    }

    public void setPlateColor(String str) {
        this.plateColor = str;
    }

    public void setProvider(String str) {
        this.provider = str;
    }

    public void setSignedDate(String str) {
        this.signedDate = str;
    }

    public void setUserType(String str) {
        this.userType = str;
    }

    public void setVehicleMode(String str) {
        this.vehicleMode = str;
    }

    public void setVehicleNumber(String str) {
        this.vehicleNumber = str;
    }

    @Override
    public String toString() {
        // Null fields come out as the text null inside the quotes, for example plateColor='null'.
        StringBuilder sb = new StringBuilder();
        sb.append("CardInformation{cardId='");
        sb.append(this.cardId);
        sb.append('\'');
        sb.append(", cardType='");
        sb.append(this.cardType);
        sb.append('\'');
        sb.append(", cardVersion='");
        sb.append(this.cardVersion);
        sb.append('\'');
        sb.append(", provider='");
        sb.append(this.provider);
        sb.append('\'');
        sb.append(", signedDate='");
        sb.append(this.signedDate);
        sb.append('\'');
        sb.append(", expiredDate='");
        sb.append(this.expiredDate);
        sb.append('\'');
        sb.append(", vehicleNumber='");
        sb.append(this.vehicleNumber);
        sb.append('\'');
        sb.append(", userType='");
        sb.append(this.userType);
        sb.append('\'');
        sb.append(", plateColor='");
        sb.append(this.plateColor);
        sb.append('\'');
        sb.append(", vehicleMode='");
        sb.append(this.vehicleMode);
        sb.append('\'');
        sb.append(", balance=");
        // Unquoted, unlike the string fields.
        sb.append(this.balance);
        sb.append('}');
        return sb.toString();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // Strings go out first in the same order the Parcel constructor below reads them, and any
        // change here must be repeated there.
        parcel.writeString(this.cardId);
        parcel.writeString(this.cardType);
        parcel.writeString(this.cardVersion);
        parcel.writeString(this.provider);
        parcel.writeString(this.signedDate);
        parcel.writeString(this.expiredDate);
        parcel.writeString(this.vehicleNumber);
        parcel.writeString(this.userType);
        parcel.writeString(this.plateColor);
        parcel.writeString(this.vehicleMode);
        // The long goes last; the constructor reads it only after all ten strings.
        parcel.writeLong(this.balance);
    }

    /**
     * Gives an empty record with null strings and balance 0, meant to be filled in through setters
     * or the public fields.
     */
    public CardInformation() {
    }

    /**
     * Field order must mirror writeToParcel: cardId first, vehicleMode tenth, then balance as a
     * long. A mismatch raises no error; it just puts each later value into the wrong field. The
     * com.alvebex.bdqf.etc.obulib class reads this same layout.
     */
    public CardInformation(Parcel parcel) {
        // A null written by writeString comes back as null here, so every string field may be null
        // after unparcelling.
        this.cardId = parcel.readString();
        this.cardType = parcel.readString();
        this.cardVersion = parcel.readString();
        this.provider = parcel.readString();
        this.signedDate = parcel.readString();
        this.expiredDate = parcel.readString();
        this.vehicleNumber = parcel.readString();
        this.userType = parcel.readString();
        this.plateColor = parcel.readString();
        this.vehicleMode = parcel.readString();
        // readLong pairs with writeLong in writeToParcel; both must keep balance as a long.
        this.balance = parcel.readLong();
    }
}
