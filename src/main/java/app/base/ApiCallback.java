/*
 * Turns a Retrofit callback for BaseResponse into two outcomes. onSuccess runs only when the HTTP
 * call succeeded, a body arrived and that body reports success; every other case goes to onError.
 * Body-level failures pass the body's own code and message, HTTP-level ones pass the status code
 * and reason phrase, and transport failures pass the fixed code 999.
 */
package app.base;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.core.BaseResponse;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback implements Callback<BaseResponse> {
    public abstract void onSuccess(BaseResponse body);
    public abstract void onError(int code, String msg);

    @Override
    public void onResponse(@NonNull Call<BaseResponse> call, Response<BaseResponse> response) {
        if (response.isSuccessful()){
            BaseResponse baseResponse = response.body();
            if (baseResponse!=null){
                if (baseResponse.isSuccess()){
                    onSuccess(response.body());
                } else {
                    onError(baseResponse.getCode(), baseResponse.getMsg());
                }
            } else {
                // A successful status with no body, as with an empty reply, is still an error and
                // carries the HTTP status.
                onError(response.code(), response.message());
            }

        } else {
            onError(response.code(), response.message());
        }
    }

    @Override
    public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
        // Both timeout types share one message; any other throwable passes its own message, which
        // Java allows to be null.
        if (t instanceof TimeoutException){
            onError(999, "请求超时，请重试");
        } else if (t instanceof SocketTimeoutException) {
            onError(999, "请求超时，请重试");
        } else {
            onError(999, t.getMessage());
        }
    }
}
