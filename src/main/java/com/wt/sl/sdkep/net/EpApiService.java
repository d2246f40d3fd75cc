/*
 * Declares the Retrofit endpoints of the issuing backend: each method maps to one POST path under
 * the base URL and takes a prebuilt OkHttp RequestBody, so the caller encodes the body. Instances
 * come from EpRetrofitMgr.create, which binds them to the default Retrofit with a Gson converter.
 * Responses are parsed into an EpBaseRes wrapper around a typed payload, or into NoDataRes when no
 * payload is expected. The two login methods send only a body; every other method also sends the
 * caller's sysToken string as a request header.
 */
package com.wt.sl.sdkep.net;

import com.wt.sl.sdkep.net.res.EpBaseRes;
import com.wt.sl.sdkep.net.res.FeeTypeRes;
import com.wt.sl.sdkep.net.res.LoginRes;
import com.wt.sl.sdkep.net.res.NoDataRes;
import com.wt.sl.sdkep.net.res.VehicleListRes;
import com.wt.sl.sdkep.net.res.card.CardPub1003Res;
import com.wt.sl.sdkep.net.res.card.CardPub8003Res;
import com.wt.sl.sdkep.net.res.obu.EpActivationInfo;
import com.wt.sl.sdkep.net.res.obu.ObuAct1009Res;
import com.wt.sl.sdkep.net.res.obu.ObuActVerify2140Res;
import com.wt.sl.sdkep.net.res.obu.ObuPubApply8005Res;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface EpApiService {

    /**
     * Paths have no leading slash, so Retrofit appends them to the base URL's own path instead of
     * replacing it.
     */
    @POST("issueapi/sysuser/login")
    Call<EpBaseRes<LoginRes>> loginByUserCode(@Body RequestBody body);

    /**
     * 密码登录接口
     */
    @POST("issueapi/sysuser/passwordLogin")
    Call<EpBaseRes<LoginRes>> passwordLogin(@Body RequestBody body);

    @POST("issueapi/unifiedOrder/list")
    Call<EpBaseRes<VehicleListRes>> vehicleList(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    @POST("issueapi/unifiedOrder/checkFeeType")
    Call<EpBaseRes<FeeTypeRes>> checkFeeType(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    /**
     * Returns NoDataRes rather than an EpBaseRes wrapper, so the caller learns only the outcome
     * and gets no payload.
     */
    @POST("issueapi/unifiedOrder/review")
    Call<NoDataRes> review(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    // ---------------------------------------------OBU--------------------------------------------

    @POST("issueapi/etcObuIssue/2070")
    Call<EpBaseRes<EpActivationInfo>> etcObuIssue2070(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    @POST("issueapi/etcObuIssue/1141")
    Call<NoDataRes> etcObuIssue1141(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    /**
     * Shares ObuAct1009Res with etcObuActive1009 but posts to the etcObuIssue path; the path, not
     * the response type, picks the server operation.
     */
    @POST("issueapi/etcObuIssue/1009")
    Call<EpBaseRes<ObuAct1009Res>> etcObuIssue1009(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    @POST("issueapi/etcObuIssue/8005")
    Call<EpBaseRes<ObuPubApply8005Res>> etcObuIssue8005(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    @POST("issueapi/etcObuActive/1009")
    Call<EpBaseRes<ObuAct1009Res>> etcObuActive1009(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    @POST("issueapi/etcObuActive/2140")
    Call<EpBaseRes<ObuActVerify2140Res>> etcObuActive2140(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    @POST("issueapi/etcObuActive/2141")
    Call<NoDataRes> etcObuActive2141(@Header("sysToken") String sysToken, @Body RequestBody requestBody);
    // ---------------------------------------------卡片-------------------------------------------

    @POST("issueapi/etcCardActive/1003")
    Call<EpBaseRes<CardPub1003Res>> etcCardActive1003(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    @POST("issueapi/etcCardActive/8002")
    Call<NoDataRes> etcCardActive8002(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    @POST("issueapi/etcCardActive/8003")
    Call<EpBaseRes<CardPub8003Res>> etcCardActive8003(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

    @POST("issueapi/etcCardActive/8004")
    Call<NoDataRes> etcCardActive8004(@Header("sysToken") String sysToken, @Body RequestBody requestBody);

}
