/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Retrofit builds the implementation at
 * runtime, and every method returns a Call that does nothing until the caller runs execute or
 * enqueue. Paths have no leading slash, so they resolve against the path of the base URL given to
 * the Retrofit builder. Inputs travel in four ways: query strings, URL-encoded path segments, a
 * JSON or form RequestBody, or multipart part lists for uploads. Calls that need auth take the
 * token as an explicit Authorization or AuthOrigin header argument, so each caller must supply it
 * on every call.
 */
package app.net;

import com.google.gson.JsonObject;
import com.sc.clgg.bean.AddrModel;
import com.sc.clgg.bean.AdverTData;
import com.sc.clgg.bean.ApplyStateList;
import com.sc.clgg.bean.Area;
import com.sc.clgg.bean.AuditResultBean;
import com.sc.clgg.bean.BankNameModel;
import com.sc.clgg.bean.BankPassPort;
import com.sc.clgg.bean.BaseBean;
import com.sc.clgg.bean.BaseUserBean;
import com.sc.clgg.bean.BaseWebInstallBean;
import com.sc.clgg.bean.BindPhone;
import com.sc.clgg.bean.Bury;
import com.sc.clgg.bean.BusinessNoteList;
import com.sc.clgg.bean.CarActivationBean;
import com.sc.clgg.bean.ChangeCardSignBean;
import com.sc.clgg.bean.ChangeProHisBean;
import com.sc.clgg.bean.Check;
import com.sc.clgg.bean.CheckPermissBean;
import com.sc.clgg.bean.CheckTimeBean;
import com.sc.clgg.bean.ConsumptionData;
import com.sc.clgg.bean.ConsumptionDetailData;
import com.sc.clgg.bean.ContactBean;
import com.sc.clgg.bean.Fault;
import com.sc.clgg.bean.Guide;
import com.sc.clgg.bean.HasSubmittedInfoBean;
import com.sc.clgg.bean.HomeBanner;
import com.sc.clgg.bean.InteractiveDetail;
import com.sc.clgg.bean.IsNotReadInfo;
import com.sc.clgg.bean.JVerLoginPhone;
import com.sc.clgg.bean.JVerLoginUser;
import com.sc.clgg.bean.LicensePassport;
import com.sc.clgg.bean.Location;
import com.sc.clgg.bean.LocationDetail;
import com.sc.clgg.bean.LogoutCardBean;
import com.sc.clgg.bean.LogoutDetailBean;
import com.sc.clgg.bean.Menu;
import com.sc.clgg.bean.Mes;
import com.sc.clgg.bean.Message;
import com.sc.clgg.bean.MessageETC;
import com.sc.clgg.bean.MessageETCNew;
import com.sc.clgg.bean.Mileage;
import com.sc.clgg.bean.MileageData;
import com.sc.clgg.bean.MileageDetailData;
import com.sc.clgg.bean.MyApp;
import com.sc.clgg.bean.MyAppInfo;
import com.sc.clgg.bean.NewMsg;
import com.sc.clgg.bean.NewUser;
import com.sc.clgg.bean.NoReadInfo;
import com.sc.clgg.bean.Notice;
import com.sc.clgg.bean.OperateAddrModel;
import com.sc.clgg.bean.Order;
import com.sc.clgg.bean.OrderInfoModel;
import com.sc.clgg.bean.OrderNumber;
import com.sc.clgg.bean.Passport;
import com.sc.clgg.bean.PathRecord;
import com.sc.clgg.bean.PersonalData;
import com.sc.clgg.bean.ProStatusBean;
import com.sc.clgg.bean.ProductBean;
import com.sc.clgg.bean.RechargeOrderList;
import com.sc.clgg.bean.Recommend;
import com.sc.clgg.bean.RegisterBean;
import com.sc.clgg.bean.RepertoryInfoBean;
import com.sc.clgg.bean.Result;
import com.sc.clgg.bean.ResultBean;
import com.sc.clgg.bean.SendMsgBean;
import com.sc.clgg.bean.ServiceRecordBean;
import com.sc.clgg.bean.ServiceStation;
import com.sc.clgg.bean.StartPage;
import com.sc.clgg.bean.StationService;
import com.sc.clgg.bean.StatusBean;
import com.sc.clgg.bean.TallyBook;
import com.sc.clgg.bean.TicketData;
import com.sc.clgg.bean.TruckInfoBean;
import com.sc.clgg.bean.UnRedNum;
import com.sc.clgg.bean.UserMenu;
import com.sc.clgg.bean.VCodeLoginBean;
import com.sc.clgg.bean.Vehicle;
import com.sc.clgg.bean.VerifyAuthModel;
import com.sc.clgg.bean.VersionInfoBean;
import com.sc.clgg.bean.WeChatLoginUser;
import com.sc.clgg.bean.WeChatOrder;
import com.sc.clgg.bean.WeChatOrderNew;
import com.sc.clgg.bean.WeChatOrderStatus;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

