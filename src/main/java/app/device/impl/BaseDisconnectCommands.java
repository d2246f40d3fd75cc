/*
 * Ends the Bluetooth link through BleApi.disconnectObu when an sdk instance is present, and
 * reports through a fresh lastResult. Success gives status 0 and a fixed message, a false return
 * gives the failure message, and a null sdk gives nullMessage. Unlike the card commands, the
 * ServiceStatus here gets no method-name label. Exceptions are logged, and the result is returned
 * as far as it was filled.
 */
package app.device.impl;

import app.ble.device.BleApi;
import app.ble.device.DebugUtil;
import app.device.api.DisconnectApi;
import app.device.impl2.BaseDeviceInterface;
import obu.sdk.model.ServiceStatus;

public abstract class BaseDisconnectCommands extends BaseDeviceInterface implements DisconnectApi {

    @Override
    public ServiceStatus disconnect() {
        lastResult = new ServiceStatus<>();
        try {

            if (sdk != null) {
                if (BleApi.disconnectObu()) {
                    lastResult.setStatus(0);
                    lastResult.setMessage("\u65ad\u5f00\u84dd\u7259\u8fde\u63a5\u6210\u529f\uff08\u4e0d\u65ad\u7535\uff09");
                    // The value returned by getConnectState is not used.
                    sdk.getConnectState();
                } else {
                    lastResult.setMessage(lastResult.failureMessage);
                }
            } else {
                lastResult.setMessage(lastResult.nullMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog("\u6355\u6349\u65ad\u5f00\u84dd\u7259\u8fde\u63a5\uff08\u4e0d\u65ad\u7535\uff09\u5f02\u5e38");
        }
        return lastResult;
    }
}
