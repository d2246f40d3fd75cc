/*
 * Generic result wrapper that pairs an int status and a message with a typed data payload.
 */
package obu.sdk.model;

public class ServiceStatus<T> {
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = -1;

    public int status;
    public String message;
    public T data;
    public String successMessage = ("");
    public String failureMessage = ("");
    public String nullMessage = ("");

    /**
     * Leaves status at 0, which equals STATUS_SUCCESS, so a bare instance reads as success until
     * it is set otherwise.
     */
    public ServiceStatus() {
    }

    public ServiceStatus(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public ServiceStatus(int status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    /**
     * Starts as a failure carrying failureMessage, so the caller must set status and message once
     * the operation succeeds. The other constructors leave the three prepared messages empty.
     */
    public ServiceStatus(String operation) {
        this.successMessage = operation + " 执行成功";
        this.failureMessage = operation + " 执行失败";
        this.nullMessage = operation + " serviceControl is null";
        this.data = null;
        this.status = STATUS_FAILURE;
        this.message = this.failureMessage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * The three prepared messages are not included in this text.
     */
    @Override
    public String toString() {
        return "ServiceStatus{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

}
