/*
 * Drives a card issuing flow against an OBU card reader and a remote service, from Bluetooth
 * connect to a final result report. Each step either does blocking card I/O on a new thread, with
 * results delivered on the main thread, or makes an enqueued network call, and starts the next
 * step from its success callback. The chain is: 8003 apply, two write rounds, then an 8004 report.
 * Each write round reads a value from the card, asks endpoint 1003 for a command, and writes that
 * command back to the card. `tradeNo`, `etcCardActiveId` and `cardPubBaseInfo` are shared state,
 * filled early and read by every later request. A separate 8002 call reports a failure message
 * typed by the user.
 */
package com.wt.sl.sdkep.activity.card;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.tools.LogUtil;
import com.wt.sl.sdkep.EpConfig;
import com.wt.sl.sdkep.activity.connect.EpObuConnectActivity;
import com.wt.sl.sdkep.core.EpCallBack;
import com.wt.sl.sdkep.core.EpNoDataCallBack;
import com.wt.sl.sdkep.net.req.card.EpParam1003;
import com.wt.sl.sdkep.net.req.card.EpParam8002;
import com.wt.sl.sdkep.net.req.card.EpParam8003;
import com.wt.sl.sdkep.net.req.card.EpParam8004;
import com.wt.sl.sdkep.net.res.card.CardPub1003Res;
import com.wt.sl.sdkep.net.res.card.CardPub8003Res;
import com.wt.sl.sdkep.util.EpActionEnum;

import app.base.presenter.BasePresenter;
import app.base.reader.CardChannel;
import app.base.reader.CardReaderManager;
import app.base.reader.CardResponse;
import app.common.ApiException;
import app.common.DefaultObserver;
import app.common.JsonUtils;
import obu.card.codec.ApduCommand;
import obu.card.codec.CardCodec;
import app.ui.dialog.MessageDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Presenter behind the card issuing screen; all UI feedback (loading text, toasts, dialogs) goes
 * through the contract view returned by `getView()`.
 */
public class EpRenlaRoPresenter extends BasePresenter<EpRenlaRoContract.View> implements EpRenlaRoContract.Presenter {

    /**
     * 1：成功
     * 2：失败
     */
    public static final int OPR_STATE_OK = 1;
    /**
     * Sent as `oprState` in the 8004 report: `OPR_STATE_OK` from `confirmCardPubSuccess`,
     * `OPR_STATE_FAIL` from `revert`.
     */
    public static final int OPR_STATE_FAIL = 2;
    /**
     * Taken from the view in `onCreatePosted`, then updated in place by the 8003 response. Its
     * network code plus id code form `cardNo` in each 8003 and 1003 request.
     */
    public CardPubBaseInfo cardPubBaseInfo;
    /**
     * 开卡申请环节返回的数据
     */
    public int etcCardActiveId;
    /**
     * Set from the 8003 response together with `etcCardActiveId`, and copied into both 1003
     * requests and the 8004 report so the server can match them to the same application.
     */
    public String tradeNo;

    /**
     * `cardPubBaseInfo` must be loaded here before `onRenlaRo` runs, because every later step
     * dereferences it.
     */
    @Override
    public void onCreatePosted(Bundle arguments) {
        super.onCreatePosted(arguments);
        //获取上个页面传递过来的开卡基本信息
        cardPubBaseInfo = getView().getCardPubBaseInfo();
    }