public interface ApiService {


    /**
     * 退出登录
     *
     * @param accessToken 登录凭证
     */
    @GET("sys/user/userLogout")
    Call<Result> logoutUser(@Query("token") String accessToken);


    /**
     * APP一键登录
     *
     * @param phone             手机号
     * @param vCode             短信验证码
     * @param loginType         登录方式
     * @param deviceType        设备类型
     * @param deviceInformation 设备信息
     */
    @GET("sys/user/oneClickLogin")
    Call<VCodeLoginBean> oneClickLogin(@Query("phone") String phone, @Query("vCode") String vCode,
                                       @Query("loginType") String loginType, @Query("deviceType") String deviceType,
                                       @Query("deviceInformation") String deviceInformation);


    /**
     * APP一键登录 - 校验手机号
     *
     * @param token             登录验证
     * @param phone             手机号
     * @param loginType         登录方式
     * @param deviceType        设备类型
     * @param deviceInformation 设备信息
     */
    @GET("sys/user/oneClickLogin/verifyPhone")
    Call<JVerLoginUser> verifyOneClickPhone(@Query("token") String token, @Query("phone") String phone,
                                            @Query("loginType") String loginType, @Query("deviceType") String deviceType,
                                            @Query("deviceInformation") String deviceInformation);

    /**
     * APP一键登录 - 获取手机号
     *
     * @param loginToken 登录验证
     */
    @GET("sys/user/oneClickLogin/getPhone")
    Call<JVerLoginPhone> getOneClickPhone(@Query("loginToken") String loginToken);

    /**
     * 微信登录
     *
     * @param code      微信登录的 code
     * @param loginType 登录方式
     * @return 微信登录的返回信息
     */
    @GET("sys/user/weChatLogin")
    Call<WeChatLoginUser> weChatLogin(@Query("code") String code, @Query("loginType") String loginType);


    /**
     * 修改账号
     */
    @POST("client/modifyAccount")
    Call<Check> modifyClientAccount(@Body RequestBody body);


    /**
     * 获取布局图片
     */
    @GET("constantLayout/getLayoutImages")
    Call<HomeBanner> getLayoutImages(@Query("typeName") String type);


    /**
     * 扫描行驶证
     */
    @Multipart
    @POST("vehicleInfo/passport")
    Call<LicensePassport> uploadVehiclePassport(@Part List<MultipartBody.Part> parts);


    /**
     * 扫描身份证
     */
    @Multipart
    @POST("vehicleInfo/idCard")
    Call<Passport> uploadIdCard(@Part List<MultipartBody.Part> parts);

    /**
     * 扫描银行卡
     */
    @Multipart
    @POST("vehicleInfo/bankCard")
    Call<BankPassPort> uploadBankCard(@Part List<MultipartBody.Part> parts);

    /**
     * 根据银行卡号获取银行名称
     */
    @GET("validateAndCacheCardInfo.json")
    Call<BankNameModel> validateCardNo(@Query("cardNo") String cardNum, @Query("cardBinCheck") boolean noCardBin);

