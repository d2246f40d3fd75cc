/*
 * Reads a card through a CardChannel and builds hex-string commands for it. Reads send ApduCommand
 * APDUs to CardChannel.TARGET_CARD and cut the four-character status word off the reply. Builders
 * hex-encode each field, join the fields in a fixed order and put a hex length in front that
 * counts the joined data in bytes plus four.
 */
package obu.card.codec;

import android.text.TextUtils;

import app.base.reader.CardChannel;
import app.base.reader.CardResponse;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.tools.LogUtil;

import java.io.UnsupportedEncodingException;

public class CardCodec {
    public static CardPubBaseInfo readCardInfo(CardChannel channel) {
        // The replies to both selects are only logged; the raw read below relies on the file they
        // leave selected.
        LogUtil.i(channel.send(CardChannel.TARGET_CARD, ApduCommand.selectFile("").getApdu()).getData()+"");
        LogUtil.i(channel.send(CardChannel.TARGET_CARD, ApduCommand.selectFile("").getApdu()).getData()+"");
        String data = channel.send(CardChannel.TARGET_CARD, "").getData();
        LogUtil.i(data+"");
        CardPubBaseInfo info = null;
        // Success is judged here by non-empty data rather than isSuccess; an empty or null reply
        // leaves info null.
        if (!TextUtils.isEmpty(data)) {
            if (data.endsWith("")) {
                // drop the trailing 4-character status word
                info = new CardPubBaseInfo(data.substring(0, data.length() - 4));
            }

        }
        return info;
    }

    public static String readCardString(CardChannel channel) {
        // Returns an empty string when the challenge fails, otherwise the reply data without its
        // last four characters.
        CardResponse response = channel.send(CardChannel.TARGET_CARD, ApduCommand.getChallenge(4).getApdu());
        String data = "";
        if (response.isSuccess()) {
            data = response.getData();
            if (data.endsWith("")) {
                data = data.substring(0, data.length() - 4);
            }
        }

        return data;
    }

    public static String buildCardCommand(CardPubBaseInfo info, String prefix) throws UnsupportedEncodingException {
        // Int fields use Integer.toHexString, which gives lowercase digits: a user type of 26
        // becomes "1a".
        String plateHex = TextUtils2.textToHex(info.getPlateNo());
        String userTypeHex = TextUtil.toTrimmedString(Integer.toHexString(info.getUserType()));
        String plateColorHex = TextUtil.toTrimmedString(Integer.toHexString(info.getPlateColor()));
        String vehicleTypeHex = TextUtil.toTrimmedString(Integer.toHexString(info.getVehicleType()));
        StringBuilder builder = new StringBuilder();
        // The append order and the pad arguments fix the record layout, so changing either moves
        // every later field.
        builder.append(TextUtil.toTrimmedString(info.getStartTime()));
        builder.append(TextUtil.toTrimmedString(info.getEndTime()));
        builder.append(TextUtils2.pad(plateHex, 24, 1));
        builder.append(TextUtils2.pad(userTypeHex, 2, 0));
        // A version with the checked prefix gets plate colour at width 4; any other gets colour
        // and vehicle type at width 2 each, the same combined width.
        if (info.getCardVersion().startsWith("")) {
            builder.append(TextUtils2.pad(plateColorHex, 4, 0));
        } else {
            builder.append(TextUtils2.pad(plateColorHex, 2, 0));
            builder.append(TextUtils2.pad(vehicleTypeHex, 2, 0));
        }

        // A prefix shorter than 40 characters makes substring throw
        // StringIndexOutOfBoundsException.
        prefix = prefix.substring(0, 40);
        String body = TextUtil.toTrimmedString(builder.toString());
        StringBuilder commandBuilder = new StringBuilder();
        commandBuilder.append("");
        commandBuilder.append(prefix);
        commandBuilder.append(body);
        String data = commandBuilder.toString();
        // length byte: data bytes plus 4 trailing bytes
        commandBuilder = new StringBuilder();
        commandBuilder.append("");
        // For example, 88 data characters are 44 bytes, plus 4 is 48, written "30".
        commandBuilder.append(Integer.toHexString(data.length() / 2 + 4).toUpperCase());
        commandBuilder.append(data);
        String command = commandBuilder.toString();
        LogUtil.d("" + command);
        return command;
    }

    public static String buildCardHeader(String first, String second, int value) throws UnsupportedEncodingException {
        first = TextUtils2.textToHex(first);
        second = TextUtils2.textToHex(second);
        String valueHex = TextUtil.toTrimmedString(Integer.toHexString(value));
        StringBuilder builder = new StringBuilder();
        // Header data is four zero characters, then first, second and value, each hex-encoded and
        // passed through TextUtils2.pad.
        builder.append("0000");
        builder.append(TextUtils2.pad(first, 40, 1));
        builder.append(TextUtils2.pad(second, 64, 1));
        builder.append(TextUtils2.pad(valueHex, 2, 0));
        String data = TextUtil.toTrimmedString(builder.toString());
        StringBuilder commandBuilder = new StringBuilder();
        commandBuilder.append("");
        commandBuilder.append(Integer.toHexString(data.length() / 2 + 4).toUpperCase());
        commandBuilder.append(data);
        return commandBuilder.toString();
    }
}
