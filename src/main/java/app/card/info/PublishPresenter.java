/*
 * Issues an OBU for one order in self-service: it checks vehicle details entered in the view
 * against the card and the OBU's vehicle class, then runs a chain where each step starts the next
 * only on success. The chain connects the reader, posts request 8005 for a trade number and
 * vehicle data, builds a vehicle write command, gets its MAC with request 1009 and writes it to
 * the OBU, then repeats that round for the OBU's time and state data. It finishes with request
 * 1141 carrying the saved trade number and request 8006 pushing the result, retrying on user
 * request.
 */
package app.card.info;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.activity.ObuConnectActivity;
import com.wt.sl.sdk.bean.OrderRefreshBean;
import com.wt.sl.sdk.bean.http.req.Param1009;
import com.wt.sl.sdk.bean.http.req.Param1141;
import com.wt.sl.sdk.bean.http.req.Param8005;
import com.wt.sl.sdk.bean.http.req.Param8006;
import com.wt.sl.sdk.bean.http.res.ActivationInfo;
import com.wt.sl.sdk.bean.http.res.MacRes;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.core.BaseResponse;
import com.wt.sl.sdk.tools.LogUtil;

import app.base.ApiCallback;
import app.base.presenter.BasePresenter;
import app.base.reader.CardChannel;
import app.base.reader.CardReaderManager;
import app.base.reader.CardResponse;
import app.common.ApiException;
import app.common.AppConfig;
import app.common.DefaultObserver;
import app.common.JsonUtils;
import app.common.LoginManager;
import app.common.RequestBodyFactory;
import app.common.StorageKeys;
import app.common.VehicleCodes;
import obu.card.codec.ObuCodec;
import obu.card.codec.TextUtil;
import app.ui.dialog.MessageDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

/**
 * Each step reads inputs and OBU info through getView() and reports progress by calling
 * showLoading again with new text. Loading is dismissed only when a step fails or when the final
 * push returns.
 */
public class PublishPresenter extends BasePresenter<VehicleInfoContract.VehicleInfoView> implements VehicleInfoContract.PublishCallback {

    /**
     * Trimmed trade number from the 8005 response, held here because confirmObuPubSuccess sends it
     * with request 1141 several steps later; it is null until getPublishApply succeeds.
     */
    public String tradeNo;

    /**
     * Counts taps on the retry button of the push-failed dialog and is only ever incremented in
     * this class. Trace: failures at counts 0 to 9 show the retry dialog, ten taps bring it to 10,
     * and the next failed push shows the final failure dialog instead.
     */
    public int retryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreatePosted(Bundle savedInstanceState) {
        super.onCreatePosted(savedInstanceState);
        // Shows the OBU activation info once the view is set up, before any publish is started.
        ActivationInfo obuInfo = getView().getObuInfo();
        getView().updateActivationInfo(obuInfo);
    }


    @Override
    public void publishApply() {
        // With Bluetooth off the method stops before any validation, shows a toast, and the user
        // must tap publish again.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!mBluetoothAdapter.isEnabled()) {
            getView().showToast(R.string.toast_open_ble_please);
            return;
        }
        // Validated values are written into this ActivationInfo's vehicle as each check passes, so
        // a later failing check can leave earlier fields, such as vin and engineNum, already
        // updated.
        ActivationInfo obuInfo = getView().getObuInfo();

        //校验卡内用户类型和OBU上车辆用户类型是否一致，卡内类型15、16、17按0处理
        int cardUserType = getView().getCardInfo().getUserType();
        // Card user types 15, 16 and 17 count as 0 for this comparison. For example, card type 16
        // with OBU type 0 passes, while card type 5 with OBU type 0 is rejected.
        int userType = (cardUserType == 15 || cardUserType == 16 || cardUserType == 17) ? 0 : cardUserType;
        int vehUserType = obuInfo.vehicle.vehUserType;
        if (vehUserType != userType) {
            getView().showToast("卡内车辆用户类型和OBU车辆用户类型不符，不能发行");
            return;
        }

        //校验车辆用户类型
        if (vehUserType != 0 && vehUserType != 27 && vehUserType != 24 && vehUserType != 28) {
            // Reached when the OBU user type, already equal to the card's, is anything other than
            // 0, 24, 27 or 28.
            getView().showToast("车辆用户类型只支持普通车和牵引拖挂车");
            return;
        }