    /**
     * 用户注册
     */
    @POST("sso/doRegister")
    Call<StatusBean> doRegister(@Body RequestBody body);


    /**
     * 修改密码
     */
    @POST("user/modifyPassword")
    Call<StatusBean> modifyPassword(@Body RequestBody body);


    /**
     * 重置密码
     */
    @POST("user/appResetPassword")
    Call<StatusBean> resetPassword(@Body RequestBody body);

    /**
     * 短信登录
     */
    @POST("user/sLogin")
    Call<NewUser> loginBySms(@Body RequestBody body);

    /**
     * 发送验证码
     *
     * @param phone 手机号
     */
    @GET("user/sendCheckCode/{phone}")
    Call<StatusBean> sendCheckCode(@Path("phone") String phone);

    /**
     * 验证验证码
     *
     * @param phone 手机号
     * @param code  验证码
     */
    @GET("user/validateCode/{phone}/{code}")
    Call<StatusBean> validateCode(@Path("phone") String phone, @Path("code") String code);

    /**
     * 验证该手机号是否注册
     *
     * @param phone 手机号
     */
    @GET("user/check/{phone}/1")
    Call<StatusBean> checkUserRegistered(@Path("phone") String phone);

    /**
     * 校验用户手机号
     *
     * @param phone 手机号
     */
    @GET("sys/user/checkout")
    Call<RegisterBean> checkoutUser(@Query("phone") String phone);

    /**
     * 获取地区列表
     */
    @POST("api/area/list")
    Call<Area> getAreaList(@Body RequestBody body);


    /**
     * 获取推荐车源
     */
    @GET("web/vehicle/recom")
    Call<Recommend> getRecommendVehicles(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize);

    /**
     * 获取账单列表
     */
    @POST("api/cashBook/list")
    Call<TallyBook> getCashBookList(@Body RequestBody body);

    /**
     * 添加账单数据
     */
    @POST("api/cashBook/add")
    Call<Map<String, Object>> addCashBook(@Body RequestBody body);

    /**
     * 删除账单数据
     */
    @GET("api/cashBook/remove")
    Call<Check> remove(@Query("id") int id);


    /**
     * 查询未读消息数
     */
    @GET("api/jumpMsg/countClientUnreadMsg")
    Call<UnRedNum> countUnreadMessages(@Header("Authorization") String accessToken);


    /**
     * 查询消息列表
     */
    @GET("api/jumpMsg/queryClientMsg")
    Call<NewMsg> queryClientMessages(@Header("Authorization") String accessToken, @Query("current") int current,
                                     @Query("size") int size, @Query("msgBlock") int msgBlock);

    /**
     * 点击后标注消息已点击
     */
    @GET("api/jumpMsg/clicked")
    Call<Check> markMessageClicked(@Header("Authorization") String accessToken, @Query("batchId") String batchId);

    /**
     * 获取意向列表
     */
    @POST("api/intention/list")
    Call<Order> getIntentionList(@Body RequestBody body);

    /**
     * 获取服务站列表
     */
    @POST("api/serviceStation/list")
    Call<ServiceStation> getServiceStations(@Body RequestBody body);

    /**
     * 获取APP的助手导航
     */
    @GET("oneStopApp/queryOneStopApps")
    Call<StationService> getOneStopApps(@Header("Authorization") String accessToken);


    /**
     * 获取APP的设置导航
     */
    @GET("constantappset/list")
    Call<UserMenu> getUserMenus(@Header("Authorization") String accessToken);

    /**
     * 获取APP的设置导航的图标列表
     */
    @GET("constantappset/iconsList")
    Call<UserMenu> getIconsList(@Header("Authorization") String accessToken);

    /**
     * 获取APP的所有导航
     */
    @GET("constantappset/queryAllApps")
    Call<Menu> getAllApps(@Header("Authorization") String accessToken, @Query("phone") String phone);

    /**
     * APP的主页导航
     */
    @GET("applayout/queryApps")
    Call<MyApp> getAppLayoutApps(@Header("Authorization") String accessToken, @Query("type") int type);

