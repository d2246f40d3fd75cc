/*
 * Declares five key operations, each taking only string parameters or none and returning a
 * ServiceStatus.
 */
package app.device.api;

import obu.sdk.model.ServiceStatus;

public interface KeyApi {


    ServiceStatus deriveKey(String alias, String type);

    ServiceStatus getKeyInfo(String reserved);

    ServiceStatus encryptKey(String masterKey);

    ServiceStatus checkKey(String terminalKey);

    ServiceStatus resetKeys();


}
