/*
 * Implements the card operations as thin wrappers over static BleApi calls. Each method replaces
 * the inherited lastResult with a new ServiceStatus labelled with the current method name. It sets
 * status 0 only when the BleApi call returns 0, and otherwise sets the failure message. Exceptions
 * are printed and logged rather than thrown, and the same lastResult object is returned, so
 * callers read the outcome from the status instead of catching an exception.
 */
package app.device.impl;

import app.ble.device.BleApi;
import app.ble.device.DebugUtil;
import app.device.api.CardOperations;
import app.device.impl2.BaseDeviceInterface;
import obu.sdk.model.ServiceStatus;

public abstract class BaseCardCommands extends BaseDeviceInterface implements CardOperations {

    @Override
    public ServiceStatus authenticate(int key, String password, String cardType) {
        lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
        try {
            if (BleApi.purchaseCredit(key, password, cardType) == 0) {
                lastResult.setStatus(0);
                lastResult.setMessage(lastResult.successMessage);
            } else {
                lastResult.setMessage(lastResult.failureMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName() + "   \u6355\u6349\u5f02\u5e38");
        }
        return lastResult;
    }

    @Override
    public ServiceStatus initFromHex(String data) {
        lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
        try {
            // The second argument is half the string's length, which is the byte count of a hex
            // string: "0A1B2C" gives 3. A null data throws inside the try and is only logged.
            if (BleApi.computeMacSmall(data, (data.length() / 2)) == 0) {
                lastResult.setStatus(0);
                lastResult.setMessage(lastResult.successMessage);
            } else {
                lastResult.setMessage(lastResult.failureMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName() + "   \u6355\u6349\u5f02\u5e38");
        }
        return lastResult;
    }

    @Override
    public ServiceStatus checkDevice(String btmac) {
        lastResult = new ServiceStatus<>(DebugUtil.currentMethodName());
        try {
            // Only checkDevice requires sdk; when it is null, BleApi is not called and nullMessage
            // is returned.
            if (sdk == null) {
                lastResult.setMessage(lastResult.nullMessage);
            } else {

                if (BleApi.checkKeyPart(btmac) == 0) {
                    // On success this sets status 0 but, unlike the other two methods, sets no
                    // success message.
                    lastResult.setStatus(0);
                } else {
                    lastResult.setMessage(lastResult.failureMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            DebugUtil.writeBleLog(DebugUtil.currentMethodName() + " \u6355\u6349\u5f02\u5e38");
        }
        return lastResult;
    }
}