    /**
     * APP的广告数据
     */
    @GET("api/queryAdvertDataList")
    Call<AdverTData> getAdvertDataList(@Header("Authorization") String accessToken, @Query("adLocation") String adLocation);

    /**
     * 根据手机号获取导航
     */
    @GET("applayout/queryApps")
    Call<MyApp> getAppLayoutAppsByPhone(@Header("Authorization") String accessToken, @Query("type") int type,
                                        @Query("phone") String phone);

    /**
     * 启动页
     */
    @GET("constantLayout/queryStartPage")
    Call<StartPage> getStartPage();

    /**
     * 引导页
     */
    @GET("constantLayout/queryGuidance")
    Call<Guide> getGuidance();

    /**
     * 扫描车辆信息
     */
    @Multipart
    @POST("vehicleInfo/scan")
    Call<Map<String, Object>> scanVehicleInfo(@Part List<MultipartBody.Part> parts);


    /**
     * 获取车辆信息
     */
    @POST("clgg/getAllTruckInfosByVo")
    Call<TruckInfoBean> getAllTruckInfos(@Body RequestBody body);


    /**
     * 提交信息
     */
    @Multipart
    @POST("clgg/commitInfo")
    Call<Check> commitInfo(@Part List<MultipartBody.Part> parts);

    /**
     * 获取车辆列表
     */
    @GET("api/vehicleInfo/list")
    Call<Vehicle> getVehicleList(@Query("userCode") String userCode);

    /**
     * 删除车辆信息
     */
    @DELETE("api/vehicleInfo/remove")
    Call<Check> removeVehicleInfo(@Query("vinShort") String vinShort, @Query("userId") String userId);

    /**
     * 添加车辆信息
     */
    @POST("api/vehicleInfo/add")
    Call<Check> addVehicleInfo(@Body RequestBody body);

    /**
     * 获取产品升级状态
     */
    @GET("product/upgrade/queryByUserCode")
    Call<ProStatusBean> getProductUpgradeStatus(@Query("userCode") String userCode);

    /**
     * 更新产品升级状态
     */
    @GET("product/upgrade/updateStatus")
    Call<Check> updateProductStatus(@Query("userCode") String userCode, @Query("status") int status);

    /**
     * 获取产品升级状态记录
     */
    @POST("product/upgrade/updateStatusLogPage")
    Call<ChangeProHisBean> getProductUpgradeLog(@Body RequestBody body);


    /**
     * 获取企业认证信息
     */
    @GET("clientapi/enterpriseCertification/getCompanyInfos")
    Call<Check> getCompanyInfos(@Header("AuthOrigin") String tenantId);


    /**
     * 保存企业认证
     */
    @POST("api/vehicleInfo/saveEnterpriseAuth")
    Call<Result> saveEnterpriseAuth(@Body RequestBody body);

    /**
     * 根据用户编码更新车辆信息
     */
    @POST("api/vehicleInfo/updateByUserCode")
    Call<Result> updateVehicleByUserCode(@Body RequestBody body);

    /**
     * 获取客户的车辆信息
     */
    @GET("api/vehicleInfo/getMessageInfo")
    Call<Result> getVehicleMessageInfo(@Query("phoneNum") String phoneNum);


    /**
     * 获取客户信息
     */
    @GET("client/getMessageInfo")
    Call<Check> getClientMessageInfo(@Query("phoneNum") String phoneNum);

    /**
     * 获取客户资料
     */
    @GET("api/client/list")
    Call<PersonalData> getClientList(@Header("Authorization") String accessToken);


    /**
     * 获取优惠券和积分
     */
    @GET("integralFlowing/getPointDiscountCoupon")
    Call<TicketData> getPointDiscountCoupon(@Header("Authorization") String accessToken);


    /**
     * 获取认证状态
     */
    @GET("clgg/getTitleInfo")
    Call<CheckPermissBean> getTitleInfo(@Query("phone") String phone);


    /**
     * 绑定手机号
     */
    @POST("sys/user/weBoundPhone")
    Call<BindPhone> bindWeChatPhone(@Body RequestBody body);

