/*
 * Issues a card for one order through a Bluetooth card reader: it shows read-only order details,
 * then chains server requests and card writes until the card is confirmed or rolled back, and it
 * can also report and push an issuing failure. Each step is an asynchronous callback or Rx stream
 * that hands its result to the next, mostly through the static trigger helpers, so a successful
 * issue is one forward chain started by onRenlaRo. The steps share cardBaseInfo, loaded in
 * onCreatePosted, and tradeNo, saved from the application response. Failures end in a toast with
 * the loading indicator cleared.
 */
package app.renlaro;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.activity.ObuConnectActivity;
import com.wt.sl.sdk.bean.AccountInfoResponse;
import com.wt.sl.sdk.bean.CardPubBaseInfo;
import com.wt.sl.sdk.bean.InfoPageBean;
import com.wt.sl.sdk.bean.OrderRefreshBean;
import com.wt.sl.sdk.bean.http.req.Param1003;
import com.wt.sl.sdk.bean.http.req.Param8003;
import com.wt.sl.sdk.bean.http.req.Param8004;
import com.wt.sl.sdk.bean.http.req.Param8006;
import com.wt.sl.sdk.bean.http.req.ParamOrderAudit;
import com.wt.sl.sdk.bean.http.res.MacRes;
import com.wt.sl.sdk.bean.http.res.Response8003;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.core.BaseResponse;
import com.wt.sl.sdk.tools.LogUtil;

import app.base.ApiCallback;
import app.base.TransmitCardApi;
import app.base.HttpManager;
import app.base.presenter.BasePresenter;
import app.base.reader.CardChannel;
import app.base.reader.CardReaderManager;
import app.base.reader.CardResponse;
import app.common.ApiException;
import app.common.AppConfig;
import app.common.CertType;
import app.common.ColorOption;
import app.common.JsonUtils;
import app.common.LoginManager;
import app.common.RequestBodyFactory;
import app.common.DefaultObserver;
import app.common.StorageKeys;
import app.common.VehicleCodes;
import app.common.VehicleType;
import obu.card.codec.ApduCommand;
import obu.card.codec.CardCodec;
import obu.card.codec.TextUtil;
import app.ui.dialog.MessageDialog;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter for the issuing screen; the view supplies order id, account, vehicle and card data and
 * receives loading, toast and info-row output. Request order for a successful issue: 8003
 * application, 1003 for base data and its card write, 1003 for user data and its card write, then
 * 8004 confirm. A failed final write sends 8004 as a rollback instead.
 */
