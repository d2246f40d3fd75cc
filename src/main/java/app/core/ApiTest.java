/*
 * Command-line check of the area endpoint. It prints a marker, queues getArea asynchronously
 * through ApiClient, and the callback prints onResponse or onFailure. Retrofit calls onResponse
 * for any HTTP reply, error codes included, and the body is never read.
 */
package app.core;

import app.net.ApiClient;

import com.sc.clgg.bean.Area;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// 解决的问题：测试 API 请求，调用 getArea() 接口并打印回调结果。
public class ApiTest {
    public static void main(String[] args) {
        System.out.println("onResponse");
        new ApiClient().getArea().enqueue(new Callback<Area>() {
            @Override
            public void onResponse(Call<Area> call, Response<Area> response) {
                System.out.println("onResponse");
            }
            @Override
            public void onFailure(Call<Area> call, Throwable t) {
                System.out.println("onFailure");
            }
        });
    }
}
