/*
 * Reads and rewrites the VIN stored on an OBU over Bluetooth. ObuDevice holds the device's files,
 * with the VIN written as ASCII at offset 32 of "esam/df01/01". ObuRadio.start serves that device
 * to the app until stopRadio() stops it after the test. The screen connects through three buttons
 * in order, shows the VIN it read, refuses to save a VIN that has not changed, and shows the new
 * VIN after an edit. The final check reads the bytes straight from the device file.
 */
package com.sc.clgg.activity.etc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sc.clgg.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import device.standin.ObuDevice;
import device.standin.ObuRadio;
import obu.ble.link.HexUtil;

/** The OBU's vehicle information is read over Bluetooth and its VIN rewritten. */
@RunWith(RobolectricTestRunner.class)
public class ObuVinTest extends EtcFlow {
    /**
     * Set only once the test starts the radio, so the teardown checks it for null.
     */
    private ObuRadio radio;

    @After
    public void stopRadio() {
        if (radio != null) radio.stop();
    }

    /**
     * Hex form of the ASCII bytes; the 17-character VIN becomes 34 hex digits.
     */
    static String vin(String text) {
        return HexUtil.bytesToHex(text.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void vinIsReadAndRewritten() {
        // Writes the VIN into the file at byte offset 32.
        ObuDevice obu = new ObuDevice("QF-OBU-01", "12:34:56:78:9A:BC", ObuDevice.Link.QF).put("esam/df01/01", 32, vin("LVIN0000000000001"));
        radio = ObuRadio.start(RuntimeEnvironment.getApplication(), obu);
        EquipmParmMaintActivity screen = launch(EquipmParmMaintActivity.class, new Intent());
        // Chooses the link type, then next, then connect; the VIN is read only after this order.
        screen.findViewById(R.id.btn_qianfang_character).performClick();
        screen.findViewById(R.id.btn_next).performClick();
        screen.findViewById(R.id.btn_link).performClick();
        TextView shown = screen.findViewById(R.id.tv_obu_vin);
        await(() -> shown.getText().toString().equals("VIN码：LVIN0000000000001"));

        screen.findViewById(R.id.btn_modify).performClick();
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.et_modify_vin);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_vin).performClick();
        // Saving before any edit shows this toast, and the dialog stays open for the edit below.
        assertEquals("您未修改VIN码", ShadowToast.getTextOfLatestToast());
        edit.setText("LVIN0000000000002");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_vin).performClick();
        await(() -> shown.getText().toString().equals("VIN码：LVIN0000000000002"));
        // Bytes 32 up to 49 are the 17 VIN bytes, so the device file now holds the new VIN at its
        // old place.
        assertEquals(vin("LVIN0000000000002"), HexUtil.bytesToHex(java.util.Arrays.copyOfRange(obu.files.get("esam/df01/01"), 32, 49)));
    }
}