    /**
     * 意见反馈
     */
    @Multipart
    @POST("feedBack/add")
    Call<Check> addFeedBack(@Part List<MultipartBody.Part> parts);

    /**
     * 发送意见
     */
    @POST("driverCircle/sendOpinion")
    Call<Check> sendOpinion(@Body RequestBody body);


    /**
     * 发送圈子消息
     */
    @Multipart
    @POST("driverCircle/sendMessage")
    Call<Check> sendCircleMessage(@Part List<MultipartBody.Part> parts);

    /**
     * 删除意见
     */
    @GET("driverCircle/removeOpinion")
    Call<Check> removeOpinion(@Query("id") String id);

    /**
     * 是否有未读消息
     */
    @GET("driverCircle/isNotReadInfo")
    Call<IsNotReadInfo> hasUnreadInfo(@Query("userId") String userId);


    /**
     * 获取未读信息
     */
    @GET("driverCircle/noReadInfo")
    Call<NoReadInfo> getNoReadInfo(@Query("userId") String userId);


    /**
     * 获取圈子消息详情
     */
    @GET("driverCircle/getSingleDetail")
    Call<InteractiveDetail> getCircleMessageDetail(@Query("messageId") String messageId);

    /**
     * 获取位置信息
     */
    @POST("locate/gps")
    Call<Location> getLocation(@Body RequestBody body);


    /**
     * 获取轨迹记录
     */
    @POST("vehicle/report/track")
    Call<PathRecord> reportTrack(@Body RequestBody body);

    /**
     * 获取故障码
     */
    @GET("locate/faultdiagnose")
    Call<Fault> diagnoseFault(@Query("vin") String vin);


    /**
     * 获取GPS详情
     */
    @GET("locate/getGpsDetail")
    Call<LocationDetail> getGpsDetail(@Query("vin") String vin);

    /**
     * 获取车辆信息
     */
    @POST("mes/v1/vehicle")
    Call<Mes> getMesVehicle(@Body RequestBody body);


    /**
     * 获取里程日报或者周报
     */
    @GET("vehicle/report/milageReport/{userId}/{date}")
    Call<Mileage> getMileageReportByDate(@Path("userId") String userId, @Path("date") String date);

    /**
     * 获取里程报表
     */
    @POST("mileage/milageReport")
    Call<MileageData> getMileageReport(@Body RequestBody body);


    /**
     * 获取车辆的里程详情
     */
    @POST("mileage/carMilage")
    Call<MileageDetailData> getCarMileage(@Body RequestBody body);


    /**
     * 获取油耗报告
     */
    @GET("mileage/oilsteams")
    Call<ConsumptionData> getOilSteams(@Query("corp") String customerTenantId, @Query("startDate") String startDate, @Query("endDate") String endDate);

    /**
     * 获取单车油耗报告
     */
    @GET("mileage/singleOilsteams")
    Call<ConsumptionDetailData> getSingleOilSteams(@Query("vin") String vin, @Query("corp") String customerTenantId, @Query("startDate") String startDate,
                                                   @Query("endDate") String endDate);


    /**
     * 微信支付预下单
     */
    @POST("wxpay/preOrder")
    Call<WeChatOrder> createWeChatOrder(@Body RequestBody body);

    /**
     * 微信支付结果确认
     */
    @POST("wxpay/queryPayStatus")
    Call<WeChatOrderStatus> queryWeChatPayStatus(@Header("Authorization") String accessToken, @Body RequestBody body);

    /**
     * 获取微信支付参数
     */
    @POST("wxpay/app/getPayParams")
    Call<WeChatOrderNew> getWeChatPayParams(@Header("Authorization") String accessToken, @Body RequestBody body);


    /**
     * 获取ETC卡列表
     */
    @GET("icbc/etc/cards")
    Call<JsonObject> getEtcCards(@Query("userCode") String userCode);

    /**
     * 获取ETC权限
     */
    @GET("version/getETCAuthority")
    Call<Check> getEtcAuthority(@Query("userCode") String userCode);