        //车辆识别代码
        String vin = getView().getVin();
        // An empty VIN or engine number returns silently with no toast. The same holds for every
        // non-positive length, width, height, count or mass read below.
        if (TextUtils.isEmpty(vin)) return;
        obuInfo.vehicle.vin = vin;

        //发动机号
        String engineNo = getView().getEngineNo();
        if (TextUtils.isEmpty(engineNo)) return;
        obuInfo.vehicle.engineNum = engineNo;

        //车辆长
        int vehicleLength = getView().getVehicleLength();
        // The value from getVehicleLength is stored as vehLength and drives every length check
        // below.
        if (vehicleLength <= 0) return;

        obuInfo.vehicle.vehLength = vehicleLength;

        //车辆宽
        int vehicleWidth = getView().getVehicleWidth();
        if (vehicleWidth <= 0) return;
        obuInfo.vehicle.vehWidth = vehicleWidth;

        //车辆高
        int vehicleHeight = getView().getVehicleHeight();
        if (vehicleHeight <= 0) return;
        // vehicleBean is the same reference as obuInfo.vehicle, so writes through either name land
        // on one object.
        VehicleBean vehicleBean = obuInfo.vehicle;
        vehicleBean.vehHeight = vehicleHeight;

        // The vehicle type picks the rule set: 1-4 passenger, 11-16 cargo truck, 21-26 operation
        // vehicle. Any other value, such as 5-10 or 17-20, ends with a toast.
        int vehicleType = vehicleBean.type;

        //客车
        boolean isPassengerCar = vehicleType >= 1 && vehicleType <= 4;
        //货车
        boolean isCargoTruck = vehicleType >= 11 && vehicleType <= 16;
        //作业车
        boolean isOperationVehicle = vehicleType >= 21 && vehicleType <= 26;

