/*
 * Declares two queries, one taking a string and one taking nothing, each returning a
 * ServiceStatus.
 */
package app.device.api;

import obu.sdk.model.ServiceStatus;

public interface QueryApi {


    ServiceStatus findByKey(String index);

    ServiceStatus getRecords();
}