    /**
     * 查询审核状态
     */
    @GET("icbc/etc/getCheckStatus")
    Call<ApplyStateList> getCheckStatus(@Query("userCode") String userCode);

    /**
     * 获取退回信息
     */
    @GET("icbc/etc/getTurnBackInfo")
    Call<HasSubmittedInfoBean> getTurnBackInfo(@Query("applyNo") String applyNo);

    /**
     * 获取售后时间限制
     */
    @GET("icbc/etc/after/getHkHqLimit")
    Call<CheckTimeBean> getHkHqLimit(@Query("serviceOrderNo") int serviceOrderNo, @Query("unitType") int unitType);

    /**
     * 更新APP设置
     */
    @PUT("constantappset/update")
    Call<Result> updateAppSet(@Query("userCode") String userCode, @Body RequestBody body);


    /**
     * 校验车牌号
     */
    @POST("icbc/etc/verifyVehicleNo")
    Call<BaseBean> verifyVehicleNo(@Body RequestBody body);

    /**
     * 校验车牌号
     */
    @POST("icbc/etc/verifyVehicleNoBySQT")
    Call<BaseBean> verifyVehicleNoBySqt(@Body RequestBody body);

    /**
     * 获取注销列表
     */
    @GET("icbc/etc/cancel/getList")
    Call<LogoutCardBean> getCancelList(@Query("userCode") String userCode);

    /**
     * 获取售后列表
     */
    @GET("icbc/etc/after/getList")
    Call<ChangeCardSignBean> getAfterSalesList(@Query("userCode") String userCode);


    /**
     * 获取ETC卡注销列表
     */
    @GET("icbc/etc/cancel/getEtcCardCancleList")
    Call<LogoutCardBean> getEtcCardCancelList(@Query("userCode") String userCode);

    /**
     * 获取注销详情信息
     *
     * @param etcNo 卡号
     */
    @GET("icbc/etc/cancel/getProgressDetails")
    Call<LogoutDetailBean> getCancelProgressDetails(@Query("etcNo") String etcNo, @Query("vehiclePlate") String vehiclePlate);


    /**
     * 通过code获取微信用户信息
     */
    @GET("userinfo")
    Call<ResponseBody> getWeChatUserInfo(@Query("appid") String appId, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String
            grantType);

    /**
     * 查询是否已开户
     */
    @GET("icbc/etc/getIsOpenUser")
    Call<BaseUserBean> getIsOpenUser(@Query("userCode") String userCode);

    /**
     * 免密获取信息
     */
    @POST("icbc/etc/getInfoByPassFree")
    Call<Map<String, Object>> getInfoByPassFree(@Body RequestBody body);

    /**
     * 获取发卡信息
     */
    @POST("icbc/etc/getSendCardInfo")
    Call<CarActivationBean> getSendCardInfo(@Body RequestBody body);

    /**
     * 获取限制购买的类型
     */
    @GET("icbc/etc/limitProductType")
    Call<ProductBean> getLimitProductTypes(@Query("userCode") String userCode);

    /**
     * 三要素验证
     */
    @POST("icbc/etc/threeElements")
    Call<Check> verifyThreeElements(@Body RequestBody body);

    /**
     * 根据手机号获取信息
     */
    @GET("icbc/etc/sg")
    Call<ResultBean> getSgInfoByMobile(@Query("mobile") String mobile);


    /**
     * 用户修改信息
     */
    @Multipart
    @POST("icbc/etc/editInfoByUser")
    Call<Check> editUserInfo(@Part List<MultipartBody.Part> parts);

    /**
     * 获取邀请码信息
     */
    @GET("icbc/etc/getEtcInvitationCode")
    Call<StatusBean> getInvitationCode(@Query("invitationCode") String invitationCode);


    /**
     * 审核结果查询
     */
    @GET("icbc/etc/getEtcDetail")
    Call<AuditResultBean> getEtcDetail(@Query("applyNo") String applyNo);

