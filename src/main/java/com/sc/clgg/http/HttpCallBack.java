/*
 * onSuccess fires only for a 2xx response; the body is "" when the response has none.
 */
package com.sc.clgg.http;

/** Answer of an old-style request ({@link HttpRequestHelper}): the response body, on the main thread. */
public interface HttpCallBack {
    void onSuccess(String body);
}
