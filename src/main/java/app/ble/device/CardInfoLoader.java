/*
 * Fills a CardInformation from a card record read through BleApi, and fills an ObuDeviceInfo from
 * BLE device data and a card-number query. readCard is the entry point for CardInformation. It
 * asks BleApi for a CardRecord and passes it to fillCardInfo only when the error code is zero.
 * fillCardInfo copies the fields and derives the invalid flag from today's date. parseCardData and
 * readCardNumber each make one BleApi call, return -1 when it yields nothing, and return 0 after
 * filling the result.
 */
package app.ble.device;

import com.lannovio.obusdk.data.CardInformation;
import device.util.DataFormatter;
import device.util.DateFormatter;
import obu.sdk.model.ObuDeviceInfo;

/**
 *  读卡器卡信息加载器
 */
public class CardInfoLoader {
    /**
     * 读取卡信息
     */
    public static int readCard(CardInformation carInfo) {
        if (carInfo == null) return -1;
        CardRecord record = new CardRecord();
        int errCode = BleApi.readCardRecord(record);
        // Any nonzero code from BleApi is passed back unchanged, and carInfo is left untouched.
        if (errCode != 0) return errCode;
        fillCardInfo(record,carInfo);
        return 0;
    }

    public static void fillCardInfo(CardRecord record, CardInformation carInfo) {
        String nowDateStr;
        int nowDate;
        try {
            carInfo.setCardAspect(record.cardAspect);
            carInfo.setCardClass(record.cardClass);
            carInfo.setCardType(record.cardType);
            carInfo.setClientName(record.clientName);
            carInfo.setClientNum(record.clientNum);
            carInfo.setEsamNum(record.esamNum);
            nowDateStr = DateFormatter.formatCurrentDate("yyyyMMdd");
            // Dates are compared as yyyyMMdd integers, so numeric order matches calendar order.
            // Both bounds are inclusive: the card is flagged only when today is strictly before
            // the start or strictly after the end.
            nowDate = DataFormatter.parseIntOrZero(nowDateStr);
            //当前日期不在有效期内时置1
            if (nowDate < DataFormatter.parseIntOrZero(record.startDate)
                    || nowDate > DataFormatter.parseIntOrZero(record.endDate)) {
                carInfo.setInvalid(1);
            } else {
                carInfo.setInvalid(0);
            }
            carInfo.setStartDate(record.startDate);
            carInfo.setEndDate(record.endDate);
            carInfo.setVehClass(record.vehClass);
            carInfo.setVehicleColor(record.vehicleColor);
            carInfo.setVehicleNum(record.vehicleNum);
            carInfo.setVehicleType(record.vehicleType);
        } catch (Exception ex) {
            // An exception is only printed, so the setters after the failing one are skipped and
            // the method returns normally; readCard then still reports 0.
            ex.printStackTrace();
        }
    }


    public static int parseCardData(int parseType, String wholeData, String iShangHuDt,
                                    String iShang, String covertDt,
                                    ObuDeviceInfo result) {
        String data = BleApi.readCardData(parseType, wholeData,
                iShangHuDt, iShang, covertDt);
        if (data == null || data.isEmpty()) {
            return -1;
        }
        // The string is cut at fixed offsets: 8 chars device type, 4 device number, 2 ESAM
        // version, 2 OBU version, 8 battery and 8 card validity, 32 chars in total. A shorter
        // non-empty string makes substring throw.
        result.setDeviceType(data.substring(0, 8));
        result.setDeviceNo(data.substring(8, 12));
        result.setEsamVersion(data.substring(12, 14));
        result.setObuVersion(data.substring(14, 16));
        result.setBattery(data.substring(16, 24));
        result.setCardValid(data.substring(24, 32));
        return 0;
    }

    public static int readCardNumber(String cardNumber, ObuDeviceInfo result) {
        if (cardNumber == null || cardNumber.length() == 0) {
            return -1;
        }
        String activeResult = BleApi.queryCardNumber(cardNumber);
        if (activeResult == null || activeResult.isEmpty()) {
            return -1;
        }
        // The activation result is stored exactly as BleApi returned it.
        result.setObuActived(activeResult);
        return 0;
    }
}
