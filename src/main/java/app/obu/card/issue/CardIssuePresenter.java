/*
 * Runs a card exchange or reissue on an OBU card, as a chain of steps where each success handler
 * starts the next step. onResult checks that Bluetooth is on and that the vehicle qualifies, then
 * connectObu checks the reader. Two file writes follow, each the same way: select the card files,
 * read a card random, send it to the server as a "1003" request, then transmit the returned
 * command to the card (base info with type "15", then account info with type "16"). issueCard then
 * submits the exchange, with a retry dialog. Any failure dismisses the loading view and shows a
 * toast or a dialog.
 */
package app.obu.card.issue;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.bean.AccountInfoResponse;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.event.ExchangeBean;
import com.wt.sl.sdk.bean.http.req.Param1003;
import com.wt.sl.sdk.bean.http.res.MacRes;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.core.BaseResponse;
import com.wt.sl.sdk.core.net.BaseReq;
import com.wt.sl.sdk.tools.LogUtil;

import app.base.ApiCallback;
import app.base.presenter.BasePresenter;
import app.base.reader.CardChannel;
import app.base.reader.CardReaderManager;
import app.base.reader.CardResponse;
import app.ui.dialog.MessageDialog;
import app.common.ApiException;
import app.common.DateUtils;
import app.common.DefaultObserver;
import app.common.JsonUtils;
import app.common.LoginManager;
import app.common.RequestBodyFactory;
import app.common.VehicleCodes;
import obu.card.codec.ApduCommand;
import obu.card.codec.CardCodec;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CardIssuePresenter extends BasePresenter<ObuIssueContract.ObuIssueView> implements ObuIssueContract.Callback {

    @Override
    public void onResult() {
        // Bluetooth is checked first because every later step talks to the card over the reader
        // channel.
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            getView().showToast(R.string.toast_open_ble_please);
            return;
        }
        VehicleBean vehicleBean = getView().getPubResult().vehicle;
        //1. 验证车辆用户类型
        int vehUserType = vehicleBean.vehUserType;
        // Only these four user-type codes pass. Any other value stops here with a toast, and no
        // connection is tried.
        if (vehUserType != VehicleCodes.NORMAL_CODE && vehUserType != VehicleCodes.TOW_CODE && vehUserType != VehicleCodes.J1_CODE && vehUserType != VehicleCodes.J2_CODE) {
            getView().showToast("车辆用户类型只支持普通车、牵引车和J1/J2集装箱车");
            return;
        }
        //2. 验证车辆类型
        int vehicleType = vehicleBean.type;
        // The vehicle type must fall in one of three closed ranges. For example, type 12 passes
        // the 11..16 check, but type 5 or 17 matches none of them and is rejected.
        boolean isKetche = vehicleType >= 1 && vehicleType <= 4;
        boolean isHuoche = vehicleType >= 11 && vehicleType <= 16;
        boolean isZuoyeche = vehicleType >= 21 && vehicleType <= 26;
        if (!(isKetche || isHuoche || isZuoyeche)) {
            getView().showToast("收费车型只支持客车、货车和作业车");
            return;
        }
        // This is reached only when Bluetooth is on and both vehicle checks pass.
        connectObu();
    }

    /**
     * Counts submission attempts across repeated issueCard calls; it goes up in onStart and is
     * read in onFail. With a failure every time, attempts 1 to 10 each give the retry dialog. The
     * 11th attempt raises it to 11, so that failure shows the limit dialog.
     */
    public int retryCount = 0;

    /**
     * step1 连接OBU
     */
    private void connectObu() {
        getView().showLoading("OBU连接中");
        // The check runs on a new thread. The 20-second timeout turns a silent source into a
        // TimeoutException, which gets its own toast below.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> emitter) {
                // A ready channel emits true and moves on. A channel that isn't ready starts a
                // reconnect without waiting for it and fails at once, so the user must tap again
                // once it is up.
                if (CardReaderManager.getInstance().getChannel().getState().isReady()) {
                    emitter.onNext(true);
                } else {
                    CardReaderManager.getInstance().getChannel().reconnect();
                    emitter.onError(new ApiException("OBU连接失败，请重试"));
                }
                // Once onError has been sent, RxJava ignores this onComplete, so calling it on
                // both branches is harmless.
                emitter.onComplete();
            }
        }).timeout(20, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean isSuccess) {
                        // Runs on the main thread because of observeOn; it starts step 2, which
                        // shows its own progress.
                        writeCardBaseInfo();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        // ApiException messages are written for the user and shown as they are.
                        // Timeouts and other errors get fixed connection texts.
                        if (e instanceof ApiException) {
                            getView().showToast(e.getMessage());
                        } else if (e instanceof TimeoutException) {
                            getView().showToast("OBU连接超时，请重试");
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }
                });
    }

    /**
     * step2 写入基本信息
     */
    private void writeCardBaseInfo() {
        // Fills the view's card info object from the query result before the command is built.
        // This same object goes on to steps 3 to 5, which read its card number and version.
        CardPubBaseInfo cardPubBaseInfo = getView().getCardPubInfo();
        // Dashes are removed from both dates before they are stored on the card info.
        cardPubBaseInfo.setStartTime(DateUtils.removeDashes(getView().getPubResult().startTime));
        cardPubBaseInfo.setEndTime(DateUtils.removeDashes(getView().getPubResult().endTime));
        cardPubBaseInfo.setPlateNo(getView().getPubResult().vehicle.vehPlate);
        cardPubBaseInfo.setUserType(getView().getPubResult().vehicle.vehUserType);
        cardPubBaseInfo.setPlateColor(getView().getPubResult().vehicle.vehColor);
        cardPubBaseInfo.setVehicleType(getView().getPubResult().vehicle.type);
        Observable.create((ObservableOnSubscribe<Param1003>) emitter -> {
            // The write command is built from the filled card info before any card I/O, so the
            // same string goes to the server whatever the card returns.
            String command = CardCodec.buildCardCommand(cardPubBaseInfo, cardPubBaseInfo.getData());
            LogUtil.i("写卡命令--->" + command);
            //1. 选择主目录
            CardReaderManager.getInstance().getChannel().transmit(CardChannel.CONTACTLESS, ApduCommand.select("3F00").build());
            //2. 选择应用
            CardReaderManager.getInstance().getChannel().transmit(CardChannel.CONTACTLESS, ApduCommand.select("1001").build());
            //3. 获取随机数
            String random = CardCodec.readCardString(CardReaderManager.getInstance().getChannel());
            // An empty random means the card read failed. The chain ends with ApiException and no
            // server request is sent.
            if (TextUtils.isEmpty(random)) {
                emitter.onError(new ApiException("卡信息获取失败，请重试"));
            } else {
                //请求二次加密
                Param1003 req = new Param1003();
                req.data = command;
                req.random = random;
                // The type "15" marks this as the base-info request; writeAccountInfo sends the
                // same request shape with "16".
                req.type = "15";
                req.cardNo = cardPubBaseInfo.getCardNo();
                req.cardVersion = cardPubBaseInfo.getCardVersion();
                // The client number and trade number tie the request to the logged-in client and
                // the current trade.
                req.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
                req.tradeNo = getView().getTradeNo();
                LogUtil.i("写入开卡基本信息 请求加密 " + req.toString());
                emitter.onNext(req);
            }
            emitter.onComplete();
        }).timeout(20, TimeUnit.SECONDS).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Param1003>() {
                    @Override
                    public void onNext(@NonNull Param1003 req) {
                        // The built request goes to step 3, along with the card info needed by
                        // steps 4 and 5.
                        requestMacData(req, cardPubBaseInfo);
                    }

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
                });
    }

    /**
     * step5 写入用户信息
     */
    private void writeAccountInfo(CardPubBaseInfo cardPubBaseInfo) {
        // Step 5 does its card reads and its server request in one method, where the base-info
        // path splits them across steps 2 and 3.
        LogUtil.e("写入开卡用户信息 开始");
        getView().showLoading("卡片信息写入中");
        Observable.create((ObservableOnSubscribe<Param1003>) emitter -> {
            String agentName, agentIdNum;
            int agentIdType;
            AccountInfoResponse accountInfo = getView().getPubResult().accountInfo;
            // An ownerType of 1 writes the agent's name and ID to the card. Any other value writes
            // the account holder's name and certificate fields.
            if (accountInfo.ownerType == 1) {
                agentName = accountInfo.agentName;
                agentIdNum = accountInfo.agentIdNum;
                agentIdType = accountInfo.agentIdType;
            } else {
                agentName = accountInfo.accountName;
                agentIdNum = accountInfo.certifiNo;
                agentIdType = accountInfo.certifiType;
            }
            // The header is built from whichever name, ID number and ID type were chosen above,
            // and it becomes the request data.
            String dataHeader = CardCodec.buildCardHeader(agentName, agentIdNum, agentIdType);
            //1. 选择主目录
            CardReaderManager.getInstance().getChannel().transmit(CardChannel.CONTACTLESS, ApduCommand.select("3F00").build());
            //2. 选择0016
            CardReaderManager.getInstance().getChannel().transmit(CardChannel.CONTACTLESS, ApduCommand.select("0016").build());
            //3. 获取随机数
            String random = CardCodec.readCardString(CardReaderManager.getInstance().getChannel());
            // An empty random ends this step with a read-failure message before any network call.
            if (TextUtils.isEmpty(random)) {
                emitter.onError(new ApiException("卡信息读取失败，请重试"));
            } else {
                //请求二次加密
                Param1003 req = new Param1003();
                req.data = dataHeader;
                req.random = random;
                req.type = "16";
                req.cardNo = cardPubBaseInfo.getCardNo();
                req.cardVersion = cardPubBaseInfo.getCardVersion();
                req.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
                req.tradeNo = getView().getTradeNo();
                LogUtil.e("写入开卡用户信息请求加密 " + req.toString());
                emitter.onNext(req);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Param1003>() {
                    @Override
                    public void onNext(@NonNull Param1003 req) {
                        String params = JsonUtils.toJson(req);
                        // This is the same "1003" JSON body as in step 3; only the data, random
                        // and type differ.
                        RequestBody baseReq = RequestBodyFactory.createJsonBodyWithType("1003", params, BaseReq.BusinessCode.HK);
                        getServiceApi().transmitCardInfos(baseReq).enqueue(new ApiCallback() {
                            @Override
                            public void onSuccess(BaseResponse response) {
                                LogUtil.e("写入开卡用户信息 请求加密 返回成功 " + response.toString());
                                // The response's rspData is parsed into MacRes, and its data
                                // string is the command that step 6 sends to the card.
                                MacRes macRes = JsonUtils.fromJson(response.getRspData(), MacRes.class);
                                //写卡
                                writeCardMac2(macRes.data);
                            }

                            @Override
                            public void onError(int code, String message) {
                                getView().dismissLoading();
                                // A message made of digits only is swapped for a generic
                                // write-failure text; any other message is shown as it stands.
                                getView().showToast(TextUtils.isDigitsOnly(message) ? "卡信息写入失败，请重试" : message);
                                LogUtil.e("写入开卡用户信息 请求加密  失败 " + code + " " + message);
                            }
                        });
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            getView().showToast(e.getMessage());
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }
                });
    }

    /**
     * step3 请求二次加密
     */
    private void requestMacData(Param1003 req, CardPubBaseInfo cardPubBaseInfo) {
        // Runs on the main thread from step 2's onNext, and is answered through the enqueue
        // callback.
        getView().showLoading("正在请求卡片数据");
        String params = JsonUtils.toJson(req);
        RequestBody baseReq = RequestBodyFactory.createJsonBodyWithType("1003", params, BaseReq.BusinessCode.HK);
        getServiceApi().transmitCardInfos(baseReq).enqueue(new ApiCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                LogUtil.i(" 写入开卡基本信息 请求加密 返回成功 " + response.toString());
                // The data in the server's reply is passed unchanged to step 4 as the command to
                // send to the card.
                MacRes macRes = JsonUtils.fromJson(response.getRspData(), MacRes.class);
                LogUtil.i(" 写入开卡基本信息 开始写卡 " + macRes.data);
                writeCardData(macRes.data, cardPubBaseInfo);
            }

            @Override
            public void onError(int code, String message) {
                getView().dismissLoading();
                // On failure the server's message is shown as it is, unlike in step 5, which hides
                // digit-only messages.
                getView().showToast(message);
                LogUtil.e("写入开卡基本信息请求加密失败 " + code + " " + message);
            }
        });
    }

    /**
     * step4 将请求成功的二次加密数据写入基本信息文件
     */
    private void writeCardData(String mac, CardPubBaseInfo cardPubBaseInfo) {
        getView().showLoading("卡片信息写入中");
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // The server-supplied command is sent as is over the contactless channel, and the
            // response's isSuccess alone decides the outcome.
            boolean isSuccess = CardReaderManager.getInstance().getChannel().transmit(CardChannel.CONTACTLESS, mac).isSuccess();
            if (isSuccess) {
                emitter.onNext(true);
            } else {
                // A failed write here leaves the card unissued, so the message tells the user to
                // issue again or change the card.
                emitter.onError(new ApiException("卡数据写入失败，发卡无效。请重新发卡或更换卡片后重试"));
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {
                    @Override
                    public void onNext(@NonNull Boolean isSuccess) {
                        // Step 5 runs only after the base-info file has been written.
                        writeAccountInfo(cardPubBaseInfo);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        if (e instanceof ApiException) {
                            // Card write failures open the issue-fail dialog, whose retry starts
                            // over from connectObu. Other errors get a plain connection toast.
                            showIssueFailDialog(e.getMessage());
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }
                });
    }

    /**
     * step6 写卡
     */
    private void writeCardMac2(String mac2) {
        getView().showLoading("卡片信息写入中");
        Observable.create((ObservableOnSubscribe<CardResponse>) emitter -> {
            LogUtil.e("写入开卡用户信息 开始写卡 " + mac2);
            // Sends the step-5 server command to the card; a failed response ends the flow as an
            // invalid issue.
            CardResponse write = CardReaderManager.getInstance().getChannel().transmit(CardChannel.CONTACTLESS, mac2);
            if (write.isSuccess()) {
                emitter.onNext(write);
            } else {
                emitter.onError(new ApiException("账户信息写入失败，发卡无效。请重新发卡或更换卡片后重试"));
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread()).timeout(20, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<CardResponse>() {
                    @Override
                    public void onNext(@NonNull CardResponse response) {
                        LogUtil.i("写入开卡用户信息 写卡完成 " + response.toString());
                        LogUtil.i("写入开卡用户信息 写卡成功 " + mac2);
                        // The card is fully written at this point, so only the server submission
                        // remains.
                        issueCard();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // ApiException goes to the issue-fail dialog without dismissing the
                        // loading view here. Other errors dismiss it and show a toast.
                        if (e instanceof ApiException) {
                            showIssueFailDialog(e.getMessage());
                        } else {
                            getView().dismissLoading();
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }
                });
    }

    /**
     * step7 提交换补卡
     */
    private void issueCard() {
        // Submits the exchange using the order ID, trade number, card number and description taken
        // from the view. The callback's onStart runs once per attempt, which is what keeps
        // retryCount counting attempts.
        CardExchangeApi.submitCardExchange(getView().getOrderId(), getView().getTradeNo(),
                getView().getCardPubInfo().getCardNo(), getView().getExchangeDes(), new CardExchangeApi.ExchangeCallback() {
                    @Override
                    public void onStart(String hint) {
                        retryCount++;
                        getView().showLoading(hint);
                    }

                    @Override
                    public void onSuccess() {
                        getView().dismissLoading();
                        showSuccessDialog();
                    }

                    @Override
                    public void onFail(String errMsg) {
                        getView().dismissLoading();
                        // Up to 10 attempts offer a retry; after that only the limit dialog is
                        // shown.
                        if (retryCount <= 10) {
                            showRetryDialog(errMsg);
                        } else {
                            showRetryLimitDialog();
                        }
                    }
                });
    }

    /**
     * 发卡成功
     */
    private void showSuccessDialog() {
        MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
        dialog.setTitle("换补卡成功");
        dialog.setShowMiddle(false);
        dialog.setShowCancel(false);
        dialog.setSureText("确定");
        dialog.setSureListener(v -> {
            dialog.dismiss();
            // Posts ExchangeBean(true) before finishing the activity, so listeners learn the
            // exchange flow has ended.
            EventBus.getDefault().post(new ExchangeBean(true));
            getView().getCurrActivity().finish();
        });
        dialog.setCancelable(false);
        dialog.setTouchable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * 换补卡提交重试次数达到上限
     */
    private void showRetryLimitDialog() {
        MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
        // Reached once submissions have failed past the limit. It posts the same event as success
        // and closes, with the message pointing the user to the order list.
        dialog.setContent("由于网络问题，换补卡推送失败多次。稍候请在订单列表中重新尝试");
        dialog.setIconRes(R.mipmap.ic_vehicle_query_warning);
        dialog.setShowMiddle(false);
        dialog.setShowCancel(false);
        dialog.setSureText("确定");
        dialog.setSureListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new ExchangeBean(true));
            getView().getCurrActivity().finish();
        });
        dialog.setCancelable(false);
        dialog.setTouchable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * 换补卡提交失败，可重试
     */
    private void showRetryDialog(String errMsg) {
        MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
        dialog.setContent(errMsg);
        dialog.setIconRes(R.mipmap.ic_vehicle_query_warning);
        dialog.setShowMiddle(false);
        dialog.setShowCancel(true);
        dialog.setCancelText("取消");
        dialog.setCancelListener(v -> {
            dialog.dismiss();
            // Cancelling after a failed submission still posts ExchangeBean(true), the same as
            // success and the limit dialog.
            EventBus.getDefault().post(new ExchangeBean(true));
            getView().getCurrActivity().finish();
        });
        dialog.setSureText("重试");
        dialog.setSureListener(v -> {
            dialog.dismiss();
            // Retry runs only the server submission again, because the card writes have already
            // succeeded.
            issueCard();
        });
        dialog.setCancelable(false);
        dialog.setTouchable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * 写入信息失败（发卡无效）
     */
    private void showIssueFailDialog(String errMsg) {
        MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
        dialog.setTitle("发卡失败");
        dialog.setContent(errMsg);
        dialog.setIconRes(R.mipmap.ic_vehicle_query_warning);
        dialog.setShowMiddle(false);
        dialog.setShowCancel(true);
        dialog.setCancelText("取消");
        dialog.setCancelListener(v -> {
            dialog.dismiss();
            // Unlike the submission dialogs, this cancel closes the activity without posting an
            // ExchangeBean.
            getView().getCurrActivity().finish();
        });
        dialog.setSureText("重试");
        dialog.setSureListener(v -> {
            dialog.dismiss();
            // Retry restarts the whole chain from the connection check, so both card files are
            // written again.
            connectObu();
        });
        dialog.setCancelable(false);
        dialog.setTouchable(false);
        dialog.create();
        dialog.show();
    }

}