    /**
     * 申请ETC卡提交接口
     */
    @Multipart
    @POST("icbc/etc/openUser")
    Call<Check> openEtcUser(@Part List<MultipartBody.Part> parts);

    /**
     * 申请ETC卡提交单文件接口
     */
    @Multipart
    @POST("icbc/etc/commitSingle")
    Call<Check> commitEtcSingle(@Part List<MultipartBody.Part> parts);

    /**
     * 保存紧急联系人
     */
    @POST("icbc/emergency/insertOrUpdate")
    Call<Check> saveEmergencyContact(@Body RequestBody body);

    /**
     * 获取紧急联系人
     */
    @POST("icbc/emergency/getInfos")
    Call<ContactBean> getEmergencyContacts(@Body RequestBody body);

    /**
     * 检查是否已存在
     */
    @Multipart
    @POST("icbc/etc/checkIsExist")
    Call<Check> checkEtcExists(@Part List<MultipartBody.Part> parts);

    /**
     * 删除紧急联系人
     */
    @GET("icbc/emergency/delete")
    Call<Check> deleteEmergencyContact(@Query("id") String id, @Query("userCode") String userCode);

    /**
     * 获取服务记录
     */
    @POST("icbc/etc/after/getServiceRecord")
    Call<ServiceRecordBean> getServiceRecords(@Body RequestBody body);

    /**
     * 更换银行卡
     */
    @Multipart
    @POST("icbc/etc/changeBankCard")
    Call<Check> changeBankCard(@Part List<MultipartBody.Part> parts);

    /**
     * 更换车辆信息
     */
    @Multipart
    @POST("icbc/etc/changeTruckInfo")
    Call<Check> changeTruckInfo(@Part List<MultipartBody.Part> parts);

    /**
     * 获取发货单数量
     */
    @GET("truckOrder/sendListCount")
    Call<OrderNumber> getSendOrderCount(@Query("userCode") String userCode);


    /**
     * 获取收货单数量
     */
    @GET("truckOrder/receiverListCount")
    Call<OrderNumber> getReceiverOrderCount(@Query("userCode") String userCode);

    /**
     * 办理注销
     */
    @POST("icbc/etc/cancel/processCancellation")
    Call<Check> processCancellation(@Body RequestBody body);

    /**
     * 注销用户
     */
    @GET("sys/user/logout")
    Call<Check> logoutAccount(@Query("phone") String phone, @Query("userCode") String userCode, @Query("vCode") String vCode);

    /**
     * 发送短信验证码
     */
    @GET("icbc/etc/sendMessage")
    Call<SendMsgBean> sendEtcMessage(@Query("cardNo") String cardNo, @Query("phoneNo") String phoneNo, @Query("type") String type, @Query("optType") String optType, @Query("userCode") String userCode);

    /**
     * 更新客户信息
     */
    @POST("api/client/update")
    Call<Check> updateClient(@Body RequestBody body);

    /**
     * 更换账号手机号
     */
    @GET("api/client/update/account")
    Call<Check> updateAccount(@Query("oldPhone") String oldPhone, @Query("phone") String phone
            , @Query("userCode") String userCode, @Query("vCode") String vCode);


    /**
     * 注销客户账号
     */
    @PUT("api/client/unsubscribe/{userCode}")
    Call<Result> unsubscribeClient(@Path("userCode") String userCode);

    /**
     * 上传客户文件
     */
    @Multipart
    @POST("api/client/upload")
    Call<Check> uploadClientFile(@Part List<MultipartBody.Part> parts);

    /**
     * 获取地址列表
     */
    @GET("address/list")
    Call<AddrModel> getAddressList(@Header("Authorization") String accessToken);

    /**
     * 更新地址
     */
    @POST("address/update")
    Call<OperateAddrModel> updateAddress(@Header("Authorization") String accessToken, @Body RequestBody body);

    /**
     * 保存地址
     */
    @POST("address/save")
    Call<OperateAddrModel> saveAddress(@Header("Authorization") String accessToken, @Body RequestBody body);


