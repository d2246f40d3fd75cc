/*
 * Checks the byte layouts that the card and OBU codecs produce by comparing hex strings: ISO 7816
 * APDUs from ApduCommand, the card issuing command from CardCodec, and the OBU vehicle-file
 * request from ObuCodec. The OBU cases run the codec over a CardChannel whose replies come from a
 * lambda, either an ObuDevice's ESAM or a fixed failure.
 */
package obu.card.codec;

import static org.junit.Assert.assertEquals;

import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.http.req.Param1009;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdk.bean.obu.VehicleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Function;

import app.base.reader.CardChannel;
import app.base.reader.CardResponse;
import device.standin.ObuDevice;

/** APDU building and the plate/vehicle layouts of the card and OBU files. */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {

    @Test
    public void apduBuilderFollowsIso7816() {
        // Each APDU is CLA, INS, P1, P2, then Lc with data or Le: select sends the two bytes 3F00
        // with Lc 02, and get challenge asks for Le 04.
        assertEquals("00A40000023F00", ApduCommand.selectFile("3F00").getApdu());
        assertEquals("0084000004", ApduCommand.getChallenge(4).getApdu());
        // With a short file id, P1 is 0x80 plus the id, so file 1 gives 81; P2 is the offset, and
        // 27 becomes Le 1B.
        assertEquals("00B081001B", ApduCommand.readBinary(1, 0, 27).getApdu());
        // Offset 18 becomes P2 12, and the two data bytes give Lc 02.
        assertEquals("00D6811202AABB", ApduCommand.updateBinary(1, 18, "AABB").getApdu());
    }

    @Test
    public void cardCommandCarriesGbkPlateAndLengthByte() throws Exception {
        CardPubBaseInfo info = new CardPubBaseInfo();
        info.cardVersion = "40";
        info.setPlateNo("鲁A12345");
        info.setUserType(0);
        info.setPlateColor(1);
        info.setStartTime("20240101");
        info.setEndTime("20340101");
        String prefix = "0123456789ABCDEF0123456789ABCDEF01234567";
        // The command starts with a length byte, carries the 20-byte prefix and both dates, and
        // leaves out the trailing FFFF of the argument.
        assertEquals("2F" + prefix + "20240101" + "20340101" + "C2B341313233343500000000" + "00" + "0001",
                CardCodec.buildCardCommand(info, prefix + "FFFF"));
    }

    /** A connected channel that answers each APDU with the given reply. */
    private static CardChannel answering(Function<String, CardResponse> reply) {
        return new CardChannel() {
            public CardResponse connect() { return null; }
            public void disconnect() { }
            public boolean isConnected() { return true; }
            // Every APDU goes to the reply function, whatever the target.
            public CardResponse send(int target, String apdu) { return reply.apply(apdu); }
        };
    }

    @Test
    public void passengerVehicleFileLayout() throws Exception {
        // The ESAM file at mf/01 holds the OBU id from offset 10, which buildVehicleRequest reads
        // back as obuId.
        ObuDevice obu = new ObuDevice("t", "00:00:00:00:00:01", ObuDevice.Link.QF).put("esam/mf/01", 10, "3701020304050607");
        // Each APDU is turned into bytes and run on the device's ESAM, and the answer is returned
        // as hex with success.
        CardChannel esam = answering(apdu -> new CardResponse(true, 0, ObuDevice.toHex(obu.esam(ObuDevice.hex(apdu))), ""));
        VehicleBean v = new VehicleBean();
        v.type = 1;
        v.vehPlate = "鲁A12345";
        v.vehUserType = 0;
        v.vehLength = 4800;
        v.vehWidth = 1800;
        v.vehHeight = 1500;
        v.wheelCount = 4;
        v.axleCount = 2;
        v.axleDistance = 2800;
        v.approvedCount = 5;
        v.vehClass = 1;
        v.vehFeature = "";
        v.engineNum = "";
        Param1009 p = ObuCodec.buildVehicleRequest(esam, v);
        assertEquals("3701020304050607", p.obuId);
        String zeros = new String(new char[62]).replace('\0', '0');
        // Sizes appear in units of 100 mm: length 4800 as 0030 (48), width 1800 as 12 (18), height
        // 1500 as 0F (15) and axle distance 2800 as 001C (28); the request ends with 31 zero
        // bytes.
        assertEquals("3F" + "C2B341313233343500000000" + "0000" + "01" + "00" + "0030" + "12" + "0F" + "04" + "02" + "001C"
                + "000005" + "01" + zeros, p.cmd);

        // a failed read (a bare status word) leaves the OBU id empty, which the callers report as a failed build
        CardChannel failing = answering(apdu -> new CardResponse(false, -1, "6A82", ""));
        assertEquals("", ObuCodec.buildVehicleRequest(failing, v).obuId);
        ObuInfoBean info = new ObuInfoBean();
        info.startTime = "20240101";
        info.endTime = "20340101";
        info.stateStr = "00";
        // The OBU info request fails in the same way on the same channel.
        assertEquals("", ObuCodec.buildObuRequest(failing, info).obuId);
    }
}
