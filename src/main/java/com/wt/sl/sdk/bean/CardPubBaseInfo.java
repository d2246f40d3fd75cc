/*
 * Splits a hex string of card data into named fields, keeping the original string in data. Offsets
 * count hex characters, two per byte. Text fields are decoded through TextUtils2, numeric ones are
 * parsed base 16, and the card version decides how the last bytes are read. The empty constructor
 * plus setters lets callers fill the same fields by hand, and getCardNo falls back to a number
 * built from the parsed codes.
 */
package com.wt.sl.sdk.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.common.JsonUtils;
import obu.card.codec.TextUtils2;

/**
 * ETC卡公共信息
 */
public class CardPubBaseInfo
{
    /**
     * 车牌号码
     */
    public String plateNo;
    /**
     * 车牌颜色
     */
    public int plateColor;

    /**
     * 卡片类型
     */
    public int cardType;

    /**
     * 发行商代码
     */
    public String issuerId;

    /**
     * 卡版本
     */
    public String cardVersion;

    /**
     * 网络编号
     */
    public String cardNetCode;
    /**
     * ETC编号
     */
    public String cardIdCode;

    /**
     * 车辆类型
     */
    public int vehicleType;

    /**
     * 开始时间
     */
    public String startTime;

    /**
     * 结束时间
     */
    public String endTime;
    /**
     * 用户类型
     */
    public int userType;


    /**
     * 原始hex字符串
     */
    public String data;


    public CardPubBaseInfo()
    {

    }

    public CardPubBaseInfo(String hex)
    {
        // The raw string is stored before parsing, so data is kept even when parsing fails part
        // way.
        data = hex;
        parser(hex);
    }


    private void parser(String hex)
    {
        try
        {
            // Layout by character range: 0–16 issuer text, 16–18 card type, 18–20 version, 20–24
            // network code, 24–40 card id, 40–48 start, 48–56 end, 56–80 plate text, 80–82 user
            // type, 82–86 color and vehicle type. Example: "17" at 16–18 parses to 23.
            issuerId = hex.substring(0, 16);
            issuerId = TextUtils2.hexToText(issuerId);
            cardType = Integer.parseInt(hex.substring(16, 18), 16);
            cardVersion = hex.substring(18, 20);
            cardNetCode = hex.substring(20, 24);
            cardIdCode = hex.substring(24, 40);
            startTime = hex.substring(40, 48);
            endTime = hex.substring(48, 56);
            String hexPlateNo = hex.substring(56, 80);
            plateNo = TextUtils2.hexToText(hexPlateNo).trim();

            userType = Integer.parseInt(hex.substring(80, 82), 16);

            // A version starting with "1" reads the plate color from two bytes (82–86) and leaves
            // vehicleType at 0; any other version reads one byte each for color and vehicle type.
            if (cardVersion.startsWith("1"))
            {
                plateColor = Integer.parseInt(hex.substring(82, 86), 16);
            }
            else
            {
                plateColor = Integer.parseInt(hex.substring(82, 84), 16);
                vehicleType = Integer.parseInt(hex.substring(84, 86), 16);
            }
        }
        catch (Exception e)
        {
            // Any failure, such as null input, a string shorter than 86 characters or non-hex
            // digits, ends parsing at that field: fields already set keep their values and later
            // ones stay null or 0.
            e.printStackTrace();
        }

    }


    public String getData()
    {
        return data;
    }

    public String getPlateNo()
    {
        return plateNo;
    }

    public int getCardType()
    {
        return cardType;
    }

    /*23 记账卡，其余为储蓄卡*/
    public String getCardTypeString()
    {
        // A card type left at the default 0, for example after a failed parse, also reads as 储蓄卡.
        if (cardType == 23)
        {
            return "记账卡";
        }
        else
        {
            return "储蓄卡";
        }
    }

    public int getPlateColor()
    {
        return plateColor;
    }

    public int getVehicleType()
    {
        return vehicleType;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public String getCardVersion()
    {
        return cardVersion;
    }


    public String getCardNetCode()
    {
        return cardNetCode;
    }


    public String getCardIdCode()
    {
        return cardIdCode;
    }

    public int getUserType()
    {
        return userType;
    }

    public String getIssuerId()
    {
        return issuerId;
    }


    /**
     * An explicit card number that, when non-empty, takes precedence over the one derived from the
     * parsed codes.
     */
    public String cardNo;

    public void setCardNo(String cardNo)
    {
        this.cardNo = cardNo;
    }

    public void setPlateNo(String plateNo)
    {
        this.plateNo = plateNo;
    }

    public void setPlateColor(int plateColor)
    {
        this.plateColor = plateColor;
    }


    public void setVehicleType(int vehicleType)
    {
        this.vehicleType = vehicleType;
    }

    public void setStartTime(String startTime)
    {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime)
    {
        this.endTime = endTime;
    }


    public void setUserType(int userType)
    {
        this.userType = userType;
    }

    public void setIssuerId(String issuerId)
    {
        this.issuerId = issuerId;
    }

    public String getCardNo()
    {
        // Without an explicit value, the number is the 4-character network code followed by the
        // 16-character card id, 20 characters for a fully parsed string.
        if (!TextUtils.isEmpty(cardNo))
        {
            return cardNo;
        }

        return getCardNetCode() + getCardIdCode();
    }

    @NonNull
    @Override
    public String toString()
    {
        // Serializes the whole object, including the raw data string, through JsonUtils.
        return JsonUtils.toJson(this);
    }
}