        // 区分客车
        if (isPassengerCar) {
            // 核定载人
            int approvedCount = getView().getApprovedPassengers();
            if (approvedCount <= 0) return;
            // Passenger rules split on a length of 6000, in vehLength's unit. Type 1 needs under
            // 6000 and at most 9 approved passengers. Type 2 needs under 6000 and 10-19. Type 3
            // needs at least 6000 and at most 39. Type 4 needs at least 6000 and at least 40. For
            // example, type 2 with length 5500 and 15 passengers passes, while 9 passengers fails
            // the count check.
            if (vehicleType == 1) {
                if (vehicleLength >= 6000) {
                    getView().showToast("车长与车型不符");
                    return;
                }
                if (approvedCount > 9) {
                    getView().showToast("核定载客与车型不符");
                    return;
                }
            } else if (vehicleType == 2) {
                if (vehicleLength >= 6000) {
                    getView().showToast("车长与车型不符");
                    return;
                }
                if (approvedCount < 10 || approvedCount > 19) {
                    getView().showToast("核定载客与车型不符");
                    return;
                }
            } else if (vehicleType == 3) {
                if (vehicleLength < 6000) {
                    getView().showToast("车长与车型不符");
                    return;
                }
                if (approvedCount > 39) {
                    getView().showToast("核定载客与车型不符");
                    return;
                }
            } else {
                // Only type 4 reaches this branch, since the passenger range is 1-4.
                if (vehicleLength < 6000) {
                    getView().showToast("车长与车型不符");
                    return;
                }
                if (approvedCount < 40) {
                    getView().showToast("核定载客与车型不符");
                    return;
                }
            }
            // The approved count is stored only after every passenger check passes; mass and axle
            // fields are left untouched for passenger vehicles.
            vehicleBean.approvedCount = approvedCount;
        } else if (isCargoTruck || isOperationVehicle) {

            //总质量
            int totalMass = getView().getTotalMass();
            //维护质量
            int maintenanceMass = getView().getCurbWeight();
            //车轴数
            int axleCount = getView().getAxleCount();
            // All three values are read up front. A non-positive total or curb mass returns
            // silently before the permitted weight is asked for, while axle count is checked only
            // after it.
            if (totalMass <= 0) return;
            if (maintenanceMass <= 0) return;
            // Only user type 27 takes the tow weight from getPermittedTowWeight. All others take
            // permittedWeight from getPermittedWeight. Only one of the two fields is set.
            if (vehUserType == VehicleCodes.TOW_CODE) { //用户类型为27时输入允许牵引重量
                int permittedTowWeight = getView().getPermittedTowWeight();
                if (permittedTowWeight <= 0) return;
                // Unlike total mass and axle count, the permitted weight is stored right away,
                // before the axle checks below can still reject the vehicle.
                obuInfo.vehicle.permittedTowWeight = permittedTowWeight;
            } else {
                int permittedWeight = getView().getPermittedWeight();
                if (permittedWeight <= 0) return;
                obuInfo.vehicle.permittedWeight = permittedWeight;
            }

            if (axleCount <= 0) return;
            // Truck and operation types share rules in pairs (11/21, 12/22, 13/23, 14/24, 15/25).
            // Pairs 11/21 and 12/22 need 2 axles, and the next three pairs need 3, 4 and 5. Pair
            // 16/26 is handled in the final branch.
            if (vehicleType == 11 || vehicleType == 21) {
                //二轴，车长小于6000且总质量小于4500
                if (axleCount != 2) {
                    getView().showToast("车轴数与车型不符");
                    return;
                }

                if (vehicleLength >= 6000) {
                    getView().showToast("车长与车型不符");
                    return;
                }
                // For type 11/21, length must be under 6000 and total mass under 4500: length 5000
                // with mass 4000 passes, mass 4500 fails.
                if (totalMass >= 4500) {
                    getView().showToast("总质量与车型不符");
                    return;
                }
            } else if (vehicleType == 12 || vehicleType == 22) {
                if (axleCount != 2) {
                    getView().showToast("车轴数与车型不符");
                    return;
                }
                // Type 12/22 is the complement of 11/21 for two axles. It is rejected only when
                // length is under 6000 and mass is under 4500 together, so length 5000 with mass
                // 5000 passes.
                if (vehicleLength < 6000 && totalMass < 4500) {
                    getView().showToast("车长、总质量与车型不符");
                    return;
                }

            } else if (vehicleType == 13 || vehicleType == 23) {
                if (axleCount != 3) {
                    getView().showToast("车轴数与车型不符");
                    return;
                }
            } else if (vehicleType == 14 || vehicleType == 24) {
                if (axleCount != 4) {
                    getView().showToast("车轴数与车型不符");
                    return;
                }
            } else if (vehicleType == 15 || vehicleType == 25) {
                if (axleCount != 5) {
                    getView().showToast("车轴数与车型不符");
                    return;
                }
            } else {
                // Only types 16 and 26 reach here, and isCargoTruck tells them apart: cargo type
                // 16 needs exactly 6 axles while operation type 26 accepts 6 or more.
                if (isCargoTruck) {
                    if (axleCount != 6) {
                        getView().showToast("车轴数与车型不符");
                        return;
                    }
                } else {
                    if (axleCount < 6) {
                        getView().showToast("车轴数与车型不符");
                        return;
                    }
                }
            }
            // Mass and axle fields are stored only once every check for the type has passed.
            vehicleBean.totalMass = totalMass;
            vehicleBean.maintenanceMass = maintenanceMass;
            vehicleBean.axleCount = axleCount;
        } else {
            getView().showToast("OBU发行只支持客车、货车和作业车");
            return;
        }

