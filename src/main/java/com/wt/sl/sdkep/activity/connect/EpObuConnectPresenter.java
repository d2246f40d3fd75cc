/*
 * Drives an OBU connection screen: it builds a reader channel for the device type the view
 * reports, connects on a background thread, and then branches on the view's action code into one
 * of three read-and-submit flows. Card issuance reads the card and passes its data to the next
 * screen. OBU issuance reads card and OBU and submits a 2070 request. Activation reads card, OBU
 * and two strings, submits a 1009 request, compares the card and OBU plates, then submits a 2140
 * request. Device reads run on a new thread with results delivered on the main thread, and the
 * three public fields carry data between the asynchronous steps, so each flow fills them before
 * the step that reads them.
 */
package com.wt.sl.sdkep.activity.connect;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdk.tools.LogUtil;
import com.wt.sl.sdkep.EpConfig;
import com.wt.sl.sdkep.activity.active.EpObuActivateActivity;
import com.wt.sl.sdkep.activity.card.EpRenlaRoActivity;
import com.wt.sl.sdkep.activity.obu.EpObuPublishActivity;
import com.wt.sl.sdkep.core.EpCallBack;
import com.wt.sl.sdkep.net.req.obu.EpParam1009;
import com.wt.sl.sdkep.net.req.obu.EpParam2070;
import com.wt.sl.sdkep.net.req.obu.ObuAct1009Req;
import com.wt.sl.sdkep.net.req.obu.ObuAct2140Req;
import com.wt.sl.sdkep.net.res.obu.EpActivationInfo;
import com.wt.sl.sdkep.net.res.obu.ObuAct1009Res;
import com.wt.sl.sdkep.net.res.obu.ObuActVerify2140Res;
import com.wt.sl.sdkep.util.EpActionEnum;

import app.base.presenter.BasePresenter;
import app.base.reader.CardReaderManager;
import app.base.reader.CardChannel;
import app.base.reader.DeviceFactory;
import app.common.JsonUtils;
import app.common.ColorOption;
import app.common.ApiException;
import app.common.DefaultObserver;
import app.common.UiUtils;
import app.common.VehicleCodes;
import app.common.VehicleType;
import obu.card.codec.CardCodec;
import obu.card.codec.ObuCodec;
import obu.card.codec.TextUtils2;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;


import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * obu 连接
 */
public class EpObuConnectPresenter extends BasePresenter<EpObuConnectContract.View> implements EpObuConnectContract.Presenter {
    /**
     * Card data from the OBU issuance flow; set inside its concatMap step and read later by the
     * 2070 success handler for the cardPubBaseInfo extra.
     */
    public CardPubBaseInfo baseInfo;
    /**
     * Card data from the activation flow; assigned even when the read returned null, and read by
     * the 1009 success handler for the plate color.
     */
    public CardPubBaseInfo cardPubBaseInfo;
    /**
     * OBU data from the activation flow, filled in stages by the read chain, the 1009 handler
     * (vehicle fields parsed from the response) and the 2140 handler, then serialized as the
     * obuInfoBean extra.
     */
    public ObuInfoBean obuInfoBean;

