/*
 * Chooses the CardChannel subclass by OBU type and gives both subclasses one shared way to judge
 * APDU answers. LinkChannel wraps BluetoothCardReader and ServiceChannel wraps
 * ObuServiceController. Each is built from an activity but keeps only its application context, and
 * each routes card and ESAM commands to separate calls. answer turns every raw response into a
 * CardResponse by its trailing status word.
 */
package app.base.reader;

import android.app.Activity;

import app.ble.device.DebugUtil;
import app.common.AppConfig;
import app.crypto.ObuServiceController;
import obu.ble.link.BluetoothCardReader;
import obu.ble.link.ReaderResult;
import obu.sdk.model.ConnectState;
import obu.sdk.model.ResultCode;

/**
 * Builds the card channel for the OBU type chosen on the connect screen: OBU_TYPE_QF (256) talks
 * to the OBU through the link card reader (obu.ble.link, the reader API of the QF vendor library),
 * OBU_TYPE_JY (257) through the vendor OBU service (app.crypto.ObuServiceController), whose log and
 * config files are why that type asks for the file permission.
 */
public class DeviceFactory {
    public static CardChannel create(int obuType, Activity activity) {
        if (obuType == AppConfig.OBU_TYPE_QF) {
            return new LinkChannel(activity);
        }
        if (obuType == AppConfig.OBU_TYPE_JY) {
            return new ServiceChannel(activity);
        }
        // Any other type is rejected at once.
        throw new IllegalArgumentException("OBU type " + obuType);
    }

    /** ISO 7816 status: 9000, or 61xx (more data waiting). */
    static boolean isStatusOk(String rsp) {
        // Checks the last four hex digits. For example, 6F0C9000 ends in 9000, and 12346110 has 61
        // at offset length minus 4. A null response, or one shorter than 4, fails.
        return rsp != null && rsp.length() >= 4
                && (rsp.endsWith("9000") || rsp.startsWith("61", rsp.length() - 4));
    }

    static CardResponse answer(String rsp) {
        boolean ok = isStatusOk(rsp);
        // A null response becomes empty data, and the failure message is set only when the status
        // is not OK.
        return new CardResponse(ok, ok ? 0 : -1, rsp == null ? "" : rsp, ok ? "" : "OBU无应答或指令执行失败");
    }

    /** Card APDUs go to the card slot (cardCommand), OBU APDUs to the ESAM (easmCommand). */
    static class LinkChannel extends CardChannel {
        private final BluetoothCardReader reader;

        LinkChannel(Activity activity) {
            reader = new BluetoothCardReader(activity.getApplicationContext());
            // Set up once per channel, at construction.
            reader.initialize();
        }

        @Override
        public CardResponse connect() {
            ReaderResult r = reader.connectDevice();
            // Succeeds only when the reader's state is 0, and that state becomes the result code.
            return new CardResponse(r.state == 0, r.state, "", r.errorInfo);
        }

        @Override
        public void disconnect() {
            reader.disconnectDevice();
        }

        @Override
        public boolean isConnected() {
            return reader.isConnect();
        }

        @Override
        public CardResponse send(int target, String apdu) {
            return answer(target == TARGET_OBU ? reader.easmCommand(apdu) : reader.cardCommand(apdu));
        }
    }

    /**
     * Binds the OBU service when built (on the main thread), which hands the service over later on that thread;
     * connect waits for the service, scans and waits for the link, so it runs off the main thread as the presenters
     * do. Card APDUs go to the ICC channel, OBU APDUs to the ESAM.
     */
    static class ServiceChannel extends CardChannel {
        private final ObuServiceController controller = new ObuServiceController();

        ServiceChannel(Activity activity) {
            controller.openService(activity.getApplicationContext());
        }

        @Override
        public CardResponse connect() {
            // Polls for the static service reference up to 100 times at 50 ms, about 5 s in all,
            // then connects whether or not it arrived.
            for (int i = 0; i < 100 && ObuServiceController.mService == null; i++) DebugUtil.sleepMillis(50);
            ResultCode r = controller.connectDevice();
            // The result code is the ResultCode's ordinal, and the message is its name.
            return new CardResponse(r == ResultCode.SUCCESS, r.ordinal(), "", r.name());
        }

        @Override
        public void disconnect() {
            controller.disconnectDevice();
        }

        @Override
        public boolean isConnected() {
            // Counts as connected only once services are discovered, not at any earlier link
            // state.
            return controller.getConnectState() == ConnectState.SERVICES_DISCOVERED;
        }

        @Override
        public CardResponse send(int target, String apdu) {
            // The flag is true for any target other than TARGET_OBU, so unknown targets go to the
            // card.
            return answer(controller.readCardInfo(target != TARGET_OBU, apdu));
        }
    }
}
