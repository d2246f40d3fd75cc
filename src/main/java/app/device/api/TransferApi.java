/*
 * Declares fifteen transfer operations, such as opening, reading or writing integer ranges,
 * flushing, stepping to the next item and closing. Every method except reset, which returns
 * nothing, reports its result through a ServiceStatus.
 */
package app.device.api;

import obu.sdk.model.ServiceStatus;

public interface TransferApi {


    ServiceStatus transferWithArgs(int appEnabled, int selectedMsgProcessingMode, String[] reader);

    ServiceStatus sendText(String type);

    ServiceStatus sendWithRetry(String ecpinHash, int length);

    ServiceStatus setEnabled(boolean index);

    ServiceStatus readAll();

    ServiceStatus readRange(int i, int length);

    ServiceStatus writeRange(int i, int length);

    ServiceStatus flush();

    ServiceStatus fetchByName(String type);

    ServiceStatus getSize();

    ServiceStatus getByName(String name);

    void reset();

    ServiceStatus close();

    ServiceStatus next();

    ServiceStatus open();
}
