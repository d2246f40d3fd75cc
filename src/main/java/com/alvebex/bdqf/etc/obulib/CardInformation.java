/*
 * Carries one card's record, ten string fields such as card id, provider, dates and vehicle
 * details plus a long balance, through Android's Parcel mechanism. writeToParcel flattens the
 * fields in a fixed order, and the Parcel constructor reads them back in that same order. CREATOR
 * is what Android calls to rebuild an instance on the receiving side. Fields are public and
 * mutable, so callers may set them directly or through the setters, and equals, hashCode and
 * toString all read the same eleven values.
 */
package com.alvebex.bdqf.etc.obulib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class CardInformation implements Parcelable {
    /**
     * Android looks this up by the exact name CREATOR as a public static field when unmarshalling,
     * so renaming it or dropping static stops instances from being read back out of a Parcel.
     */
    public static final Parcelable.Creator<CardInformation> CREATOR = new Parcelable.Creator<CardInformation>() {
        @Override // android.os.Parcelable.Creator
        public CardInformation createFromParcel(Parcel parcel) {
            return new CardInformation(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public CardInformation[] newArray(int i2) {
            // Only allocates the array; every slot starts as null and Android fills the slots
            // itself when reading a typed array.
            return new CardInformation[i2];
        }
    };
    /**
     * The only primitive field: it defaults to 0 under the no-arg constructor and is written and
     * read last, after all ten strings.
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

    /**
     * Each readString consumes the next entry in the Parcel, so these reads must follow
     * writeToParcel line for line; swapping two reads would silently exchange their values, for
     * example putting the card type into cardId.
     */
    public CardInformation(Parcel parcel) {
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
        // readLong matches the single writeLong that ends writeToParcel; reading it as an int
        // would desynchronise anything the Parcel holds after this object.
        this.balance = parcel.readLong();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        // Zero declares that the flattened form carries no file descriptors, which holds because
        // only strings and a long are written.
        return 0;
    }

    /**
     * Compares all eleven fields null-safely, so two default-constructed instances are equal. Only
     * this package's CardInformation passes the instanceof check, so the com.alvebex.etc.obulib class
     * never compares equal, even with identical values.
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
        // The primitive balance is compared first with ==, so a balance mismatch returns false
        // before any of the ten string comparisons run.
        return getBalance() == cardInformation.getBalance() && Objects.equals(getCardId(), cardInformation.getCardId()) && Objects.equals(getCardType(), cardInformation.getCardType()) && Objects.equals(getCardVersion(), cardInformation.getCardVersion()) && Objects.equals(getProvider(), cardInformation.getProvider()) && Objects.equals(getSignedDate(), cardInformation.getSignedDate()) && Objects.equals(getExpiredDate(), cardInformation.getExpiredDate()) && Objects.equals(getVehicleNumber(), cardInformation.getVehicleNumber()) && Objects.equals(getUserType(), cardInformation.getUserType()) && Objects.equals(getPlateColor(), cardInformation.getPlateColor()) && Objects.equals(getVehicleMode(), cardInformation.getVehicleMode());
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

    @Override
    public int hashCode() {
        // Hashes exactly the values equals compares, so equal instances get equal hashes, and a
        // null field contributes 0. Because every field is mutable, changing one while the
        // instance sits in a HashMap or HashSet moves its hash and the stored entry can no longer
        // be found.
        return Objects.hash(getCardId(), getCardType(), getCardVersion(), getProvider(), getSignedDate(), getExpiredDate(), getVehicleNumber(), getUserType(), getPlateColor(), getVehicleMode(), Long.valueOf(getBalance()));
    }

    public void setBalance(long j2) {
        this.balance = j2;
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
        // StringBuilder appends a null String as the text null, so a null cardId prints as
        // cardId='null', which cannot be told apart from the four-character string "null".
        StringBuilder sb = new StringBuilder("CardInformation{cardId='");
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
        // The balance is printed unquoted, so a balance of 1500 ends the text with balance=1500}.
        sb.append(this.balance);
        sb.append('}');
        return sb.toString();
    }

    /**
     * This order is the wire format read by the constructor above and by the com.alvebex.etc.obulib
     * CardInformation, which uses the same layout. All three must change together. Null strings
     * round-trip as null.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i2) {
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
        // Written after the strings, so the constructor must read all ten strings before calling
        // readLong.
        parcel.writeLong(this.balance);
    }

    /**
     * Leaves every string null and balance 0; callers fill it through the setters or the public
     * fields before writing it to a Parcel.
     */
    public CardInformation() {
    }
}
