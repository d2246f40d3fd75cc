/*
 * Declares a single disconnect operation that reports its outcome as a ServiceStatus.
 */
package app.device.api;

import obu.sdk.model.ServiceStatus;

public interface DisconnectApi {

    ServiceStatus disconnect();
}