        LogUtil.i("验证成功");
        // This loading text stays up during the connect step; each later step replaces it with its
        // own text.
        getView().showLoading("OBU发行中");
        //参数验证成功，检查OBU连接，未连接时进行连接
        Observable.<Boolean>create(emitter -> {
                    // Runs on a new thread. It reuses the reader's existing connection when there
                    // is one; otherwise it waits for connect() to return and emits whether it
                    // succeeded.
                    if (CardReaderManager.getInstance().getReader().isConnected()) {
                        emitter.onNext(true);
                    } else {
                        emitter.onNext(CardReaderManager.getInstance().getReader().connect().isSuccess());
                    }
                    emitter.onComplete();
                }).timeout(20, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {
                    // Receives the TimeoutException raised by the 20-second limit on the connect
                    // step, ApiException messages and any other error, dismissing loading in every
                    // case.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            getView().showToast(e.getMessage());
                        } else if (e instanceof TimeoutException) {
                            getView().showToast("OBU连接超时，请重试");
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }

                    @Override
                    public void onNext(@NonNull Boolean obConnect) {
                        // A false value means connect() reported failure; it is handled like an
                        // error, but no exception is raised.
                        if (obConnect) {
                            getPublishApply();
                        } else {
                            getView().dismissLoading();
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }
                });
    }


    /**
     * Posts request 8005 with the client number, order id, OBU id and operator, and parses rspData
     * as ActivationInfo. Its tradeNo is kept for request 1141. Its vehicle, not the one filled in
     * during validation, is what gets encoded and written to the OBU.
     */
    private void getPublishApply() {
        getView().showLoading("请求数据中");
        Param8005 param8005 = new Param8005();
        param8005.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
        param8005.orderId = getView().getOrderId();
        param8005.obuId = getView().getObuInfo().obuId;
        param8005.optBy = LoginManager.getInstance().getOptBy(getView().getCurrActivity());
        String jsonPubObuApply = JsonUtils.toJson(param8005);
        LogUtil.i("jsonPubObuApply=="+jsonPubObuApply);
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBody("8005", jsonPubObuApply)).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse result) {
                LogUtil.i("result-->"+result.getRspData());
                ActivationInfo info = JsonUtils.fromJson(result.getRspData(), ActivationInfo.class);
                tradeNo = TextUtil.toTrimmedString(info.tradeNo);
                VehicleBean vehicleBean = info.vehicle;
                // A response without vehicle data ends the chain with a toast asking the user to
                // retry.
                if (vehicleBean != null) {
                    writeOBUVehicle(vehicleBean);
                } else {
                    getView().dismissLoading();
                    getView().showToast("请求数据失败，请重试");
                }
            }

            @Override
            public void onError(int code, String msg) {
                getView().dismissLoading();
                getView().showToast(msg);
            }
        });
    }



    /**
     * Builds the vehicle write command off the main thread through ObuCodec, which uses the
     * current reader, then hands it to writeObuVehicleOrTime for its MAC.
     */
    private void writeOBUVehicle(VehicleBean vehicleBean) {
        //先创建发行命令
        getView().showLoading("数据请求中");
        Observable.<Param1009>create(emitter -> {
                    Param1009 param1009 = ObuCodec.buildVehicleRequest(
                            CardReaderManager.getInstance().getReader(), vehicleBean);
                    // An empty obuId, cmd or random from the codec is treated as a failed card
                    // command and reported through onError as an ApiException, so no MAC is
                    // requested.
                    if (TextUtils.isEmpty(param1009.obuId)
                            || TextUtils.isEmpty(param1009.cmd)
                            || TextUtils.isEmpty(param1009.random)) {
                        emitter.onError(new ApiException("执行卡发行命令失败，请重试"));
                    } else {
                        // Type 1 marks this as the vehicle-data command, so writeObuVehicleOrTime
                        // later routes its MAC'd form to writeObuTimeActivation.
                        param1009.type = 1;
                        emitter.onNext(param1009);
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Param1009>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            getView().showToast(e.getMessage());
                        } else if (e instanceof TimeoutException) {
                            getView().showToast("OBU连接超时，请重试");
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }

                    @Override
                    public void onNext(@NonNull Param1009 param1009) {
                        writeObuVehicleOrTime(param1009);
                    }
                });
    }


    /**
     * 向服务器获取MAC，拼接到命令后写入OBU
     */
    private void writeObuVehicleOrTime(Param1009 param1009) {

        getView().showLoading("数据请求中");
        // Shared by both rounds. It posts the whole Param1009 as request 1009, after overwriting
        // clientNo and obuId with the current login and the view's OBU id.
        param1009.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
        param1009.obuId = getView().getObuInfo().obuId;
        String params = JsonUtils.toJson(param1009);
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBody("1009", params)).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse result) {

                MacRes macInfoBean = JsonUtils.fromJson(result.getRspData(), MacRes.class);
                LogUtil.i("获取服务器cmd---->" + param1009.cmd);
                LogUtil.i("获取服务器mac值--->" + macInfoBean.mac);

                //type为1时写入车辆信息，否则写入终端签发信息
                if (param1009.type == 1) {
                    // The returned MAC is appended to the command as text. Type 1 goes to
                    // writeObuTimeActivation, and any other type (set to 2 there) goes to
                    // writeObuTime, so the vehicle write always runs before the time write.
                    String cmd = param1009.cmd + macInfoBean.mac;
                    writeObuTimeActivation(cmd);
                } else {
                    String cmd = param1009.cmd + macInfoBean.mac;
                    writeObuTime(cmd);
                }
            }

            @Override
            public void onError(int code, String msg) {
                getView().dismissLoading();
                getView().showToast(TextUtils.isEmpty(msg) ? "数据获取失败，请重试" : msg);
            }
        });
    }

    /**
     * 写入OBU车辆信息，成功后生成终端签发信息命令
     */
    private void writeObuTimeActivation(String obuVehicle) {
        getView().showLoading("OBU数据写入中");
        LogUtil.i("车辆信息---->" + obuVehicle);
        // Sends the vehicle command on the OBU channel. Only if that succeeds does it build the
        // second command from the view's start and end time with state "00", reading the view from
        // this worker thread.
        Observable.<Param1009>create(emitter -> {
                    CardResponse r = CardReaderManager.getInstance().getReader().sendCommand(CardChannel.OBU, obuVehicle);
                    LogUtil.i("obu命令执行结果-->" + r.toString());
                    if (r.isSuccess()) {
                        ObuInfoBean obuInfoBean = new ObuInfoBean();
                        obuInfoBean.startTime = getView().getObuInfo().startTime;
                        obuInfoBean.endTime = getView().getObuInfo().endTime;
                        obuInfoBean.stateStr = "00";
                        Param1009 param1009 = ObuCodec.buildObuRequest(CardReaderManager.getInstance().getReader(), obuInfoBean);
                        if (TextUtils.isEmpty(param1009.obuId)
                                || TextUtils.isEmpty(param1009.cmd)
                                || TextUtils.isEmpty(param1009.random)) {
                            emitter.onError(new ApiException("OBU命令执行失败，请重试"));
                            emitter.onComplete();
                        } else {
                            // Type 2 sends the next MAC round to writeObuTime, which closes the
                            // loop between these methods.
                            param1009.type = 2;
                            emitter.onNext(param1009);
                            emitter.onComplete();
                        }
                    } else {
                        emitter.onError(new ApiException("OBU命令执行失败，请重试"));
                        emitter.onComplete();
                    }

                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Param1009>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            getView().showToast(e.getMessage());
                        } else if (e instanceof TimeoutException) {
                            getView().showToast("OBU连接超时，请重试");
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }

                    @Override
                    public void onNext(@NonNull Param1009 obuBean) {
                        //获取终端签发信息命令的MAC
                        writeObuVehicleOrTime(obuBean);
                    }
                });
    }


    /**
     * 写入OBU终端签发信息，成功后通知服务器
     */
    private void writeObuTime(String obuInfo) {
        getView().showLoading("OBU信息写入中");
        Observable.<CardResponse>create(emitter -> {
                    // Sends the time and state command on the OBU channel. Success moves on to
                    // server confirmation; a non-success result becomes an ApiException toast and
                    // ends the chain.
                    CardResponse r = CardReaderManager.getInstance().getReader().sendCommand(CardChannel.OBU, obuInfo);
                    LogUtil.i("obu命令执行结果---->" + r.getResult());
                    if (r.isSuccess()) {
                        emitter.onNext(r);
                    } else {
                        emitter.onError(new ApiException("OBU数据写入失败，请重试"));
                    }
                    emitter.onComplete();
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<CardResponse>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            getView().showToast(e.getMessage());
                        } else if (e instanceof TimeoutException) {
                            getView().showToast("OBU连接超时，请重试");
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }

                    @Override
                    public void onNext(@NonNull CardResponse cardResponse) {
                        //保存发行结果到服务器
                        confirmObuPubSuccess();
                    }
                });
    }


    /**
     * 数据验证通过后，OBU数据写入成功后，发送发行结果通知服务器
     */
    private void confirmObuPubSuccess() {
        // Posts request 1141 with the OBU id, operator, the tradeNo saved from 8005 and selfServe
        // set to true. The response body is not read; success alone leads to sendPublishResult.
        getView().showLoading("OBU数据校验中");
        Param1141 param = new Param1141();
        param.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
        String obuId = getView().getObuInfo().obuId;
        param.obuId = obuId;
        param.optBy = LoginManager.getInstance().getOptBy(getView().getCurrActivity());
        param.tradeNo = tradeNo;
        param.selfServe = true;
        String jsonString = JsonUtils.toJson(param);
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBody("1141", jsonString)).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse result) {
                sendPublishResult();
            }

            @Override
            public void onError(int code, String msg) {
                getView().dismissLoading();
                getView().showToast(TextUtils.isEmpty(msg) ? "数据获取失败，请重试" : msg);
            }
        });
    }


    /**
     * 数据验证通过后，数据全部成功后，通知OBU服务器推送发行结果
     */
    private void sendPublishResult() {
        // Posts request 8006 for the order with optType 2 and isFinalPush 1, plus the card number
        // and OBU id. The retry dialog calls this again, and each call rebuilds the request from
        // the view.
        getView().showLoading("正在推送发行结果");
        String orderId = getView().getOrderId();
        Param8006 param8006 = new Param8006();
        param8006.orderId = orderId;
        param8006.optBy = LoginManager.getInstance().getOptBy(getView().getCurrActivity());
        param8006.optType = 2;
        param8006.isFinalPush = 1;
        param8006.cardNo = getView().getObuInfo().cardNo;
        param8006.obuId = getView().getObuInfo().obuId;
        String json = JsonUtils.toJson(param8006);
        LogUtil.i(json);
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBody("8006", json)).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse result) {
                LogUtil.e("推送结果"+result.toString());
                getView().dismissLoading();
                showPublishSuccessDialog();
            }

            @Override
            public void onError(int code, String msg) {
                LogUtil.e("推送结果"+msg);
                getView().dismissLoading();
                // retryCount picks the failure dialog: below 10, the user is offered another try;
                // at 10 or more, the final dialog only returns to the order list.
                if (retryCount < 10) {
                    showPushRetryDialog();
                } else {
                    showPushFailedDialog();
                }

            }
        });
    }

    private void showPublishSuccessDialog() {
        // The dialog is not cancelable, so the user must pick a button. Both buttons post an order
        // refresh event and finish the activity.
        MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
        dialog.setTitle("推送成功");
        dialog.setContent("发行OBU结果推送成功，是否前往激活OBU");
        dialog.setCancelable(false);
        dialog.setTouchable(false);
        dialog.setShowCancel(true);
        dialog.setIconRes(0);
        dialog.setCancelText("返回订单");
        dialog.setCancelListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new OrderRefreshBean(true));
            getView().getCurrActivity().finish();
        });
        dialog.setSureText("激活OBU");
        dialog.setSureListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new OrderRefreshBean(true));
            // Before finishing, starts ObuConnectActivity with the activation action code and the
            // plate, card number and OBU id taken from the view.
            Intent intent = new Intent(getView().getCurrActivity(), ObuConnectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(StorageKeys.KEY_ETC_ACTION_CODE, AppConfig.ETC_ACTION_CODE_ACT_OBU);
            bundle.putString("plate_num", getView().getObuInfo().vehicle.vehPlate);
            bundle.putString("card_num", getView().getObuInfo().cardNo);
            bundle.putString("obu_id", getView().getObuInfo().obuId);
            intent.putExtras(bundle);
            getView().getCurrActivity().startActivity(intent);
            getView().getCurrActivity().finish();
        });
        dialog.create();
        dialog.show();
    }

    private void showPushRetryDialog() {
        // Cancel gives up, refreshing orders and closing the screen. Retry increments retryCount
        // before resending, so each tap counts toward the limit checked in sendPublishResult.
        MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
        dialog.setTitle("推送失败");
        dialog.setContent("发行OBU结果推送失败，请重试");
        dialog.setCancelable(false);
        dialog.setTouchable(false);
        dialog.setIconRes(0);
        dialog.setCancelText("取消");
        dialog.setCancelListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new OrderRefreshBean(true));
            getView().getCurrActivity().finish();
        });
        dialog.setSureText("重试");
        dialog.setSureListener(v -> {
            dialog.dismiss();
            retryCount++;
            sendPublishResult();
        });
        dialog.create();
        dialog.show();
    }

    private void showPushFailedDialog() {
        // Shown once retryCount has reached 10. It offers only the confirm button, which refreshes
        // orders and closes the screen.
        MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
        dialog.setTitle("推送失败");
        dialog.setContent("发行OBU结果推送已失败10次，后续将自动转入人工处理。请点击确定返回订单列表，订单列表中也可以尝试再次推送。");
        dialog.setCancelable(false);
        dialog.setTouchable(false);
        dialog.setIconRes(0);
        dialog.setShowCancel(false);
        dialog.setShowMiddle(false);
        dialog.setSureText("确定");
        dialog.setSureListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new OrderRefreshBean(true));
            getView().getCurrActivity().finish();
        });
        dialog.create();
        dialog.show();
    }

}