    @Override
    public void onRenlaRo() {
        //先判断蓝牙是否开启
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            getView().showToast(R.string.toast_open_ble_please);
            return;
        }
        //连接obu
        getView().showLoading("OBU连接中");
        // Reuses an open channel instead of reconnecting. Otherwise it emits whether `connect()`
        // succeeded, and false stops the flow in `onNext` with a toast.
        Observable.create((ObservableOnSubscribe<Boolean>) o -> {
            //判断是否已经连接
            if (CardReaderManager.getInstance().getChannel().isConnected()) {
                o.onNext(true);
            } else {
                CardResponse connect = CardReaderManager.getInstance().getChannel().connect();
                o.onNext(connect.isSuccess());
            }
            o.onComplete();

        }).timeout(20, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<Boolean>() {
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
            public void onNext(@NonNull Boolean aBoolean) {
                if (aBoolean) {
                    //蓝牙连接成功  开始中心数据处理
                    startCenterCardApply();
                } else {
                    getView().dismissLoading();
                    getView().showToast("OBU连接失败，请重试");
                }
            }
        });
    }

    /**
     * 中心接口 开卡申请
     */
    private void startCenterCardApply() {
        // Sends the 8003 application; only its success continues to the card write steps.
        getView().showLoading("开卡申请中");
        EpParam8003 param = new EpParam8003();
        param.carId = getView().getOrder().carId;
        // The card number is a plain string concatenation, e.g. net code "AB" and id code "123"
        // give "AB123". The same expression is repeated in both 1003 requests.
        param.cardNo = cardPubBaseInfo.getCardNetCode() + cardPubBaseInfo.getCardIdCode();
        param.cardVersion = cardPubBaseInfo.getCardVersion();
        param.companyId = getView().getOrder().companyId;
        param.unifiedOrderId = getView().getOrder().unifiedOrderId;
        getEpServiceApi().etcCardActive8003(EpConfig.getIns().getToken(), makeBody(param)).enqueue(new EpCallBack<CardPub8003Res>(getView().getCurrActivity()) {
            @Override
            public void onSuccess(CardPub8003Res res) {
                // The vehicle's plate, user type, colour and type, plus the validity times, are
                // copied into `cardPubBaseInfo`. This happens before `startWriteCardBaseInfo`,
                // which passes that object to `CardCodec.buildCardCommand`.
                VehicleBean vehicle = res.getVehicle();
                cardPubBaseInfo.setStartTime(res.getStartTime());
                cardPubBaseInfo.setEndTime(res.getEndTime());
                cardPubBaseInfo.setPlateNo(vehicle.vehPlate);
                cardPubBaseInfo.setUserType(vehicle.vehUserType);
                cardPubBaseInfo.setPlateColor(vehicle.vehColor);
                cardPubBaseInfo.setVehicleType(vehicle.type);
                tradeNo = res.getTradeNo();
                etcCardActiveId = res.getEtcCardActiveId();
                //执行写入环节
                startWriteCardBaseInfo();
            }

            @Override
            public void onFailure(int errorCode, String error) {
                getView().dismissLoading();
                LogUtil.e("开卡失败 " + errorCode + " " + error);
                // When the server gives no message, the numeric code is shown instead, e.g. code
                // 500 with a null error shows "500".
                sendFailedMsg(error == null ? errorCode + "" : error);
            }
        });
    }

    /**
     * Common terminal failure path: hides the loading indicator and shows the message, leaving the
     * flow stopped at its current step.
     */
    private void sendFailedMsg(String msg) {
        getView().dismissLoading();
        getView().showToast(msg);

    }

    /**
     * 读写卡
     * 卡基本信息写入
     */
    private void startWriteCardBaseInfo() {
        getView().showLoading("卡片信息写入中");
        // First write round. On a worker thread it builds the write payload, selects the master
        // file and then file 1001, and reads a value from the card to send to the server with the
        // payload.
        Observable.create((ObservableOnSubscribe<EpParam1003>) o -> {
            // Built before any file selection, so it depends only on `cardPubBaseInfo` and its
            // data, not on the card's current state.
            String cmd = CardCodec.buildCardCommand(cardPubBaseInfo, cardPubBaseInfo.getData());
            LogUtil.i("写卡命令--->" + cmd);
            //选择主文件
            CardReaderManager.getInstance().getChannel().write(CardChannel.channel, ApduCommand.of("3F00").build());
            //选择文件 1001
            CardReaderManager.getInstance().getChannel().write(CardChannel.channel, ApduCommand.of("1001").build());
            String random = CardCodec.readCardString(CardReaderManager.getInstance().getChannel());
            // `TextUtils.isEmpty` is true for both null and "", so either result from the card
            // ends the round with an `ApiException`, whose message is toasted.
            if (TextUtils.isEmpty(random)) {
                o.onError(new ApiException("卡信息获取失败，请重试"));
            } else {
                EpParam1003 param = new EpParam1003();
                param.carId = getView().getOrder().carId;
                param.companyId = getView().getOrder().companyId;
                param.etcCardActiveId = etcCardActiveId;
                param.tradeNo = tradeNo;
                param.unifiedOrderId = getView().getOrder().unifiedOrderId;
                param.data = cmd;
                param.random = random;
                // Type 15 marks this as the first write round; `startWriteCardUserInfo` sends the
                // same endpoint with type 16.
                param.type = 15;
                param.cardNo = cardPubBaseInfo.getCardNetCode() + cardPubBaseInfo.getCardIdCode();
                param.cardVersion = cardPubBaseInfo.getCardVersion();
                LogUtil.i("写入开卡基本信息 请求加密 " + param.toString());
                o.onNext(param);
            }
            o.onComplete();
        }).timeout(20, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<EpParam1003>() {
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
            public void onNext(@NonNull EpParam1003 param) {
                // Hands the prepared request from the main thread to the network step.
                getCarMac0015(param);

            }
        });
    }

    /**
     * 中心接口 按流水号 获取车主卡mac0
     */
    private void getCarMac0015(EpParam1003 param) {
        // The `data` string in the 1003 response is written to the card unchanged by
        // `writeCardMac`.
        getView().showLoading("正在请求卡片数据");
        getEpServiceApi().etcCardActive1003(EpConfig.getIns().getToken(), makeBody(param))
                .enqueue(new EpCallBack<CardPub1003Res>(getView().getCurrActivity()) {
                    @Override
                    public void onSuccess(CardPub1003Res res) {
                        writeCardMac(res.getData());
                    }

                    @Override
                    public void onFailure(int errorCode, String error) {
                        sendFailedMsg("加密失败，请重试");
                        LogUtil.e("写入开卡基本信息请求加密失败 " + errorCode + " " + error);
                    }
                });
    }


    /**
     * 写入 计算mac(0015)
     */
    private void writeCardMac(String data) {
        getView().showLoading("卡片信息写入中");
        // Writes the server-supplied command and forwards only the success flag; the response body
        // is not inspected.
        Observable.create((ObservableOnSubscribe<Boolean>) o -> {
            CardResponse cardResponse = CardReaderManager.getInstance().getChannel().write(CardChannel.channel, data);
            o.onNext(cardResponse.isSuccess());
            o.onComplete();
        }).subscribeOn(Schedulers.newThread()).timeout(20, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {

                    // This chain has no `TimeoutException` branch, so a 20-second timeout shows
                    // the generic connection-failure toast.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            getView().showToast(e.getMessage());
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }

                    @Override
                    public void onNext(@NonNull Boolean success) {
                        // Only a successful first write leads to the second round; otherwise the
                        // flow ends with a failure toast and no 8004 report.
                        if (success) {
                            //继续执行写卡环节
                            startWriteCardUserInfo();
                        } else {
                            sendFailedMsg("发卡失败，请重试");
                        }
                    }
                });
    }

    /**
     * 卡用户信息写入
     * 读写卡
     */
    private void startWriteCardUserInfo() {
        LogUtil.e("写入开卡用户信息 开始");
        getView().showLoading("卡片信息写入中");
        // Second write round, mirroring the first but selecting file 0016 and sending type 16.
        Observable.create((ObservableOnSubscribe<EpParam1003>) o -> {
            // The payload is built from the order's agent name, id number and id type.
            String data = CardCodec.buildCardHeader(getView().getOrder().companyInfo.agentName, getView().getOrder().companyInfo.agentIdNumber, getView().getOrder().companyInfo.agentIdType);
            //选择主文件
            CardReaderManager.getInstance().getChannel().write(CardChannel.channel, ApduCommand.of("3F00").build());
            //选择文件 0016
            CardReaderManager.getInstance().getChannel().write(CardChannel.channel, ApduCommand.of("0016").build());
            String random = CardCodec.readCardString(CardReaderManager.getInstance().getChannel());
            if (TextUtils.isEmpty(random)) {
                o.onError(new ApiException("卡信息读取失败，请重试"));
            } else {
                EpParam1003 param = new EpParam1003();
                // Type 16 distinguishes this request from the type 15 request of the first round.
                param.type = 16;
                param.carId = getView().getOrder().carId;
                param.companyId = getView().getOrder().companyId;
                param.etcCardActiveId = etcCardActiveId;
                param.tradeNo = tradeNo;
                param.unifiedOrderId = getView().getOrder().unifiedOrderId;
                param.data = data;
                param.random = random;
                param.cardNo = cardPubBaseInfo.getCardNetCode() + cardPubBaseInfo.getCardIdCode();
                param.cardVersion = cardPubBaseInfo.getCardVersion();
                LogUtil.e("写入开卡用户信息请求加密 " + param.toString());
                o.onNext(param);
            }
            o.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultObserver<EpParam1003>() {
            @Override
            public void onError(@NonNull Throwable e) {
                getView().dismissLoading();
                if (e instanceof ApiException) {
                    sendFailedMsg(e.getMessage());
                } else {
                    getView().showToast("OBU连接失败，请重试");
                }
            }

            @Override
            public void onNext(@NonNull EpParam1003 param) {
                // The 1003 call is made directly from `onNext`. Its response goes to
                // `writeCardMac2` rather than `writeCardMac`, which makes the 8004 report depend
                // on the outcome of this write.
                getEpServiceApi().etcCardActive1003(EpConfig.getIns().getToken(), makeBody(param))
                        .enqueue(new EpCallBack<CardPub1003Res>(getView().getCurrActivity()) {
                            @Override
                            public void onSuccess(CardPub1003Res res) {
                                writeCardMac2(res.getData());
                            }

                            @Override
                            public void onFailure(int errorCode, String error) {
                                sendFailedMsg("加密失败，请重试");
                                LogUtil.e("写入开卡基本信息请求加密失败 " + errorCode + " " + error);
                            }
                        });
            }
        });
    }

    /**
     * 写入 mac2
     */
    private void writeCardMac2(String mac2Data) {
        getView().showLoading("卡片信息写入中");
        // Only a null response is treated as an error. A non-null response is forwarded whether or
        // not it succeeded, so `onNext` can choose between confirming and reverting.
        Observable.create((ObservableOnSubscribe<CardResponse>) o -> {
            LogUtil.e("写入开卡用户信息 开始写卡 " + mac2Data);
            CardResponse cardResponse = CardReaderManager.getInstance().getChannel().write(CardChannel.channel, mac2Data);
            if (cardResponse != null) {
                o.onNext(cardResponse);
            } else {
                o.onError(new ApiException("卡信息写入失败，请重试"));
            }
            o.onComplete();
        }).subscribeOn(Schedulers.newThread()).timeout(20, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<CardResponse>() {

                    // Every error ends through `sendFailedMsg`. A timeout or other non-API error
                    // shows "获取数据失败" and sends no 8004 report.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (e instanceof ApiException) {
                            sendFailedMsg(e.getMessage());
                        } else {
                            sendFailedMsg("获取数据失败，请重试");
                        }
                    }

                    @Override
                    public void onNext(@NonNull CardResponse cardResponse) {
                        LogUtil.i("写入开卡用户信息 写卡完成 " + cardResponse.toString());
                        // This is the only place that calls either 8004 report. It sends OK after
                        // a successful second write and FAIL after a failed one.
                        if (cardResponse.isSuccess()) {
                            //写入成功，执行确认环节
                            LogUtil.i("写入开卡用户信息 写卡成功 " + mac2Data);
                            confirmCardPubSuccess();
                        } else {
                            //写入失败 回滚函数
                            revert();
                        }
                    }
                });
    }

    /**
     * 8004(信息上报结果回传)
     * 回滚函数 返回失败结果
     */
    private void revert() {
        // Whichever way the report goes, the user sees a failure toast. The text differs so it
        // shows whether the FAIL report reached the server.
        getView().showLoading("开卡结果上报中");
        EpParam8004 param = new EpParam8004();
        param.carId = getView().getOrder().carId;
        // Both 8004 requests send the same `cardType`; only `oprState` differs between them.
        param.cardType = 23;
        param.companyId = getView().getOrder().companyId;
        param.etcCardActiveId = etcCardActiveId;
        param.oprState = OPR_STATE_FAIL;
        param.tradeNo = tradeNo;
        param.unifiedOrderId = getView().getOrder().unifiedOrderId;
        getEpServiceApi().etcCardActive8004(EpConfig.getIns().getToken(), makeBody(param))
                .enqueue(new EpNoDataCallBack(getView().getCurrActivity()) {
                    @Override
                    public void onSuccess(String body) {
                        LogUtil.e("回滚成功 ");
                        sendFailedMsg("开卡失败，请重试");
                    }

                    @Override
                    public void onFailure(int errorCode, String error) {
                        LogUtil.e("回滚失败 " + errorCode + " " + error);
                        sendFailedMsg("开卡确认上报操作失败，请重试");
                    }
                });
    }

    /**
     * 8004(信息上报结果回传)
     * 确认结果(成功)
     */
    private void confirmCardPubSuccess() {
        // Reports OK for the card just written. Only a successful reply leads to the success
        // dialog; a failed reply ends with a failure toast.
        LogUtil.i("确认开卡开始 ");
        getView().showLoading("开卡结果上报中");
        EpParam8004 param = new EpParam8004();
        param.carId = getView().getOrder().carId;
        param.companyId = getView().getOrder().companyId;
        param.unifiedOrderId = getView().getOrder().unifiedOrderId;
        param.etcCardActiveId = etcCardActiveId;
        param.oprState = OPR_STATE_OK;
        param.tradeNo = tradeNo;
        param.cardType = 23;
        getEpServiceApi().etcCardActive8004(EpConfig.getIns().getToken(), makeBody(param))
                .enqueue(new EpNoDataCallBack(getView().getCurrActivity()) {
                    @Override
                    public void onSuccess(String body) {
                        // The loading indicator is hidden first, so the dialog is not covered by
                        // it.
                        getView().dismissLoading();
                        //发卡成功
                        showSuccessDialog();
                    }

                    @Override
                    public void onFailure(int errorCode, String error) {
                        LogUtil.e("开卡失败 " + errorCode + " " + error);
                        sendFailedMsg("开卡失败，请重试");
                    }
                });
    }

    /**
     * 发卡结果上报时提示
     */
    private void showSuccessDialog() {
        // The disconnect runs on its own thread so channel I/O does not block the main thread. The
        // dialog is shown without waiting for it.
        new Thread(() -> {
            //最后断开连接
            CardReaderManager.getInstance().getChannel().disconnect();
        }).start();
        //发卡成功
        MessageDialog messageDialog = new MessageDialog(getView().getCurrActivity());
        messageDialog.setTitle("发行成功");
        messageDialog.setContent("卡片发行成功，是否继续发行OBU？");
        messageDialog.setShowCancel(true);
        messageDialog.setCancelText("返回");
        // "返回" closes the dialog and finishes the activity, ending the flow.
        messageDialog.setCancelListener(view -> {
            messageDialog.dismiss();
            getView().getCurrActivity().finish();
        });
        messageDialog.setSureText("发行OBU");
        // "发行OBU" passes the order as JSON under "order" and the pubobu action value under
        // "action" to the OBU connect screen. It then finishes this activity so back navigation
        // does not return to the issued card.
        messageDialog.setSureListener(view -> {
            messageDialog.dismiss();
            Intent intent = new Intent(getView().getCurrActivity(), EpObuConnectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("order", JsonUtils.toJson(getView().getOrder()));
            bundle.putInt("action", EpActionEnum.pubobu.getValue());
            intent.putExtras(bundle);
            getView().getCurrActivity().startActivity(intent);
            getView().getCurrActivity().finish();
        });
        messageDialog.setShowMiddle(false);
        // With touch-outside and back-cancel both disabled, the dialog can only be left through
        // one of its two buttons.
        messageDialog.setTouchable(false);
        messageDialog.setCancelable(false);
        messageDialog.create();
        messageDialog.show();
    }

    @Override
    public void submitRenlaRoFail(String msg) {
        getView().showLoading("正在上报发卡失败结果");
        EpParam8002 param = new EpParam8002();
        param.description = msg;
        param.state = 5;//状态 5：失败
        param.unifiedOrderId = getView().getOrder().unifiedOrderId;
        getEpServiceApi().etcCardActive8002(EpConfig.getIns().getToken(), makeBody(param)).enqueue(new EpNoDataCallBack(getView().getCurrActivity()) {
            @Override
            public void onSuccess(String body) {
                LogUtil.e("发卡失败上报成功：" + body);
                getView().dismissFailDialog();
                showReportFailSuccess();

            }

            @Override
            public void onFailure(int errorCode, String error) {
                getView().dismissLoading();
                // The server error is appended after the prefix, e.g. "timeout" gives
                // "提交失败：timeout". A null error is appended as the text "null" by string
                // concatenation.
                sendFailedMsg("提交失败：" + error);
            }
        });
    }

    /**
     * 告诉用户 已经上报
     */
    private void showReportFailSuccess() {
        // Single-button, non-cancelable dialog; its only action closes the dialog and finishes the
        // activity.
        MessageDialog messageDialog = new MessageDialog(getView().getCurrActivity());
        messageDialog.setTitle("上报成功");
        messageDialog.setContent("发卡失败上报成功，是否返回订单列表界面？");
        messageDialog.setCancelable(false);
        messageDialog.setTouchable(false);
        messageDialog.setShowCancel(false);
        messageDialog.setIconRes(0);
        messageDialog.setSureText("确定");
        messageDialog.setSureListener(view -> {
            messageDialog.dismiss();
            getView().getCurrActivity().finish();
        });
        messageDialog.create();
        messageDialog.show();
    }
}
