/*
 * Drives an OBU replacement from local checks to server confirmation as a chain of steps, each
 * starting the next only on success. The checks gate a reader connection, then a 1140 request
 * registers the exchange and returns a trade number and vehicle data. The vehicle data is encoded
 * for the OBU, signed through a 1009 request and written, after which a time and state record goes
 * through the same 1009 request and is written too. The stored trade number is then submitted to
 * confirm the exchange, and a counter decides whether another retry is offered. Reader work runs
 * on a new thread and results return to the main thread.
 */
package app.obu.card.issue;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.R;
import com.wt.sl.sdk.activity.ObuConnectActivity;
import com.wt.sl.sdk.bean.event.ExchangeBean;
import com.wt.sl.sdk.bean.http.req.Param1009;
import com.wt.sl.sdk.bean.http.req.Param1140;
import com.wt.sl.sdk.bean.http.res.MacRes;
import com.wt.sl.sdk.bean.http.res.Res1140;
import com.wt.sl.sdk.bean.obu.ObuInfoBean;
import com.wt.sl.sdk.bean.obu.VehicleBean;
import com.wt.sl.sdk.core.BaseResponse;
import com.wt.sl.sdk.core.net.BaseReq;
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
import app.ui.dialog.MessageDialog;
import obu.card.codec.ObuCodec;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Works against the activation view contract: the steps read card, OBU, vehicle and validity data
 * from getActivationInfo() and report progress through the view's loading, toast and dialog calls.
 */
public class ObuIssuePresenter extends BasePresenter<ActivationContract.ActivationView> implements ActivationContract.ActivationPresenter {

    /**
     * Trade number returned by the 1140 request; confirmObuPubSuccess sends it, and the chain only
     * reaches confirmation after that response has set it.
     */
    public String tradeNo;
    /**
     * Counts confirmation attempts: it is raised in the submission's onStart callback and compared
     * with 10 in onFail, and it accumulates across retries started from the retry dialog.
     */
    public int retryCount = 0;

    @Override
    public void onActivate() {
        //检测蓝牙是否开启
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Nothing starts while the adapter is off; the user is asked to turn Bluetooth on instead.
        if (!adapter.isEnabled()) {
            getView().showToast(R.string.toast_open_ble_please);
            return;
        }
        VehicleBean vehicleBean = getView().getActivationInfo().vehicle;

        // Only four user-type codes are accepted; any other value stops the flow with a toast.
        if (vehicleBean.vehUserType!=VehicleCodes.NORMAL_CODE&&vehicleBean.vehUserType!=VehicleCodes.TOW_CODE&&vehicleBean.vehUserType!=VehicleCodes.J1_CODE&&vehicleBean.vehUserType!=VehicleCodes.J2_CODE) {
            getView().showToast("车辆用户类型只支持普通车、牵引车和J1/J2集装箱车");
            return;
        }
        // Charge-vehicle types must fall in one of three closed ranges: 1-4, 11-16 or 21-26. For
        // example, type 12 passes checkGoods, while 5 or 17 fails all three and is rejected.
        boolean checkClient = vehicleBean.type >= 1 && vehicleBean.type <= 4;
        boolean checkGoods = vehicleBean.type >= 11 && vehicleBean.type <= 16;
        boolean checkWork = vehicleBean.type >= 21 && vehicleBean.type <= 26;
        if (!(checkClient || checkGoods || checkWork)) {
            getView().showToast("收费车型只支持客车、货车和作业车");
            return;
        }
        // All checks passed, so the reader and server steps start here.
        connectObu();
    }

