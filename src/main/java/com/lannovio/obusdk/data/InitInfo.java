package com.lannovio.obusdk.data;

/** The OBU's initialisation flags, one text per bit of its init byte (bits 1-3 kept as they are). */
public class InitInfo {
    public String firstFlag;
    public String middleBits;
    public String fifthFlag;
    public String sixthFlag;
    public String seventhFlag;
    public String lastFlag;

    public void setFirstFlag(String firstFlag) {
        this.firstFlag = firstFlag;
    }

    public void setMiddleBits(String middleBits) {
        this.middleBits = middleBits;
    }

    public void setFifthFlag(String fifthFlag) {
        this.fifthFlag = fifthFlag;
    }

    public void setSixthFlag(String sixthFlag) {
        this.sixthFlag = sixthFlag;
    }

    public void setSeventhFlag(String seventhFlag) {
        this.seventhFlag = seventhFlag;
    }

    public void setLastFlag(String lastFlag) {
        this.lastFlag = lastFlag;
    }
}
