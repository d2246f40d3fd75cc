/*
 * Builds OkHttp JSON request bodies by wrapping a business type code and a payload in a BaseReq
 * envelope. reqData is stored as a string field, so a JSON payload ends up as an escaped string
 * inside the outer JSON rather than as a nested object. The second method adds a marker from a
 * BaseReq.BusinessCode value.
 */
package app.common;

import com.wt.sl.sdk.core.net.BaseReq;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class RequestBodyFactory {
    /**
     * 构建请求bean 获取json请求body
     */
    public static RequestBody createJsonBody(String type, String reqData) {
        BaseReq baseReq = new BaseReq();
        baseReq.setBusinessType(type);
        baseReq.setReqData(reqData);
        String json = JsonUtils.toJson(baseReq);

        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        // The media type declares UTF-8, and OkHttp encodes the string body in that charset.
        return RequestBody.create(contentType, json);
    }

    /**
     * 构建请求bean 获取json请求body
     * @param sqBusinessType 标记业务类型
     */
    public static RequestBody createJsonBodyWithType(String type, String reqData, BaseReq.BusinessCode sqBusinessType) {
        BaseReq baseReq = new BaseReq();
        baseReq.setBusinessType(type);
        baseReq.setReqData(reqData);
        // A null sqBusinessType throws NullPointerException here, before any body is built.
        baseReq.setSqBusinessType(sqBusinessType.getValue());
        String json = JsonUtils.toJson(baseReq);
        MediaType contentType = MediaType.parse("application/json; charset=utf-8");
        return RequestBody.create(contentType, json);
    }
}