    private void connectObu() {
        getView().showLoading("OBU连接中");
        // Runs on a new thread because the reader calls may block. When the channel is already
        // connected it emits true and the chain continues; otherwise it starts a connection but
        // still fails this run with a retry message, so a later attempt can find the channel
        // connected. The 20-second timeout turns a stalled check into a TimeoutException.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            if (CardReaderManager.getInstance().getChannel().getStatus().isConnected()) {
                emitter.onNext(true);
            } else {
                CardReaderManager.getInstance().getChannel().connect(); //连接OBU
                emitter.onError(new ApiException("OBU连接失败，请重试"));
            }
            emitter.onComplete();
        }).timeout(20, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultObserver<Boolean>() {

                    @Override
                    public void onError(@NonNull Throwable e) {
                        getView().dismissLoading();
                        // An ApiException carries its own user message; a timeout and any other
                        // error map to fixed connection messages. The later reader steps use the
                        // same mapping.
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
                        // Only a connected channel reaches the exchange request.
                        applyObuReplacement();
                    }
                });
    }

    private void applyObuReplacement() {
        getView().showLoading("OBU换补申请中");
        // Builds the 1140 exchange request from login and activation data; oprType is fixed at 2
        // in this flow.
        Param1140 param = new Param1140();
        param.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
        param.optBy = LoginManager.getInstance().getOptBy(getView().getCurrActivity());
        param.cardNo = getView().getActivationInfo().cardNo;
        param.obuId = getView().getActivationInfo().obuId;
        param.obuNo = getView().getActivationInfo().obuNo;
        param.oprType = 2;
        param.obuCharge = getView().getActivationInfo().obuCharge;
        param.startTime = getView().getActivationInfo().startTime;
        param.endTime = getView().getActivationInfo().endTime;
        param.vehicle = getView().getActivationInfo().vehicle;
        String json = JsonUtils.toJson(param);
        // Sent under business code HQ; on failure the server message is shown and logged, and the
        // chain stops.
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBodyWithType("1140", json, BaseReq.BusinessCode.HQ))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        Res1140 res = JsonUtils.fromJson(baseResponse.getRspData(), Res1140.class);
                        // Kept for confirmObuPubSuccess; the vehicle returned by the server, not
                        // the local one, is what gets written to the OBU.
                        tradeNo = res.tradeNo;
                        writeOBUVehicle(res.vehicle);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        getView().dismissLoading();
                        getView().showToast(msg);
                        LogUtil.e(msg);
                    }
                });
    }

    private void writeOBUVehicle(VehicleBean vehicleBean) {
        getView().showLoading("数据请求中");
        Observable.create((ObservableOnSubscribe<Param1009>) emitter -> {
            // ObuCodec reads from the reader channel to build the vehicle-write request; an empty
            // obuId, cmd or random stops the chain with an error.
            Param1009 param1009 = ObuCodec.buildVehicleRequest(CardReaderManager.getInstance().getChannel(), vehicleBean);
            if (!TextUtils.isEmpty(param1009.obuId)
                    && !TextUtils.isEmpty(param1009.cmd)
                    && !TextUtils.isEmpty(param1009.random)) {
                // Type 1 marks the vehicle stage, so writeObuVehicleOrTime continues with
                // writeObuTimeActivation rather than the final write.
                param1009.type = 1;
                emitter.onNext(param1009);
            } else {
                emitter.onError(new ApiException("执行OBU发行命令失败，请重试"));
            }
            emitter.onComplete();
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
                    public void onNext(@NonNull Param1009 param) {
                        writeObuVehicleOrTime(param);
                    }
                });
    }

    /**
     * Shared by both write stages: it gets a MAC from the server for the command in param and
     * routes by param.type. Stage 1 leads to writeObuTimeActivation, which calls back here with
     * type 2, which in turn leads to writeObuTime, so this runs twice per exchange.
     */
    private void writeObuVehicleOrTime(Param1009 param) {
        getView().showLoading("数据请求中");
        // The clientNo comes from login, and the obuId is replaced with the activation record's
        // value, overriding the one ObuCodec read.
        param.clientNo = LoginManager.getInstance().getClientNo(getView().getCurrActivity());
        param.obuId = getView().getActivationInfo().obuId;
        String json = JsonUtils.toJson(param);
        getServiceApi().transmitCardInfos(RequestBodyFactory.createJsonBodyWithType("1009", json, BaseReq.BusinessCode.HQ))
                .enqueue(new ApiCallback() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        MacRes res = JsonUtils.fromJson(baseResponse.getRspData(), MacRes.class);
                        LogUtil.i("获取服务器cmd---->" + param.cmd);
                        LogUtil.i("获取服务器mac值--->" + res.mac);
                        //写时间
                        if (param.type == 1) {
                            // The server MAC is appended to the command before it goes to the OBU.
                            String cmd = param.cmd + res.mac;
                            writeObuTimeActivation(cmd);
                        } else {
                            String cmd = param.cmd + res.mac;
                            writeObuTime(cmd);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        getView().dismissLoading();
                        // An empty server message falls back to a generic retry message.
                        getView().showToast(TextUtils.isEmpty(msg) ? "数据获取失败，请重试" : msg);
                    }
                });
    }

    private void writeObuTimeActivation(String cmd) {
        getView().showLoading("OBU数据写入中");
        LogUtil.i("车辆信息---->" + cmd);
        Observable.create((ObservableOnSubscribe<Param1009>) emitter -> {
            // Writes the signed vehicle command; a failed response stops here, before the time
            // record is built.
            CardResponse response = CardReaderManager.getInstance().getChannel().sendCommand(CardChannel.OBU_COMMAND, cmd); //执行OBU命令
            LogUtil.i("obu命令执行结果-->" + response.toString());
            if (!response.isSuccess()) {
                emitter.onError(new ApiException("OBU命令执行失败，请重试"));
                emitter.onComplete();
                return;
            }
            // The second record carries the activation's start and end times and a fixed state
            // string of "00".
            ObuInfoBean obuInfoBean = new ObuInfoBean();
            obuInfoBean.startTime = getView().getActivationInfo().startTime;
            obuInfoBean.endTime = getView().getActivationInfo().endTime;
            obuInfoBean.stateStr = "00";
            Param1009 param1009 = ObuCodec.buildObuRequest(CardReaderManager.getInstance().getChannel(), obuInfoBean);
            if (!TextUtils.isEmpty(param1009.obuId)
                    && !TextUtils.isEmpty(param1009.cmd)
                    && !TextUtils.isEmpty(param1009.random)) {
                // Type 2 sends the next pass through writeObuVehicleOrTime on to writeObuTime.
                param1009.type = 2;
                emitter.onNext(param1009);
            } else {
                emitter.onError(new ApiException("OBU命令执行失败，请重试"));
            }
            emitter.onComplete();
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
                    public void onNext(@NonNull Param1009 param) {
                        // Loops back to get the MAC for the time record.
                        writeObuVehicleOrTime(param);
                    }
                });
    }

    private void writeObuTime(String cmd) {
        getView().showLoading("OBU信息写入中");
        Observable.create((ObservableOnSubscribe<CardResponse>) emitter -> {
            // Writes the signed time record; only a successful response leads to confirmation.
            CardResponse response = CardReaderManager.getInstance().getChannel().sendCommand(CardChannel.OBU_COMMAND, cmd); //执行OBU命令
            LogUtil.i("obu命令执行结果---->" + response.getMessage());
            if (response.isSuccess()) {
                emitter.onNext(response);
            } else {
                emitter.onError(new ApiException("OBU数据写入失败，请重试"));
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.newThread())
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
                    public void onNext(@NonNull CardResponse response) {
                        // Both OBU writes are done, so the exchange is confirmed with the server.
                        confirmObuPubSuccess();
                    }
                });
    }

    /**
     * 确认OBU发行结果，失败超过10次后不再提供重试
     */
    private void confirmObuPubSuccess() {
        // Submits the order number, OBU id and stored trade number. For example, if onStart fires
        // once per submission, the 10th failed attempt still gets the retry dialog, while the 11th
        // gets the old-OBU-cancelled dialog, which only lets the user leave.
        CardExchangeApi.submitObuExchange(getView().getOrderNumber(),
                getView().getActivationInfo().obuId, tradeNo, new CardExchangeApi.ExchangeCallback() {
                    @Override
                    public void onStart(String message) {
                        retryCount++;
                        getView().showLoading(message);
                    }

                    @Override
                    public void onSuccess() {
                        getView().dismissLoading();
                        showReplacementSuccessDialog();
                    }

                    @Override
                    public void onFail(String message) {
                        getView().dismissLoading();
                        if (retryCount <= 10) {
                            showRetryDialog(message);
                        } else {
                            showOldObuCancelledDialog();
                        }
                    }
                });
    }

    private void showReplacementSuccessDialog() {
        // Both buttons post ExchangeBean(true) and finish the current activity; the confirm button
        // first opens ObuConnectActivity.
        MessageDialog messageDialog = new MessageDialog(getView().getCurrActivity());
        messageDialog.setTitle("换补成功");
        messageDialog.setContent("OBU换补成功，是否前往激活OBU");
        messageDialog.setCancelable(false);
        messageDialog.setTouchable(false);
        messageDialog.setShowCancel(true);
        messageDialog.setIconRes(0);
        messageDialog.setCancelText("返回");
        messageDialog.setCancelListener(v -> {
            messageDialog.dismiss();
            EventBus.getDefault().post(new ExchangeBean(true));
            getView().getCurrActivity().finish();
        });

        messageDialog.setSureText("去激活");
        messageDialog.setSureListener(v -> {
            messageDialog.dismiss();
            EventBus.getDefault().post(new ExchangeBean(true));
            Intent activationIntent = new Intent(getView().getCurrActivity(), ObuConnectActivity.class);
            Bundle bundle = new Bundle();
            // The extras carry the activation action code with the plate, card number and OBU id
            // of this exchange.
            bundle.putInt(StorageKeys.KEY_ETC_ACTION_CODE, AppConfig.ETC_ACTION_CODE_ACT_OBU);
            bundle.putString("plate_num", getView().getActivationInfo().vehicle.vehPlate);
            bundle.putString("card_num", getView().getActivationInfo().cardNo);
            bundle.putString("obu_id", getView().getActivationInfo().obuId);
            activationIntent.putExtras(bundle);
            getView().getCurrActivity().startActivity(activationIntent);
            getView().getCurrActivity().finish();
        });
        messageDialog.create();
        messageDialog.show();
    }

    private void showOldObuCancelledDialog() {
        // Shown after the retry limit; its single confirm button posts ExchangeBean(true) and
        // closes the activity.
        MessageDialog messageDialog = new MessageDialog(getView().getCurrActivity());
        messageDialog.setContent("旧OBU已注销，新OBU发行失败，可在订单列表重新操作OBU发行确认。");
        messageDialog.setIconRes(R.mipmap.ic_vehicle_query_warning);
        messageDialog.setShowMiddle(false);
        messageDialog.setShowCancel(false);
        messageDialog.setSureText("确定");
        messageDialog.setSureListener(v -> {
            messageDialog.dismiss();
            EventBus.getDefault().post(new ExchangeBean(true));
            getView().getCurrActivity().finish();
        });
        messageDialog.setCancelable(false);
        messageDialog.setTouchable(false);
        messageDialog.create();
        messageDialog.show();
    }

    private void showRetryDialog(String content) {
        MessageDialog messageDialog = new MessageDialog(getView().getCurrActivity());
        messageDialog.setContent(content);
        messageDialog.setIconRes(R.mipmap.ic_vehicle_query_warning);
        messageDialog.setShowMiddle(false);
        messageDialog.setShowCancel(true);
        messageDialog.setCancelText("取消");
        // Cancel abandons confirmation, posting ExchangeBean(true) before finishing like the other
        // exits.
        messageDialog.setCancelListener(v -> {
            messageDialog.dismiss();
            EventBus.getDefault().post(new ExchangeBean(true));
            getView().getCurrActivity().finish();
        });

        messageDialog.setSureText("重试");
        // Retry reruns confirmObuPubSuccess, and the onFail check then uses the count totalled
        // across all retries.
        messageDialog.setSureListener(v -> {
            messageDialog.dismiss();
            confirmObuPubSuccess();
        });
        messageDialog.setCancelable(false);
        messageDialog.setTouchable(false);
        messageDialog.create();
        messageDialog.show();

    }
}
