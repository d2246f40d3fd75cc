/*
 * Declares three card and device checks, each reporting its outcome as a ServiceStatus.
 */
package app.device.api;

import obu.sdk.model.ServiceStatus;

public interface CardOperations {

    ServiceStatus authenticate(int key, String password, String cardType);

    ServiceStatus initFromHex(String data);


    ServiceStatus checkDevice(String btmac);


}
