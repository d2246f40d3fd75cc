/*
 * Retrofit endpoint that POSTs a prebuilt JSON body to the card-info transmit path and returns the
 * common BaseResponse envelope.
 */
package app.base;

import com.wt.sl.sdk.core.BaseResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface TransmitCardApi {
    @Headers("Content-Type:application/json")
    @POST("api/icbc/etc/transmitCardInfos")
    Call<BaseResponse> transmitCardInfos(@Body RequestBody body);
}
