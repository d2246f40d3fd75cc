/*
 * Talks to an OBU through CardChannel.TARGET_OBU and prepares write requests for it. readObuString
 * fetches a challenge and is reused by readObuId and buildVehicleRequest. Both request builders
 * follow one sequence: select, read with readBinary(1, 0, 27), slice the OBU id from characters 20
 * to 35 of that reply, fetch a challenge, then build a command. The three values go back in a
 * Param1009 as obuId, random and cmd. Each send acts on whatever file the previous select left
 * current, so the order of sends matters.
 */
package obu.card.codec;

import android.util.Log;

import app.base.reader.CardChannel;
import app.base.reader.CardResponse;
import com.wt.sl.sdk.bean.http.req.Param1009;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.tools.LogUtil;

public class ObuCodec {

    /**
     * Sends two selects, fetches a fresh challenge, then sends a command that embeds it, so the
     * challenge is requested immediately before the command that carries it.
     */
    public static String readObuId(CardChannel cardChannel) {
        cardChannel.send(CardChannel.TARGET_OBU, ApduCommand.selectFile("").getApdu());
        cardChannel.send(CardChannel.TARGET_OBU, ApduCommand.selectFile("").getApdu());
        String s = "" + readObuString(cardChannel) + "";
        // toTrimmedString turns a null reply into an empty string, which then fails the length
        // check below and is returned unchanged.
        String str = TextUtil.toTrimmedString(cardChannel.send(CardChannel.TARGET_OBU, s).getData());

        LogUtil.e("" + str);
        // drop the trailing status word when present
        if (str.length() > 4 && str.substring(str.length() - 4).equals("")) {
            return str.substring(0, str.length() - 4);
        } else {
            return str;
        }
    }

    public static String readObuString(CardChannel cardChannel) {
        // Returns an empty string when the challenge command fails; otherwise the reply data
        // without its final four characters, the status word.
        CardResponse response = cardChannel.send(CardChannel.TARGET_OBU, ApduCommand.getChallenge(4).getApdu());
        String data = "";
        if (response.isSuccess()) {
            data = response.getData();
            if (data.endsWith("")) {
                data = data.substring(0, data.length() - 4);
            }
        }

        return data;
    }

    public static ObuInfoBean readObuInfo(CardChannel cardChannel) {
        String selectCommand = ApduCommand.selectFile("").getApdu();
        LogUtil.d("" + cardChannel.send(CardChannel.TARGET_OBU, selectCommand).getData());
        // The reply without its status word is parsed by ObuInfoBean; a failed read returns null.
        String readCommand = ApduCommand.readBinary(1, 0, 27).getApdu();
        LogUtil.d("" + readCommand);
        CardResponse response = cardChannel.send(CardChannel.TARGET_OBU, readCommand);
        LogUtil.d("" + response.getData());
        ObuInfoBean info = null;
        if (response.isSuccess()) {
            if (response.getData().endsWith("")) {
                info = new ObuInfoBean(response.getData().substring(0, response.getData().length() - 4));
            }

        }
        return info;
    }

