/*
 * Records one exchange's request and response hex strings with an error code. errorCode starts at
 * 0, and both strings stay null until their setters run.
 */
package obu.sdk.model;

public class RequestResult {
    public int errorCode;
    public String requestHex;
    public String responseHex;

    public void setRequestHex(String requestHex) {
        this.requestHex = requestHex;
    }

    public void setResponseHex(String responseHex) {
        this.responseHex = responseHex;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getResponseHex() {
        return responseHex;
    }

    public String getRequestHex() {
        return requestHex;
    }
}