    /**
     * 删除地址
     */
    @DELETE("address/delete")
    Call<OperateAddrModel> deleteAddress(@Header("Authorization") String accessToken, @Query("id") int id);

    /**
     * 添加工单
     */
    @POST("workOrderDetail/workOrderAdd")
    Call<OrderInfoModel> addWorkOrder(@Header("Authorization") String accessToken, @Body RequestBody body);

    /**
     * 点赞
     */
    @POST("driverCircle/like")
    Call<Check> likeCircleMessage(@Body RequestBody body);

    /**
     * 删除圈子消息
     */
    @POST("driverCircle/removeMessage")
    Call<Check> removeMessage(@Body RequestBody body);

    /**
     * 取消点赞
     */
    @POST("driverCircle/removeLike")
    Call<Check> removeLike(@Body RequestBody body);

    /**
     * 获取消息列表
     */
    @GET("message/getByUserCode")
    Call<MessageETC> getMessagesByUserCode(@Query("userCode") String userCode
            , @Query("pageNum") String pageNum, @Query("pageSize") String pageSize);


    /**
     * 分页查询消息
     */
    @GET("api/msg/queryMsgPage")
    Call<MessageETCNew> queryMessagePage(@Query("userCode") String userCode
            , @Query("pageNo") String pageNo, @Query("pageSize") String pageSize);

    /**
     * 获取版本信息
     */
    @POST(".")
    Call<VersionInfoBean> getVersionInfo(@Body RequestBody body);

    /**
     * 获取版本信息
     */
    @GET("sys/version/getInfo")
    Call<MyAppInfo> getSystemVersionInfo(@Query("systemFlag") String systemFlag);


    /**
     * 根据机构编码获取库存信息
     */
    @GET("clgg/getRepertoryInfoByAgencyCode")
    Call<RepertoryInfoBean> getRepertoryInfo(@Query("agencyCode") String agencyCode);

    /**
     * 签署征信报告
     */
    @GET("icbc/etc/signCreditReport")
    Call<Check> signCreditReport(@Query("userCode") String userCode);

    /**
     * 下载保险理赔文件
     */
    @POST("insuranceclaim/downClaims")
    @Streaming
    Call<ResponseBody> downloadInsuranceClaims(@Query("type") String type);

    /**
     * 下载理赔文件
     */
    @POST("claimnote/downClaims")
    @Streaming
    Call<ResponseBody> downloadClaimNotes(@Query("type") String type);


    /**
     * 获取热点新闻
     */
    @POST("hotNews/getNews")
    Call<Notice> getHotNews(@Query("userCode") String userCode);

    /**
     * 获取资讯分类数据
     */
    @POST("api/news/information/list")
    Call<Message> getNewsList(@Body RequestBody body);

    /**
     * 保存埋点数据
     */
    @POST("buriedpoint/save")
    Call<Bury> saveBuriedPoint(@Body RequestBody body);

    /**
     * 保存埋点数据（带授权）
     */
    @POST("acbriedpoint/save")
    Call<Check> saveAcBuriedPoint(@Header("Authorization") String accessToken, @Body RequestBody body);

    /**
     * 获取所有网点
     */
    @GET("icbc/etc/getAllWebsite")
    Call<BaseWebInstallBean> getAllWebsites();


    /**
     * 校验跳转链接的用户授权
     */
    @GET("api/jump/link/auth/user")
    Call<VerifyAuthModel> getJumpLinkAuthUser(@Header("Authorization") String accessToken, @Query("appName") String appName);


    /**
     * 查询用户支付单列表
     */
    @GET("etc/cardApply/payOrders")
    Call<RechargeOrderList> getPayOrders(@Query("userCode") String userCode);

    /**
     * 获取业务须知
     */
    @GET("etc/cardApply/getEtcBusinessNote")
    Call<BusinessNoteList> getEtcBusinessNote();

    /**
     * 申请ETC卡
     */
    @POST("etc/cardApply/apply")
    @Multipart
    Call<Check> applyEtcCard(@Part List<MultipartBody.Part> parts);
}