    @Override
    public void onConnectClick() {
        getView().showLoading("OBU连接中");
        // The channel is installed in the CardReaderManager singleton, and every later read in
        // this class fetches it from there rather than keeping its own reference, so the connect
        // step has to run first.
        CardChannel cardChannel = DeviceFactory.create(getView().getObuType(), getView().getCurrActivity());
        CardReaderManager.getInstance().setChannel(cardChannel);
        // connect() blocks, so it runs on a new thread; the 20-second timeout turns a hang into a
        // TimeoutException delivered to onError.
        Observable.<Boolean>create(emitter -> {
            emitter.onNext(CardReaderManager.getInstance().getChannel().getDevice().connect());
            emitter.onComplete();
        }).timeout(20, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<Boolean>() {
            @Override
            public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                getView().dismissLoading();
                LogUtil.e(e.getMessage());
                // ApiException messages are shown as they are; timeouts and all other errors get
                // fixed retry texts.
                if (e instanceof ApiException) {
                    getView().showToast(e.getMessage());
                } else if (e instanceof TimeoutException) {
                    getView().showToast("OBU连接超时，请重试");
                } else {
                    getView().showToast("OBU连接失败，请重试");
                }
            }

            @Override
            public void onNext(@io.reactivex.annotations.NonNull Boolean b) {
                // A false result from connect() is handled like a failure without an exception, so
                // only the generic retry toast is shown.
                if (b) {
                    onObuConnectOk();
                } else {
                    getView().dismissLoading();
                    getView().showToast("OBU连接失败，请重试");
                }
            }
        });
    }

    private void onObuConnectOk() {
        // The action code supplied by the view picks the flow; a code matching none of the three
        // values ends with a toast and no device read.
        int etcActionCode = getView().getEtcActionCode();
        if (etcActionCode == EpActionEnum.pubcard.getValue()) {
            //发行卡
            doPubCard();
        } else if (etcActionCode == EpActionEnum.pubobu.getValue()) {
            doPubObu();
        } else if (etcActionCode == EpActionEnum.active.getValue()) {
            doObuAct();
        } else {
            getView().showToast("OBU连接成功，无后续事件");
        }
    }

    /**
     * 读取卡片信息
     */
    private void doPubCard() {
        LogUtil.i("获取卡片信息");
        getView().showLoading("卡信息读取中");
        Observable.<CardPubBaseInfo>create(emitter -> {
            // A null card read becomes an ApiException so onError shows its message; the emitter
            // ignores the onComplete that follows an onError.
            CardPubBaseInfo info = CardCodec.readCardInfo(CardReaderManager.getInstance().getChannel());
            if (info != null) {
                LogUtil.i("获取卡片信息成功：" + info.toString());
                emitter.onNext(info);
            } else {
                emitter.onError(new ApiException("卡信息读取失败，请重新开启OBU后重试"));
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).timeout(20, TimeUnit.SECONDS)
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
                        // Order and card data travel as JSON strings in the extras, and the
                        // current activity is finished after the next one starts.
                        getView().dismissLoading();
                        Bundle bundle = new Bundle();
                        bundle.putString("order", JsonUtils.toJson(getView().getOrder()));
                        bundle.putString("cardPubBaseInfo", JsonUtils.toJson(cardPubBaseInfo));
                        Intent intent = new Intent(getView().getCurrActivity(), EpRenlaRoActivity.class);
                        intent.putExtras(bundle);
                        getView().getCurrActivity().startActivity(intent);
                        getView().getCurrActivity().finish();
                    }
                });
    }

    private void doPubObu() {
        //发行obu
        getView().showLoading("OBU信息读取中");
        Observable.<CardPubBaseInfo>create(emitter -> {
            // The card is read first because its number, plate and color are later stamped onto
            // the OBU record.
            CardPubBaseInfo info = CardCodec.readCardInfo(CardReaderManager.getInstance().getChannel());
            if (info != null) {
                LogUtil.i("card info ===" + info.toString());
                //用户卡类型15、16、17统一按0处理
                if (info.getUserType() == VehicleCodes.BYPASS_15_CODE || info.getUserType() == VehicleCodes.WEST_16_CODE || info.getUserType() == VehicleCodes.BYPASS_WEST_17_CODE) {
                    // User types 15, 16 and 17 are replaced with the normal code before the card
                    // data is emitted and stored, so the next screen sees the normalized value.
                    info.setUserType(VehicleCodes.NORMAL_CODE);
                }
                emitter.onNext(info);
            } else {
                emitter.onError(new ApiException("OBU读取数据失败，请重试"));
            }
        }).concatMap(new Function<CardPubBaseInfo, ObservableSource<ObuInfoBean>>() {
            @Override
            public ObservableSource<ObuInfoBean> apply(CardPubBaseInfo info) throws Exception {
                // Stored for the 2070 success handler, which sends it to the publish screen as the
                // cardPubBaseInfo extra.
                baseInfo = info;
                ObuInfoBean bean = ObuCodec.readObuInfo(CardReaderManager.getInstance().getChannel());
                if (bean != null) {
                    // The card number built from the card's net code and id code, with plate and
                    // color, is copied onto the OBU record so the 2070 request carries the card
                    // number.
                    bean.cardNo = info.getCardNetCode() + info.getCardIdCode();
                    bean.cardvehColor = info.getPlateColor();
                    bean.cardvehPlate = info.getPlateNo();
                    return Observable.just(bean);
                } else {
                    return Observable.error(new ApiException("OBU读取数据失败，请重试"));
                }
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<ObuInfoBean>() {
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            String message = e.getMessage();
                            LogUtil.e(e.getMessage());
                            getView().showToast(message);
                        } else {
                            getView().showToast("数据读取错误，请重试");
                        }
                    }

                    // Loading is not dismissed here; verificationObu replaces its text and
                    // dismisses it when the request ends.
                    @Override
                    public void onNext(@NonNull ObuInfoBean obuInfoBean) {
                        //验证OBU
                        verificationObu(obuInfoBean);
                    }
                });
    }


    /**
     * 验证OBU
     */
    private void verificationObu(ObuInfoBean obuInfoBean) {
        getView().showLoading("数据请求中");
        EpParam2070 param = new EpParam2070();
        param.obuId = obuInfoBean.obuId;
        param.carId = getView().getOrder().carId;
        param.companyId = getView().getOrder().companyId;
        param.unifiedOrderId = getView().getOrder().unifiedOrderId;
        // vehiclePlateColor is a string in the order and must hold a decimal integer; a
        // non-numeric value throws NumberFormatException before any request is made.
        param.vehColor = Integer.parseInt(getView().getOrder().vehiclePlateColor);
        param.vehPlate = getView().getOrder().plateNumber;
        param.cardNo = obuInfoBean.cardNo;
        // The order fields and the device-read OBU id and card number are sent together in the
        // 2070 request.
        getEpServiceApi().etcObuIssue2070(EpConfig.getIns().getToken(), makeBody(param)).enqueue(new EpCallBack<EpActivationInfo>(getView().getCurrActivity()) {
            @Override
            public void onSuccess(EpActivationInfo epActivationInfo) {
                getView().dismissLoading();
                // The obuId is overwritten with the device-read value before the activation info
                // is serialized for the publish screen.
                epActivationInfo.obuId = obuInfoBean.obuId;
                Intent intent = new Intent(getView().getCurrActivity(), EpObuPublishActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("order",JsonUtils.toJson( getView().getOrder()));
                bundle.putString("epActivationInfo",JsonUtils.toJson( epActivationInfo));
                bundle.putString("cardPubBaseInfo", JsonUtils.toJson(baseInfo));
                LogUtil.i("2070返回");
                LogUtil.i(JsonUtils.toJson(epActivationInfo.vehicle));
                intent.putExtras(bundle);
                getView().getCurrActivity().startActivity(intent);
                getView().getCurrActivity().finish();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissLoading();
                // A null message falls back to the code, so code 500 with no message shows
                // error:500.
                getView().showToast(message == null ? "error:" + code : message);
            }
        });
    }

    /**
     * 读取卡片与OBU信息，准备激活
     */
    private void doObuAct() {
        getView().showLoading("OBU数据读取中");
        Observable.<CardPubBaseInfo>create(emitter -> {
            CardPubBaseInfo info = CardCodec.readCardInfo(CardReaderManager.getInstance().getChannel());
            // Assigned before the null check, so a failed read leaves the field null; the chain
            // then errors out before any later step reads it.
            cardPubBaseInfo = info;
            if (info != null) {
                emitter.onNext(info);
            } else {
                emitter.onError(new ApiException("OBU读取数据失败，请重试"));
            }
            emitter.onComplete();
        }).concatMap(new Function<CardPubBaseInfo, ObservableSource<ObuInfoBean>>() {
            @Override
            public ObservableSource<ObuInfoBean> apply(CardPubBaseInfo info) throws Exception {
                ObuInfoBean bean = ObuCodec.readObuInfo(CardReaderManager.getInstance().getChannel());
                // Also assigned before the null check; on null the chain stops with an
                // ApiException, so onNext never sees a null field.
                obuInfoBean = bean;
                if (bean != null) {
                    // Card version, number and plate are copied onto the OBU record; cardvehPlate
                    // is what the 1009 handler compares with the plate decoded from the response.
                    bean.cardVersion = info.getCardVersion();
                    obuInfoBean.cardNo = info.getCardNetCode() + info.getCardIdCode();
                    obuInfoBean.cardvehPlate = info.getPlateNo();
                    return Observable.just(obuInfoBean);
                } else {
                    return Observable.error(new ApiException("OBU读取数据失败，请重试"));
                }
            }
        }).concatMap(new Function<ObuInfoBean, ObservableSource<ObuAct1009Req>>() {
            @Override
            public ObservableSource<ObuAct1009Req> apply(ObuInfoBean obuInfoBean) throws Exception {
                // The string read here becomes req.cmd; an empty or null result aborts the chain
                // with an ApiException.
                String str = ObuCodec.readObuId(CardReaderManager.getInstance().getChannel());
                if(!TextUtils.isEmpty(str)){
                    ObuAct1009Req req = new ObuAct1009Req();
                    req.cmd = str;
                    req.obuId = obuInfoBean.obuId;
                    return Observable.just(req);
                }
                return Observable.error(new ApiException("OBU读取数据失败，请重试"));
            }
        }).concatMap(new Function<ObuAct1009Req, ObservableSource<ObuAct1009Req>>() {
            @Override
            public ObservableSource<ObuAct1009Req> apply(ObuAct1009Req obuAct1009Req) throws Exception {
                // A second read supplies the random value for the 1009 request; concatMap makes
                // each device read start only after the previous step has emitted, so reads on the
                // shared channel do not overlap.
                String str = ObuCodec.readObuString(CardReaderManager.getInstance().getChannel());
                if(!TextUtils.isEmpty(str)){
                    obuAct1009Req.random = str;
                    return Observable.just(obuAct1009Req);
                }
                return Observable.error(new ApiException("OBU读取数据失败，请重试"));
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<ObuAct1009Req>() {
                    @Override
                    public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            LogUtil.e(e.getMessage());
                            getView().showToast(e.getMessage());
                        } else {
                            getView().showToast("操作执行错误，请重试");
                        }
                    }

                    @Override
                    public void onNext(@io.reactivex.annotations.NonNull ObuAct1009Req req) {
                        // In debug mode the card and OBU numbers are copied to the clipboard and
                        // logged; the flow continues the same way either way.
                        if (EpConfig.getIns().isDebugMode()) {
                            String str = "卡号：" + obuInfoBean.cardNo + "  OBU合同序列号：" + obuInfoBean.obuId;
                            UiUtils.copyToClipboard(getView().getCurrActivity(), str);
                            LogUtil.d(str);
                            getView().showToast("卡签号复制成功");
                        }
                        // type is fixed at 3 for this request, and obuId is set again from the
                        // field, the same value the third step already put there.
                        req.type = 3;
                        req.obuId = obuInfoBean.obuId;
                        queryVheContent(req);
                    }
                });
    }

    /**
     * 查询车辆信息
     */
    private void queryVheContent(ObuAct1009Req etcAct1009Req) {
        getView().showLoading("数据请求中");
        EpParam1009 epParam1009 = new EpParam1009();
        epParam1009.carId = getView().getOrder().carId;
        epParam1009.companyId = getView().getOrder().companyId;
        epParam1009.cmd = etcAct1009Req.cmd;
        // hasEtcOptId is 0 for the 1009 query, while the 2140 request uses 1.
        epParam1009.hasEtcOptId = 0;
        epParam1009.obuId = etcAct1009Req.obuId;
        epParam1009.random = etcAct1009Req.random;
        epParam1009.type = etcAct1009Req.type;
        epParam1009.unifiedOrderId = getView().getOrder().unifiedOrderId;

        getEpServiceApi().etcObuActive1009(EpConfig.getIns().getToken(), makeBody(epParam1009)).enqueue(new EpCallBack<ObuAct1009Res>(getView().getCurrActivity()) {
            @Override
            public void onSuccess(ObuAct1009Res res) {
                // The plate color comes from the card read, not from the response, while the
                // remaining vehicle fields are decoded from the response data.
                obuInfoBean.cardvehColor = cardPubBaseInfo.getPlateColor();
                // The response data is a hex string: characters 0 to 23 hold the plate as hex
                // text, 24 to 27 a color code and 28 to 29 a vehicle type. For example, 0001 at 24
                // to 27 and 02 at 28 to 29 give color code 1 and type code 2. Data shorter than 30
                // characters makes substring throw.
                obuInfoBean.obuObuVehType = VehicleType.nameOf(Integer.parseInt(res.getData().substring(28, 30), 16));
                ColorOption colorOption = ColorOption.ofCode(Integer.parseInt(res.getData().substring(24, 28), 16));
                // ofCode returns null for an unknown color code, which is stored as an empty
                // string.
                obuInfoBean.vehColor = colorOption == null ? "" : colorOption.getName();
                // trim drops leading and trailing whitespace so the decoded plate can be compared
                // with the card plate string.
                obuInfoBean.vehPlate = TextUtils2.hexToText(res.getData().substring(0, 24)).trim();
                LogUtil.e("获取OBU车辆信息 " + obuInfoBean.vehPlate);
                LogUtil.d("读取的车辆信息是：" + JsonUtils.toJson(obuInfoBean));

                String cardPlateNum = obuInfoBean.cardvehPlate;
                LogUtil.d("cardPlateNum==" + cardPlateNum);

                String obuPlateNum = obuInfoBean.vehPlate;
                LogUtil.d("obuPlateNum==" + obuPlateNum);
                LogUtil.d("cardNum==" + obuInfoBean.cardNo);
                LogUtil.d("obuId==" + obuInfoBean.obuId);

                // TextUtils.equals treats two nulls as equal; any difference ends the screen
                // through showErrorAndFinish instead of continuing to 2140.
                if (!TextUtils.equals(cardPlateNum, obuPlateNum)) {
                    getView().dismissLoading();
                    getView().showErrorAndFinish("卡片与OBU设备，车辆信息不一致，请确认。"); //这里已经是finish了，
                    return;
                }
                LogUtil.i("验证成功，进入verificationObu");
                // Loading stays visible; the 2140 step shows its own text, and the screen is
                // either left on success or the dialog dismissed on failure.
                verificationObu();
            }

            @Override
            public void onFailure(int code, String message) {
                getView().dismissLoading();
                LogUtil.d("错误码是多少：" + code);
                getView().showToast(message);
            }
        });
    }

    /**
     * OBU激活
     */
    private void verificationObu() {
        getView().showLoading("数据请求中");
        // Only the order ids and the OBU id read from the device go into this request, with
        // hasEtcOptId set to 1.
        ObuAct2140Req obuAct2140Req = new ObuAct2140Req();
        obuAct2140Req.carId = getView().getOrder().carId;
        obuAct2140Req.companyId = getView().getOrder().companyId;
        obuAct2140Req.hasEtcOptId = 1;
        obuAct2140Req.obuId = obuInfoBean.obuId;
        obuAct2140Req.unifiedOrderId = getView().getOrder().unifiedOrderId;

        getEpServiceApi().etcObuActive2140(EpConfig.getIns().getToken(), makeBody(obuAct2140Req)).enqueue(new EpCallBack<ObuActVerify2140Res>(getView().getCurrActivity()) {
            @Override
            public void onSuccess(ObuActVerify2140Res respone) {
                // The OBU number from the response and a stateStr of 01 are set before the record
                // is serialized for the activation screen, along with the order and the full 2140
                // response.
                obuInfoBean.obuNo = respone.getObuNo();
                obuInfoBean.stateStr = "01";
                String obuInfoJson = JsonUtils.toJson(obuInfoBean);
                Bundle bundle = new Bundle();
                bundle.putString("obuInfoBean", obuInfoJson);
                bundle.putString("order", JsonUtils.toJson(getView().getOrder()));
                bundle.putString("res2140", JsonUtils.toJson(respone));
                Intent intent = new Intent(getView().getCurrActivity(), EpObuActivateActivity.class);
                intent.putExtras(bundle);
                getView().getCurrActivity().startActivity(intent);
                getView().getCurrActivity().finish();

            }

            @Override
            public void onFailure(int code, String message) {
                // The server message is shown as given, with no code fallback for a null message,
                // unlike the 2070 handler.
                LogUtil.e("出错了" + message);
                getView().dismissLoading();
                getView().showToast(message);
            }
        });
    }
}
