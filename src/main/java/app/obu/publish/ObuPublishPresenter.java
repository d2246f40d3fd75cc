/*
 * Runs the OBU connect step and then one of five ETC flows: card issue, OBU issue, OBU activation,
 * card exchange and OBU exchange. onObuConnected checks the OBU type and the login, and
 * onConnectClick puts a new CardChannel in the CardReaderManager singleton. Every later flow reads
 * the card or OBU through that channel on a new thread, sends coded requests through
 * transmitCardInfos, and on success starts the next activity with JSON extras and finishes this
 * one. The three public fields are written by the background read steps and read later in
 * main-thread callbacks. verifyObuMac and the no-argument verificationObu therefore only work
 * after doObuAct has filled obuInfo and readCardInfo.
 */
package app.obu.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.activity.active.ObuActivateActivity;
import com.wt.sl.sdk.activity.card.RenlaRoActivity;
import com.wt.sl.sdk.activity.exchange.CardExchangeActivity;
import com.wt.sl.sdk.activity.exchange.ObuExchangeActivity;
import com.wt.sl.sdk.activity.obu.ObuPublishActivity;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.http.BaseParam;
import com.wt.sl.sdk.bean.http.req.Param1009;
import com.wt.sl.sdk.bean.http.req.Param1060;
import com.wt.sl.sdk.bean.http.req.Param1062;
import com.wt.sl.sdk.bean.http.req.Param1150;
import com.wt.sl.sdk.bean.http.req.Param2070;
import com.wt.sl.sdk.bean.http.res.ActivationInfo;
import com.wt.sl.sdk.bean.http.res.MacRes;
import com.wt.sl.sdk.bean.http.res.Res1060;
import com.wt.sl.sdk.bean.http.res.Res1062;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdk.core.BaseResponse;
import com.wt.sl.sdk.core.net.BaseReq;
import com.wt.sl.sdk.tools.LogUtil;
import com.wt.sl.sdkep.EpConfig;

import app.base.ApiCallback;
import app.base.reader.CardChannel;
import app.base.reader.CardReaderManager;
import app.base.reader.DeviceFactory;
import app.base.presenter.BasePresenter;
import app.common.ApiException;
import app.common.AppConfig;
import app.common.ColorOption;
import app.common.DefaultObserver;
import app.common.JsonUtils;
import app.common.LoginManager;
import app.common.RequestBodyFactory;
import app.common.StorageKeys;
import app.common.UiUtils;
import app.common.VehicleCodes;
import app.common.VehicleType;
import obu.card.codec.CardCodec;
import obu.card.codec.ObuCodec;
import obu.card.codec.TextUtils2;