public class PublishPresenterImpl extends BasePresenter<RenlaRoContract.RenlaRoView>
        implements RenlaRoContract.RenlaRoPresenter {

    public static final int MODE_WRITE_BASE = 1;
    public static final int MODE_WRITE_USER = 2;

    /**
     * Rows for the read-only info screen, appended by loadInfoPages in display order and handed to
     * the view as one list.
     */
    public final ArrayList<InfoPageBean> infoPages = new ArrayList<>(0);

    /**
     * Card data from the view, assigned in onCreatePosted before loadInfoPages.
     * submitCardApplication later copies start and end time, plate, user type, plate color and
     * vehicle type into it, and both write stages build their commands and card number from it.
     */
    public CardPubBaseInfo cardBaseInfo;
    /**
     * Both dates are yyyy-MM-dd strings written only by setValidityDates; they stay null when the
     * order create time is zero or negative, because that case skips the call.
     */
    public String startDate;
    public String endDate;

    //交易标识符
    public String tradeNo;

    /**
     * Last step of a successful issue, reached after the confirm request succeeds. Both buttons
     * post OrderRefreshBean(true) before leaving, so subscribers to that event can refresh; "返回"
     * only finishes this screen, while "发行OBU" opens ObuConnectActivity with the order id and
     * action code and then finishes.
     */
    public void showSuccessDialog() {
        // The reader disconnect runs on its own thread, so building and showing the dialog does
        // not wait for it and the dialog may appear before the disconnect ends.
        new Thread(() -> {
            CardReaderManager.getInstance().getReader().disconnect();
        }).start();
        MessageDialog dialog = new MessageDialog(getView().getCurrActivity());
        dialog.setTitle("发行成功");
        dialog.setContent("卡片发行成功，是否继续发行OBU？");
        dialog.setShowCancel(true);
        dialog.setCancelText("返回");
        dialog.setCancelListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new OrderRefreshBean(true));
            getView().getCurrActivity().finish();
        });
        dialog.setSureText("发行OBU");
        dialog.setSureListener(v -> {
            dialog.dismiss();
            EventBus.getDefault().post(new OrderRefreshBean(true));
            Bundle bundle = new Bundle();
            // Passes the same getOrderId() value used as the order id elsewhere, along with
            // action code 9, to the next screen.
            bundle.putString("ORDER_ID_KEY", getView().getOrderId());
            bundle.putInt(StorageKeys.KEY_ETC_ACTION_CODE, AppConfig.ETC_ACTION_CODE_PUB_OBU);
            Intent intent = new Intent();
            intent.setClass(getView().getCurrActivity(), ObuConnectActivity.class);
            intent.putExtras(bundle);
            getView().getCurrActivity().startActivity(intent);
            getView().getCurrActivity().finish();
        });
        dialog.setShowMiddle(false);
        dialog.setTouchable(false);
        // setCancelable(false) keeps the back key from closing the dialog, so the user has to pick
        // one of the two buttons.
        dialog.setCancelable(false);
        dialog.create();
        dialog.show();
    }

    /**
     * Reports an issuing failure with reason msg for the current order as request 8002, with the
     * operator taken from LoginManager. On success the flow moves on to the question of pushing
     * the result; on error it clears loading and toasts "提交失败：" followed by the server message.
     */
    @Override
    public void submitRenlaRoFail(String msg) {
        getView().showLoading("正在上报发卡失败结果");
        ParamOrderAudit orderAudit = new ParamOrderAudit();
        orderAudit.setOrderId(getView().getOrderId());
        orderAudit.cardFail(msg);
        orderAudit.setOptBy(LoginManager.getInstance().getOptBy(getView().getCurrActivity()));
        String json = JsonUtils.toJson(orderAudit);
        getServiceApi()
                .transmitCardInfos(RequestBodyFactory.createJsonBody("8002", json))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        LogUtil.e("发卡失败上报成功：" + response.toString());
                        // Success closes the view's fail dialog before the report-success dialog
                        // opens.
                        getView().dismissFailDialog();
                        triggerReportSuccess(PublishPresenterImpl.this);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        getView().dismissLoading();
                        triggerFailedMsg(PublishPresenterImpl.this, "提交失败：" + msg);
                    }
                });
    }

    /**
     * Asked after the failure report succeeded. Cancel posts the refresh event and finishes the
     * screen; confirm starts retryPush.
     */
    private void showReportFailSuccess() {
        MessageDialog messageDialog = new MessageDialog(getView().getCurrActivity());
        messageDialog.setTitle("上报成功");
        messageDialog.setContent("发卡失败上报成功，是否推送发卡失败结果？");
        messageDialog.setCancelable(false);
        messageDialog.setTouchable(false);
        messageDialog.setIconRes(0);
        messageDialog.setCancelListener(v -> {
            messageDialog.dismiss();
            EventBus.getDefault().post(new OrderRefreshBean(true));
            getView().getCurrActivity().finish();
        });
        messageDialog.setSureText("确定");
        messageDialog.setSureListener(v -> {
            messageDialog.dismiss();
            retryPush();
        });
        messageDialog.create();
        messageDialog.show();
    }

    /**
     * Pushes the failure result for the order as request 8006, marked as a non-final push. The
     * outcome routes to showPushSuccessDialog or showPushFailDialog, and the fail dialog can call
     * this method again, so the user may retry any number of times until a push succeeds or they
     * cancel.
     */
    private void retryPush() {
        getView().showLoading("正在推送");
        Param8006 param8006 = new Param8006();
        param8006.orderId = getView().getOrderId();
        param8006.optBy = LoginManager.getInstance().getOptBy(getView().getCurrActivity());
        // optType and isFinalPush are fixed, so every retry sends the same request body.
        param8006.optType = 1;
        param8006.isFinalPush = 0;   //非最终推送
        String json = JsonUtils.toJson(param8006);
        LogUtil.i(json);
        HttpManager.getInstance().getService(TransmitCardApi.class)
                .transmitCardInfos(RequestBodyFactory.createJsonBody("8006", json))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        LogUtil.e("推送结果" + response.toString());
                        getView().dismissLoading();
                        triggerPushSuccess(PublishPresenterImpl.this);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.e("推送结果" + msg);
                        getView().dismissLoading();
                        triggerPushFailure(PublishPresenterImpl.this);
                    }
                });
    }

    /**
     * Shown after a push error; confirm calls retryPush again, cancel posts the refresh event and
     * closes the screen without pushing.
     */
    private void showPushFailDialog() {
        MessageDialog messageDialog = new MessageDialog(getView().getCurrActivity());
        messageDialog.setTitle("推送失败");
        messageDialog.setContent("卡片发行失败推送失败，是否重试？");
        messageDialog.setCancelable(false);
        messageDialog.setTouchable(false);
        messageDialog.setIconRes(0);
        messageDialog.setCancelListener(v -> {
            messageDialog.dismiss();
            EventBus.getDefault().post(new OrderRefreshBean(true));
            getView().getCurrActivity().finish();
        });
        messageDialog.setSureListener(v -> {
            messageDialog.dismiss();
            //继续推送
            retryPush();
        });
        messageDialog.create();
        messageDialog.show();
    }

    /**
     * setShowCancel(false) hides the cancel button, so confirm is the only way out; it posts the
     * refresh event and finishes the activity.
     */
    private void showPushSuccessDialog() {
        MessageDialog messageDialog = new MessageDialog(getView().getCurrActivity());
        messageDialog.setTitle("推送成功");
        messageDialog.setContent("卡片发行失败推送成功");
        messageDialog.setCancelable(false);
        messageDialog.setTouchable(false);
        messageDialog.setShowCancel(false);
        messageDialog.setIconRes(0);
        messageDialog.setSureListener(v -> {
            messageDialog.dismiss();
            EventBus.getDefault().post(new OrderRefreshBean(true));
            getView().getCurrActivity().finish();
        });
        messageDialog.create();
        messageDialog.show();
    }

    /**
     * Undoes the card opening after the final card write reported failure, using the same order id
     * and the tradeNo from that write. Either outcome ends in sendFailedMsg, which clears the
     * loading started here; the text tells the user whether the rollback went through or the
     * report itself failed.
     */
    private void rollbackOpenResult(String tradeNo) {
        getView().showLoading("开卡结果上报中");
        Param8004 req2004 = new Param8004();
        req2004.orderId = getView().getOrderId();
        req2004.tradeNo = tradeNo;
        // oprState 2 marks this 8004 call as the rollback; confirmOpenCard sends 1 with otherwise
        // the same fields.
        req2004.oprState = 2;
        getServiceApi()
                .transmitCardInfos(RequestBodyFactory.createJsonBody("8004", JsonUtils.toJson(req2004)))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        LogUtil.e("回滚成功 " + response.toString());
                        triggerFailedMsg(PublishPresenterImpl.this, "开卡失败，请重试");
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.e("回滚失败 " + code + " " + msg);
                        triggerFailedMsg(PublishPresenterImpl.this, "开卡确认上报操作失败，请重试");
                    }
                });
    }

    /**
     * Confirms the opening once the user-data write succeeded, using the tradeNo carried in that
     * write's Param1003. Only a successful response reaches showSuccessDialog; an error ends with
     * a retry toast through sendFailedMsg.
     */
    private void confirmOpenCard(String tradeNo) {
        LogUtil.i("确认开卡开始 ");
        getView().showLoading("开卡结果上报中");
        Param8004 req2004 = new Param8004();
        req2004.orderId = getView().getOrderId();
        req2004.tradeNo = tradeNo;
        req2004.oprState = 1;
        getServiceApi()
                .transmitCardInfos(RequestBodyFactory.createJsonBody("8004", JsonUtils.toJson(req2004)))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        LogUtil.e(" 开卡成功 " + response.toString());
                        getView().dismissLoading();
                        showSuccessDialog();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.e("开卡失败 " + code + " " + msg);
                        triggerFailedMsg(PublishPresenterImpl.this, "开卡失败，请重试");
                    }
                });
    }

    /**
     * Second write stage, reached after the base-data write succeeded. On a new thread it builds
     * the card header from the owner fields, sends two fixed commands and reads a random string
     * from the card. The server reply to the 1003 request holds the data to write, which goes to
     * writeCardData together with this Param1003 so that its tradeNo reaches confirm or rollback.
     */
    private void startWriteCardUserInfo() {
        LogUtil.e("写入开卡用户信息 开始");
        getView().showLoading("卡片信息写入中");
        Observable.<Param1003>create(emitter -> {
            //0.组装数据
            AccountInfoResponse accountInfoResponse = getView().getAccountInfo();
            String ownerName;
            String ownerIdNo;
            int ownerIdType;
            // ownerType 1 is the branch that loadInfoPages shows with organization and agent
            // sections; here the header then carries the agent's name and id, otherwise the
            // account name and certificate.
            if (accountInfoResponse.ownerType == 1) {
                ownerName = accountInfoResponse.agentName;
                ownerIdNo = accountInfoResponse.agentIdNum;
                ownerIdType = accountInfoResponse.agentIdType;
            } else {
                ownerName = accountInfoResponse.fundAccountName;
                ownerIdNo = accountInfoResponse.certifiNo;
                ownerIdType = accountInfoResponse.certifiType;
            }
            String cardData = CardCodec.buildCardHeader(ownerName, ownerIdNo, ownerIdType);
            CardReaderManager.getInstance().getReader().transmit(CardChannel.DEFAULT, ApduCommand.fromHex("3F00").toBytes());
            CardReaderManager.getInstance().getReader().transmit(CardChannel.DEFAULT, ApduCommand.fromHex("0016").toBytes());
            String random = CardCodec.readCardString(CardReaderManager.getInstance().getReader());
            // An empty random means the read failed: the stream errors with an ApiException and no
            // request is sent. The onComplete call after onError is ignored by the emitter, so the
            // observer sees only the error.
            if (TextUtils.isEmpty(random)) {
                emitter.onError(new ApiException("卡信息读取失败，请重试"));
            } else {
                Param1003 param = new Param1003();
                param.data = cardData;
                param.random = random;
                // Type "16" marks the user-data request; the base stage sends "15" with the same
                // other fields, and this stage's server answer goes to writeCardData instead of
                // writeCardMac.
                param.type = "16";
                // The card number is the net code and id code joined with no separator, the same
                // form the application request and the base stage send.
                param.cardNo = cardBaseInfo.getCardNetCode() + cardBaseInfo.getCardIdCode();
                param.cardVersion = cardBaseInfo.getCardVersion();
                param.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
                param.tradeNo = tradeNo;
                LogUtil.e("写入开卡用户信息请求加密 " + param.toString());
                emitter.onNext(param);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Param1003>() {

                    // Runs on the main thread because of observeOn, so the 1003 request and its
                    // callbacks start from there.
                    @Override
                    public void onNext(@NonNull Param1003 param) {
                        String request = JsonUtils.toJson(param);
                        getServiceApi()
                                .transmitCardInfos(RequestBodyFactory.createJsonBody("1003", request))
                                .enqueue(new ApiCallback() {
                                    @Override
                                    public void onSuccess(BaseResponse response) {
                                        LogUtil.e("写入开卡用户信息 请求加密 返回成功 " + response.toString());
                                        // A blank rspData counts as failure even though the call
                                        // succeeded, since there is no data to write.
                                        if (TextUtil.isBlank(response.getRspData())) {
                                            triggerFailedMsg(PublishPresenterImpl.this, "数据获取失败，请重试");
                                            return;
                                        }
                                        MacRes macRes = JsonUtils.fromJson(response.getRspData(), MacRes.class);
                                        triggerWriteCardData(PublishPresenterImpl.this, macRes.data, param);
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        // Server messages made only of digits, such as "500", are
                                        // replaced by a generic write-failed text; any other
                                        // message is shown as it is.
                                        triggerFailedMsg(PublishPresenterImpl.this,
                                                TextUtils.isDigitsOnly(msg) ? "卡信息写入失败，请重试" : msg);
                                        LogUtil.e("写入开卡用户信息 请求加密 "
                                                + " 失败 " + code + " " + msg);

                                    }
                                });
                    }

                    // An ApiException carries the random-read failure and its message goes through
                    // sendFailedMsg; any other throwable shows the connection toast.
                    @Override
                    public void onError(@NonNull Throwable t) {
                        getView().dismissLoading();
                        if (t instanceof ApiException) {
                            triggerFailedMsg(PublishPresenterImpl.this, t.getMessage());
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }
                });
    }

    /**
     * Writes the server-returned base data to the card on a new thread with a 20-second limit. A
     * successful reader response moves on to the user-data stage; an unsuccessful one ends with
     * "发卡失败". Errors other than ApiException, including the timeout, show the generic connection
     * toast.
     */
    private void writeCardMac(String cardData) {
        getView().showLoading("卡片信息写入中");
        Observable.<Boolean>create(emitter -> {
            // The data string is sent as given, and only isSuccess of the reply is used to pick
            // the next step.
            CardResponse resp = CardReaderManager.getInstance().getReader().transmit(CardChannel.DEFAULT, cardData);
            emitter.onNext(resp.isSuccess());
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {

                    @Override
                    public void onNext(@NonNull Boolean success) {
                        if (success) {
                            triggerWriteUserInfo(PublishPresenterImpl.this);
                        } else {
                            triggerFailedMsg(PublishPresenterImpl.this, "发卡失败，请重试");
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable t) {
                        getView().dismissLoading();
                        if (t instanceof ApiException) {
                            getView().showToast(t.getMessage());
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }
                });
    }

    /**
     * First write stage, started after the application succeeds. On a new thread it builds the
     * write command from cardBaseInfo, sends two fixed commands and reads a random string; with a
     * non-empty random it emits a Param1003 of type "15" carrying the saved tradeNo, and
     * requestCardData asks the server for the data to write.
     */
    private void startWriteCardBaseInfo() {
        getView().showLoading("卡片信息写入中");
        Observable.<Param1003>create(emitter -> {
            // The command is built before any reader traffic, from cardBaseInfo as already updated
            // with the application response's times and vehicle fields.
            String cardData = CardCodec.buildCardCommand(cardBaseInfo, cardBaseInfo.getData());
            LogUtil.i("写卡命令--->" + cardData);
            CardReaderManager.getInstance().getReader().transmit(CardChannel.DEFAULT, ApduCommand.fromHex("3F00").toBytes());
            CardReaderManager.getInstance().getReader().transmit(CardChannel.DEFAULT, ApduCommand.fromHex("1001").toBytes());
            String random = CardCodec.readCardString(CardReaderManager.getInstance().getReader());
            if (TextUtils.isEmpty(random)) {
                emitter.onError(new ApiException("卡信息获取失败，请重试"));
            } else {
                Param1003 param = new Param1003();
                param.data = cardData;
                param.random = random;
                param.type = "15";
                param.cardNo = cardBaseInfo.getCardNetCode() + cardBaseInfo.getCardIdCode();
                param.cardVersion = cardBaseInfo.getCardVersion();
                param.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
                param.tradeNo = tradeNo;
                LogUtil.i("写入开卡基本信息 请求加密 " + param.toString());
                emitter.onNext(param);
            }
            emitter.onComplete();
        })
                .timeout(20, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Param1003>() {
                    @Override
                    public void onNext(@NonNull Param1003 param1003) {
                        // The 1003 request itself is sent by requestCardData, which also changes
                        // the loading text.
                        triggerRequestCardData(PublishPresenterImpl.this, param1003);
                    }

                    @Override
                    public void onError(@NonNull Throwable t) {
                        getView().dismissLoading();
                        // The 20-second timeout covers the whole create block, so a reader that
                        // never answers ends here as a TimeoutException and shows "OBU连接超时".
                        if (t instanceof ApiException) {
                            getView().showToast(t.getMessage());
                        } else if (t instanceof TimeoutException) {
                            getView().showToast("OBU连接超时，请重试");
                        } else {
                            getView().showToast("OBU连接失败，请重试");
                        }
                    }
                });
    }

    /**
     * Fills startDate and endDate from a time in milliseconds, formatted as yyyy-MM-dd in the
     * device's default time zone, with the end ten calendar years later. A start on some day of
     * year Y gives an end on the same day of year Y+10; a leap-day start ends on the 28th of
     * February, because Calendar.add clamps the day to the length of the target month.
     */
    private void setValidityDates(long currentTime) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(currentTime);
        startDate = simpleDateFormat.format(instance.getTime());
        instance.add(Calendar.YEAR, 10);
        endDate = simpleDateFormat.format(instance.getTime());
    }

    /**
     * Builds the read-only rows, returning with nothing shown if the account or vehicle is null,
     * after clearing the loading indicator. Order: a vehicle title with four rows, an owner
     * section, a card title with number and type, optional start and end dates, then a fixed "10年"
     * validity row. For ownerType 1 the owner section holds 14 entries, otherwise 5, so a person
     * order with a known create time ends with 16 entries.
     */
    private void loadInfoPages() {
        getView().dismissLoading();
        AccountInfoResponse response = getView().getAccountInfo();
        VehicleBean vehicle = getView().getVehicle();
        if (response == null || vehicle == null) {
            return;
        }
        InfoPageBean bean = new InfoPageBean(InfoPageBean.TYPE_TITLE);
        bean.setTitle("车牌信息");
        InfoPageBean pageBean = new InfoPageBean(InfoPageBean.TYPE_INPUT);
        pageBean.setTitle("车牌颜色");
        // Codes go through the lookup helpers ColorOption, VehicleType and VehicleCodes, so each
        // row shows a name, not the raw number.
        pageBean.setInputText(ColorOption.nameOf(vehicle.vehColor));
        pageBean.setEditable(false);
        InfoPageBean infoPageBean = new InfoPageBean(InfoPageBean.TYPE_INPUT);
        infoPageBean.setTitle("车牌号码");
        infoPageBean.setInputText(vehicle.vehPlate);
        infoPageBean.setEditable(false);
        InfoPageBean infoPageBean2 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
        infoPageBean2.setTitle("车型");
        int vehicleType = vehicle.type;

        infoPageBean2.setInputText(VehicleType.nameOf(vehicleType));
        infoPageBean2.setEditable(false);
        InfoPageBean pageBean1 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
        pageBean1.setTitle("车辆用户类型");
        pageBean1.setInputText(VehicleCodes.getName(vehicle.vehUserType));
        pageBean1.setEditable(false);
        infoPages.add(bean);
        infoPages.add(pageBean);
        infoPages.add(infoPageBean);
        infoPages.add(infoPageBean2);
        infoPages.add(pageBean1);
        // ownerType 1 adds an organization title with eight rows and an agent title with four
        // rows; every other value gets a person title with four rows.
        if (response.ownerType == 1) {
            InfoPageBean pageBean2 = new InfoPageBean(InfoPageBean.TYPE_TITLE);
            pageBean2.setTitle("单位信息");
            infoPages.add(pageBean2);
            InfoPageBean pageBean3 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            pageBean3.setTitle("单位名称");
            pageBean3.setInputText(response.accountName);
            pageBean3.setEditable(false);
            infoPages.add(pageBean3);
            InfoPageBean pageBean4 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            pageBean4.setTitle("单位证件类型");
            pageBean4.setInputText(CertType.getNameByCode(response.certifiType));
            pageBean4.setEditable(false);
            infoPages.add(pageBean4);
            InfoPageBean infoPageBean4 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            infoPageBean4.setTitle("单位证件号码");
            infoPageBean4.setInputText(response.certifiNo);
            infoPageBean4.setEditable(false);
            infoPages.add(infoPageBean4);
            InfoPageBean infoPageBean5 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            infoPageBean5.setTitle("单位开户行");
            infoPageBean5.setInputText(response.bank);
            infoPageBean5.setEditable(false);
            infoPages.add(infoPageBean5);
            InfoPageBean infoPageBean6 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            infoPageBean6.setTitle("单位开户行地址");
            infoPageBean6.setInputText(response.bankAddr);
            infoPageBean6.setEditable(false);
            infoPages.add(infoPageBean6);
            InfoPageBean infoPageBean7 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            infoPageBean7.setTitle("单位开户行账号");
            infoPageBean7.setInputText(response.bankAccount);
            infoPageBean7.setEditable(false);
            infoPages.add(infoPageBean7);
            InfoPageBean infoPageBean8 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            infoPageBean8.setTitle("纳税人识别号");
            infoPageBean8.setInputText(response.taxpayerCode);
            infoPageBean8.setEditable(false);
            infoPages.add(infoPageBean8);
            InfoPageBean infoPageBean9 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            infoPageBean9.setTitle("部门/分支机构");
            // An empty or null department is shown as "本部".
            String department = TextUtils.isEmpty(response.department) ? "本部" : response.department;
            infoPageBean9.setInputText(department);
            infoPageBean9.setEditable(false);
            infoPages.add(infoPageBean9);
            InfoPageBean infoPageBean10 = new InfoPageBean(InfoPageBean.TYPE_TITLE);
            infoPageBean10.setTitle("经办人信息");
            infoPages.add(infoPageBean10);
            InfoPageBean infoPageBean11 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            infoPageBean11.setTitle("经办人姓名");
            infoPageBean11.setInputText(response.agentName);
            infoPageBean11.setEditable(false);
            infoPages.add(infoPageBean11);
            InfoPageBean infoPageBean12 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            infoPageBean12.setTitle("手机号");
            infoPageBean12.setInputText(response.mobile);
            infoPageBean12.setEditable(false);
            infoPages.add(infoPageBean12);
            InfoPageBean infoPageBean13 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            infoPageBean13.setTitle("经办人证件类型");
            infoPageBean13.setInputText(CertType.getNameByCode(response.agentIdType));
            infoPageBean13.setEditable(false);
            infoPages.add(infoPageBean13);
            InfoPageBean infoPageBean14 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            infoPageBean14.setTitle("经办人证件号码");
            infoPageBean14.setInputText(response.agentIdNum);
            infoPageBean14.setEditable(false);
            infoPages.add(infoPageBean14);
        } else {
            InfoPageBean personTitle = new InfoPageBean(InfoPageBean.TYPE_TITLE);
            personTitle.setTitle("个人信息");
            infoPages.add(personTitle);
            InfoPageBean personName = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            personName.setTitle("姓名");
            personName.setInputText(response.fundAccountName);
            personName.setEditable(false);
            infoPages.add(personName);

            InfoPageBean personPhonePage = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            personPhonePage.setTitle("手机号");
            personPhonePage.setInputText(response.mobile);
            personPhonePage.setEditable(false);
            infoPages.add(personPhonePage);

            InfoPageBean certTypePage = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            certTypePage.setTitle("证件类型");
            certTypePage.setInputText(CertType.getNameByCode(response.certifiType));
            certTypePage.setEditable(false);
            infoPages.add(certTypePage);
            InfoPageBean idNumPage = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            idNumPage.setTitle("证件号码");
            idNumPage.setInputText(response.certifiNo);
            idNumPage.setEditable(false);
            infoPages.add(idNumPage);
        }
        InfoPageBean infoPageBean28 = new InfoPageBean(InfoPageBean.TYPE_TITLE);
        infoPageBean28.setTitle("卡信息");
        infoPages.add(infoPageBean28);
        InfoPageBean infoPageBean29 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
        infoPageBean29.setTitle("卡号");
        infoPageBean29.setInputText(cardBaseInfo.getCardNo());
        infoPageBean29.setEditable(false);
        infoPages.add(infoPageBean29);
        InfoPageBean infoPageBean30 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
        infoPageBean30.setTitle("卡类型");
        infoPageBean30.setInputText(cardBaseInfo.getCardTypeString());
        infoPageBean30.setEditable(false);
        infoPages.add(infoPageBean30);
        InfoPageBean startTimePage = null;
        InfoPageBean endTimePage = null;
        // The order create time drives the dates: zero or less skips setValidityDates and both
        // date rows, while the "10年" row is added either way.
        long currentTime = getView().getOrderCreateTime();
        if (currentTime > 0) {
            setValidityDates(currentTime);
            startTimePage = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            startTimePage.setTitle("启用日期");
            startTimePage.setInputText(startDate);
            startTimePage.setEditable(false);
            endTimePage = new InfoPageBean(InfoPageBean.TYPE_INPUT);
            endTimePage.setTitle("到期日期");
            endTimePage.setInputText(endDate);
            endTimePage.setEditable(false);
        }
        InfoPageBean infoPageBean31 = new InfoPageBean(InfoPageBean.TYPE_INPUT);
        infoPageBean31.setTitle("有效日期");
        infoPageBean31.setInputText("10年");
        infoPageBean31.setEditable(false);
        // The date rows are held back and added here so they sit after the card type row and
        // before the validity row.
        if (startTimePage != null) {
            infoPages.add(startTimePage);
            infoPages.add(endTimePage);
        }
        infoPages.add(infoPageBean31);
        getView().showInfoPages(infoPages);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * cardBaseInfo has to be assigned before loadInfoPages, because the card rows read its number
     * and type, and every issuing step reads it later.
     */
    @Override
    public void onCreatePosted(Bundle savedInstanceState) {
        super.onCreatePosted(savedInstanceState);
        cardBaseInfo = getView().getCardPubBaseInfo();
        loadInfoPages();
    }


    /**
     * Applies to open the card as request 8003 with client number, order id, operator, card number
     * and card version. The response supplies start time, end time and tradeNo; these and the
     * vehicle's fields are stored before the base-data stage starts, because that stage builds its
     * write command from cardBaseInfo and sends tradeNo.
     */
    private void submitCardApplication(String orderId) {
        getView().showLoading("开卡申请中");
        Param8003 req2003 = new Param8003();
        req2003.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
        req2003.orderId = orderId;
        req2003.optBy = LoginManager.getInstance().getOptBy(getView().getCurrActivity());
        req2003.cardNo = cardBaseInfo.getCardNetCode() + cardBaseInfo.getCardIdCode();
        req2003.cardVersion = cardBaseInfo.getCardVersion();
        String json = JsonUtils.toJson(req2003);
        LogUtil.e("开卡申请 " + json);
        getServiceApi()
                .transmitCardInfos(RequestBodyFactory.createJsonBody("8003", json))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        LogUtil.i("开卡成功 " + baseResponse.toString());
                        // A blank rspData cannot be parsed into Response8003, so it counts as
                        // failure and no card write starts.
                        if (TextUtil.isBlank(baseResponse.getRspData())) {
                            triggerFailedMsg(PublishPresenterImpl.this, "发卡失败，请重试。");
                            return;
                        }
                        Response8003 response = JsonUtils.fromJson(baseResponse.getRspData(), Response8003.class);
                        // The vehicle from the view supplies plate, user type, plate color and
                        // type for the card, next to the server's start and end time.
                        VehicleBean vehicle = getView().getVehicle();
                        //更新卡信息
                        getCardBaseInfo(PublishPresenterImpl.this).setStartTime(response.startTime);
                        getCardBaseInfo(PublishPresenterImpl.this).setEndTime(response.endTime);
                        getCardBaseInfo(PublishPresenterImpl.this).setPlateNo(vehicle.vehPlate);
                        getCardBaseInfo(PublishPresenterImpl.this).setUserType(vehicle.vehUserType);
                        getCardBaseInfo(PublishPresenterImpl.this).setPlateColor(vehicle.vehColor);
                        getCardBaseInfo(PublishPresenterImpl.this).setVehicleType(vehicle.type);
                        //保存tradeNo
                        setTradeNo(PublishPresenterImpl.this, response.tradeNo);
                        //开卡
                        triggerWriteBaseInfo(PublishPresenterImpl.this);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        getView().dismissLoading();
                        LogUtil.e("开卡失败 " + code + " " + msg);
                        // With a null message the numeric code is shown instead; code 404, for
                        // example, displays as "404".
                        triggerFailedMsg(PublishPresenterImpl.this, msg == null ? (code + "") : msg);
                    }
                });
    }

    /**
     * Final write: sends the server-returned user data to the card on a new thread within 20
     * seconds. A null reader response becomes an ApiException; a response that fails isSuccess
     * leads to rollback and a successful one to confirm, both with the tradeNo from param1003.
     */
    private void writeCardData(String cardData, Param1003 param1003) {
        getView().showLoading("卡片信息写入中");
        Observable.<CardResponse>create(emitter -> {
            LogUtil.e("写入开卡用户信息 开始写卡 " + cardData);
            CardResponse cardResponse = CardReaderManager.getInstance().getReader().transmit(CardChannel.DEFAULT, cardData);
            if (cardResponse == null) {
                emitter.onError(new ApiException("卡信息写入失败，请重试"));
            } else {
                emitter.onNext(cardResponse);
            }
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.newThread())
                .timeout(20, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<CardResponse>() {
                    @Override
                    public void onNext(@NonNull CardResponse cardResponse) {
                        LogUtil.i("写入开卡用户信息 写卡完成 " + cardResponse.toString());
                        if (cardResponse.isSuccess()) {
                            LogUtil.i("写入开卡用户信息 写卡成功 " + cardData);
                            //确认开卡
                            triggerConfirmOpen(PublishPresenterImpl.this, param1003.tradeNo);
                        } else {
                            //回滚
                            triggerRollbackOpen(PublishPresenterImpl.this, param1003.tradeNo);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable t) {
                        // Both branches go through sendFailedMsg, which also clears the loading
                        // indicator; throwables other than ApiException, including the timeout,
                        // show "获取数据失败".
                        if (t instanceof ApiException) {
                            triggerFailedMsg(PublishPresenterImpl.this, t.getMessage());
                        } else {
                            triggerFailedMsg(PublishPresenterImpl.this, "获取数据失败，请重试");
                        }
                    }
                });
    }


    /**
     * Starts issuing. Checks run in order and each stops with a toast: Bluetooth must be on, the
     * vehicle user type must be one of four VehicleCodes values, and the vehicle type must fall in
     * 1–4, 11–16 or 21–26. It then connects the reader on a new thread with a 20-second timeout
     * and, on success, starts the application request.
     */
    @Override
    public void onRenlaRo() {
        //0.判断蓝牙开关
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            getView().showToast(R.string.toast_open_ble_please);
            return;
        }
        //判断车辆用户类型
        VehicleBean vehicle = getView().getVehicle();
        if (!(vehicle.vehUserType == VehicleCodes.NORMAL_CODE || vehicle.vehUserType == VehicleCodes.TOW_CODE ||
                vehicle.vehUserType == VehicleCodes.J1_CODE || vehicle.vehUserType == VehicleCodes.J2_CODE)) {
            getView().showToast("车辆用户类型只支持普通车和牵引车");
            return;
        }
        //判断车型
        int type = vehicle.type;
        // && binds tighter than ||, so this reads as three ranges: type 3 or 14 passes, while 5,
        // 10, 17 or 20 fails.
        boolean support = type >= 1 && 4 >= type
                || type >= 11 && 16 >= type
                || type >= 21 && 26 >= type;
        if (!support) {
            getView().showToast("收费车型只支持客车、货车和作业车");
            return;
        }
        //1.连接蓝牙
        getView().showLoading("OBU连接中");
        Observable.<Boolean>create(emitter -> {
            // An existing connection is reused and reported as true without calling connect again.
            if (CardReaderManager.getInstance().getReader().isConnected()) {
                //已经连接
                emitter.onNext(true);
            } else {
                // connect runs on the thread chosen by subscribeOn, and its isSuccess becomes the
                // emitted value.
                emitter.onNext(CardReaderManager.getInstance().getReader().connect().isSuccess());
            }
            emitter.onComplete();
        })
                .timeout(20, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {
                               @Override
                               public void onNext(@NonNull Boolean connected) {
                                   // A false result stops here with a toast; only true goes on to
                                   // the application request.
                                   if (connected) {
                                       // The value from getOrderId() is what every request in
                                       // this class sends as the order id.
                                       triggerApplyCard(PublishPresenterImpl.this, getView().getOrderId());
                                   } else {
                                       getView().dismissLoading();
                                       getView().showToast("OBU连接失败，请重试");
                                   }
                               }

                               @Override
                               public void onError(@NonNull Throwable t) {
                                   getView().dismissLoading();
                                   if (t instanceof ApiException) {
                                       getView().showToast(t.getMessage());
                                   } else if (t instanceof TimeoutException) {
                                       getView().showToast("OBU连接超时，请重试");
                                   } else {
                                       getView().showToast("OBU连接失败，请重试");
                                   }
                               }
                           }
                );
    }


    /**
     * Sends the base-stage Param1003 as request 1003 and passes the returned MacRes.data to
     * writeCardMac. A blank rspData or an error ends the flow with a toast; on error the text is
     * fixed and the server message goes only to the log.
     */
    private void requestCardData(Param1003 param) {
        getView().showLoading("正在请求卡片数据");
        String request = JsonUtils.toJson(param);
        getServiceApi()
                .transmitCardInfos(RequestBodyFactory.createJsonBody("1003", request))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        LogUtil.i(" 写入开卡基本信息 请求加密 返回成功 " + response.toString());
                        if (TextUtil.isBlank(response.getRspData())) {
                            triggerFailedMsg(PublishPresenterImpl.this, "请求服务器失败，请重试");
                            return;
                        }
                        MacRes macRes = JsonUtils.fromJson(response.getRspData(), MacRes.class);
                        LogUtil.i(" 写入开卡基本信息 开始写卡 " + macRes.data);
                        triggerWriteMac(PublishPresenterImpl.this, macRes.data);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        triggerFailedMsg(PublishPresenterImpl.this, "加密失败，请重试");
                        LogUtil.e("写入开卡基本信息请求加密失败 " + code + " " + msg);
                    }
                });
    }

    /**
     * Each static helper below forwards to one private method or field of the given presenter; the
     * anonymous callbacks above call them with PublishPresenterImpl.this to reach the next step.
     */
    public static void triggerPushFailure(PublishPresenterImpl publishPresenter) { publishPresenter.showPushFailDialog(); }
    public static void triggerPushSuccess(PublishPresenterImpl publishPresenter) { publishPresenter.showPushSuccessDialog(); }
    public static void triggerConfirmOpen(PublishPresenterImpl publishPresenter, String str) { publishPresenter.confirmOpenCard(str); }
    public static void triggerWriteUserInfo(PublishPresenterImpl publishPresenter) { publishPresenter.startWriteCardUserInfo(); }
    public static void triggerApplyCard(PublishPresenterImpl publishPresenter, String str) { publishPresenter.submitCardApplication(str); }
    public static void triggerRequestCardData(PublishPresenterImpl publishPresenter, Param1003 param1003) { publishPresenter.requestCardData(param1003); }
    public static void triggerRollbackOpen(PublishPresenterImpl publishPresenter, String str) { publishPresenter.rollbackOpenResult(str); }
    public static void triggerFailedMsg(PublishPresenterImpl publishPresenter, String str) { publishPresenter.sendFailedMsg(str); }
    public static void triggerWriteBaseInfo(PublishPresenterImpl publishPresenter) { publishPresenter.startWriteCardBaseInfo(); }
    public static CardPubBaseInfo getCardBaseInfo(PublishPresenterImpl publishPresenter) { return publishPresenter.cardBaseInfo; }
    /**
     * Stores tradeNo for the later write stages and returns the same string; the caller ignores
     * the return value.
     */
    public static String setTradeNo(PublishPresenterImpl publishPresenter, String str) { publishPresenter.tradeNo = str; return str; }
    public static void triggerWriteMac(PublishPresenterImpl publishPresenter, String str) { publishPresenter.writeCardMac(str); }
    public static void triggerWriteCardData(PublishPresenterImpl publishPresenter, String str, Param1003 param1003) { publishPresenter.writeCardData(str, param1003); }
    public static void triggerReportSuccess(PublishPresenterImpl publishPresenter) { publishPresenter.showReportFailSuccess(); }

    /**
     * Shared end of every path that calls triggerFailedMsg: clears any loading indicator and shows
     * msg as a toast.
     */
    private void sendFailedMsg(String msg) {
        getView().dismissLoading();
        getView().showToast(msg);
    }
}
