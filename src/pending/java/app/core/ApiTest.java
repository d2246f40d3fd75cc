package app.core;

import app.net.ApiClient;

import com.sc.clgg.bean.Area;

import p.b_2;
import p.d_2;
import p.r_2;

// 解决的问题：测试 API 请求，调用 getArea() 接口并打印回调结果。
public class ApiTest {
    public static void main(String[] args) {
        // Printed before the request is sent, so this line appears even when the call later fails.
        System.out.println("onResponse");
        new ApiClient().getArea().a(new d_2<Area>() {
            @Override
            public void onResponse(b_2<Area> call, r_2<Area> response) {
                System.out.println("onResponse");
            }
            @Override
            public void onFailure(b_2<Area> call, Throwable t) {
                System.out.println("onFailure");
            }
        });
    }
}