import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ObuPublishPresenter extends BasePresenter<ObuContract.ObuView> implements ObuContract.ObuPresenter {

    /**
     * Set in step 2 of doObuAct, even when the read returns null. verifyObuMac and the no-argument
     * verificationObu read and change it. It is null before that step has run.
     */
    public ObuInfoBean obuInfo;
    /**
     * Set in step 1 of doObuAct, even when the read returns null. verifyObuMac reads only its
     * plate colour.
     */
    public CardPubBaseInfo readCardInfo;
    /**
     * Set in step 2 of doPubObu and readObuForExchange. verificationObu(ObuInfoBean) serialises it
     * as CARD_BASE_INFO_KEY, so it holds the card read by the most recent of those two flows.
     */
    public CardPubBaseInfo cardInfo;

    @Override
    public void onConnectClick() {
        getView().showLoading("OBU连接中");
        CardChannel channel = DeviceFactory.create(getView().getObuType(), getView().getCurrActivity());
        // This must happen before subscribing, because the background lambda and every later flow
        // get the channel from the singleton and not from this local.
        CardReaderManager.getInstance().setChannel(channel);
        // connect() runs on a new thread. The emitted value is the reader's own isConnected()
        // answer, not an assumed success.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            CardReaderManager.getInstance().getChannel().connect();
            emitter.onNext(CardReaderManager.getInstance().getChannel().getReader().isConnected());
            emitter.onComplete();
        }).timeout(20, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {
                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        getView().dismissLoading();
                        LogUtil.e(e.getMessage());
                        if (e instanceof ApiException) {
                            getView().showToast(e.getMessage());
                        } else if (e instanceof TimeoutException) {
                            getView().showToast("OBU连接超时，请重试");
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Boolean aBoolean) {
                        // On true the loading dialog stays up, and the chosen flow replaces its
                        // text with its own showLoading. On false, connect returned but the reader
                        // reports not connected.
                        if (aBoolean) {
                            onObuConnectOk();
                        } else {
                            getView().dismissLoading();
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }
                });
    }

    @Override
    public void onObuConnected() {
        int obuDevice = getView().getObuType();
        // Only the type values 256 and 257 go on. Any other value stops here with a toast, before
        // login or connect.
        if (obuDevice != 256 && obuDevice != 257) {
            getView().showToast("请选择OBU品牌类型");
            return;
        }

        // Both clientNo and optBy must be non-empty to skip login. If either is empty, login runs
        // first and its onSuccess goes on to onConnectClick.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getClientNo(getView().getCurrActivity()))
                && !TextUtils.isEmpty(LoginManager.getInstance().getOptBy(getView().getCurrActivity()))) {
            onConnectClick();
        } else {
            LoginManager.getInstance().login(new LoginManager.LoginCallback() {
                @Override
                public void onSuccess(String clientNo, String optBy) {
                    onConnectClick();
                }

                @Override
                public void onStart() {
                    getView().showLoading("正在初始化");
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    // Clears the loading dialog shown by onStart.
                    getView().dismissLoading();
                    getView().showToast("初始化失败，请重试");
                }
            }, getView().getCurrActivity());
        }
    }

    /**
     * Runs on the main thread after a confirmed connection. It picks the flow from the view's ETC
     * action code.
     */
    private void onObuConnectOk() {
        // 业务处理
        int etcActionCode = getView().getEtcActionCode();
        if (etcActionCode == AppConfig.ETC_ACTION_CODE_PUB_CARD) {
            doPubCard();
        } else if (etcActionCode == AppConfig.ETC_ACTION_CODE_PUB_OBU) {
            doPubObu();
        } else if (etcActionCode == AppConfig.ETC_ACTION_CODE_ACT_OBU) {
            doObuAct();
        } else if (etcActionCode == AppConfig.ETC_ACTION_CODE_CARD_EXCHANGE) {
            readNewCard();
        } else if (etcActionCode == AppConfig.ETC_ACTION_CODE_OBU_EXCHANGE) {
            readObuForExchange();
        } else {
            getView().showToast("OBU连接成功，无后续事件");
        }
    }

    /**
     * Reads the card and opens RenlaRoActivity with the order, account, vehicle and card data
     * as JSON strings.
     */
    private void doPubCard() {
        LogUtil.i("获取卡片信息");
        getView().showLoading("卡信息读取中");
        // The card read blocks, so it runs on a new thread. A null result becomes an ApiException
        // so that onError shows its message.
        Observable.create((ObservableOnSubscribe<CardPubBaseInfo>) emitter -> {
                    CardPubBaseInfo readCardInfo = CardCodec.readCardInfo(CardReaderManager.getInstance().getChannel());
                    if (readCardInfo != null) {
                        LogUtil.i("获取卡片信息成功：" + readCardInfo.toString());
                        emitter.onNext(readCardInfo);
                    } else {
                        emitter.onError(new ApiException("卡信息读取失败，请重新开启OBU后重试"));
                    }
                    // When onError has already fired, this onComplete has no effect, because an
                    // RxJava emitter ignores events after a terminal one.
                    emitter.onComplete();
                }
        ).subscribeOn(Schedulers.newThread())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<CardPubBaseInfo>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            LogUtil.e(e.getMessage());
                            getView().showToast(e.getMessage());
                        } else {
                            getView().showToast("读卡失败，请重试");
                        }
                    }

                    @Override
                    public void onNext(@NonNull CardPubBaseInfo cardPubBaseInfo) {
                        getView().dismissLoading();
                        Bundle bundle = new Bundle();
                        // The order id is the view's getClientNo(), not the LoginManager client
                        // number.
                        bundle.putString("ORDER_ID_KEY", getView().getClientNo());
                        bundle.putString("ACCOUNT_INFO_KEY", JsonUtils.toJson(getView().getAccountInfo()));
                        bundle.putString("VEHICLE_INFO_KEY", JsonUtils.toJson(getView().getVehicle()));
                        bundle.putString("CARD_BASE_INFO_KEY", JsonUtils.toJson(cardPubBaseInfo));
                        bundle.putLong("ORDER_CREATE_TIME_KEY", getView().getTimestamp());

                        Intent intent = new Intent(getView().getCurrActivity(), RenlaRoActivity.class);
                        intent.putExtras(bundle);
                        getView().getCurrActivity().startActivity(intent);
                        // finish() takes this screen off the back stack once RenlaRoActivity is
                        // started.
                        getView().getCurrActivity().finish();
                    }
                });
    }

    /** ETC步骤发行OBU功能 */
    private void doPubObu() {
        getView().showLoading("OBU信息读取中");
        // This chain has no timeout, unlike doPubCard and readNewCard.
        Observable.create((ObservableOnSubscribe<CardPubBaseInfo>) emitter -> {
            // step 1 读 OBU 卡基本信息
            CardPubBaseInfo info = CardCodec.readCardInfo(CardReaderManager.getInstance().getChannel());
            if (info != null) {
                LogUtil.i("card info ===" + info.toString());
                // User types BYPASS_15_CODE, WEST_16_CODE and BYPASS_WEST_17_CODE are rewritten to
                // 0. The stored cardInfo and everything downstream see 0 for these three.
                if (info.getUserType() == VehicleCodes.BYPASS_15_CODE || info.getUserType() == VehicleCodes.WEST_16_CODE || info.getUserType() == VehicleCodes.BYPASS_WEST_17_CODE) {
                    info.setUserType(0);
                }
                emitter.onNext(info);
            } else {
                emitter.onError(new ApiException("OBU读取数据失败，请重试"));
            }
        }).concatMap((Function<CardPubBaseInfo, ObservableSource<ObuInfoBean>>) info -> {
            // step 2 读 OBU 参数信息
            cardInfo = info;
            ObuInfoBean obuInfo = ObuCodec.readObuInfo(CardReaderManager.getInstance().getChannel());
            if (obuInfo != null) {
                // The card number is built from the net code and the id code. readObuForExchange
                // uses getCardNo() for it instead.
                obuInfo.cardNo = info.getCardNetCode() + info.getCardIdCode();
                obuInfo.cardvehColor = info.getPlateColor();
                obuInfo.cardvehPlate = info.getPlateNo();
                return Observable.just(obuInfo);
            } else {
                return Observable.error(new ApiException("OBU读取数据失败，请重试"));
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<ObuInfoBean>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        // An ApiException from either step shows its own text. Anything else gets
                        // the generic data-error toast.
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            String msg = e.getMessage();
                            LogUtil.e(e.getMessage());
                            getView().showToast(msg);
                        } else {
                            getView().showToast("数据读取错误，请重试");
                        }
                    }

                    @Override
                    public void onNext(@NonNull ObuInfoBean obuInfoBean) {
                        // The OBU now carries the card number and plate from step 1. These go to
                        // the 2070 request.
                        verificationObu(obuInfoBean);
                    }
                });
    }

    /** ETC 换补签流程读取旧的OBU信息 */
    private void readObuForExchange() {
        getView().showLoading("OBU信息读取中");
        Observable.create((ObservableOnSubscribe<CardPubBaseInfo>) emitter -> {
            // step 1 读 OBU 卡基本信息
            CardPubBaseInfo info = CardCodec.readCardInfo(CardReaderManager.getInstance().getChannel());
            if (info != null) {
                LogUtil.i("card info ===" + info.toString());
                String cardId = info.getCardNo();
                // The card in the reader must be the one the view reports as bound to the vehicle.
                // A mismatch fails the chain before the OBU is read, and the return stops any
                // further emission.
                if (!getView().getCardNum().equals(cardId)) {
                    emitter.onError(new ApiException("请使用该车辆当前绑定的ETC卡片进行换补签操作！"));
                    return;
                }

                if (info.getUserType() == VehicleCodes.BYPASS_15_CODE || info.getUserType() == VehicleCodes.WEST_16_CODE || info.getUserType() == VehicleCodes.BYPASS_WEST_17_CODE) {
                    info.setUserType(0);
                }
                emitter.onNext(info);
            } else {
                emitter.onError(new ApiException("OBU读取数据失败，请重试"));
            }
        }).concatMap((Function<CardPubBaseInfo, ObservableSource<ObuInfoBean>>) info -> {
            // step 2 读 OBU 参数信息
            cardInfo = info;
            ObuInfoBean obuInfo = ObuCodec.readObuInfo(CardReaderManager.getInstance().getChannel());
            if (obuInfo != null) {
                // Unlike doPubObu, the card number is taken straight from getCardNo(). This
                // matches the value compared just above.
                obuInfo.cardNo = info.getCardNo();
                obuInfo.cardvehColor = info.getPlateColor();
                obuInfo.cardvehPlate = info.getPlateNo();
                return Observable.just(obuInfo);
            } else {
                return Observable.error(new ApiException("OBU读取数据失败，请重试"));
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<ObuInfoBean>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            String msg = e.getMessage();
                            LogUtil.e(e.getMessage());
                            getView().showToast(msg);
                        } else {
                            getView().showToast("数据读取错误，请重试");
                        }
                    }

                    @Override
                    public void onNext(@NonNull ObuInfoBean obuInfoBean) {
                        // The old OBU is cancelled by request 1150 first. Only its success leads
                        // on to startObuExchange.
                        cancelOldObu(obuInfoBean);
                    }
                });
    }

    /**
     * Sends request 2070 with the card number, the login client number, the OBU id and the plate
     * and colour read from the card. It uses a plain JSON body with no business code, unlike
     * startObuExchange.
     */
    private void verificationObu(ObuInfoBean obu) {
        getView().showLoading("数据请求中");
        Param2070 param = new Param2070();
        param.cardNo = obu.cardNo;
        param.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
        param.obuId = obu.obuId;
        param.vehPlate = obu.cardvehPlate;
        param.vehColor = obu.cardvehColor;

        String json = JsonUtils.toJson(param);
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBody("2070", json)).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getRspData() != null) {
                    ActivationInfo info = JsonUtils.fromJson(response.getRspData(), ActivationInfo.class);
                    // The card number and OBU id from the local read overwrite whatever the
                    // ActivationInfo response carried, so the next screen gets the values that
                    // were read.
                    info.cardNo = obu.cardNo;
                    info.obuId = obu.obuId;
                    // api > etc 跳转
                    getView().dismissLoading();

                    Intent intent = new Intent(getView().getCurrActivity(), ObuPublishActivity.class);
                    Bundle bundle = new Bundle();
                    // The field needs the outer-class qualifier because the local String declared
                    // on this line has the same name.
                    String cardInfo = JsonUtils.toJson(ObuPublishPresenter.this.cardInfo);
                    String activeInfo = JsonUtils.toJson(info);
                    bundle.putString("ORDER_ID_KEY", getView().getClientNo());
                    bundle.putString("CARD_BASE_INFO_KEY", cardInfo);
                    bundle.putString("OBU_ACTIVE_INFO_KEY", activeInfo);
                    // The action code is passed on, so ObuPublishActivity knows which flow led
                    // there.
                    bundle.putInt(StorageKeys.KEY_ETC_ACTION_CODE, getView().getEtcActionCode());
                    intent.putExtras(bundle);
                    getView().getCurrActivity().startActivity(intent);

                    getView().getCurrActivity().finish();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                getView().dismissLoading();
                getView().showToast(errMsg == null ? "error:" + errCode : errMsg);
            }
        });
    }

    /**
     * Builds the same 2070 body as verificationObu(ObuInfoBean) but sends it with business code
     * HQ. It opens ObuExchangeActivity with the view's trade number as the order id.
     */
    private void startObuExchange(ObuInfoBean obu) {
        getView().showLoading("数据请求中");
        Param2070 param = new Param2070();
        param.cardNo = obu.cardNo;
        param.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
        param.obuId = obu.obuId;
        param.vehPlate = obu.cardvehPlate;
        param.vehColor = obu.cardvehColor;

        String json = JsonUtils.toJson(param);
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBodyWithType("2070", json, BaseReq.BusinessCode.HQ)).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getRspData() != null) {
                    ActivationInfo info = JsonUtils.fromJson(response.getRspData(), ActivationInfo.class);
                    info.cardNo = obu.cardNo;
                    info.obuId = obu.obuId;
                    // api > etc 跳转
                    getView().dismissLoading();

                    Intent intent = new Intent(getView().getCurrActivity(), ObuExchangeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("OBU_ACTIVE_INFO_KEY", JsonUtils.toJson(info));
                    bundle.putString("obu_exchange_order_id", getView().getTradeNo());
                    intent.putExtras(bundle);
                    getView().getCurrActivity().startActivity(intent);

                    getView().getCurrActivity().finish();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                getView().dismissLoading();
                getView().showToast(errMsg == null ? "error:" + errCode : errMsg);
            }
        });
    }

    /**
     * Request 1150 with business code HQ, carrying the card number, the plate colour and the
     * operator from LoginManager.
     */
    private void cancelOldObu(ObuInfoBean obu) {
        getView().showLoading("旧OBU注销中");
        Param1150 param1150 = new Param1150();
        param1150.cardNo = obu.cardNo;
        param1150.vehColor = obu.cardvehColor;
        param1150.optBy = LoginManager.getInstance().getOptBy(getView().getCurrActivity());

        String body = JsonUtils.toJson(param1150);
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBodyWithType("1150", body, BaseReq.BusinessCode.HQ)).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The response content is not read here. Any success goes straight to
                // startObuExchange, which replaces the loading text.
                startObuExchange(obu);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                getView().dismissLoading();
                getView().showToast(errMsg);
                LogUtil.e(errMsg);
            }
        });
    }

    /**
     * The command is the JSON of the Param1009 built by doObuAct and is sent as the body of
     * request 1009. This method must only run after doObuAct, because it reads the obuInfo and
     * readCardInfo fields.
     */
    private void verifyObuMac(String command) {
        getView().showLoading("数据请求中");
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBody("1009", command)).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (response.getRspData() != null) {
                    MacRes macRes = JsonUtils.fromJson(response.getRspData(), MacRes.class);

                    // The card side keeps the colour read from the card. The OBU side's vehColor
                    // is set from the response below.
                    obuInfo.cardvehColor = readCardInfo.getPlateColor();
                    // macRes.data is split by character position. Characters 28–29 are a hex
                    // vehicle type, 24–27 a hex colour code, and 0–23 hex-encoded plate text,
                    // which is trimmed. For example, "0A" at 28–29 parses to 10, which is passed
                    // to VehicleType.nameOf. Data shorter than 30 characters makes substring throw
                    // StringIndexOutOfBoundsException.
                    obuInfo.obuObuVehType = VehicleType.nameOf(Integer.parseInt(macRes.data.substring(28, 30), 16));
                    ColorOption option = ColorOption.ofCode(Integer.parseInt(macRes.data.substring(24, 28), 16));
                    // A colour code that ColorOption does not know gives an empty name instead of
                    // null.
                    obuInfo.vehColor = option == null ? "" : option.getName();
                    obuInfo.vehPlate = TextUtils2.hexToText(macRes.data.substring(0, 24)).trim();

                    LogUtil.e("获取OBU车辆信息 " + obuInfo.vehPlate);
                    LogUtil.d("读取的车辆信息是：" + JsonUtils.toJson(obuInfo));

                    String transportPlateNum = getView().getPlateNum();
                    LogUtil.d("transportPlateNum==" + transportPlateNum);

                    String transportCardNum = getView().getCardNum();
                    LogUtil.d("transportCardNum==" + transportCardNum);

                    String transportObuId = getView().getObuId();
                    LogUtil.d("transportObuId==" + transportObuId);

                    String cardPlateNum = obuInfo.cardvehPlate;
                    LogUtil.d("cardPlateNum==" + cardPlateNum);

                    String obuPlateNum = obuInfo.vehPlate;
                    LogUtil.d("obuPlateNum==" + obuPlateNum);

                    String cardNum = obuInfo.cardNo;
                    LogUtil.d("cardNum==" + cardNum);

                    String obuId = obuInfo.obuId;
                    LogUtil.d("obuId==" + obuId);

                    // Checks run in this order, and the first mismatch ends the screen via
                    // showErrorAndFinish: card plate vs OBU plate, then getPlateNum() vs card
                    // plate and vs OBU plate, then getCardNum() vs card number, then getObuId() vs
                    // OBU id. TextUtils.equals treats two nulls as equal.
                    if (!TextUtils.equals(cardPlateNum, obuPlateNum)) {
                        getView().dismissLoading();
                        getView().showErrorAndFinish("卡片与OBU设备，车辆信息不一致，请确认。");
                        return;
                    }

                    if (!TextUtils.equals(transportPlateNum, cardPlateNum)) {
                        getView().dismissLoading();
                        getView().showErrorAndFinish("待激活车牌号与卡片信息不一致，请确认。");
                        return;
                    }

                    if (!TextUtils.equals(transportPlateNum, obuPlateNum)) {
                        getView().dismissLoading();
                        getView().showErrorAndFinish("待激活车牌号与OBU信息不一致，请确认。");
                        return;
                    }

                    if (!TextUtils.equals(transportCardNum, cardNum)) {
                        getView().dismissLoading();
                        getView().showErrorAndFinish("待激活卡号与卡片信息不一致，请确认。");
                        return;
                    }

                    if (!TextUtils.equals(transportObuId, obuId)) {
                        getView().dismissLoading();
                        getView().showErrorAndFinish("待激活设备号与OBU信息不一致，请确认。");
                        return;
                    }

                    LogUtil.d("验证成功，进入verificationObu");
                    // Only after all five checks pass is the OBU sent to request 2140.
                    verificationObu();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                getView().dismissLoading();
                LogUtil.d("错误码是多少：" + errCode);
                getView().showToast(errMsg);
            }
        });
    }

    /** 云端核验 OBU，成功后进入激活页面 */
    private void verificationObu() {
        // Request 2140 with the login client number and the OBU id from the field filled in
        // doObuAct.
        getView().showLoading("数据请求中");
        BaseParam param = new BaseParam();
        param.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
        param.obuId = obuInfo.obuId;

        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBody("2140", JsonUtils.toJson(param))).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                getView().dismissLoading();
                if (response.getRspData() != null) {
                    ActivationInfo info = JsonUtils.fromJson(response.getRspData(), ActivationInfo.class);
                    // Only obuNo is taken from the response. Every other value in obuInfo comes
                    // from the card and OBU reads and from verifyObuMac.
                    obuInfo.obuNo = info.obuNo;
                    obuInfo.stateStr = "01";
                    String obuJson = JsonUtils.toJson(obuInfo);
                    Bundle bundle = new Bundle();
                    // ObuActivateActivity gets the whole updated obuInfo as one JSON extra.
                    bundle.putString("obu_info_bean", obuJson);
                    Intent intent = new Intent(getView().getCurrActivity(), ObuActivateActivity.class);
                    intent.putExtras(bundle);
                    getView().getCurrActivity().startActivity(intent);
                    getView().getCurrActivity().finish();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                LogUtil.e("出错了" + errMsg);
                getView().dismissLoading();
                getView().showToast(errMsg);
            }
        });
    }

    /**
     * Reads the new card for a card exchange. An empty card number, or one equal to the old card
     * (getCardNum()), stops the flow before any request.
     */
    private void readNewCard() {
        getView().showLoading("卡信息读取中");
        // Same read, 20 s timeout and error handling as doPubCard. Only the onNext branch differs.
        Observable.create((ObservableOnSubscribe<CardPubBaseInfo>) emitter -> {
                    CardPubBaseInfo readCardInfo = CardCodec.readCardInfo(CardReaderManager.getInstance().getChannel());
                    if (readCardInfo != null) {
                        LogUtil.i("获取卡片信息成功：" + readCardInfo.toString());
                        emitter.onNext(readCardInfo);
                    } else {
                        emitter.onError(new ApiException("卡信息读取失败，请重新开启OBU后重试"));
                    }
                    emitter.onComplete();
                }
        ).subscribeOn(Schedulers.newThread())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<CardPubBaseInfo>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            LogUtil.e(e.getMessage());
                            getView().showToast(e.getMessage());
                        } else {
                            getView().showToast("读卡失败，请重试");
                        }
                    }

                    @Override
                    public void onNext(@NonNull CardPubBaseInfo cardPubBaseInfo) {
                        String cardNo = cardPubBaseInfo.getCardNo();
                        if (TextUtils.isEmpty(cardNo)) {
                            getView().dismissLoading();
                            getView().showToast("新卡号读取失败，请重试");
                            return;
                        }
                        // TextUtils.equals is null-safe. If getCardNum() is null, a non-empty new
                        // number counts as different and the flow goes on.
                        if (TextUtils.equals(getView().getCardNum(), cardNo)) {
                            getView().dismissLoading();
                            getView().showToast("新旧卡号一致，请勿换补");
                            return;
                        }
                        verifyCardSwap(cardPubBaseInfo);
                    }
                });
    }

    /**
     * Request 1062 with business code HK and optType 1 for the old card: number from getCardNum(),
     * plate from getPlateNum(), colour from getPlateColor(). The parsed Res1062 goes on to
     * applyCardExchange unchanged.
     */
    private void verifyCardSwap(CardPubBaseInfo info) {
        getView().showLoading("新旧卡验证中");
        String oldCard = getView().getCardNum();
        String plateNo = getView().getPlateNum();
        // The plate colour is an int from the view here. It is not the colour read from the new
        // card.
        int vehColor = getView().getPlateColor();

        Param1062 param = new Param1062();
        param.cardNo = oldCard;
        param.vehPlate = plateNo;
        param.vehColor = vehColor;
        param.optType = 1;
        param.optBy = LoginManager.getInstance().getOptBy(getView().getCurrActivity());

        String json = JsonUtils.toJson(param);
        getServiceApi()
                .transmitCardInfos(RequestBodyFactory.createJsonBodyWithType("1062", json, BaseReq.BusinessCode.HK))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        getView().dismissLoading();
                        Res1062 res1062 = JsonUtils.fromJson(response.getRspData(), Res1062.class);
                        // The new card's read data does not go into request 1062. It is carried on
                        // to applyCardExchange with the parsed reply.
                        applyCardExchange(info, res1062);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        LogUtil.e("出错了" + errMsg);
                        getView().dismissLoading();
                        getView().showToast(errMsg);
                    }
                });
    }

    /**
     * Request 1060 with business code HK. It sends the old card number from the view, the new
     * card's number and version from the read, and the operator.
     */
    private void applyCardExchange(CardPubBaseInfo info, Res1062 res1062) {
        getView().showLoading("换补卡申请中");
        Param1060 param = new Param1060();
        param.oldECardNo = getView().getCardNum();
        param.newECardNo = info.getCardNo();
        param.cardVer = info.getCardVersion();
        param.optBy = LoginManager.getInstance().getOptBy(getView().getCurrActivity());

        String json = JsonUtils.toJson(param);
        getServiceApi()
                .transmitCardInfos(RequestBodyFactory.createJsonBodyWithType("1060", json, BaseReq.BusinessCode.HK))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        getView().dismissLoading();
                        Res1060 res1060 = JsonUtils.fromJson(response.getRspData(), Res1060.class);

                        // The trade number from the 1060 reply and the view's getTradeNo() are
                        // both passed to CardExchangeActivity under separate keys.
                        String tradeNo = res1060.tradeNo;
                        String res1062Json = JsonUtils.toJson(res1062);
                        String cardInfoJson = JsonUtils.toJson(info);
                        Intent intent = new Intent(getView().getCurrActivity(), CardExchangeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("card_exchange_order_id", getView().getTradeNo());
                        bundle.putString("card_exchange_trade_no", tradeNo);
                        // The 1062 reply from verifyCardSwap is serialised again, so
                        // CardExchangeActivity gets it with the new card data and the old card
                        // number.
                        bundle.putString("card_exchange_res_1062", res1062Json);
                        bundle.putString("card_exchange_new_info", cardInfoJson);
                        bundle.putString("card_exchange_old_card_no", getView().getCardNum());
                        bundle.putString("card_exchange_exchange_des", getView().getExchangeDes());
                        intent.putExtras(bundle);
                        getView().getCurrActivity().startActivity(intent);

                        getView().getCurrActivity().finish();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        getView().dismissLoading();
                        getView().showToast(errMsg);
                    }
                });
    }

    /**
     * Four reads are chained on one background thread: card info, OBU info, the OBU string used as
     * the MAC command, and a random string. Each concatMap gets the previous result. Any null or
     * empty read fails with an ApiException, and the steps after it do not run.
     */
    private void doObuAct() {
        getView().showLoading("OBU数据读取中");

        // 读取卡数据
        Observable.create((ObservableOnSubscribe<CardPubBaseInfo>) emitter -> {
                    // step 1 读OBU步骤 for ETC
                    CardPubBaseInfo cardInfo = CardCodec.readCardInfo(CardReaderManager.getInstance().getChannel());
                    // The field is assigned before the null check, so a failed read leaves
                    // readCardInfo null.
                    readCardInfo = cardInfo;
                    if (cardInfo == null) {
                        emitter.onError(new ApiException("OBU读取数据失败，请重试"));
                    } else {
                        emitter.onNext(cardInfo);
                    }
                    emitter.onComplete();
                }
        ).concatMap((Function<CardPubBaseInfo, ObservableSource<ObuInfoBean>>) cardPubBaseInfo -> {
                    // step 2 解析 OBU 基本信息
                    ObuInfoBean obuBase = ObuCodec.readObuInfo(CardReaderManager.getInstance().getChannel());
                    // As with readCardInfo, obuInfo is assigned before the null check. It holds
                    // the same object that the chain passes to step 3.
                    obuInfo = obuBase;
                    if (obuBase != null) {
                        obuBase.cardVersion = cardPubBaseInfo.getCardVersion();
                        // Step 2 sets the card version, the card number from the net and id codes,
                        // and the card plate on the OBU object. verifyObuMac later adds the
                        // OBU-side plate, colour and vehicle type.
                        obuBase.cardNo = cardPubBaseInfo.getCardNetCode() + cardPubBaseInfo.getCardIdCode();
                        obuBase.cardvehPlate = cardPubBaseInfo.getPlateNo();
                        return Observable.just(obuBase);
                    } else {
                        return Observable.error(new ApiException("OBU读取数据失败，请重试"));
                    }
                }
        ).concatMap((Function<ObuInfoBean, ObservableSource<Param1009>>) obuInfoBase -> {
                    // step 3 读 OBU MAC
                    String macStr = ObuCodec.readObuId(CardReaderManager.getInstance().getChannel());
                    if (!TextUtils.isEmpty(macStr)) {
                        Param1009 macBody = new Param1009();
                        macBody.cmd = macStr;
                        // cmd holds the string from readObuId. obuId is copied from the OBU read
                        // in step 2.
                        macBody.obuId = obuInfoBase.obuId;
                        return Observable.just(macBody);
                    } else {
                        return Observable.error(new ApiException("OBU读取数据失败，请重试"));
                    }
                }
        ).concatMap((Function<Param1009, ObservableSource<Param1009>>) obuMacBody -> {
                    // step 4 读 OBU 随机数
                    String randomStr = ObuCodec.readObuString(CardReaderManager.getInstance().getChannel());
                    if (!TextUtils.isEmpty(randomStr)) {
                        // The random string completes the 1009 body. It is the last blocking read
                        // before the chain moves to the main thread.
                        obuMacBody.random = randomStr;
                        return Observable.just(obuMacBody);
                    } else {
                        return Observable.error(new ApiException("OBU读取数据失败，请重试"));
                    }
                }
        ).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Param1009>() {
                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            LogUtil.e(e.getMessage());
                            getView().showToast(((ApiException) e).getMessage());
                        } else {
                            getView().showToast("操作执行错误，请重试");
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull Param1009 param1009) {
                        // Only in EpConfig debug mode, the card number and the OBU id are copied
                        // to the clipboard and a toast confirms it.
                        if (EpConfig.getIns().isDebugMode()) {
                            String data = "卡号：" + obuInfo.cardNo + "  OBU合同序列号：" + obuInfo.obuId;
                            UiUtils.copyToClipboard(getView().getCurrActivity(), data);
                            LogUtil.d(data);
                            getView().showToast("卡签号复制成功");
                        }

                        // type and clientNo are filled in on the main thread before serialising.
                        // obuId is set again from the field, which is the same object step 3 read
                        // it from, so its value does not change.
                        param1009.type = 3;
                        param1009.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
                        param1009.obuId = obuInfo.obuId;
                        String json = JsonUtils.toJson(param1009);
                        // The serialised Param1009 becomes the command body of request 1009, whose
                        // reply verifyObuMac checks against the card and the view.
                        verifyObuMac(json);
                    }
                });
    }
}