    /**
     * Builds the vehicle-information write request: the vehicle type picks one of two field
     * layouts, every field is hex-encoded, and the result gets a length byte in front.
     */
    public static Param1009 buildVehicleRequest(CardChannel channel, VehicleBean vehicle) throws Exception {
        channel.send(CardChannel.TARGET_OBU, ApduCommand.selectFile("").getApdu());
        String readCommand = ApduCommand.readBinary(1, 0, 27).getApdu();
        CardResponse response = channel.send(CardChannel.TARGET_OBU, readCommand);
        Log.i("", "" + response.getData());
        // A failed read gives an empty id, and a successful reply shorter than 36 characters makes
        // substring throw.
        String obuId = response.isSuccess() ? response.getData().substring(20, 36) : "";
        // Selects again before fetching the challenge that goes back as random.
        channel.send(CardChannel.TARGET_OBU, ApduCommand.selectFile("").getApdu());
        String random = readObuString(channel);
        StringBuilder builder = new StringBuilder();
        int type = vehicle.type;
        boolean isTruck;
        // Types 1 to 4 are passenger, 11 to 16 truck and 21 to 26 special; the ranges do not
        // overlap, so at most one flag is set.
        if (type >= 11 && type <= 16) {
            isTruck = true;
        } else {
            isTruck = false;
        }

        boolean isSpecial;
        if (type >= 21 && type <= 26) {
            isSpecial = true;
        } else {
            isSpecial = false;
        }

        boolean isPassenger;
        if (type >= 1 && type <= 4) {
            isPassenger = true;
        } else {
            isPassenger = false;
        }

        // Passenger layout: length, width, height and axle distance are divided by 100 with
        // integer division before hex encoding, so a length of 4580 becomes 45, written "2d".
        if (isPassenger) {
            String plateHex = TextUtils2.textToHex(TextUtil.toTrimmedString(vehicle.vehPlate));
            Log.e("", plateHex);
            String colorHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.vehColor));
            String typeHex = TextUtil.toTrimmedString(Integer.toHexString(type));
            String userTypeHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.vehUserType));
            String lengthHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.vehLength / 100));
            String widthHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.vehWidth / 100));
            String heightHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.vehHeight / 100));
            String wheelCountHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.wheelCount));
            String axleCountHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.axleCount));
            String axleDistanceHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.axleDistance / 100));
            String approvedCountHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.approvedCount));
            String vehClassHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.vehClass));
            String featureHex = TextUtils2.textToHex(TextUtil.toTrimmedString(vehicle.vehFeature));
            String engineNumHex = TextUtils2.textToHex(TextUtil.toTrimmedString(vehicle.engineNum));
            builder.append(TextUtils2.pad(plateHex, 24, 1));
            builder.append(TextUtils2.pad(colorHex, 4, 0));
            builder.append(TextUtils2.pad(typeHex, 2, 0));
            builder.append(TextUtils2.pad(userTypeHex, 2, 0));
            builder.append(TextUtils2.pad(lengthHex, 4, 0));
            builder.append(TextUtils2.pad(widthHex, 2, 0));
            builder.append(TextUtils2.pad(heightHex, 2, 0));
            builder.append(TextUtils2.pad(wheelCountHex, 2, 0));
            builder.append(TextUtils2.pad(axleCountHex, 2, 0));
            builder.append(TextUtils2.pad(axleDistanceHex, 4, 0));
            builder.append(TextUtils2.pad(approvedCountHex, 6, 0));
            builder.append(TextUtils2.pad(vehClassHex, 2, 0));
            builder.append(TextUtils2.pad(featureHex, 30, 1));
            builder.append(TextUtils2.pad(engineNumHex, 32, 1));
        } else {
            // Truck and special layout keeps length, width and height as given, adds the mass
            // fields and the VIN, and has no wheel, axle or class fields.
            if (isTruck || isSpecial) {
                String plateHex = TextUtils2.textToHex(TextUtil.toTrimmedString(vehicle.vehPlate));
                String colorHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.vehColor));
                String typeHex = TextUtil.toTrimmedString(Integer.toHexString(type));
                int vehUserType = vehicle.vehUserType;
                String userTypeHex = TextUtil.toTrimmedString(Integer.toHexString(vehUserType));
                String lengthHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.vehLength));
                String widthHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.vehWidth));
                String heightHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.vehHeight));
                String permittedWeightHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.permittedWeight));
                String permittedTowWeightHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.permittedTowWeight));
                String maintenanceMassHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.maintenanceMass));
                String totalMassHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.totalMass));
                String approvedCountHex = TextUtil.toTrimmedString(Integer.toHexString(vehicle.approvedCount));
                String vinHex = TextUtils2.textToHex(TextUtil.toTrimmedString(vehicle.vin));
                String featureHex = TextUtils2.textToHex(TextUtil.toTrimmedString(vehicle.vehFeature));
                builder.append(TextUtils2.pad(plateHex, 24, 1));
                builder.append(TextUtils2.pad(colorHex, 4, 0));
                builder.append(TextUtils2.pad(typeHex, 2, 0));
                builder.append(TextUtils2.pad(userTypeHex, 2, 0));
                builder.append(TextUtils2.pad(lengthHex, 4, 0));
                builder.append(TextUtils2.pad(widthHex, 4, 0));
                builder.append(TextUtils2.pad(heightHex, 4, 0));
                // user types 24, 27 and 28 carry the permitted tow weight instead
                if (vehUserType != 27 && vehUserType != 24 && vehUserType != 28) {
                    builder.append(TextUtils2.pad(permittedWeightHex, 6, 0));
                } else {
                    builder.append(TextUtils2.pad(permittedTowWeightHex, 6, 0));
                }

                // The mass fields follow in fixed slots whichever weight was chosen above.
                builder.append(TextUtils2.pad(maintenanceMassHex, 6, 0));
                builder.append(TextUtils2.pad(totalMassHex, 6, 0));
                builder.append(TextUtils2.pad(approvedCountHex, 2, 0));
                builder.append(TextUtils2.pad(vinHex, 34, 1));
                builder.append(TextUtils2.pad(featureHex, 32, 1));
            } else {
                // Any other type builds no body and clears random, so cmd is the leading literal
                // followed by "4", since 0 / 2 + 4 = 4.
                random = "";
            }

        }

        String body = builder.toString();
        Log.i("", "" + body);
        // The length byte counts body bytes plus four: a 90-character body is 45 bytes, 49 in all,
        // written "31".
        String command = "" + Integer.toHexString(body.length() / 2 + 4).toUpperCase() + body;
        Param1009 param1009 = new Param1009();
        param1009.obuId = obuId;
        param1009.cmd = command;
        param1009.random = random;
        return param1009;
    }

    /**
     * Builds the command that writes the OBU's validity period and state.
     */
    public static Param1009 buildObuRequest(CardChannel channel, ObuInfoBean info) {
        // Reads with readBinary(1, 0, 27) and slices the OBU id as buildVehicleRequest does, then
        // asks for a challenge without a second select.
        channel.send(CardChannel.TARGET_OBU, ApduCommand.selectFile("").getApdu());
        String readCommand = ApduCommand.readBinary(1, 0, 27).getApdu();
        CardResponse response = channel.send(CardChannel.TARGET_OBU, readCommand);
        Log.e("", response.getData());
        String obuId = response.isSuccess() ? response.getData().substring(20, 36) : "";
        CardResponse challengeResponse = channel.send(CardChannel.TARGET_OBU, ApduCommand.getChallenge(4).getApdu());
        // random is the challenge reply minus its last four characters, the status word.
        String random = challengeResponse.getData().substring(0, challengeResponse.getData().length() - 4);
        // updateBinary(1, 18, ...) gets the trimmed start time, the trimmed end time and stateStr,
        // joined in that order; stateStr is not trimmed.
        String command = ApduCommand.updateBinary(1, 18,
                TextUtil.toTrimmedString(info.startTime.replace("", "")) + TextUtil.toTrimmedString(info.endTime.replace("", ""))
                + info.stateStr).getApdu();
        LogUtil.e("" + obuId);
        LogUtil.e("" + command);
        LogUtil.e("" + random);

        Param1009 param1009 = new Param1009();
        param1009.obuId = obuId;
        param1009.cmd = command;
        param1009.random = random;
        return param1009;
    }

}
